/*
 * Location panel for a shared item, made of a hidden address line and a prompt for choosing a
 * location. Taps on either one go to an optional AdditionalOptionsListener. setAddress fills in
 * the address line and makes it visible; setLocationName rewrites the prompt with a formatted
 * location name.
 */
package org.mivaro.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;

public class SharedItemAdditionalOptionsView extends LinearLayout implements View.OnClickListener {
    private TextView locationView;
    private TextView chooseLocationView;
    private AdditionalOptionsListener listener;

    public SharedItemAdditionalOptionsView(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.view_shared_item_additional_options, this, true);
        locationView = (TextView) view.findViewById(R.id.shared_item_location);
        chooseLocationView = (TextView) view.findViewById(R.id.shared_item_choose_location);
        chooseLocationView.setOnClickListener(this);
        locationView.setOnClickListener(this);
        // Hidden until setAddress provides text, so at first only the choose-location prompt
        // shows.
        locationView.setVisibility(View.GONE);

        chooseLocationView.setText(R.string.set_address);
    }

    public final void setAddress(String street1, String street2, String city, String state,
            String zip, String country) {
        // The city, state, zip and country line always contains ", ", so it is never empty and the
        // builder below always ends with a newline for deleteCharAt to drop. A null country is
        // left out; any other country is upper-cased and added after a space.
        StringBuilder addressb = new StringBuilder().append(city)
                .append(", ").append(state).append(" ").append(zip)
                .append(country == null ? "" : " " + country.toUpperCase());
        String address = addressb.toString();

        addressb = new StringBuilder();
        if (TextUtils.isEmpty(street1) == false)
            addressb.append(street1).append("\n");
        if (TextUtils.isEmpty(street2) == false)
            addressb.append(street2).append("\n");
        if (TextUtils.isEmpty(address) == false)
            addressb.append(address).append("\n");

        addressb.deleteCharAt(addressb.length() - 1);

        locationView.setText(addressb.toString());
        locationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The address line and the prompt both lead to the same callback; without a listener the
        // tap is ignored.
        switch (view.getId()) {
            case R.id.shared_item_location:
            case R.id.shared_item_choose_location:
                if (listener != null)
                    listener.onLocationClick();
                break;
        }
    }

    public void setAdditionalOptionsListener(AdditionalOptionsListener listener) {
        this.listener = listener;
    }

    public void setLocationName(String findLocationString) {
        // The resource string is a format pattern, and its placeholder receives the location name.
        String fullLocationText = String.format(getResources().getString(R.string.shared_item_location), findLocationString);
        chooseLocationView.setText(fullLocationText);
    }

    public interface AdditionalOptionsListener {

        void onLocationClick();
    }
}
