/*
 * Click listener holding the address text and a location string. A tap builds a map search URI
 * from them and hands it to whatever app answers ACTION_VIEW.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the group's address in a map, searched near the group's city and state.
 */
final class GroupActivity$GroupFragment$9 implements View.OnClickListener {
   final GroupActivity$GroupFragment fragment;
   final String location;
   final String address;

   GroupActivity$GroupFragment$9(GroupActivity$GroupFragment fragment, String location, String address) {
      this.fragment = fragment;
      this.location = location;
      this.address = address;
   }

   @Override
   public void onClick(View view) {
      // The address lines are joined with spaces for the map search.
      String query = this.address.replace('\n', ' ');
      // Both parts pass through Uri.encode, so spaces, commas and other reserved characters can't
      // break the query string.
      Uri uri = Uri.parse("http://maps.google.com/maps?q=" + Uri.encode(query) + "&near=" + Uri.encode(this.location));
      this.fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
   }
}
