/*
 * ClickableSpan bound to one Tag: onClick builds an Intent for GroupsDirectoryActivity from the
 * fragment's activity, puts the tag's value under "extra_tag" and starts it through the fragment.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import org.mivaro.content.Tag;

/**
 * A tapped tag opens the groups directory filtered by that tag.
 */
final class GroupActivity$GroupFragment$25 extends ClickableSpan {
   final GroupActivity$GroupFragment fragment;
   final Tag tag;

   GroupActivity$GroupFragment$25(GroupActivity$GroupFragment fragment, Tag tag) {
      this.fragment = fragment;
      this.tag = tag;
   }

   @Override
   public void onClick(View widget) {
      Intent intent = new Intent(this.fragment.getActivity(), GroupsDirectoryActivity.class);
      intent.putExtra("extra_tag", this.tag.getValue());
      this.fragment.startActivity(intent);
   }
}
