/*
 * Shows the paginated people-directory list and runs the requests that fill it. loadPage cancels
 * any running request, starts a ChurchMemberTask for the page with the search query and tag, and
 * shows a progress indicator. The task's completion, error and cancel listeners write back
 * currentPage, totalPages, members and memberTask, and they hide the indicator. onCreateView
 * builds the list, its adapter and the scroll and click listeners, and it must run before loadPage
 * because showProgress uses those views. onResume loads page 1 until a load has succeeded, and
 * onStop cancels any running request.
 */
package org.mivaro.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import org.table.pillarbiblefellowship.R;
import org.mivaro.adapter.MemberDirectoryAdapter;
import org.mivaro.content.MemberDirectoryItem;
import org.mivaro.task.ChurchMemberTask;
import org.mivaro.utils.BaseApplication;

public class PeopleDirectoryActivity$PeopleSearchFragment extends Fragment
{

    public static final String TAG = PeopleDirectoryActivity$PeopleSearchFragment.class.getSimpleName();
    MemberDirectoryAdapter adapter;
    int currentPage;
    String query;
    String tag;
    /**
     * The request in flight, or null when none is running; the scroll listener starts no new page
     * while it is set, and the cancel listener compares against it.
     */
    ChurchMemberTask memberTask;
    /**
     * The adapter shares this list, so results are added to it in place and then announced with
     * notifyDataSetChanged.
     */
    ArrayList<MemberDirectoryItem> members = new ArrayList<>();
    private View progressWrapper;
    private View horizontalProgressWrapper;
    ListView listView;
    /**
     * Set only after a successful response, so onResume does not reload page 1 when the fragment
     * returns.
     */
    boolean loaded;
    int totalPages;

    public static PeopleDirectoryActivity$PeopleSearchFragment newInstance()
    {
        return new PeopleDirectoryActivity$PeopleSearchFragment();
    }

    /**
     * Starts a request for the page; fullScreen picks the full-screen progress (true) or the
     * horizontal bar (false).
     */
    final void loadPage(int page, boolean fullScreen, String queryValue, String tagValue)
    {
        query = queryValue;
        // A null or empty tag keeps the previous tag, so once a tag is set it stays applied to
        // later pages and searches.
        if(tagValue != null && !tagValue.isEmpty())
            tag = tagValue;
        // The old task's cancel listener compares memberTask with its own task, so once memberTask
        // is reassigned below, that listener leaves the new request's state alone.
        if(memberTask != null)
            memberTask.cancel(true);
        memberTask = new ChurchMemberTask(BaseApplication.getCurrentAccount(), page);
        memberTask.setOnTaskCompletableListener(new PeopleDirectoryActivity$PeopleSearchFragment$3(this, fullScreen));
        memberTask.setOnErrorListener(new PeopleDirectoryActivity$PeopleSearchFragment$4(this, fullScreen));
        memberTask.setOnCancelListener(new PeopleDirectoryActivity$PeopleSearchFragment$5(this, fullScreen));
        memberTask.setOrderBy("first_name,last_name");
        // The query is sent only when it is non-empty, so a cleared search sends no "all"
        // parameter.
        if(query != null && !queryValue.isEmpty())
            memberTask.addParam("all", query);
        if(tag != null && !tag.isEmpty())
            memberTask.addParam("tag", tag);
        memberTask.execute(new Void[0]);
        // The result listeners hide this indicator using the same fullScreen flag they were built
        // with.
        showProgress(true, fullScreen);
    }

    final void showProgress(boolean visible, boolean fullScreen)
    {
        // fullScreen chooses which indicator to change; visible shows it when true and hides it
        // when false.
        if(fullScreen)
        {
            if(visible)
            {
                // The list is hidden while the full-screen progress shows, and shown again after.
                listView.setVisibility(View.GONE);
                progressWrapper.setVisibility(View.VISIBLE);
                progressWrapper.setOnTouchListener(new PeopleDirectoryActivity$PeopleSearchFragment$6(this));
            } else
            {
                listView.setVisibility(View.VISIBLE);
                progressWrapper.setVisibility(View.GONE);
                progressWrapper.setOnTouchListener(new PeopleDirectoryActivity$PeopleSearchFragment$7(this));
            }
        } else
        if(visible)
            horizontalProgressWrapper.setVisibility(View.VISIBLE);
        else
            horizontalProgressWrapper.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The saved-state bundle is replaced with the activity's launch extras, so a tag passed
        // under extra_tag filters the first load.
        bundle = getActivity().getIntent().getExtras();
        if(bundle != null && bundle.containsKey("extra_tag"))
            tag = bundle.getString("extra_tag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_people_directory, container, false);
        if(view != null)
        {
            progressWrapper = view.findViewById(R.id.progress_wrapper);
            horizontalProgressWrapper = view.findViewById(R.id.progress_horizontal_wrapper);
            listView = (ListView)view.findViewById(R.id.people_directory_list_view);
            adapter = new MemberDirectoryAdapter(members, BaseApplication.getAppContext());
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new PeopleDirectoryActivity$PeopleSearchFragment$1(this));
            listView.setOnItemClickListener(new PeopleDirectoryActivity$PeopleSearchFragment$2(this));
        }
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only page 1 is loaded, and only until a response has arrived; after that, coming back to
        // the fragment keeps the list as it is.
        if(!loaded)
            loadPage(1, true, query, tag);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Cancelling leaves loaded unchanged, so if nothing had loaded yet, the next onResume
        // tries page 1 again.
        if(memberTask != null)
            memberTask.cancel(true);
    }
}
