/*
 * Compound form for posting a need. It inflates view_add_serve into itself and wires a For
 * me/Someone else toggle, title and description fields, clickable rows for post-to, photo, need
 * details, category and more options, and a submit button, all reporting to one
 * CreateServeViewListener. The toggle is encoded as the strings "me" and "champ", both when
 * reported through onConnectTypeChanged and when read or set. The submit button starts disabled.
 * The host enables it with setSubmitButtonEnabled and fills in the photo, summary, category and
 * location through the setters.
 */
package org.mivaro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageUtils;

/**
 * Custom view for serve type.
 */
public class AddEditServeView extends LinearLayout implements View.OnClickListener, SegmentedView.SegmentedViewListener {
    /**
     * Set after construction. The segment callbacks call it without a null check, so it must be
     * set before the toggle can change.
     */
    private CreateServeViewListener listener;
    private SegmentedView segmentedView;
    private TextView submitButton;
    private ImageView photoView;
    private TextView summaryView;
    private TextView categoryView;

    /**
     * Public so the host can reach these views directly; the title and description are EditTexts
     * held as TextView.
     */
    public TextView postToView;
    public TextView titleField;
    public TextView descriptionField;

    public AddEditServeView(Context context) {
        super(context);
        initViews(context);
    }

    public AddEditServeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AddEditServeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void setCreateServeViewListener(CreateServeViewListener listener) {
        this.listener = listener;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View currentView = inflater.inflate(R.layout.view_add_serve, this, true);

        photoView = (ImageView) currentView.findViewById(R.id.photo);

        // The more-options row is wired here but not kept as a field.
        TextView moreOptionsButton = (TextView) currentView.findViewById(R.id.serve_additional_options);
        moreOptionsButton.setOnClickListener(this);

        segmentedView = (SegmentedView) currentView.findViewById(R.id.segmented_view);
        segmentedView.setLeftText(context.getString(R.string.for_me));
        segmentedView.setRightText(context.getString(R.string.someone_else));
        segmentedView.setSegmentedViewListener(this);

        descriptionField = (EditText) currentView.findViewById(R.id.serve_description);
        titleField = (EditText) currentView.findViewById(R.id.serve_title);

        postToView = (TextView) currentView.findViewById(R.id.serve_post_to);
        postToView.setOnClickListener(this);

        View addPhoto = currentView.findViewById(R.id.serve_add_photo);
        addPhoto.setOnClickListener(this);

        summaryView = (TextView) currentView.findViewById(R.id.serve_define_need_details);
        summaryView.setOnClickListener(this);

        categoryView = (TextView) currentView.findViewById(R.id.serve_select_category);
        categoryView.setOnClickListener(this);

        submitButton = (TextView) currentView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        // Starts disabled until the host decides the form is complete.
        submitButton.setEnabled(false);
        // Three-state submit background, with pressed, enabled and disabled colours chosen by
        // ImageUtils.setStateBackground.
        ColorDrawable pressedColor = new ColorDrawable(getResources().getColor(
                android.R.color.holo_blue_light));
        ColorDrawable enabledColor = new ColorDrawable(BaseApplication.resolveColor(getResources().getColor(
                R.color.content_button_enabled)));
        ColorDrawable disabledColor = new ColorDrawable(getResources().getColor(R.color.content_button_disabled));
        ImageUtils.setStateBackground(submitButton, pressedColor, enabledColor, disabledColor, new int[]{android.R.attr.state_pressed});
    }

    /**
     * The left segment means "me" and the right means "champ"; these strings are what the listener
     * receives.
     */
    @Override
    public void onLeftSelected() {
        listener.onConnectTypeChanged("me");
    }

    @Override
    public void onRightSelected() {
        listener.onConnectTypeChanged("champ");
    }

    /**
     * Reads the current toggle state instead of a stored field, so it always matches what the
     * segment shows.
     */
    public String getConnectType() {
        return segmentedView.isLeftSelected() ? "me" : "champ";
    }

    public String getDescription() {
        return descriptionField.getText().toString();
    }

    public String getTitle() {
        return titleField.getText().toString();
    }

    /**
     * Dispatches the six registered ids to their listener callbacks; unknown ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_button:
                if (listener != null) {
                    listener.onSubmitClick();
                }
                break;
            case R.id.serve_post_to:
                if (listener != null) {
                    listener.onPostToClick();
                }
                break;
            case R.id.serve_add_photo:
                if (listener != null) {
                    listener.onAddPhotoClick();
                }
                break;
            case R.id.serve_define_need_details:
                if (listener != null) {
                    listener.onSummaryClick();
                }
                break;
            case R.id.serve_select_category:
                if (listener != null) {
                    listener.onCategoryClick();
                }
                break;
            case R.id.serve_additional_options:
                if (listener != null) {
                    listener.onAdditionalOptionsClick();
                }
                break;
        }
    }

    /**
     * Prefixes the chosen text with the category label and a space, so "Meals" displays as that
     * label followed by " Meals".
     */
    public void setCategory(final String text) {
        String current = getResources().getString(R.string.category) + " ";
        current += text;
        categoryView.setText(current);
    }

    /**
     * Only the exact string "champ" selects the right segment; null or any other value falls back
     * to "me".
     */
    public void setConnectType(final String connectType) {
        if ("champ".equals(connectType)) {
            segmentedView.selectRight();
        } else {
            segmentedView.selectLeft();
        }
    }

    public void setPhoto(Bitmap photo) {
        photoView.setImageBitmap(photo);
    }

    /**
     * Fills the location name into the serve_post_to format string.
     */
    public void setShareLocationName(String name) {
        String text = String.format(getResources().getString(R.string.serve_post_to), name);
        postToView.setText(text);
    }

    public void setSubmitButtonEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    public void setSummary(final String text) {
        summaryView.setText(text);
    }

    public interface CreateServeViewListener {
        void onSubmitClick();
        void onPostToClick();
        void onConnectTypeChanged(String connectType);
        void onAddPhotoClick();
        void onSummaryClick();
        void onCategoryClick();
        void onAdditionalOptionsClick();
    }
}
