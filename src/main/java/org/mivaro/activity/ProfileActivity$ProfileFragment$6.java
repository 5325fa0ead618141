/*
 * Fills the friends strip once the friends request succeeds. It marks friends loaded, clears old
 * rows, and hides the section for a null or empty result. Otherwise it shows the section, wires
 * "view all" and adds one avatar-and-first-name row per friend. The inflater, shared params and
 * scroll wrapper all come from the fragment, and the wrapper slides in at the end.
 */
package org.mivaro.activity;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Friend;
import org.mivaro.content.FriendCollection;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.ImageViewRoundable;

/**
 * Friends loaded: a strip of avatars with first names that slides in; a tap opens that profile,
 * and "view all" every friend.
 */
final class ProfileActivity$ProfileFragment$6 implements CallbackAsyncTask.OnTaskCompleteListener<FriendCollection> {
    final ProfileActivity$ProfileFragment fragment;
    final View view;
    final LayoutInflater inflater;
    final LinearLayout.LayoutParams linearParams;
    /**
     * This wrapper, not friendsList, is what the animation moves, so the whole visible strip
     * slides together.
     */
    final HorizontalScrollView friendsListWrapper;

    ProfileActivity$ProfileFragment$6(ProfileActivity$ProfileFragment fragment, View view, LayoutInflater inflater, LinearLayout.LayoutParams linearParams, HorizontalScrollView friendsListWrapper) {
        this.fragment = fragment;
        this.view = view;
        this.inflater = inflater;
        this.linearParams = linearParams;
        this.friendsListWrapper = friendsListWrapper;
    }

    @Override
    public void onTaskComplete(FriendCollection friends) {
        // Marked before the emptiness check, so an empty result also counts as loaded.
        ProfileActivity$ProfileFragment.markFriendsLoaded(fragment);
        // Cleared before the check, so a reload never stacks new rows after old ones.
        fragment.friendsList.removeAllViews();
        View friendsWrapper = view.findViewById(R.id.friends_wrapper);
        // The task gives null when the reply could not be read.
        if (friends == null || friends.getItems() == null || friends.getItems().isEmpty()) {
            friendsWrapper.setVisibility(View.GONE);
            return;
        }

        friendsWrapper.setVisibility(View.VISIBLE);
        view.findViewById(R.id.friends_view_all).setOnClickListener(new ProfileActivity$ProfileFragment$6$2(this));
        for (Friend friend : friends.getItems()) {
            // Inflated with no parent, so the layout's own root params are dropped and
            // linearParams has to supply them.
            View row = inflater.inflate(R.layout.list_item_member, null);
            // Every row shares the params, so all get the same top and right margin.
            row.setLayoutParams(linearParams);
            ImageViewRoundable avatar = (ImageViewRoundable) row.findViewById(R.id.member_avatar);
            BaseApplication.getImageLoader().displayWithFallback(friend.getAvatarUrl(), avatar,
                    R.drawable.icon_empty_user);
            ((TextView) row.findViewById(R.id.member_name)).setText(friend.getFirstName());
            // Each row captures its own friend's id when it is built.
            row.setOnClickListener(new ProfileActivity$ProfileFragment$6$1(this, friend.getId()));
            fragment.friendsList.addView(row);
        }

        // Slides the strip in from 500px to the right over 750 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(friendsListWrapper, "translationX", 500.0f, 0.0f);
        anim.setDuration(750L);
        anim.start();
    }
}
