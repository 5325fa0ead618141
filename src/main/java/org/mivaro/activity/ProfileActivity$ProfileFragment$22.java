/*
 * Clickable span placed on a single interest or gift tag. Each span holds its own Tag, so
 * different words in the same text open different filters.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import org.mivaro.content.Tag;

/**
 * A tapped interest or gift opens the church directory filtered by that tag.
 */
final class ProfileActivity$ProfileFragment$22 extends ClickableSpan {
    final ProfileActivity$ProfileFragment fragment;
    final Tag tag;

    ProfileActivity$ProfileFragment$22(ProfileActivity$ProfileFragment fragment, Tag tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(fragment.getActivity(), PeopleDirectoryActivity.class);
        // Only the tag's value travels in the "extra_tag" extra, not the Tag object.
        intent.putExtra("extra_tag", tag.getValue());
        fragment.startActivity(intent);
    }
}
