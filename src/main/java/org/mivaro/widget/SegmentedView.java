/*
 * Two-option toggle built from an inflated layout holding a left and a right text view. At any
 * time exactly one of them carries the selected state, starting with the left. The selection lives
 * only in the views' selected flags, which getSelected and isLeftSelected read back. A tap goes
 * through onClick, which moves the selection and then notifies the listener. selectLeft and
 * selectRight change the selection without notifying anyone.
 */
package org.mivaro.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageUtils;

public class SegmentedView extends LinearLayout implements View.OnClickListener {
    private TextView leftView;
    private TextView rightView;
    private SegmentedViewListener listener;

    public SegmentedView(Context context) {
        this(context, null);
    }

    public SegmentedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_segmented, this, true);
        leftView = (TextView) findViewById(R.id.left);
        rightView = (TextView) findViewById(R.id.right);
        rightView.setOnClickListener(this);
        leftView.setOnClickListener(this);

        Resources res = context.getResources();
        Drawable background = res.getDrawable(R.drawable.segmented_view_background_default);
        // Both sides get the same selected color drawable and the same default drawable, passed to
        // ImageUtils together with the pressed and selected states.
        ColorDrawable selectedBackground = new ColorDrawable(BaseApplication.getAppColor(R.color.segmented_view_background_selected));
        ImageUtils.setStateBackground(leftView, selectedBackground, null, background,
                new int[] { android.R.attr.state_pressed, android.R.attr.state_selected });
        ImageUtils.setStateBackground(rightView, selectedBackground, null, background,
                new int[] { android.R.attr.state_pressed, android.R.attr.state_selected });

        selectLeft();
    }

    public final void selectLeft() {
        rightView.setSelected(false);
        leftView.setSelected(true);
    }

    public final void selectRight() {
        leftView.setSelected(false);
        rightView.setSelected(true);
    }

    public int getSelected() {
        // Returns 0 for the left option and 1 for the right; any state where the left is not
        // selected counts as right.
        return leftView.isSelected() ? 0 : 1;
    }

    public boolean isLeftSelected() {
        return leftView.isSelected();
    }

    @Override
    public void onClick(View v) {
        // The flags change before the listener runs, so getSelected already reports the new side
        // inside the callback. Tapping the side that is already selected fires the callback again.
        if (v.equals(leftView)) {
            rightView.setSelected(false);
            leftView.setSelected(true);

            if (listener != null)
                listener.onLeftSelected();
        }
        else if (v.equals(rightView)) {
            rightView.setSelected(true);
            leftView.setSelected(false);

            if (listener != null)
                listener.onRightSelected();
        }
    }

    public void setLeftText(String text) {
        leftView.setText(text);
    }

    public void setRightText(String text) {
        rightView.setText(text);
    }

    public void setSegmentedViewListener(SegmentedViewListener listener) {
        this.listener = listener;
    }

    /** Listens to when the segmented view is clicked on the left / right. */
    public interface SegmentedViewListener {

        /** The left option was selected. */
        void onLeftSelected();

        /** The right option was selected. */
        void onRightSelected();
    }
}
