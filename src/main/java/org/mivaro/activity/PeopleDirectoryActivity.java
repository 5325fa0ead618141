/*
 * Hosts the people-directory screen. It places the search fragment in the container on first
 * creation, reads the search query and an optional extra_tag slug from the launching intent, and
 * sets up the action-bar search view. Submitting text or pressing the view's close button goes
 * through the query and click listeners. Those listeners read query and tag from this activity and
 * tell the fragment to reload page 1.
 */
package org.mivaro.activity;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.SearchView;

import org.table.pillarbiblefellowship.R;

public class PeopleDirectoryActivity extends BaseActivity {

    public static final String TAG = PeopleDirectoryActivity.class.getSimpleName();

    /**
     * These fields are package-visible so the search listeners can read and update them.
     */
    String query;
    String tag;

    private Menu menu;

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_directory);
        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, PeopleDirectoryActivity$PeopleSearchFragment.newInstance())
                    .commit();
        }
        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.church_directory, menu);

        // The filter item from the shared menu layout is hidden on this screen.
        menu.findItem(R.id.filter).setVisible(false);

        //Configure the search info and add any event listeners
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(false);
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        Intent intent = getIntent();
        // When the activity is launched by a search intent, the search view starts with that query
        // text without submitting it.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchView.setQuery(intent.getStringExtra(SearchManager.QUERY), false);
        }

        searchView.setOnQueryTextListener(new PeopleDirectoryActivity$1(this, searchView));

        // The close button is looked up by its framework id; failures are ignored
        try {
            Resources res = searchView.getContext().getResources();
            // getIdentifier returns 0 when no such id exists, so the listener is attached only
            // when the framework provides the close button.
            int id = res.getIdentifier("android:id/search_close_btn", null, null);
            if (id > 0) {
                ImageView img = (ImageView) searchView.findViewById(id);
                img.setOnClickListener(new PeopleDirectoryActivity$2(this, searchView));
            }
        } catch (Exception ignore) { }

        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // This reads getIntent(), which onNewIntent has already pointed at the new intent before
        // calling here.
        query = getIntent().getStringExtra(SearchManager.QUERY);
        //If coming from a tag, we will have the slug in the intent
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // The tag is overwritten only when the extra is present, so a later intent without it
            // keeps the earlier tag.
            if (bundle.containsKey("extra_tag")) {
                tag = bundle.getString("extra_tag");
            }
        }
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                // Home closes the drawer, finishes the activity and plays a slide-out-to-the-right
                // transition.
                getDrawer().closeDrawers();
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
