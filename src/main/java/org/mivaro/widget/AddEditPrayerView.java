/*
 * Compound form for writing a prayer or praise. It inflates view_add_prayer into itself, wires a
 * Prayer/Praise toggle, a post-to label, an additional-options row and a submit button, and
 * forwards each interaction to one AddPrayerViewListener. The host sets the listener after
 * construction and reads the entered text through getPrayerText. It pushes state back through
 * setIsPraise, setShareLocationName and setSubmitButtonEnabled.
 */
package org.mivaro.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageUtils;

/**
 * Custom view for prayers.
 */
public class AddEditPrayerView extends LinearLayout implements View.OnClickListener, SegmentedView.SegmentedViewListener {
    public static final String TAG = AddEditPrayerView.class.getSimpleName();

    /**
     * Receives user actions. Every callback checks it for null because it can only be set after
     * the constructor has run.
     */
    private AddPrayerViewListener listener;
    private SegmentedView segmentedView;
    private TextView submitButton;

    public TextView postToView;
    public EditText descriptionField;

    /**
     * Every constructor ends in initViews, so the child views exist whichever constructor the
     * layout inflater calls.
     */
    public AddEditPrayerView(Context context) {
        super(context);
        initViews(context);
    }

    public AddEditPrayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AddEditPrayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void setCreatePrayerViewListener(AddPrayerViewListener listener) {
        this.listener = listener;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this makes the layout's children children of this LinearLayout, and they
        // are looked up from it.
        View currentView = inflater.inflate(R.layout.view_add_prayer, this, true);

        descriptionField = (EditText) currentView.findViewById(R.id.prayer_description);
        postToView = (TextView) currentView.findViewById(R.id.prayer_post_to);
        segmentedView = (SegmentedView) currentView.findViewById(R.id.segmented_view);
        segmentedView.setLeftText(context.getString(R.string.prayer));
        segmentedView.setRightText(context.getString(R.string.praise));
        segmentedView.setSegmentedViewListener(this);
        // The form starts on the Prayer side.
        segmentedView.selectLeft();
        postToView.setOnClickListener(this);
        View additionalOptions = currentView.findViewById(R.id.prayer_additional_options);
        additionalOptions.setOnClickListener(this);
        submitButton = (TextView) currentView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        // Submit background colours are holo blue when pressed, the resolved
        // content_button_enabled colour when enabled, and content_button_disabled otherwise.
        ColorDrawable pressedColor = new ColorDrawable(getResources().getColor(
                android.R.color.holo_blue_light));
        ColorDrawable enabledColor = new ColorDrawable(BaseApplication.resolveColor(getResources().getColor(
                R.color.content_button_enabled)));
        ColorDrawable disabledColor = new ColorDrawable(getResources().getColor(R.color.content_button_disabled));
        ImageUtils.setStateBackground(submitButton, pressedColor, enabledColor, disabledColor, new int[]{android.R.attr.state_pressed});
    }

    /**
     * The left segment is Prayer, so the listener hears isPraise false; the right segment reports
     * true.
     */
    @Override
    public void onLeftSelected() {
        if (listener != null) {
            listener.onPraiseToggled(false);
        }
    }

    @Override
    public void onRightSelected() {
        if (listener != null) {
            listener.onPraiseToggled(true);
        }
    }

    public String getPrayerText() {
        return descriptionField.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id. The three registered views map one to one onto the listener's
        // click callbacks, and any other id is ignored.
        switch (v.getId()) {
            case R.id.submit_button:
                if (listener != null) {
                    listener.onSubmitClick();
                }
                break;
            case R.id.prayer_post_to:
                if (listener != null) {
                    listener.onPostToClick();
                }
                break;
            case R.id.prayer_additional_options:
                if (listener != null) {
                    listener.onAdditionalOptionsClick();
                }
                break;
        }
    }

    /**
     * Puts the toggle on Praise for true and on Prayer for false.
     */
    public void setIsPraise(final boolean isPraise) {
        if (isPraise) {
            segmentedView.selectRight();
        } else {
            segmentedView.selectLeft();
        }
    }

    /**
     * Inserts the location name into the prayer_post_to format string before showing it.
     */
    public void setShareLocationName(String name) {
        String text = String.format(getResources().getString(
                R.string.prayer_post_to), name);
        postToView.setText(text);
    }

    public void setSubmitButtonEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    public interface AddPrayerViewListener {
        void onSubmitClick();
        void onPostToClick();
        void onPraiseToggled(boolean isPraise);
        void onAdditionalOptionsClick();
    }
}
