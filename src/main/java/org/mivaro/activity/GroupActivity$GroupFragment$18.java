/*
 * Error listener for the task that yields a group's TagCollection. It keeps the fragment and root
 * view it was built with, and on failure it uses only that view and the shared Logger.
 */
package org.mivaro.activity;

import android.view.View;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.TagCollection;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.Logger;

/**
 * Group tags could not be loaded: the section is hidden and the exception logged.
 */
final class GroupActivity$GroupFragment$18 implements CallbackAsyncTask.OnErrorListener<TagCollection> {
   final GroupActivity$GroupFragment fragment;
   final View v;

   GroupActivity$GroupFragment$18(GroupActivity$GroupFragment fragment, View v) {
      this.fragment = fragment;
      this.v = v;
   }

   @Override
   public void onError(TagCollection tags, Exception exception) {
      // v must contain tags_wrapper, because the lookup starts from it.
      this.v.findViewById(R.id.tags_wrapper).setVisibility(View.GONE);
      Logger.getInstance().logException(GroupActivity.TAG, "", exception);
   }
}
