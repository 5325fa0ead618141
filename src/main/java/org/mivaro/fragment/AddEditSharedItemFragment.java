package org.mivaro.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Category;
import org.mivaro.content.ShareLocation;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.AddEditSharedItemView;

/**
 * The form of a shared item (type 2 to borrow, type 3 to own): wraps AddEditSharedItemView, picks
 * the share locations itself and forwards every other request to the host. Values the host sets
 * are kept and shown again when the view is rebuilt after a sub-screen has replaced it.
 */
public class AddEditSharedItemFragment extends Fragment
        implements AddEditSharedItemView.AddSharedItemViewListener, LocationChooserDialogFragment.LocationChooserListener {
    public static final String TAG = AddEditSharedItemFragment.class.getSimpleName();

    public AddEditSharedItemView sharedItemView;
    private AddSharedItemFragmentListener listener;
    private List<ShareLocation> shareLocations;

    private int serveType = 2;
    private String categoryName;
    private Bitmap photo;
    private boolean submitEnabled;

    /**
     * One location shows its name; any other count shows the multiple-locations text.
     */
    private void updateLocationName() {
        if (shareLocations.size() == 1) {
            sharedItemView.setShareLocationName(shareLocations.get(0).getName());
        } else {
            sharedItemView.setShareLocationName(String.format(getString(R.string.multiple_locations), shareLocations.size()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_shared_item, container, false);

        sharedItemView = (AddEditSharedItemView) v.findViewById(R.id.add_shared_item_view);
        sharedItemView.setCreateSharedItemViewListener(this);

        // The first view defaults to the current share location; the choice is kept afterwards.
        if (shareLocations == null) {
            shareLocations = new ArrayList<ShareLocation>();
            shareLocations.add(BaseApplication.getCurrentShareLocation());
        }
        updateLocationName();

        sharedItemView.setServeType(serveType);
        if (categoryName != null) {
            sharedItemView.setCategory(categoryName);
        }
        if (photo != null) {
            sharedItemView.setPhoto(photo);
        }
        sharedItemView.setSubmitButtonEnabled(submitEnabled);

        // Title and description decide whether the form can be submitted.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onFormChanged();
                }
            }
        };
        sharedItemView.titleField.addTextChangedListener(watcher);
        sharedItemView.descriptionField.addTextChangedListener(watcher);
        return v;
    }

    public List<ShareLocation> getShareLocations() {
        return shareLocations;
    }

    public void setOnSharedItemFragmentListener(AddSharedItemFragmentListener listener) {
        this.listener = listener;
    }

    public void setCategory(Category category) {
        categoryName = category.getCategoryName();
        if (sharedItemView != null) {
            sharedItemView.setCategory(categoryName);
        }
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
        if (sharedItemView != null) {
            sharedItemView.setPhoto(photo);
        }
    }

    public void setSubmitButtonEnabled(boolean enabled) {
        submitEnabled = enabled;
        if (sharedItemView != null) {
            sharedItemView.setSubmitButtonEnabled(enabled);
        }
    }

    /**
     * Records the item type. active is true when the type is set from outside the form (an item
     * being edited), which also selects it on the toggle; the toggle itself reports false.
     */
    @Override
    public void onTypeToggled(int type, boolean active) {
        serveType = type;
        if (active) {
            if (sharedItemView != null) {
                sharedItemView.setServeType(type);
            }
        }
    }

    @Override
    public void onTypeChanged(int type) {
        // The view has just reset its category text for the new type.
        categoryName = null;
        if (listener != null) {
            listener.onServeTypeChanged(type);
        }
    }

    @Override
    public void onPostToClick() {
        LocationChooserDialogFragment dialog = new LocationChooserDialogFragment();
        dialog.setLocationChooserListener(this);
        dialog.setLocations(BaseApplication.getShareLocations());
        dialog.setSelectedLocations(shareLocations);
        dialog.show(getFragmentManager(), LocationChooserDialogFragment.TAG);
    }

    @Override
    public void onLocationsChosen(List<ShareLocation> locations) {
        shareLocations = locations;
        updateLocationName();
    }

    @Override
    public void onAddPhotoClick() {
        if (listener != null) {
            listener.onPhotoRequested();
        }
    }

    @Override
    public void onCategoryClick() {
        if (listener != null) {
            listener.onCategoryRequested();
        }
    }

    @Override
    public void onAdditionalOptionsClick() {
        if (listener != null) {
            listener.onLocationRequested();
        }
    }

    @Override
    public void onSubmitClick() {
        if (listener != null) {
            listener.onSubmitRequested();
        }
    }

    /**
     * Implemented by the host of the form.
     */
    public interface AddSharedItemFragmentListener {
        void onServeTypeChanged(int typeId);
        /** The category was tapped. */
        void onCategoryRequested();
        /** The additional options (the item's address) were tapped. */
        void onLocationRequested();
        /** The photo button was tapped. */
        void onPhotoRequested();
        void onSubmitRequested();
        /** The title or description changed. */
        void onFormChanged();
    }
}
