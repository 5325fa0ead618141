/*
 * Drives endless scrolling of the directory list: on each scroll report it asks the fragment for
 * the following page once the list can no longer scroll down.
 */
package org.mivaro.activity;

import android.widget.AbsListView;

class PeopleDirectoryActivity$PeopleSearchFragment$1
    implements android.widget.AbsListView.OnScrollListener
{

    final PeopleDirectoryActivity$PeopleSearchFragment fragment;

    PeopleDirectoryActivity$PeopleSearchFragment$1(PeopleDirectoryActivity$PeopleSearchFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView abslistview, int i, int j, int k)
    {
        // Load the next page once the end of the list is reached
        if(!fragment.listView.canScrollVertically(1) && fragment.currentPage + 1 <= fragment.totalPages && fragment.memberTask == null)
            fragment.loadPage(fragment.currentPage + 1, false, fragment.query, fragment.tag);
    }

    @Override
    public void onScrollStateChanged(AbsListView abslistview, int i)
    {
    }
}
