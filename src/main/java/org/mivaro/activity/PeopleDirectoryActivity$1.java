/*
 * Handles submission of the people-directory search box. It stores the lowercased query on the
 * activity and asks the fragment in the container to reload page 1 with the full-screen progress,
 * using that query and the activity's tag. It then hides the soft keyboard.
 */
package org.mivaro.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import org.table.pillarbiblefellowship.R;

class PeopleDirectoryActivity$1 implements SearchView.OnQueryTextListener {

   final PeopleDirectoryActivity activity;
   final SearchView searchView;

   PeopleDirectoryActivity$1(PeopleDirectoryActivity peopleDirectoryActivity, SearchView searchView1) {

      activity = peopleDirectoryActivity;
      searchView = searchView1;

   }

   @Override
   public boolean onQueryTextChange(String s) {

      // Returning false leaves typing to the default behaviour, so no reload happens until the
      // text is submitted.
      return false;

   }

   @Override
   public boolean onQueryTextSubmit(String s) {

      activity.query = (searchView.getQuery().toString()).toLowerCase();
      PeopleDirectoryActivity$PeopleSearchFragment peopleSearchFragment = (PeopleDirectoryActivity$PeopleSearchFragment)activity.getFragmentManager().findFragmentById(R.id.container);

      peopleSearchFragment.loadPage(1, true, activity.query, activity.tag);
      ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

      return true;

   }

}
