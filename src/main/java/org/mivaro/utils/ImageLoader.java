/*
 * Loads images into ImageViews from a memory LRU cache and a disk cache, downloading URL ids on a
 * miss, with Android drawable resources as a second source. Each display call builds a cache key
 * from the id plus the fullSize and blur flags. On a hit the bitmap is set at once. On a miss any
 * different pending load on the view is cancelled, and a BitmapWorkerTask is attached to the view
 * through an AsyncDrawable. The worker decodes, optionally blurs and caches the result, then on
 * the main thread shows it only if the view still points to that task.
 */
package org.mivaro.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mivaro.widget.AsyncDrawable;

public class ImageLoader {

  /**
   * Created lazily by getInstance and then shared by every caller.
   */
  private static ImageLoader instance;
  /**
   * Runs URL loads, so several downloads can proceed at once.
   */
  private final ExecutorService cachedThreadPool;
  /**
   * Runs resource loads one at a time on a single thread.
   */
  private final ExecutorService fixedThreadPool;
  public FileCache fileCache;
  final Context context;
  final DisplayMetrics displayMetrics;
  /**
   * Keyed by buildCacheKey. Its capacity is counted in bytes because sizeOf returns each bitmap's
   * byte count.
   */
  LruCache<String, Bitmap> memoryCache;

  private ImageLoader(Context context) {
    fileCache = new FileCache(context);
    this.context = context;
    displayMetrics = this.context.getResources().getDisplayMetrics();
    cachedThreadPool = Executors.newCachedThreadPool();
    fixedThreadPool = Executors.newFixedThreadPool(1);

    // The budget is one eighth of the app's memory class, which is in megabytes; a memory class of
    // 64 gives 1024 * 1024 * 64 / 8 = 8,388,608 bytes.
    final int memoryClass =
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    final int cacheSize = 1024 * 1024 * memoryClass / 8;
    memoryCache = new LruCache<String, Bitmap>(cacheSize) {
      @Override
      protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
      }
    };
  }

  /**
   * Decodes a cached file in two passes: first only the bounds, to choose a power-of-two sample
   * size, then the pixels at that size. Returns null when the file is missing, when decoding fails
   * or when memory runs out, and loadBitmap treats that as a disk miss.
   */
  private Bitmap decodeFile(File file, boolean fullSize) {
    Bitmap bitmap = null;
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;

      FileInputStream boundsStream = new FileInputStream(file);
      try {
        BitmapFactory.decodeStream(boundsStream, null, options);
      } finally {
        closeQuietly(boundsStream);
      }

      // The thumbnail target is 70x70; full size asks for half the screen in each dimension.
      int requestWidth = 70;
      int requestHeight = 70;
      if (fullSize) {
        requestWidth = displayMetrics.widthPixels / 2;
        requestHeight = displayMetrics.heightPixels / 2;
      }

      int width = options.outWidth;
      int height = options.outHeight;
      int scale = 1;
      // Halves while both halved sides still reach the target, so the decoded image stays at least
      // as large as requested. For a 1000x800 file and a 70x70 target, the steps 500x400, 250x200
      // and 125x100 give scale 8, and 62 < 70 stops the loop. If the bounds pass failed, outWidth
      // is -1 and scale stays 1.
      while (true) {
        if (width / 2 < requestWidth || height / 2 < requestHeight) break;
        width /= 2;
        height /= 2;
        scale *= 2;
      }

      BitmapFactory.Options o2 = new BitmapFactory.Options();
      o2.inSampleSize = scale;
      FileInputStream pixelStream = new FileInputStream(file);
      try {
        bitmap = BitmapFactory.decodeStream(pixelStream, null, o2);
      } finally {
        closeQuietly(pixelStream);
      }
    } catch (FileNotFoundException e) {
      Logger.getInstance()
          .logError("org.mivaro.utils.ImageLoader", "Could not find file: " + e.getMessage());
    } catch (OutOfMemoryError e) {
      Logger.getInstance().logError("org.mivaro.utils.ImageLoader", e.getMessage());
    }
    return bitmap;
  }

  /**
   * Accepts null, so streams that were never opened can be passed from finally blocks.
   */
  private static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        // ignored
      }
    }
  }

  /**
   * Builds a center-crop matrix from the view's layout width and height, which may be -1 for
   * match-parent. Without layout params it returns an identity matrix.
   */
  private static Matrix createCropMatrixImpl(ImageView imageView, Bitmap bitmap) {
    // If we have a width and height specified, crop the image accordingly
    Matrix matrix;
    if (imageView.getLayoutParams() != null) {
      int bitmapHeight = bitmap.getHeight();
      int bitmapWidth = bitmap.getWidth();
      int viewWidth = imageView.getLayoutParams().width;
      int viewHeight = imageView.getLayoutParams().height;

      matrix = ImageUtils.createCenterCropMatrix(viewWidth, viewHeight, bitmapWidth, bitmapHeight);
    } else {
      matrix = new Matrix();
    }
    return matrix;
  }

  /**
   * The key joins id, fullSize and blur, e.g. "a.jpg---true---false". Crop and fade are left out,
   * so one cached bitmap serves both cropped and uncropped displays.
   */
  private static String buildCacheKey(String id, Options options) {
    boolean fullSize = options.getFullSize();
    boolean blur = options.getBlur();
    return String.format("%s---%s---%s", id, fullSize, blur);
  }

  /**
   * Returns the task held by the view's AsyncDrawable, or null when the view is null or shows any
   * other drawable.
   */
  public static ImageLoader.BitmapWorkerTask getBitmapWorkerTask2(ImageView imageView) {
    if (imageView != null) {
      final Drawable drawable = imageView.getDrawable();
      if (drawable instanceof org.mivaro.widget.AsyncDrawable) {
        final org.mivaro.widget.AsyncDrawable asyncDrawable =
            (org.mivaro.widget.AsyncDrawable) drawable;
        return asyncDrawable.getBitmapWorkerTask();
      }
    }

    return null;
  }

  /**
   * Returns true when a new load should start: when the view has no task, when the task has no
   * key, or when the task's key differs, in which case that task is cancelled with interruption.
   * Returns false when the view already has a task for the same key, so a repeated call does not
   * restart it.
   */
  private static boolean cancelPotentialLoad(String id, ImageView imageView) {
    final ImageLoader.BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask2(imageView);

    if (bitmapWorkerTask != null) {
      final String bitmapId = bitmapWorkerTask.getImageViewTag();
      if (bitmapId != null) {
        // If it differs from the new data
        if (!bitmapId.equals(id)) {
          // Cancel previous task
          bitmapWorkerTask.cancel(true);
        } else {
          // The same work is already in progress
          return false;
        }
      }
    }
    // No matching task is in progress
    return true;
  }

  /**
   * Creates the instance with the application context on the first call; later calls return the
   * same object.
   */
  public static ImageLoader getInstance() {
    if (instance != null) {
      return instance;
    } else {
      ImageLoader loader = new ImageLoader(BaseApplication.getAppContext());
      instance = loader;
      return loader;
    }
  }

  /**
   * Runs on a worker thread and returns the bitmap for url. The disk file acts as a cache and is
   * downloaded on a miss. If the download throws, fallbackUrl is tried once, then defaultResource.
   * Returns null when nothing could be produced.
   */
  public final Bitmap loadBitmap(String url, String fallbackUrl, boolean fullSize,
      int defaultResource) {
    String id = url;
    try {
      // wait until the directory for this id can be created or is gone
      boolean dir = false;
      // Spins while a "dir_" directory for this id exists and cannot be created, so two loads of
      // one url do not read and write its cache file together. The loop also ends if mkdir fails
      // and the directory does not exist.
      while (!dir) {
        File lockDir = fileCache.getFile("dir_" + id);
        if (!(dir = lockDir.mkdir())) {
          dir = !lockDir.exists();
        }
      }
      File file = fileCache.getFile(id);

      // A disk hit returns here; the finally block still runs release.
      Bitmap bitmap = decodeFile(file, fullSize);
      if (bitmap != null) {
        Logger.getInstance()
            .debug("org.mivaro.utils.ImageLoader", "Retrieved " + id + " from disk");
        return bitmap;
      } else {
        Logger.getInstance()
            .debug("org.mivaro.utils.ImageLoader", "Could not retrieve " + id + " from disk");
      }

      try {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);

        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean copied = false;
        try {
          inputStream = connection.getInputStream();
          outputStream = new FileOutputStream(file);
          IO.copyStream(inputStream, outputStream);

          // Closed explicitly before copied is set, so a failure while flushing counts as a failed
          // copy. The partial file is then deleted instead of being decoded later as a cache hit.
          outputStream.close();
          copied = true;
        } finally {
          closeQuietly(inputStream);
          closeQuietly(outputStream);
          connection.disconnect();
          if (!copied) {
            file.delete();
          }
        }
        // Decoding from the file just written keeps the downsampling identical to a disk hit.
        return decodeFile(file, fullSize);
      } catch (OutOfMemoryError e) {
        Logger.getInstance().logError("org.mivaro.utils.ImageLoader", e.getMessage());
        return null;
      } catch (Exception e) {
        Logger.getInstance().logException("org.mivaro.utils.ImageLoader", "", e);
        // The fallback is used only if it is non-empty and differs from url. The recursive call
        // passes a null fallback, so at most one extra level runs, with its own lock directory and
        // release.
        if (fallbackUrl == null || fallbackUrl.isEmpty() || fallbackUrl.equals(url)) {
          if (defaultResource > 0) {
            try {
              return BitmapFactory.decodeResource(context.getResources(), defaultResource);
            } catch (OutOfMemoryError er) {
              Logger.getInstance().logError("org.mivaro.utils.ImageLoader", er.getMessage());
              return null;
            }
          } else {
            return null;
          }
        } else {
          return loadBitmap(fallbackUrl, null, fullSize, defaultResource);
        }
      }
    } finally {
      // Runs on every exit, including the early disk-hit return and the fallback recursion.
      fileCache.release(id);
    }
  }

  /**
   * Shows a drawable resource, keyed by its id as a string, either from memory or through a worker
   * on the single-thread pool.
   */
  public final void displayResource(final int resource, final ImageView imageView,
      Options options) {

    final Bitmap bitmap = memoryCache.get(buildCacheKey(String.valueOf(resource), options));

    if (bitmap != null) {
      imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
      if (options.getCrop()) {
        imageView.setImageMatrix(createCropMatrixImpl(imageView, bitmap));
      }
      if (options.getCallback() != null) {
        options.getCallback().onImageLoaded(bitmap);
      }
    } else {
      ResourceImageToLoad resourceImageToLoad =
          new ResourceImageToLoad(resource, imageView, options);
      if (cancelPotentialLoad(buildCacheKey(String.valueOf(resource), options), imageView)) {
        final ImageLoader.BitmapWorkerTask task =
            new ImageLoader.BitmapWorkerTask(resourceImageToLoad);
        if (imageView != null) {
          final Drawable drawable = imageView.getDrawable();
          org.mivaro.widget.AsyncDrawable asyncDrawable;
          // The current bitmap stays visible under the AsyncDrawable as a placeholder until the
          // new one arrives.
          if (drawable instanceof BitmapDrawable) {
            asyncDrawable = new org.mivaro.widget.AsyncDrawable(drawable, task);
          } else {
            asyncDrawable = new org.mivaro.widget.AsyncDrawable(task);
          }
          imageView.setImageDrawable(asyncDrawable);
        }
        task.executeOnExecutor(fixedThreadPool);
      }
    }
  }

  /**
   * This overload and the three below all delegate to displayWithFallbackId with no fallback id.
   * Where they take no Options they pass default Options, and a default resource of 0 means none.
   */
  public final void display(final String id, final ImageView imageView) {
    displayWithFallbackId(id, null, imageView, new Options(), 0);
  }

  public final void displayWithFallback(final String id, final ImageView imageView,
      int defaultResourceID) {
    displayWithFallbackId(id, null, imageView, new Options(), defaultResourceID);
  }


  public final void displayWithOptions(final String id, final ImageView imageView,
      Options options) {
    displayWithFallbackId(id, null, imageView, options, 0);
  }

  public final void displayWithOptionsAndFallback(final String id, final ImageView imageView,
      Options options, int defaultResourceID) {
    displayWithFallbackId(id, null, imageView, options, defaultResourceID);
  }

  /**
   * Does nothing for a null id. On a cache hit the bitmap is set at once and the callback runs,
   * but only when imageView is non-null. On a miss a worker is started on the cached pool unless
   * the view already has a task for the same key.
   */
  public final void displayWithFallbackId(final String id, final String fallbackId,
      final ImageView imageView, final Options options, final int defaultResource) {
    if (id != null) {

      final Bitmap bitmap = memoryCache.get(buildCacheKey(id, options));

      if (bitmap != null) {
        if (imageView != null) {
          imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
          if (options.getCrop()) {
            imageView.setImageMatrix(createCropMatrixImpl(imageView, bitmap));
          }
          if (options.getCallback() != null) {
            options.getCallback().onImageLoaded(bitmap);
          }
        }
      } else {

        PhotoToLoad photoToLoad =
            new PhotoToLoad(id, fallbackId, imageView, options, defaultResource);
        if (cancelPotentialLoad(buildCacheKey(id, options), imageView)) {
          final ImageLoader.BitmapWorkerTask task =
              new ImageLoader.BitmapWorkerTask(photoToLoad);
          if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            AsyncDrawable asyncDrawable;
            if (drawable != null && drawable instanceof BitmapDrawable) {
              asyncDrawable = new AsyncDrawable(drawable, task);
            } else if (drawable != null && drawable instanceof TransitionDrawable) {
              // A view that faded in an earlier image holds a TransitionDrawable whose layer 1 is
              // that image. That layer is kept as the placeholder rather than the transparent
              // layer 0.
              Drawable fallback = ((TransitionDrawable) drawable).getDrawable(1);
              asyncDrawable = new AsyncDrawable(fallback, task);
            } else {
              asyncDrawable = new AsyncDrawable(task);
            }
            imageView.setImageDrawable(asyncDrawable);
          }
          task.executeOnExecutor(cachedThreadPool);
        }
      }
    }
  }

  /**
   * Describes one load request. getType selects the worker's source: 0 for a URL through
   * loadBitmap, 1 for a drawable resource whose id is the resource number as text.
   */
  interface BaseImageToLoad {

    int getDefaultResource();

    String getFallbackId();

    String getId();

    ImageView getImageView();

    ImageLoader.Options getOptions();

    int getType();
  }

  /**
   * Invoked from onPostExecute after a worker finishes, or synchronously from a display call on a
   * cache hit.
   */
  public interface ImageLoaderCallback {

    void onImageLoaded(Bitmap bitmap);
  }

  /**
   * fullSize is true in every constructor and has no setter, so decoding always aims at half the
   * screen. Only blur and fullSize enter the cache key; crop and fade affect display alone.
   */
  public static class Options {

    private boolean fullSize = true;
    private boolean blur = false;
    private boolean crop = false;
    private boolean fade = false;
    private ImageLoaderCallback callback;

    public Options() {
    }

    public Options(ImageLoaderCallback callback) {
      this.callback = callback;
    }

    public Options(boolean blur, boolean crop, boolean fade, ImageLoaderCallback callback) {
      fullSize = true;
      this.blur = blur;
      this.crop = crop;
      this.fade = fade;
      this.callback = callback;
    }

    public boolean getBlur() {
      return blur;
    }

    public ImageLoaderCallback getCallback() {
      return callback;
    }

    public boolean getCrop() {
      return crop;
    }

    public boolean getFade() {
      return fade;
    }

    public boolean getFullSize() {
      return fullSize;
    }
  }

  /**
   * Loads one image off the main thread and hands it to its ImageView. An AsyncDrawable on the
   * view refers back to the task, which lets later display calls find and cancel it.
   */
  public class BitmapWorkerTask extends AsyncTask<Object, Void, BitmapDrawable> {

    private final WeakReference<ImageView> imageViewRef;
    /**
     * Fade-in length in milliseconds for the TransitionDrawable.
     */
    private final int fadeDuration = 100;
    /**
     * Computed once in the constructor. It serves as the key compared in cancelPotentialLoad and
     * as the key under which the result is stored in memoryCache.
     */
    private String cacheKey = null;
    private String imageId = null;
    private String fallbackId = null;
    private ImageLoader.Options options;
    private int defaultResource;
    /**
     * Built in the background and applied in onPostExecute when crop is set.
     */
    private Matrix cropMatrix;
    private int type;

    public BitmapWorkerTask(ImageLoader.BaseImageToLoad imageToLoad) {

      imageViewRef = new WeakReference<>(imageToLoad.getImageView());
      options = imageToLoad.getOptions();
      defaultResource = imageToLoad.getDefaultResource();
      type = imageToLoad.getType();
      imageId = imageToLoad.getId();
      fallbackId = imageToLoad.getFallbackId();
      cacheKey = buildCacheKey(imageId, options);
    }

    /**
     * Checks memoryCache again, since another task may have stored the same key meanwhile.
     * Otherwise it loads by type, blurs if requested and caches under cacheKey. Returns null when
     * cancelled before loading, when nothing was loaded, or when the view no longer points to this
     * task; in that last case the bitmap stays cached.
     */
    private BitmapDrawable loadBitmapDrawable() {
      boolean fullSize = options.getFullSize();
      boolean blur = options.getBlur();
      boolean crop = options.getCrop();
      String cacheKey = buildCacheKey(imageId, options);
      Bitmap bitmap = memoryCache.get(cacheKey);

      if (bitmap != null) {
        // Cached bitmap. No need to do anything else.
      } else {
        if (!isCancelled()) {
          switch (type) {
            case 0:
              bitmap = loadBitmap(imageId, fallbackId, fullSize, defaultResource);
              break;
            case 1:
              // For type 1 the id is the resource number in decimal text, as produced by
              // String.valueOf in ResourceImageToLoad.
              int resourceId = Integer.valueOf(imageId);
              BitmapDrawable drawable;
              try {
                drawable = (BitmapDrawable) context.getResources().getDrawable(resourceId);
                if (drawable != null) {
                  // Scaled to fit inside half the screen, keeping the aspect ratio.
                  bitmap =
                      ImageUtils.scaleBitmap(drawable.getBitmap(), displayMetrics.widthPixels / 2,
                          displayMetrics.heightPixels / 2);
                } else {
                  return null;
                }
              } catch (OutOfMemoryError e) {
                Logger.getInstance().logError("org.mivaro.utils.ImageLoader", e.getMessage());
                return null;
              }
              break;
            default:
              return null;
          }
        }
        if (bitmap != null) {
          // Post-processing
          if (blur) {
            // Below API 17 no blur is applied, and the bitmap is cached unchanged under the blur
            // key.
            if (Build.VERSION.SDK_INT >= 17) {
              bitmap = ImageUtils.blurBitmap(bitmap);
            }
          }

          memoryCache.put(this.cacheKey, bitmap);
        } else {
          return null;
        }
      }

      // check the bitmapWorkerTask again before handing out the drawable.
      Resources res = context.getResources();
      BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
      final ImageView imageView = getAttachedImageView();

      if (imageView != null && !isCancelled()) {
        cropMatrix = new Matrix();
        if (crop) {
          cropMatrix = createCropMatrixImpl(imageView, bitmap);
        }
      } else {
        return null;
      }
      return drawable;
    }

    /**
     * Returns the view only while its AsyncDrawable still refers to this task. A cleared weak
     * reference, or a view reused for another load, yields null, so stale results are not shown.
     */
    private ImageView getAttachedImageView() {
      ImageView imageView = imageViewRef.get();
      final ImageLoader.BitmapWorkerTask bitmapWorkerTask =
          ImageLoader.getBitmapWorkerTask2(imageView);

      if (this.equals(bitmapWorkerTask)) {
        return imageView;
      }
      return null;
    }

    @Override
    protected BitmapDrawable doInBackground(Object... params) {
      return loadBitmapDrawable();
    }

    public String getImageViewTag() {
      return cacheKey;
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
      try {

        if (isCancelled()) {
          drawable = null;
        }
        final ImageView imageView = getAttachedImageView();
        if (imageView != null && drawable != null) {

          if (options.getCrop()) {
            imageView.setImageMatrix(cropMatrix);
          }
          // Fades from a transparent layer to the image. displayWithFallbackId and
          // ImageUtils.getViewBitmap read layer 1 of this TransitionDrawable.
          if (options.getFade()) {
            Drawable background = new ColorDrawable(android.R.color.transparent);
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                background, drawable});

            imageView.setImageDrawable(td);
            td.startTransition(fadeDuration);

          } else {
            imageView.setImageDrawable(drawable);
          }
        }
        // Any exception here, including one from the callback, is logged by the catch below
        // instead of propagating out of onPostExecute.
        if (options.getCallback() != null) {
          options.getCallback().onImageLoaded(drawable.getBitmap());
        }
      } catch (Exception e) {
        Logger.getInstance()
            .logException("org.mivaro.utils.ImageLoader",
                "Potentially caught null pointer exception", e);
      }
    }
  }

  /**
   * Request for a URL id, type 0, with an optional fallback id and default resource.
   */
  static class PhotoToLoad implements ImageLoader.BaseImageToLoad {

    private final String id;
    private final String fallbackId;
    private final ImageView imageView;
    private final Options options;
    private final int defaultResource;

    public PhotoToLoad(String id, String fallbackId, ImageView imageView, Options options,
        int defaultResource) {
      this.id = id;
      this.fallbackId = fallbackId;
      this.imageView = imageView;
      this.options = options;
      this.defaultResource = defaultResource;
    }

    @Override
    public int getDefaultResource() {
      return defaultResource;
    }

    @Override
    public String getFallbackId() {
      return fallbackId;
    }

    @Override
    public String getId() {
      return id;
    }

    @Override
    public ImageView getImageView() {
      return imageView;
    }

    @Override
    public ImageLoader.Options getOptions() {
      return options;
    }

    @Override
    public int getType() {
      return 0;
    }
  }

  /**
   * Request for a drawable resource, type 1. getDefaultResource returns the resource itself, and
   * there is no fallback id.
   */
  static class ResourceImageToLoad implements ImageLoader.BaseImageToLoad {

    private final int resourceId;
    private final ImageView imageView;
    private final Options options;

    public ResourceImageToLoad(int resourceId, ImageView imageView, Options options) {
      this.resourceId = resourceId;
      this.imageView = imageView;
      this.options = options;
    }

    @Override
    public int getDefaultResource() {
      return resourceId;
    }

    @Override
    public String getFallbackId() {
      return null;
    }

    @Override
    public String getId() {
      return String.valueOf(resourceId);
    }

    @Override
    public ImageView getImageView() {
      return imageView;
    }

    @Override
    public ImageLoader.Options getOptions() {
      return options;
    }

    @Override
    public int getType() {
      return 1;
    }
  }
}
