/*
 * Compound form for posting a shared item. It inflates view_add_shared_item into itself and wires
 * a To borrow/To own toggle, title and description fields, and clickable post-to, photo, category,
 * more-options and submit views to one AddSharedItemViewListener. The toggle is encoded as an int
 * type, 2 for the left segment and 3 for the right, used alike by getServeType, setServeType and
 * the listener callbacks. Switching segments resets the category label to its selection prompt
 * before the listener hears the new type. The submit button starts disabled until the host enables
 * it.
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
 * Custom view for shared item.
 */
public class AddEditSharedItemView extends LinearLayout implements View.OnClickListener, SegmentedView.SegmentedViewListener {
    /**
     * Set after construction. The segment callbacks use it without a null check, so it must be set
     * before the toggle can change.
     */
    private AddSharedItemViewListener listener;
    private SegmentedView segmentedView;
    private TextView submitButton;
    private ImageView photoView;
    private TextView summaryView;

    /**
     * Public so the host can update the category label directly.
     */
    public TextView categoryView;
    public TextView postToView;
    public TextView titleField;
    public TextView descriptionField;

    public AddEditSharedItemView(Context context) {
        super(context);
        initViews(context);
    }

    public AddEditSharedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AddEditSharedItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void setCreateSharedItemViewListener(AddSharedItemViewListener listener) {
        this.listener = listener;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View currentView = inflater.inflate(R.layout.view_add_shared_item, this, true);

        photoView = (ImageView) currentView.findViewById(R.id.photo);

        TextView moreOptionsButton = (TextView) currentView.findViewById(R.id.shared_item_additional_options);
        moreOptionsButton.setOnClickListener(this);

        segmentedView = (SegmentedView) currentView.findViewById(R.id.segmented_view);
        segmentedView.setLeftText(context.getString(R.string.to_borrow));
        segmentedView.setRightText(context.getString(R.string.to_own));
        segmentedView.setSegmentedViewListener(this);

        descriptionField = (EditText) currentView.findViewById(R.id.shared_item_description);
        titleField = (EditText) currentView.findViewById(R.id.shared_item_title);

        postToView = (TextView) currentView.findViewById(R.id.shared_item_post_to);
        postToView.setOnClickListener(this);

        View addPhoto = currentView.findViewById(R.id.shared_item_add_photo);
        addPhoto.setOnClickListener(this);

        categoryView = (TextView) currentView.findViewById(R.id.shared_item_select_category);
        categoryView.setOnClickListener(this);

        // This layout gives the submit button its own id, shared_item_submit_button, which onClick
        // must match.
        submitButton = (TextView) currentView.findViewById(R.id.shared_item_submit_button);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        ColorDrawable pressedColor = new ColorDrawable(getResources().getColor(
                android.R.color.holo_blue_light));
        ColorDrawable enabledColor = new ColorDrawable(BaseApplication.resolveColor(getResources().getColor(
                R.color.content_button_enabled)));
        ColorDrawable disabledColor = new ColorDrawable(getResources().getColor(R.color.content_button_disabled));
        ImageUtils.setStateBackground(submitButton, pressedColor, enabledColor, disabledColor, new int[]{android.R.attr.state_pressed});
    }

    /**
     * The order is fixed. The listener hears onTypeToggled with false, the category label is reset
     * to its prompt, and then onTypeChanged reports type 2. onRightSelected does the same with 3.
     */
    @Override
    public void onLeftSelected() {
        listener.onTypeToggled(2, false);
        categoryView.setText(R.string.shared_item_select_category);
        listener.onTypeChanged(2);
    }

    @Override
    public void onRightSelected() {
        listener.onTypeToggled(3, false);
        categoryView.setText(R.string.shared_item_select_category);
        listener.onTypeChanged(3);
    }

    public String getDescription() {
        return descriptionField.getText().toString();
    }

    /**
     * Derived from the toggle: left gives 2 and right gives 3.
     */
    public int getServeType() {
        return segmentedView.isLeftSelected() ? 2 : 3;
    }

    public String getTitle() {
        return titleField.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shared_item_post_to:
                if (listener != null) {
                    listener.onPostToClick();
                }
                break;
            case R.id.shared_item_add_photo:
                if (listener != null) {
                    listener.onAddPhotoClick();
                }
                break;
            case R.id.shared_item_select_category:
                if (listener != null) {
                    listener.onCategoryClick();
                }
                break;
            case R.id.shared_item_additional_options:
                if (listener != null) {
                    listener.onAdditionalOptionsClick();
                }
                break;
            case R.id.shared_item_submit_button:
                if (listener != null) {
                    listener.onSubmitClick();
                }
                break;
        }
    }

    /**
     * Shows the category label, a space and the chosen text. The next segment change replaces it
     * with the prompt again.
     */
    public void setCategory(final String text) {
        String current = getResources().getString(R.string.category) + " ";
        current += text;
        categoryView.setText(current);
    }

    public void setPhoto(Bitmap photo) {
        photoView.setImageBitmap(photo);
    }

    /**
     * Only 3 selects the right segment; 2 and any other value select the left.
     */
    public void setServeType(int serveType) {
        if (3 == serveType)
            segmentedView.selectRight();
        else
            segmentedView.selectLeft();
    }

    /**
     * Fills the location name into the shared_item_post_to format string.
     */
    public void setShareLocationName(String name) {
        String text = String.format(getResources().getString(R.string.shared_item_post_to), name);
        postToView.setText(text);
    }

    public void setSubmitButtonEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    public void setSummary(final String text) {
        summaryView.setText(text);
    }

    public interface AddSharedItemViewListener {
        void onSubmitClick();
        void onTypeToggled(int type, boolean active);
        void onTypeChanged(int type);
        void onPostToClick();
        void onAddPhotoClick();
        void onCategoryClick();
        void onAdditionalOptionsClick();
    }
}
