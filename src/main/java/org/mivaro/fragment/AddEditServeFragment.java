/*
 * Keeps the state of the need form apart from its view, so the view can be inflated again at any
 * time. The host pushes values in through the setters, which store each value and also apply it to
 * the view if one exists; onCreateView reapplies whatever was stored. Clicks on the view come back
 * through CreateServeViewListener and go to the host, except the post-to click, which this
 * fragment answers itself with LocationChooserDialogFragment. Typing in the title or description
 * asks the host to re-evaluate the submit button.
 */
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
import org.mivaro.widget.AddEditServeView;

/**
 * The form of a need: wraps AddEditServeView, picks the share locations itself and forwards every
 * other request to the host. Values the host sets are kept and shown again when the view is
 * rebuilt after a sub-screen (details, category, options) has replaced it.
 */
public class AddEditServeFragment extends Fragment
        implements AddEditServeView.CreateServeViewListener, LocationChooserDialogFragment.LocationChooserListener {
    public static final String TAG = AddEditServeFragment.class.getSimpleName();

    /**
     * Null until onCreateView runs. Each setter checks it to decide between updating the view now
     * and only storing the value. It is public so the host can reach the view's fields directly.
     */
    public AddEditServeView serve;
    private AddEditServeFragmentListener listener;
    /**
     * Null until the first onCreateView. After that it holds the chosen locations, and the chooser
     * replaces it wholesale.
     */
    private List<ShareLocation> shareLocations;

    /**
     * These fields hold what the host last set, so a freshly inflated view can be brought back to
     * the same state.
     */
    private String categoryName;
    private String connectType;
    private Bitmap photo;
    private String summary;
    private boolean submitEnabled;

    /**
     * One location shows its name; any other count shows the multiple-locations text.
     */
    private void updateLocationName() {
        // An empty list also takes the else branch: with three locations the text is formatted
        // with 3, and with none it is formatted with 0.
        if (shareLocations.size() == 1) {
            serve.setShareLocationName(shareLocations.get(0).getName());
        } else {
            serve.setShareLocationName(String.format(getString(R.string.multiple_locations), shareLocations.size()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_serve, container, false);

        serve = (AddEditServeView) v.findViewById(R.id.add_serve_view);
        serve.setCreateServeViewListener(this);

        // The first view defaults to the current share location; the choice is kept afterwards.
        if (shareLocations == null) {
            shareLocations = new ArrayList<ShareLocation>();
            // Whatever getCurrentShareLocation returns at this moment becomes the single default
            // entry.
            shareLocations.add(BaseApplication.getCurrentShareLocation());
        }
        updateLocationName();

        if (categoryName != null) {
            serve.setCategory(categoryName);
        }
        // Pushed even when null, unlike category, photo and summary, which are only applied when
        // present.
        serve.setConnectType(connectType);
        if (photo != null) {
            serve.setPhoto(photo);
        }
        if (summary != null) {
            serve.setSummary(summary);
        }
        // The field starts false, so a fresh form shows submit disabled until the host enables it.
        serve.setSubmitButtonEnabled(submitEnabled);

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
                // Only asks the host; the enabled state itself arrives through
                // setSubmitButtonEnabled.
                if (listener != null) {
                    listener.refreshSubmitButton();
                }
            }
        };
        // One watcher serves both fields. A new one is attached on each inflation, because each
        // inflation creates new fields.
        serve.titleField.addTextChangedListener(watcher);
        serve.descriptionField.addTextChangedListener(watcher);
        return v;
    }

    /**
     * Returns the kept list itself, or null if no view has been created yet.
     */
    public List<ShareLocation> getShareLocations() {
        return shareLocations;
    }

    public void setAddServeFragmentListener(AddEditServeFragmentListener listener) {
        this.listener = listener;
    }

    public void setCategory(Category category) {
        // category must not be null; only its name is kept.
        categoryName = category.getCategoryName();
        // Before the view exists, the value is only stored, and onCreateView shows it later; the
        // other setters follow the same pattern.
        if (serve != null) {
            serve.setCategory(categoryName);
        }
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
        if (serve != null) {
            serve.setConnectType(connectType);
        }
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
        if (serve != null) {
            serve.setPhoto(photo);
        }
    }

    public void setSubmitButtonEnabled(boolean enabled) {
        submitEnabled = enabled;
        if (serve != null) {
            serve.setSubmitButtonEnabled(enabled);
        }
    }

    public void setSummary(String summary) {
        this.summary = summary;
        if (serve != null) {
            serve.setSummary(summary);
        }
    }

    @Override
    public void onPostToClick() {
        // The dialog lists every share location with the current choice preselected, and its
        // answer comes back through onLocationsChosen.
        LocationChooserDialogFragment dialog = new LocationChooserDialogFragment();
        dialog.setLocationChooserListener(this);
        dialog.setLocations(BaseApplication.getShareLocations());
        dialog.setSelectedLocations(shareLocations);
        dialog.show(getFragmentManager(), LocationChooserDialogFragment.TAG);
    }

    @Override
    public void onLocationsChosen(List<ShareLocation> locations) {
        // The returned list replaces the kept one rather than being merged into it.
        shareLocations = locations;
        updateLocationName();
    }

    @Override
    public void onConnectTypeChanged(String connectType) {
        // Only stored and not pushed back to the view, since the view itself reported the change.
        this.connectType = connectType;
        if (listener != null) {
            listener.refreshSubmitButton();
        }
    }

    @Override
    public void onAddPhotoClick() {
        // The photo button reaches the host as onDetailsRequested; there is no separate photo
        // callback.
        if (listener != null) {
            listener.onDetailsRequested();
        }
    }

    @Override
    public void onSummaryClick() {
        if (listener != null) {
            listener.showDetails();
        }
    }

    @Override
    public void onCategoryClick() {
        if (listener != null) {
            listener.showCategoryPicker();
        }
    }

    @Override
    public void onAdditionalOptionsClick() {
        if (listener != null) {
            listener.showOptions();
        }
    }

    @Override
    public void onSubmitClick() {
        if (listener != null) {
            listener.onSubmit();
        }
    }

    /**
     * Implemented by the host of the form.
     */
    public interface AddEditServeFragmentListener {
        /** The photo button was tapped. */
        void onDetailsRequested();
        void showOptions();
        void showCategoryPicker();
        /** The need details (date, people needed) were tapped. */
        void showDetails();
        void onSubmit();
        /** Something the submit button depends on changed. */
        void refreshSubmitButton();
    }
}
