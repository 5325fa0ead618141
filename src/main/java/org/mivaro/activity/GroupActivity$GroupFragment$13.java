/*
 * Click handler that takes a member from the group page to that group's feed.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.view.View;

import org.mivaro.utils.BaseApplication;

/**
 * Opens the feed of the group the member belongs to.
 */
final class GroupActivity$GroupFragment$13 implements View.OnClickListener {
   final GroupActivity$GroupFragment fragment;

   GroupActivity$GroupFragment$13(GroupActivity$GroupFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      // The application context is enough, since the fragment's own startActivity launches the
      // intent.
      Intent intent = new Intent(BaseApplication.getAppContext(), MainFeedActivity.class);
      // The same location extras WebActivity hands back to the feed.
      intent.putExtra("extra_location_id", this.fragment.groupId);
      intent.putExtra("extra_model_name", this.fragment.group.getLocationType().getName());
      // CLEAR_TOP closes the screens above an existing feed screen instead of stacking another one
      // on top.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      this.fragment.startActivity(intent);
   }
}
