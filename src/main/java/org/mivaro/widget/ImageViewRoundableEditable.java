/*
 * Rounds images like its parent, but also darkens a strip along the bottom of each bitmap and
 * draws the edit_link string in white over that strip on every draw. The crop and the rounding
 * repeat the parent's steps and read the square setting through isForcingUniformDimensions. The
 * method is final, so no further subclass can change it.
 */
package org.mivaro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;

public class ImageViewRoundableEditable extends org.mivaro.widget.ImageViewRoundable {

	public ImageViewRoundableEditable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageViewRoundableEditable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewRoundableEditable(Context context, boolean forceHeightEqualToWidth) {
		super(context, forceHeightEqualToWidth);
	}

	@Override
	public final Bitmap makeRoundedBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
    	int height = bitmap.getHeight();
    	if (isForcingUniformDimensions())
    		width = height = Math.min(width, height);
    	
    	Bitmap roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundedBitmap);
		
		//Darken a translucent strip along the bottom of the image
		Bitmap darkenedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas darkenedImageCanvas = new Canvas(darkenedBitmap);
		// The source is drawn at the origin with no scaling, so a square crop keeps its top-left
		// part, as in the parent.
		darkenedImageCanvas.drawBitmap(bitmap, 0, 0, new Paint());
		Paint solidPaint = new Paint();
		solidPaint.setColor(Color.argb(102, 0, 0, 0));
		solidPaint.setStyle(Paint.Style.FILL);
		// The strip is 20 raw pixels tall at any density, in black at alpha 102 of 255 (40%); on a
		// 100 px tall image it covers rows 80 to 100.
		darkenedImageCanvas.drawRect(0, height - 20, width, height, solidPaint);
		
		//Use the darkened bitmap as a shader on the canvas for the final output
		//The bottom of the image will be dark & translucent with the "Edit Link" text drawn in white atop it
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(darkenedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);
		canvas.drawRoundRect(rectF, width, height, paint);
		return roundedBitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		int canvasWidth = canvas.getWidth();
		int canvasHeight = canvas.getHeight();
		
		float scale = 1.0f;
		if (BaseApplication.getAppContext() != null)
			scale = BaseApplication.getAppContext().getResources().getDisplayMetrics().density;
		
		Paint paint = new Paint();
		// Text size and baseline offset are in dp: at density 2 the text is 18 px and its baseline
		// sits 16 px above the bottom of the canvas.
		paint.setTextSize(9 * scale);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		
		String editLinkString = BaseApplication.getAppContext().getResources().getString(R.string.edit_link);
		float width = paint.measureText(editLinkString);
		// Subtracting the measured text width centres the text: on a 100 px wide canvas, a 40 px
		// string starts at x = 30.
		canvas.drawText(editLinkString, (canvasWidth - width) / 2, canvasHeight - 8 * scale, paint);
	}

}
