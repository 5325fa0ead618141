/*
 * Hosts an AddEditPrayerView for writing a prayer or praise, and tracks the chosen share locations
 * and the praise flag. Location choice goes through a LocationChooserDialogFragment, which reports
 * back through onLocationsChosen. Submit and cancel taps are forwarded to a listener set by the
 * host, which is also told when the description switches between empty and non-empty. The host
 * must be an AddEditPrayerActivity, because onViewCreated and onResume cast to it. prayerView
 * exists only after onCreateView, so the setters that touch it need the view to have been created
 * first.
 */
package org.mivaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.AddEditPrayerActivity;
import org.mivaro.content.ShareLocation;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.AddEditPrayerView;

public class AddEditPrayerFragment extends Fragment
        implements LocationChooserDialogFragment.LocationChooserListener, AddEditPrayerView.AddPrayerViewListener {
    public static final String TAG = AddEditPrayerFragment.class.getSimpleName();
    public AddEditPrayerView prayerView;
    private View progressView;
    public boolean isPraise;
    private List<ShareLocation> shareLocations;
    /**
     * May be null; every forwarding call checks for null first.
     */
    AddEditPrayerFragment$AddPrayerFragmentListener listener;

    /**
     * One location shows its name; any other count, including 0, uses the multiple_locations
     * format. For example, 3 locations format that string with 3.
     */
    private void updateLocationName(){
        if (shareLocations.size() == 1){
            prayerView.setShareLocationName(shareLocations.get(0).getName());
        } else {
            prayerView.setShareLocationName(String.format(getString(R.string.multiple_locations), shareLocations.size()));
        }
    }

    @Override
    public final void onPostToClick() {
        LocationChooserDialogFragment dialog = new LocationChooserDialogFragment();
        dialog.setLocationChooserListener(this);
        dialog.setLocations(BaseApplication.getShareLocations());
        // The dialog starts with the current choice preselected.
        dialog.setSelectedLocations(shareLocations);
        dialog.show(getFragmentManager(), LocationChooserDialogFragment.TAG);
    }

    @Override
    public final void onLocationsChosen(List<ShareLocation> locations){
        shareLocations = locations;
        updateLocationName();
    }

    @Override
    public final void onPraiseToggled(boolean isPraise) {
        this.isPraise = isPraise;
    }

    @Override
    public final void onAdditionalOptionsClick() {
        if (listener != null){
            listener.onCancelRequested();
        }
    }

    public final void setProgressVisible(boolean isProgressVisible){
        // Needs onCreateView to have run first; before then progressView is null.
        progressView.setVisibility(isProgressVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onSubmitClick() {
        if (listener != null){
            listener.onSubmitRequested();
        }
    }

    public List<ShareLocation> getShareLocations(){
        return shareLocations;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_prayer, container, false);
        if (v == null){
            return null;
        }

        prayerView = (AddEditPrayerView) v.findViewById(R.id.add_prayer_view);
        prayerView.setCreatePrayerViewListener(this);
        progressView = v.findViewById(R.id.progress_wrapper);


        // Defaults to the current share location only when nothing was chosen yet, so a user's
        // choice survives view recreation.
        if (shareLocations == null){
            shareLocations = new ArrayList<>();
            shareLocations.add(BaseApplication.getCurrentShareLocation());
        }

        updateLocationName();

        // Notify the listener only when the field switches between empty and non-empty,
        // not on every single key press
        prayerView.descriptionField.addTextChangedListener(new TextWatcher() {
            // Starts at 0 and is updated only on a transition, so it effectively stores the empty
            // or non-empty state. Typing "a" notifies and stores 1, typing "b" does not notify,
            // and clearing the field notifies again. While listener is null, it is not updated at
            // all.
            private int previousLength;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int currentLength = s.length();
                if (listener != null && ((currentLength == 0 && previousLength != 0) || (currentLength > 0 && previousLength == 0))) {
                    listener.onTextStateChanged();
                    previousLength = currentLength;
                }
            }
        });

        // Applies a praise flag that may have been set before this view existed.
        prayerView.setIsPraise(isPraise);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hide the post-to view when editing
        if (getActivity() != null && ((AddEditPrayerActivity) getActivity()).isEditing()) {
            prayerView.postToView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AddEditPrayerActivity)getActivity()).onFragmentViewCreated();
    }

    public void setAddPrayerFragmentListener(AddEditPrayerFragment$AddPrayerFragmentListener listener) {
        this.listener = listener;
    }

    public void setIsPraise(boolean praise) {
        // Updates the view immediately, so prayerView must already exist.
        isPraise = praise;
        prayerView.setIsPraise(isPraise);
    }

    public void setSubmitButtonEnabled(boolean isEnabled) {
        prayerView.setSubmitButtonEnabled(isEnabled);
    }

}
