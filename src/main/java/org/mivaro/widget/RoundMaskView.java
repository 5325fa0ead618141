/*
 * Draws a darkened overlay across the whole view, with a transparent circle cut out of the centre
 * and a thin white ring around it. initPaints runs from every constructor. It prepares a white
 * stroke paint and a DST_OUT paint, and it reads the overlay color from resources except in the
 * layout editor. setMaskSize can limit the area the circle must fit into. draw turns that area
 * into a radius, paints the overlay, hole and ring into an offscreen bitmap, then copies the
 * bitmap onto the canvas.
 */
package org.mivaro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.Logger;

/**
 * A rounded "mask" view that fills the given space with semi transparent and darkened color and leaves a hole
 * wherein the figure will actually be visible to the user. used as an overlay.
 */
public class RoundMaskView extends View {
    private static final String TAG = RoundMaskView.class.getSimpleName();
    /**
     * Stays 0, which is fully transparent, in edit mode because the resource lookup is skipped
     * there.
     */
    int overlayColor;
    private Paint strokePaint;
    private Paint clearPaint;
    private int maskHeight = -1;
    /**
     * A value of -1 means unset. Both mask dimensions must be positive before draw uses them
     * instead of the canvas size.
     */
    private int maskWidth = -1;
    private int strokeWidth;

    public RoundMaskView(Context context) {
        super(context);
        initPaints(context);
    }

    public RoundMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public RoundMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context context) {
        strokeWidth = 4;
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);

        clearPaint = new Paint();
        // DST_OUT erases the destination wherever this paint draws, so a circle drawn with it
        // punches a hole through the overlay color.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        if (isInEditMode() == false) {
            overlayColor = context.getResources().getColor(R.color.dark_black_overlay);
        }
    }

    /** Determine the size of the mask. The mask will be center in the view */
    public final void setMaskSize(int w, int h) {
        maskWidth = w;
        maskHeight = h;
    }

    @Override
    public void draw(Canvas canvas) {

        int height = canvas.getHeight();
        int width = canvas.getWidth();

        if (maskHeight > 0 && maskWidth > 0) {
            height = maskHeight;
            width = maskWidth;
        }

        // Don't draw beyond the canvas
        if (width > canvas.getWidth())
            width = canvas.getWidth();
        if (height > canvas.getHeight())
            height = canvas.getHeight();

        if (strokePaint != null) {
            // The circle fits the shorter side with a 10% margin, less half the stroke so the ring
            // stays inside. For example, a 200x300 area gives 100*0.9-2 = 88 pixels.
            float radius;
            if (height > width)
                radius = (width / 2f) * 0.9f - (strokeWidth / 2f);
            else
                radius = (height / 2f) * 0.9f - (strokeWidth / 2f);

            try {
                // The hole is cut on a separate bitmap, so DST_OUT clears only the overlay and not
                // the canvas contents. If allocation fails, the error is logged and nothing is
                // drawn for this pass.
                Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                c.drawColor(overlayColor);
                c.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, radius, clearPaint);
                c.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, radius, strokePaint);

                canvas.drawBitmap(bitmap, 0, 0, null);
            }
            catch (OutOfMemoryError oom) {
                Logger.getInstance().logError(TAG, "Out of memory creating mask");
            }
        }
    }

}
