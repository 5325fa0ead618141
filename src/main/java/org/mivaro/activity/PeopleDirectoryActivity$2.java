/*
 * Handles a click on the search view's close button. It clears the activity's query, reloads page
 * 1 with the full-screen progress and only the tag as a filter, empties the search text and hides
 * the soft keyboard.
 */
package org.mivaro.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import org.table.pillarbiblefellowship.R;

class PeopleDirectoryActivity$2 implements android.view.View.OnClickListener
{

    final PeopleDirectoryActivity activity;
    final SearchView searchView;

    PeopleDirectoryActivity$2(PeopleDirectoryActivity peopledirectoryactivity, SearchView searchview)
    {
        activity = peopledirectoryactivity;
        searchView = searchview;
    }

    @Override
    public void onClick(View view)
    {
        activity.query = null;
        PeopleDirectoryActivity$PeopleSearchFragment peopleSearchFragment = (PeopleDirectoryActivity$PeopleSearchFragment)activity.getFragmentManager().findFragmentById(R.id.container);
        peopleSearchFragment.loadPage(1, true, activity.query, activity.tag);
        // Passing false as the submit flag keeps the query listener's submit handler from starting
        // a second reload.
        searchView.setQuery("", false);
        ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
}
