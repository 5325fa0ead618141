/*
 * Completion listener for the group load; it clears groupTask, then either reports a missing group
 * or stores the group and starts the member-group lookup.
 */
package org.mivaro.activity;

import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Group;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;

/**
 * Group loaded: keeps it, then looks up the member's groups, whose handler binds the page.
 */
final class GroupActivity$GroupFragment$1 implements CallbackAsyncTask.OnTaskCompleteListener<Group> {
   final GroupActivity$GroupFragment fragment;

   GroupActivity$GroupFragment$1(GroupActivity$GroupFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onTaskComplete(Group group) {
      // Cleared before anything else, whatever the outcome.
      this.fragment.groupTask = null;
      // The task gives null when the group or one of its member lists could not be read.
      if(group == null) {
         // Loading ends before the toast, so the spinner does not stay up over a missing group.
         this.fragment.showLoading(false, false);
         Toast.makeText(BaseApplication.getAppContext(), this.fragment.getString(R.string.group_not_found), Toast.LENGTH_SHORT).show();
      } else {
         this.fragment.setGroup(group);
         // setGroup has to run first, because the member-group handler binds the page from the
         // stored group.
         this.fragment.getMemberGroups();
      }
   }
}
