/*
 * Activity shell for the profile screens. onCreate installs the profile fragment, Up navigation
 * unwinds pushed fragments before closing the activity, and the member field is a cache that the
 * fragments read and write through the getter and setter.
 */
package org.mivaro.activity;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Person;

/**
 * Hosts a member's profile and, on the own profile, EditProfileFragment, both in R.id.container.
 * The member id comes in the int extra "memberId". The loaded member is kept here for the
 * fragments; null means it must be fetched again.
 */
public class ProfileActivity extends BasePhotoActivity {

    private Person member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the FragmentManager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            ProfileActivity$ProfileFragment fragment = new ProfileActivity$ProfileFragment();
            // The whole extras bundle, including memberId, becomes the fragment's arguments.
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up leaves the edit or quick note page first, then the profile.
            FragmentManager fm = getFragmentManager();
            // Each back stack entry is a fragment pushed over the profile, so popping one keeps
            // the activity open.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                finish();
                // Called right after finish so the closing screen slides out to the right.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            // Returning true marks Home as handled, so the superclass does not act on it as well.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null until a fragment has stored a member, or after one has cleared it.
     */
    public Person getMember() {
        return member;
    }

    public void setMember(Person member) {
        this.member = member;
    }
}
