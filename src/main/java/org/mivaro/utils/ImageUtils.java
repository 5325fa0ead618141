/*
 * Static helpers for bitmaps, drawables and view backgrounds: RenderScript blur, fit-inside
 * scaling, center-crop matrices, square cropping, and state or colour backgrounds. blurBitmap
 * shares one RenderScript context through BaseApplication, creating it on first use.
 */
package org.mivaro.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.ImageView;

public final class ImageUtils {

  public static final String TAG = org.mivaro.utils.ImageUtils.class.getSimpleName();

  private ImageUtils() {
  }

  /**
   * Blurs in place. The input and output allocations are both made from the bitmap, the blur
   * writes into the output, and copyTo writes the result back into the same bitmap, which is
   * returned. On any exception the bitmap is returned as it stands.
   */
  @TargetApi(17)
  public static Bitmap blurBitmap(Bitmap bitmap) {
    try {
      RenderScript renderscript = BaseApplication.getRenderScript();
      if (renderscript == null) {
        renderscript = RenderScript.create(BaseApplication.getAppContext());
        BaseApplication.setRenderScript(renderscript);
      }
      Allocation allocation = Allocation.createFromBitmap(renderscript, bitmap);
      Allocation allocation1 = Allocation.createFromBitmap(renderscript, bitmap);
      ScriptIntrinsicBlur scriptintrinsicblur =
          ScriptIntrinsicBlur.create(renderscript, Element.U8_4(renderscript));
      scriptintrinsicblur.setInput(allocation);
      scriptintrinsicblur.setRadius(20F);
      scriptintrinsicblur.forEach(allocation1);
      allocation1.copyTo(bitmap);
    } catch (Exception e) {
      Logger.getInstance().logException(TAG, "", e);
    }
    return bitmap;
  }

  /**
   * Shrinks to fit inside maxWidth x maxHeight, keeping the aspect ratio and never enlarging. For
   * example, 2000x1000 into 540x960 uses min(0.27, 0.96) = 0.27 and gives 540x270. A null bitmap
   * or a negative bound returns the input unchanged.
   */
  public static Bitmap scaleBitmap(Bitmap original, int maxWidth, int maxHeight) {
    if (original == null || maxWidth < 0 || maxHeight < 0) {
      Logger.getInstance().debug(TAG, "Invalid parameters passed to getScaledBitmap");
      return original;
    }
    int originalWidth = original.getWidth();
    int originalHeight = original.getHeight();
    if (originalWidth <= maxWidth && originalHeight <= maxHeight) {
      return original;
    } else {
      float widthScale = (float) maxWidth / (float) originalWidth;
      float heightScale = (float) maxHeight / (float) originalHeight;
      float scale = Math.min(widthScale, heightScale);
      return Bitmap.createScaledBitmap(original, (int) Math.floor(scale * (float) originalWidth),
          (int) Math.floor(scale * (float) originalHeight), true);
    }
  }

  /**
   * Reads the bitmap shown by the view, either directly or from layer 1 of a TransitionDrawable as
   * left by ImageLoader's fade; anything else gives null.
   */
  public static Bitmap getViewBitmap(ImageView imageview) {
    android.graphics.drawable.Drawable drawable = imageview.getDrawable();
    if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }
    if (imageview.getDrawable() instanceof TransitionDrawable) {
      TransitionDrawable transitiondrawable = (TransitionDrawable) drawable;
      if (transitiondrawable != null && transitiondrawable.getDrawable(1) instanceof BitmapDrawable) {
        return ((BitmapDrawable) transitiondrawable.getDrawable(1)).getBitmap();
      }
    }
    return null;
  }

  /**
   * Scales so the bitmap covers the whole view, then shifts it to centre the overflow. A size of
   * -1 is replaced by the screen size. Example: a 200x400 bitmap in a 300x300 view takes scale
   * 300/200 = 1.5, becomes 300x600, and moves up by (600 - 300) / 2 = 150.
   */
  public static Matrix createCenterCropMatrix(int viewWidth, int viewHeight, int bitmapWidth,
      int bitmapHeight) {
    Matrix matrix = new Matrix();
    if (viewWidth == -1) {
      viewWidth = BaseApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }
    if (viewHeight == -1) {
      viewHeight = BaseApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }
    float scale = 0.0F;
    if (bitmapHeight < viewHeight) {
      scale = (float) viewHeight / (float) bitmapHeight;
      if ((float) bitmapWidth * scale < (float) viewWidth) {
        scale = (float) viewWidth / (float) bitmapWidth;
      }
    } else {
      scale = (float) viewWidth / (float) bitmapWidth;
      if ((float) bitmapHeight * scale < (float) viewHeight) {
        scale = (float) viewHeight / (float) bitmapHeight;
      }
    }
    matrix.postScale(scale, scale);
    float moveLeft = 0.0F;
    float moveUp = 0.0F;
    if ((float) bitmapWidth * scale > viewWidth) {
      moveLeft = -((scale * (float) bitmapWidth) - viewWidth) / 2.0F;
    }
    if ((float) bitmapHeight * scale > viewHeight) {
      moveUp = -((scale * (float) bitmapHeight) - viewHeight) / 2.0F;
    }
    matrix.postTranslate(moveLeft, moveUp);
    return matrix;
  }

  /**
   * Recolours a GradientDrawable, or each GradientDrawable layer directly inside a LayerDrawable;
   * other drawables are left unchanged.
   */
  public static void setDrawableColor(android.graphics.drawable.Drawable drawable, int color) {
    if (drawable instanceof android.graphics.drawable.GradientDrawable) {
      ((android.graphics.drawable.GradientDrawable) drawable).setColor(color);
    } else if (drawable instanceof LayerDrawable) {
      for (int i = 0; i < ((LayerDrawable) drawable).getNumberOfLayers(); i++) {
        android.graphics.drawable.Drawable nextDrawable = ((LayerDrawable) drawable).getDrawable(i);
        if (nextDrawable instanceof GradientDrawable) {
          ((GradientDrawable) nextDrawable).setColor(color);
        }
      }
    }
  }

  /**
   * colorId is resolved to a colour value through BaseApplication before the background is
   * recoloured.
   */
  public static void setViewBackgroundColor(View view, int colorId) {
    int color = BaseApplication.getAppColor(colorId);
    setDrawableColor(view.getBackground(), color);
  }

  /**
   * StateListDrawable matches entries in the order added. The selected states therefore come
   * first, then the enabled state, and the empty state set last catches everything else. With a
   * null normal background, an enabled view falls through to notEnabledBackground.
   */
  public static void setStateBackground(View view,
      android.graphics.drawable.Drawable seletedBackground,
      android.graphics.drawable.Drawable normalBackground,
      android.graphics.drawable.Drawable notEnabledBackground, int selectedStateIds[]) {
    android.graphics.drawable.StateListDrawable states = new StateListDrawable();
    int len = selectedStateIds.length;
    for (int i = 0; i < len; i++) {
      int stateId = selectedStateIds[i];
      states.addState(new int[]{stateId}, seletedBackground);
    }
    if (null != normalBackground) {
      states.addState(new int[]{android.R.attr.state_enabled}, normalBackground); // 有效状态
    }
    states.addState(new int[]{}, notEnabledBackground); // 无效状态
    // setBackground exists from API 16; older versions use setBackgroundDrawable.
    if (android.os.Build.VERSION.SDK_INT >= 16) {
      view.setBackground(states);
    } else {
      view.setBackgroundDrawable(states);
    }
  }

  /**
   * Cuts the centred square whose side is the shorter dimension; a 400x600 bitmap yields 400x400
   * starting at y = 100.
   */
  public static Bitmap cropToSquare(Bitmap bitmap) {
    int height = bitmap.getHeight();
    int width = bitmap.getWidth();
    return height > width ? Bitmap.createBitmap(bitmap, 0, (height - width) / 2, width, width,
        new Matrix(), false) : Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height,
        new Matrix(), false);
  }
}
