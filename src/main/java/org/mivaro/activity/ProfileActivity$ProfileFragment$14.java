/*
 * Click handler that opens a map search for the member's address, narrowed by the location string,
 * through an ACTION_VIEW intent that any app handling the link may answer.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the member's address in a map, searched near the member's city and state.
 */
final class ProfileActivity$ProfileFragment$14 implements View.OnClickListener {
    final ProfileActivity$ProfileFragment fragment;
    final String location;
    final String address;

    ProfileActivity$ProfileFragment$14(ProfileActivity$ProfileFragment fragment, String location, String address) {
        this.fragment = fragment;
        this.location = location;
        this.address = address;
    }

    @Override
    public void onClick(View v) {
        // The address lines are joined with spaces for the map search.
        String query = address.replace('\n', ' ');
        // Both parts are URI-encoded, so e.g. "12 Oak St" becomes q=12%20Oak%20St, and a space or
        // & in the address cannot break the query.
        Uri uri = Uri.parse("http://maps.google.com/maps?q=" + Uri.encode(query) + "&near=" + Uri.encode(location));
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
