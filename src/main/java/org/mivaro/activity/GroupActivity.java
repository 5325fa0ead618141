/*
 * Activity holding the group page. onCreate adds a new GroupActivity$GroupFragment to
 * R.id.container, and the up button finishes with a slide transition. getGroup and setGroup are a
 * plain holder with no loading of their own.
 */
package org.mivaro.activity;

import android.os.Bundle;
import android.view.MenuItem;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Group;

/**
 * Hosts the group page. The group id comes in the int extra "groupId", which the fragment reads
 * from its arguments; the loaded group is kept here so the fragment can take it back on resume.
 */
public class GroupActivity extends BaseActivity {
    public static final String TAG = GroupActivity.class.getSimpleName();

    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the FragmentManager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            GroupActivity$GroupFragment fragment = new GroupActivity$GroupFragment();
            // The launching intent's whole extras bundle becomes the fragment's arguments; with no
            // extras, getExtras() returns null and so do the arguments.
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Applied right after finish() so that this exit uses the slide animations instead of
            // the default ones.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
