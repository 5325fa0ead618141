/*
 * Builds a filter dialog with two checkbox lists, campuses and group categories, drawn from the
 * hosting GroupsDirectoryActivity's saved selections and the application's share locations.
 * onAttach keeps a weak reference to the activity, and onCreateDialog reads that reference, so
 * attaching must come first. The campus list starts with an "All" row that stays exclusive with
 * the individual campuses through two listeners. Pressing apply reads the checkbox tags back out
 * of both containers, stores the selections on the activity and asks its search fragment to
 * reload.
 */
package org.mivaro.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.GroupsDirectoryActivity;
import org.mivaro.content.GroupCategory;
import org.mivaro.content.LocationType;
import org.mivaro.content.ShareLocation;
import org.mivaro.utils.BaseApplication;

public class GroupFilterDialog extends DialogFragment {
    public static final String logTag = GroupFilterDialog.class.getSimpleName();

    /**
     * Weak so that a dialog outliving its activity does not keep it in memory; set in onAttach,
     * where the cast fails for any activity that is not a GroupsDirectoryActivity.
     */
    public WeakReference<GroupsDirectoryActivity> activityRef;

    public static GroupFilterDialog newInstance() {
        GroupFilterDialog dialog = new GroupFilterDialog();
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activityRef = new WeakReference<>((GroupsDirectoryActivity) activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GroupsDirectoryActivity activity = null;
        // When the activity has already been collected, null is returned instead of a dialog.
        if(null != this.activityRef.get()) {
            activity = this.activityRef.get();
        }
        if(null == activity) {
            return null;
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_group_filter, null, false);
        final LinearLayout locationContainer = (LinearLayout) dialogView.findViewById(R.id.campus_container);
        // Both containers are cleared so that only the rows added below exist, which lets the
        // apply handler treat every child as a checkbox row.
        locationContainer.removeAllViews();
        final LinearLayout categoriesContainer = (LinearLayout) dialogView.findViewById(R.id.category_container);
        categoriesContainer.removeAllViews();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_one_or_more);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // compile results together here
                List<Integer> locationResults = new ArrayList<>();
                // Each row's checkbox tag holds the campus id set while building the list, so the
                // checked ids can be recovered without a separate model.
                for(int index = 0; index < locationContainer.getChildCount(); ++index) {
                    LinearLayout linearLayout = (LinearLayout) locationContainer.getChildAt(index);
                    CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.item_checkbox);
                    if(checkBox.isChecked()) {
                        if(null != checkBox.getTag()) {
                            Integer id = (Integer) checkBox.getTag();
                            // the "All" entry carries id 0 and is not a campus
                            if(id != 0) {
                                locationResults.add(id);
                            }
                        }
                    }
                }
                List<String> categoryResults = new ArrayList<>();
                for(int index = 0; index < categoriesContainer.getChildCount(); ++index) {
                    LinearLayout linearLayout = (LinearLayout) categoriesContainer.getChildAt(index);
                    CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.item_checkbox);
                    if(checkBox.isChecked()) {
                        if(null != checkBox.getTag()) {
                            String categoryKey = (String) checkBox.getTag();
                            // Empty category keys are dropped, so only non-empty names reach the
                            // activity.
                            if(categoryKey.length() > 0) {
                                categoryResults.add(categoryKey);
                            }
                        }
                    }

                }
                // The activity is read again here because it may be gone by the time the button is
                // pressed; in that case the selections are silently discarded.
                if(null != activityRef.get()) {
                    GroupsDirectoryActivity activity = activityRef.get();
                    activity.selectedCampuses = locationResults;
                    activity.selectedCategories = categoryResults;
                    GroupsDirectoryActivity.GroupSearchFragment fragment =
                            (GroupsDirectoryActivity.GroupSearchFragment)
                                    activity.getFragmentManager().findFragmentById(R.id.container);
                    // Reloads the search fragment in the container with the current query and tag
                    // together with the new category and campus selections.
                    GroupsDirectoryActivity.GroupSearchFragment.reloadGroups(fragment,
                        1,
                        true,
                        activity.searchQuery,
                        activity.selectedTag,
                        activity.selectedCategories,
                        activity.selectedCampuses);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        // load up the checkbox lists
        final List<Integer> selectedLocations = activity.getSelectedCampuses();
        // The "All" row uses the same row layout as the campuses, so it is included in every loop
        // over locationContainer and is told apart by identity against campusCheckbox.
        final LinearLayout campusRadio = (LinearLayout) inflater.inflate(R.layout.view_checkbox, (ViewGroup) dialogView, false);
        final TextView campusText = (TextView) campusRadio.findViewById(R.id.item_text);
        final CheckBox campusCheckbox = (CheckBox) campusRadio.findViewById(R.id.item_checkbox);
        campusText.setText(R.string.all);
        // A click has already toggled the "All" box before this runs, so it unchecks every campus
        // and then forces "All" back on; clicking a checked "All" therefore leaves it checked.
        View.OnClickListener allCheckboxListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int index = 0; index < locationContainer.getChildCount(); ++index) {
                    View campusView = locationContainer.getChildAt(index);
                    if (!(campusView instanceof LinearLayout)) {
                        continue;
                    }
                    View checkbox = ((LinearLayout) campusView).getChildAt(0);
                    if (!(checkbox instanceof CheckBox)) {
                        continue;
                    }
                    if (!checkbox.equals(campusCheckbox)) {
                        ((CheckBox) checkbox).setChecked(false);
                    }
                }
                campusCheckbox.setChecked(true);
            }
        };
        // Also attached to the label, so tapping the text behaves like tapping the box.
        campusCheckbox.setOnClickListener(allCheckboxListener);
        campusText.setOnClickListener(allCheckboxListener);
        campusCheckbox.setTag(0);
        // "All" starts checked only when the activity has no saved campus selection, either null
        // or empty.
        campusCheckbox.setChecked(null == selectedLocations || selectedLocations.size() == 0);
        locationContainer.addView(campusRadio);

        // Only locations of type CAMPUS get a row; other location types are skipped.
        for(ShareLocation location: BaseApplication.getShareLocations()) {
            if(!location.getLocationType().equals(LocationType.CAMPUS)) {
                continue;
            }
            LinearLayout locationRadio = (LinearLayout) inflater.inflate(R.layout.view_checkbox, locationContainer, false);
            TextView locationText = (TextView) locationRadio.findViewById(R.id.item_text);
            final CheckBox locationCheckbox = (CheckBox) locationRadio.findViewById(R.id.item_checkbox);
            locationText.setText(location.getName());
            locationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    locationCheckbox.performClick();
                }
            });
            // The campus id becomes the tag that the apply handler reads back as an Integer.
            locationCheckbox.setTag(location.getId());
            // Initial state is set before the change listener is attached, so restoring a saved
            // selection does not toggle "All".
            locationCheckbox.setChecked(null != selectedLocations && selectedLocations.contains(location.getId()));
            locationCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // "All" stays checked only while no single campus is checked
                    boolean allChecked = false;
                    for(int index = 0; index < locationContainer.getChildCount(); ++index) {
                        View campusView = locationContainer.getChildAt(index);
                        if(!(campusView instanceof LinearLayout)) {
                            continue;
                        }
                        View checkbox = ((LinearLayout) campusView).getChildAt(0);
                        if(!(checkbox instanceof CheckBox)) {
                            continue;
                        }
                        if(((CheckBox) checkbox).isChecked()
                                && !checkbox.equals(campusCheckbox)) {
                            allChecked = true;
                            break;
                        }
                    }
                    campusCheckbox.setChecked(!allChecked);
                }
            });
            locationContainer.addView(locationRadio);
        }

        // Category rows store the category name as their tag and show its value as the label.
        final List<GroupCategory> categories = activity.getGroupCategories();
        final List<String> selectedCategories = activity.getSelectedCategories();
        if(null != categories) {
            for (GroupCategory category : categories) {
                LinearLayout categoryRadio = (LinearLayout) inflater.inflate(R.layout.view_checkbox, categoriesContainer, false);
                TextView categoryText = (TextView) categoryRadio.findViewById(R.id.item_text);
                categoryText.setText(category.getValue());
                final CheckBox categoryCheckbox = (CheckBox) categoryRadio.findViewById(R.id.item_checkbox);
                categoryCheckbox.setTag(category.getName());
                categoryCheckbox.setChecked(null != selectedCategories && selectedCategories.contains(category.getName()));
                categoryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        categoryCheckbox.performClick();
                    }
                });
                categoriesContainer.addView(categoryRadio);
            }
        }
        // The category header is hidden when there are no categories, either null or empty, so an
        // empty section is never shown.
        if(null == categories || categories.size() == 0) {
            View categoryHeader = dialogView.findViewById(R.id.category_header_text);
            categoryHeader.setVisibility(View.GONE);
        }

        return builder.create();
    }
}
