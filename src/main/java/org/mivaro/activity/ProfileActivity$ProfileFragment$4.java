/*
 * Fills the family section when the family request succeeds. It marks the family as loaded and
 * clears any rows from an earlier load. A null or empty result then hides the section. Otherwise
 * the section is shown, "view all" is wired, and each relative gets one row with avatar, name and
 * relationship that opens their profile.
 */
package org.mivaro.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Friend;
import org.mivaro.content.FriendCollection;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;

/**
 * Family loaded: one row per relative, with avatar, name and relationship; a tap opens that profile,
 * and "view all" the whole family.
 */
final class ProfileActivity$ProfileFragment$4 implements CallbackAsyncTask.OnTaskCompleteListener<FriendCollection> {
    final ProfileActivity$ProfileFragment fragment;
    final View view;

    ProfileActivity$ProfileFragment$4(ProfileActivity$ProfileFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onTaskComplete(FriendCollection family) {
        // Marked before the emptiness check, so an empty family also counts as loaded.
        ProfileActivity$ProfileFragment.markFamilyLoaded(fragment);
        // Cleared even when the result turns out empty, so old rows never linger under a section
        // that is later shown again.
        fragment.familyList.removeAllViews();
        View familyWrapper = view.findViewById(R.id.family_wrapper);
        // The task gives null when the reply could not be read.
        if (family == null || family.getItems() == null || family.getItems().isEmpty()) {
            familyWrapper.setVisibility(View.GONE);
            return;
        }

        familyWrapper.setVisibility(View.VISIBLE);
        view.findViewById(R.id.family_view_all).setOnClickListener(new ProfileActivity$ProfileFragment$4$2(this));
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        for (Friend relative : family.getItems()) {
            // Inflated against familyList without attaching, so the row takes that list's layout
            // params before addView.
            View row = inflater.inflate(R.layout.list_item_family, fragment.familyList, false);
            ImageView avatar = (ImageView) row.findViewById(R.id.family_avatar);
            BaseApplication.getImageLoader().displayWithFallback(relative.getAvatarUrl(), avatar,
                    R.drawable.icon_empty_user);
            ((TextView) row.findViewById(R.id.family_name)).setText(relative.getName());
            ((TextView) row.findViewById(R.id.family_relationship)).setText(relative.getRelationship());
            // The id is captured per row: tapping the second of three relatives opens that
            // relative, not the last one looped over.
            row.setOnClickListener(new ProfileActivity$ProfileFragment$4$1(this, relative.getId()));
            fragment.familyList.addView(row);
        }
    }
}
