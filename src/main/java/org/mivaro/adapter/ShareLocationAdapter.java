/*
 * Feeds a spinner of share locations. The closed spinner shows only the name. Each drop-down row
 * shows the name, in bold when it matches the application's current share location, plus a type
 * label that appears only on the first row of each run of one location type.
 */
package org.mivaro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.LocationType;
import org.mivaro.content.ShareLocation;
import org.mivaro.utils.BaseApplication;

public class ShareLocationAdapter extends ArrayAdapter<ShareLocation> {
    private final List<ShareLocation> locations;
    public ShareLocationAdapter(Context context, List<ShareLocation> locations) {
        super(context, android.R.layout.simple_spinner_dropdown_item, locations);
        this.locations = locations;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ShareLocation location = getItem(position);
        TextView text, typeView;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_shared_location, null);
        }

        text = (TextView) convertView.findViewById(R.id.text);
        text.setText(location.getName());
        // Bold requires both the id and the location type to match the current share location; an
        // equal id with another type stays plain.
        if (location.getId() == BaseApplication.getCurrentShareLocation().getId() && location.getLocationType() == BaseApplication.getCurrentShareLocation().getLocationType()) {
            text.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            text.setTypeface(Typeface.DEFAULT);
        }

        typeView = (TextView) convertView.findViewById(R.id.location_type);
        LocationType type = location.getLocationType();
        // Types outside these three cases leave the label text unchanged, which on a recycled row
        // means the previous row's label.
        switch (type) {
            case CAMPUS:
                typeView.setText(getContext().getString(R.string.campuses).toUpperCase());
                break;
            case CHURCH:
                typeView.setText(getContext().getString(R.string.church).toUpperCase());
                break;
            case GROUP:
                typeView.setText(getContext().getString(R.string.groups).toUpperCase());
                break;
        }
        // The label works as a group header: it shows only when the previous item has a different
        // type, so for [campus A, campus B, group C] it appears on rows 0 and 2. Only a list
        // grouped by type gives each type a single header.
        if (position > 0) {
            if (locations.get(position - 1).getLocationType() == location.getLocationType()) {
                typeView.setVisibility(View.GONE);
            } else {
                typeView.setVisibility(View.VISIBLE);
            }
        } else {
            typeView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareLocation location = getItem(position);
        TextView text;

        if (convertView == null) {
            // The closed spinner uses the platform drop-down item layout and shows the name in its
            // text1 view.
            convertView = View.inflate(getContext(), android.R.layout.simple_spinner_dropdown_item, null);
        }

        text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(location.getName());
        return convertView;
    }
}
