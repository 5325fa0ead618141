/*
 * Loads a photo from a URI into a Bitmap scaled toward 640 pixels per side and rotated upright by
 * its EXIF orientation. loadBitmap finds a local file path, used only for the EXIF read, and
 * decodes the image twice: once for its dimensions and once subsampled. It then hands the result
 * to scaleAndRotate, which retries at smaller targets when memory runs out. The final bitmap, or
 * null, is the task result.
 */
package org.mivaro.task;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageUtils;
import org.mivaro.utils.Logger;

public class ProcessPhotoTask extends CallbackAsyncTask {
    public final static String TAG = ProcessPhotoTask.class.getSimpleName();

    private Uri uri;
    private boolean skipContentResolver;

    /**
     * @param uri the URI pointing to the file to load
     * @param skipContentResolver if false, the content scheme will be resolved to retrieve the original
     *                            filename of the file to read; when true, filename is gotten directly
     *                            from the URI
     */
    public ProcessPhotoTask(Uri uri, boolean skipContentResolver) {
        this.uri = uri;
        this.skipContentResolver = skipContentResolver;
    }

    private Bitmap loadBitmap() {
        Bitmap bitmap = null;

        if (uri != null) {
            // load bitmap
            String filePath;
            // Non-content URIs, and all URIs when skipping is requested, use the URI path
            // directly; content URIs are looked up for the MediaStore DATA column.
            if (skipContentResolver || uri.getScheme() == null
                    || !uri.getScheme().equals("content")) {
                filePath = uri.getPath();
            } else {
                String[] projection = { MediaStore.Images.Media.DATA };
                Cursor cursor = BaseApplication.getAppContext().getContentResolver()
                        .query(uri, projection, null, null, null);
                if (cursor != null) {
                    try {
                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        // An empty path is used when the query returns no row or lacks the column.
                        filePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : "";
                    } finally {
                        cursor.close();
                    }
                } else {
                    filePath = "";
                }
            }
            Logger.getInstance().debug(TAG, "loading bitmap: " + uri.getPath() + " (local path " + filePath + ")");

            InputStream inputStream = null;
            Bitmap originalBitmap = null;
            try {
                // determine the dimensions of the image
                inputStream = BaseApplication.getAppContext().getContentResolver().openInputStream(uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first decode only fills outWidth and outHeight without allocating pixels;
                // it consumes the stream, so the stream is closed and reopened for the real
                // decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                int originalWidth = options.outWidth;
                int originalHeight = options.outHeight;

                // determine the amount to downscale
                int downsampleRate = 1;
                int desiredDim = 640;
                int currentWidth = originalWidth;
                int currentHeight = originalHeight;
                // The rate doubles while both halved sides stay at least 640, e.g. 4032x3024 goes
                // to 2016x1512 (rate 2), then 1008x756 (rate 4), then stops because 504 is below
                // 640.
                while ((currentWidth / 2) >= desiredDim && (currentHeight / 2) >= desiredDim) {
                    currentWidth = currentWidth / 2;
                    currentHeight = currentHeight / 2;
                    downsampleRate = downsampleRate * 2;
                }

                // load the image, scaled down
                options = new BitmapFactory.Options();
                options.inSampleSize = downsampleRate;
                Logger.getInstance().debug(TAG, "full bitmap size " + originalWidth + " x " + originalHeight + ", using downsample factor " + options.inSampleSize);
                inputStream = BaseApplication.getAppContext().getContentResolver().openInputStream(uri);
                originalBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } catch (IOException e) {
                Logger.getInstance().logException(TAG, "", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.getInstance().logException(TAG, "", e);
                    }
                }
            }

            // scale to desired dimensions and rotate according to the EXIF orientation
            if (originalBitmap != null) {
                int orientation = 1;
                // filePath can be null when the DATA column holds null, and then the orientation
                // stays 1.
                if (filePath != null) {
                    try {
                        ExifInterface exif = new ExifInterface(filePath);
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    } catch (Exception e) {
                        Logger.getInstance().logException(TAG, "", e);
                    }
                }
                float degrees = 0;
                // Only orientations 3, 6 and 8 rotate, by 180, 90 and 270 degrees; any other value
                // leaves degrees at 0.
                if (orientation != 1) {
                    switch (orientation) {
                        case 3:
                            degrees = 180;
                            break;
                        case 6:
                            degrees = 90;
                            break;
                        case 8:
                            degrees = 270;
                    }
                }
                // Scaling starts at divisor 1, i.e. a 640x640 target passed to
                // ImageUtils.scaleBitmap.
                bitmap = scaleAndRotate(originalBitmap, degrees, 1);
            }
        }
        return bitmap;
    }

    private Bitmap scaleAndRotate(Bitmap original, float degrees, int scaleDivisor) {
        Bitmap bitmap = null;
        // Each retry doubles the divisor, giving targets of 640, 320, 160 and 80; at 16 it gives
        // up, records an error and returns null.
        if (scaleDivisor > 8) {
            setResultAndError(null, new Exception("Cannot reduce photo size any smaller."));
        } else {
            try {
                bitmap = ImageUtils.scaleBitmap(original, 640 / scaleDivisor, 640 / scaleDivisor);
                if (degrees != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees);
                    // Rotation builds a new bitmap through the matrix with filtering, so a 90 or
                    // 270 degree turn swaps width and height.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
                }
            } catch (OutOfMemoryError e) {
                Logger.getInstance().logError(TAG, e.getMessage());
                // retry from the scaled bitmap if scaling already succeeded before the rotation failed
                bitmap = scaleAndRotate(bitmap != null ? bitmap : original, degrees, scaleDivisor * 2);
            }
        }
        return bitmap;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadBitmap();
    }
}
