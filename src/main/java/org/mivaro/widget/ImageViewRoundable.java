/*
 * Shows images clipped to an ellipse, or a circle when square, by rounding the bitmaps handed to
 * the view. setImageBitmap and setImageDrawable both pass bitmaps through makeRoundedBitmap, which
 * subclasses may override, before ImageView gets the result. The square setting comes from the
 * first styleable attribute or from a constructor flag, and it is read on each rounding call, so
 * it must be set before an image arrives.
 */
package org.mivaro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;

public class ImageViewRoundable extends ImageView {
	//If true, the view should be forced to maintain square dimensions
	private boolean uniformDimensions;
	
	public ImageViewRoundable(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs);
	}
	
	public ImageViewRoundable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(context, attrs);
	}
	
	public ImageViewRoundable(Context context, boolean forceHeightEqualToWidth) { 
		super(context); 
		uniformDimensions = forceHeightEqualToWidth;
	}
	
	private void loadAttributes(Context context, AttributeSet attributeSet) {
		TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.ImageViewRoundable, 0, 0);
		try {
			// Index 0 is the first attribute of the ImageViewRoundable styleable; it defaults to
			// false, which leaves images at their own size.
			uniformDimensions = styledAttributes.getBoolean(0, false);
		}
		finally {
			styledAttributes.recycle();	
		}
		if (uniformDimensions) {
			// The parent constructor applied the layout's source image before the square setting
			// was known, so it is applied again here.
			TypedArray srcAttributes = context.obtainStyledAttributes(attributeSet, new int[] { android.R.attr.src });
			Drawable src = srcAttributes.getDrawable(0);
			srcAttributes.recycle();
			if (src != null) setImageDrawable(src);
		}
	}
	
	/*
	 * This method can be overridden by subclasses if they need to combine one or 
	 * more images.
	 */
	public Bitmap makeRoundedBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
    	int height = bitmap.getHeight();
    	if (uniformDimensions) {
    		// Cropping to the shorter side keeps the top-left part, because the shader is anchored
    		// at the origin: a 200×100 bitmap gives a 100×100 result taken from its left 100
    		// columns.
    		width = height = Math.min(width, height);
    	}
    	Bitmap roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundedBitmap);
		final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);

		// Corner radii as large as the whole bitmap are cut back to fit, so the rounded rectangle
		// becomes an ellipse, or a circle for square output; pixels outside it stay transparent in
		// the ARGB_8888 result.
		canvas.drawRoundRect(rectF, width, height, paint);
		return roundedBitmap;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
	
	/**
	 * Gives subclasses read access to the private square setting, which ImageViewRoundableEditable
	 * uses when it crops.
	 */
	protected boolean isForcingUniformDimensions() {
		return this.uniformDimensions;
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// Every bitmap is rounded before ImageView sees it. A null bitmap clears the image.
		if (bitmap == null) {
			super.setImageDrawable(null);
			return;
		}
		super.setImageBitmap(makeRoundedBitmap(bitmap));
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Only the bitmap is kept: a new drawable holding the rounded copy is built with the
		// application's resources and set in place of the one passed in.
		if (drawable instanceof BitmapDrawable) {
			super.setImageDrawable(
					new BitmapDrawable(BaseApplication.getAppContext().getResources(), makeRoundedBitmap(((BitmapDrawable)drawable).getBitmap())));
		}
		else if (drawable instanceof TransitionDrawable) {
			TransitionDrawable transd = (TransitionDrawable)drawable;
			// Only layer 1, the image the transition ends on, is rounded; layer 0 is shown
			// unchanged.
			if (transd.getDrawable(1) instanceof BitmapDrawable) {
				BitmapDrawable d = new BitmapDrawable(BaseApplication.getAppContext().getResources(),
						makeRoundedBitmap(((BitmapDrawable)transd.getDrawable(1)).getBitmap()));
				// When layer 1's id is 0 it is given id 1 so that setDrawableByLayerId can target
				// it; the passed TransitionDrawable is modified in place.
				if (transd.getId(1) == 0) transd.setId(1, 1);
				transd.setDrawableByLayerId(transd.getId(1), d);
				super.setImageDrawable(transd);
			}
			else {
				super.setImageDrawable(drawable);
			}
		}
		else {
			super.setImageDrawable(drawable);
		}
	}

}
