package org.mivaro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying and bitmaps kept as files in the app's private files directory.
 */
public final class IO {

    private IO() {
    }

    /**
     * Copies everything left in the input to the output. Neither stream is closed.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
    }

    /**
     * A missing file throws FileNotFoundException; a file that does not decode gives null.
     */
    public static Bitmap readBitmap(Context context, String fileName) throws IOException {
        InputStream input = context.openFileInput(fileName);
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            input.close();
        }
    }

    /**
     * Writes the bitmap as PNG, replacing any file of that name. False when it could not be written.
     */
    public static boolean saveBitmap(Context context, String fileName, Bitmap bitmap) {
        try {
            OutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            } finally {
                output.close();
            }
        } catch (IOException e) {
            Logger.getInstance().logException(IO.class.getSimpleName(), "Unable to save " + fileName, e);
            return false;
        }
    }

    public static boolean deleteFile(Context context, String fileName) {
        return context.deleteFile(fileName);
    }
}
