/*
 * Opens a member's profile when a directory row is tapped. The tapped item is read from the
 * fragment's adapter; a person opens ProfileActivity with its id under the "memberId" extra, while
 * any other item only shows its search title in a long toast.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import org.mivaro.content.Person;
import org.mivaro.content.SearchItem;

class PeopleDirectoryActivity$PeopleSearchFragment$2
    implements android.widget.AdapterView.OnItemClickListener
{

    final PeopleDirectoryActivity$PeopleSearchFragment fragment;

    PeopleDirectoryActivity$PeopleSearchFragment$2(PeopleDirectoryActivity$PeopleSearchFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        SearchItem searchitem = (SearchItem)fragment.adapter.getItem(position);
        // Only Person items carry a member id that a profile can be opened with.
        if(searchitem instanceof Person)
        {
            int memberId = ((Person)searchitem).getId();
            Intent intent = new Intent(fragment.getActivity(), ProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("memberId", memberId);
            intent.putExtras(bundle);
            fragment.startActivity(intent);
        } else
        {
            Toast.makeText(fragment.getActivity(), searchitem.getSearchTitle(), Toast.LENGTH_LONG).show();
        }
    }
}
