/*
 * Completion listener for the member-groups task: it clears memberGroupsTask, refills memberGroups
 * from the received list and then calls bindGroupDetails, so binding runs on the refreshed list.
 */
package org.mivaro.activity;

import java.util.List;

import org.mivaro.content.Group;
import org.mivaro.task.CallbackAsyncTask;

/**
 * The member's groups are in: they decide the action button, and the page is bound.
 */
final class GroupActivity$GroupFragment$6 implements CallbackAsyncTask.OnTaskCompleteListener<List<Group>> {
   final GroupActivity$GroupFragment fragment;

   GroupActivity$GroupFragment$6(GroupActivity$GroupFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onTaskComplete(List<Group> groups) {
      this.fragment.memberGroupsTask = null;
      // Cleared before adding, so groups from an earlier load never mix in; a null reply leaves
      // the list empty.
      this.fragment.memberGroups.clear();
      // The task gives null when the reply had no data, which means no groups.
      if(groups != null) {
         this.fragment.memberGroups.addAll(groups);
      }
      // The view is gone when the fragment was left before the reply came.
      if(this.fragment.getView() != null) {
         this.fragment.bindGroupDetails(this.fragment.getView());
      }
   }
}
