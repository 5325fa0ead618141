/*
 * Lets the user tick one or more share locations in a list grouped under type headers and hands
 * the picks to a LocationChooserListener. The caller sets the full list and the preselected items
 * before the fragment builds its view, either as an AlertDialog in onCreateDialog or embedded in
 * onCreateView, and both paths attach a LocationChooserListAdapter through populateList. onStart
 * replaces the dialog's positive-button handler, so OK is refused with a toast while nothing is
 * ticked and otherwise reports the selection and dismisses.
 */
package org.mivaro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.ShareLocation;
import org.mivaro.utils.BaseApplication;

public class LocationChooserDialogFragment extends DialogFragment {
	public static final String TAG = LocationChooserDialogFragment.class.getName();
    
    private List<ShareLocation> locations;
    private List<ShareLocation> selectedLocations;
    private boolean dialogCreated;
    ListView listView;
    LocationChooserListener listener;
	
	static class LocationChooserListAdapter extends BaseAdapter {
		
		private List<ShareLocation> locations;
		private LayoutInflater inflater;
		/**
		 * Selection is stored as row positions into locations, and the set keeps each position
		 * once.
		 */
		HashSet<Integer> selectedPositions = new HashSet<Integer>();
		
		public LocationChooserListAdapter(Context context, List<ShareLocation> locations, List<ShareLocation> selectedLocations) {
			this.locations = locations;
			this.inflater = LayoutInflater.from(context);
			// Preselected items are matched through indexOf, that is by equals; items absent from
			// the list are dropped and duplicates collapse to one position. selectedLocations must
			// be non-null.
			for (ShareLocation location : selectedLocations) {
				int index = this.locations.indexOf(location);
				if (index >= 0) {
					selectedPositions.add(index);
				}
			}
		}
		
		private ShareLocation getLocation(int position) {
			return this.locations.get(position);
		}

		@Override
		public int getCount() {
			return this.locations.size();
		}

		@Override
		public Object getItem(int position) {
			return getLocation(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public HashSet<Integer> getSelectedPositions() {
			return this.selectedPositions;
		}

		@Override
		public View getView(final int position, View view, ViewGroup container) {
			
			if (view == null) {
                view = this.inflater.inflate(R.layout.list_item_location_chooser_dialog, container, false);
            }
			
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
			
			// Tapping the row only flips the checkbox; the checkbox listener below updates the
			// set.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (selectedPositions.contains(position)) {
						checkBox.setChecked(false);
					} else {
						checkBox.setChecked(true);
					}
				}
            });
			
			// A fresh listener is set on each binding, so a recycled row updates the set for its
			// current position.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						selectedPositions.add(position);
					} else {
						selectedPositions.remove(position);
					}
				}
				
			});
			
			// Runs after the new listener is attached, so syncing a recycled checkbox writes the
			// same state back into the set and leaves it unchanged.
			if (selectedPositions.contains(position)) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			
			TextView textView = (TextView) view.findViewById(R.id.item_text);
			ShareLocation location = getLocation(position);
			textView.setText(location.getName());
			
			TextView locationChooserHeaderText = (TextView)view.findViewById(R.id.location_chooser_header_text);
            switch(location.getLocationType()) {
	            case CHURCH:
	                locationChooserHeaderText.setText(BaseApplication.getAppContext().getString(R.string.church).toUpperCase());
	                break;
	            case GROUP:
	                locationChooserHeaderText.setText(BaseApplication.getAppContext().getString(R.string.groups).toUpperCase());
	                break;
	            case CAMPUS:
	                locationChooserHeaderText.setText(BaseApplication.getAppContext().getString(R.string.campuses).toUpperCase());
	                break;
            }
            
            // A header shows on the first row and wherever the type differs from the row above, so
            // the list is expected to be grouped by type; for types CHURCH, GROUP, GROUP, headers
            // appear on rows 0 and 1 only.
            if (position == 0 || !this.locations.get(position-1).getLocationType().equals(location.getLocationType())) {
                locationChooserHeaderText.setVisibility(View.VISIBLE);
            } else {
            	locationChooserHeaderText.setVisibility(View.GONE);
            }

			return view;
		}
		
	}
	
	private void populateList() {
		LocationChooserListAdapter adapter = new LocationChooserListAdapter(this.getActivity(), this.locations, this.selectedLocations);
		this.listView.setAdapter(adapter);
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// Tells onCreateView that the list already lives inside the dialog, so it must not inflate
		// a second one.
		this.dialogCreated = true;
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
    	this.listView = (ListView) LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_share_location_chooser, null);
    	
    	this.populateList();
    	
    	builder.setTitle(this.getString(R.string.location_chooser_dialog_title));
    	builder.setView(this.listView);
    	
    	// Null listeners here; the positive button gets its real handler in onStart, once the
    	// dialog is shown and its buttons exist.
    	builder.setPositiveButton(R.string.okay, null);
        builder.setNegativeButton(R.string.cancel, null);
        
        return builder.create();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// When shown embedded rather than as a dialog, the inflated list itself becomes the
		// fragment's view.
		if (this.dialogCreated) {
		    view = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            this.listView = (ListView) inflater.inflate(R.layout.fragment_share_location_chooser, container, false);
            this.populateList();
            view = this.listView;
        }
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		AlertDialog dialog = (AlertDialog)getDialog();
		// getDialog is null when embedded, so the empty-selection check and the listener callback
		// run only in dialog mode.
		if (dialog != null) {
			Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
			if (positiveButton != null) {
				// Replacing the button's click listener bypasses the dialog's automatic dismiss,
				// which keeps it open while the selection is empty.
				positiveButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view)
		            {
		            	if (((LocationChooserListAdapter)listView.getAdapter()).getSelectedPositions().isEmpty()) {
		            		Toast.makeText(BaseApplication.getAppContext(), R.string.location_required, Toast.LENGTH_SHORT).show();
		            	} else {
		            		if (listener != null) {
		            			List<ShareLocation> locations = new ArrayList<ShareLocation>();
		            			// The result follows the HashSet's iteration order, which need not
		            			// match list order.
		            			for (int position : ((LocationChooserListAdapter)listView.getAdapter()).getSelectedPositions()) {
		            				locations.add((ShareLocation)listView.getAdapter().getItem(position));
		            			}
		            			listener.onLocationsChosen(locations);
		            		}
		            		// Dismisses even when no listener is set, in which case the selection
		            		// is discarded.
		            		dismiss();
		            	}
		            }
		        });
			}
		}
	}
	
	public void setLocationChooserListener(LocationChooserListener listener) {
		this.listener = listener;
	}

	public void setLocations(List<ShareLocation> locations) {
		this.locations = locations;
	}

	public void setSelectedLocations(List<ShareLocation> selectedLocations) {
		this.selectedLocations = selectedLocations;
	}
	
	public interface LocationChooserListener {
	    void onLocationsChosen(List<ShareLocation> locations);
	}
}
