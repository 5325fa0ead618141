/*
 * Completion listener for the group's tags; it either fills the tags section or hides it.
 */
package org.mivaro.activity;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.TagCollection;
import org.mivaro.task.CallbackAsyncTask;

/**
 * Group tags loaded: shows them as clickable text, or hides the section when there are none.
 */
final class GroupActivity$GroupFragment$17 implements CallbackAsyncTask.OnTaskCompleteListener<TagCollection> {
   final GroupActivity$GroupFragment fragment;
   final View v;

   GroupActivity$GroupFragment$17(GroupActivity$GroupFragment fragment, View v) {
      this.fragment = fragment;
      this.v = v;
   }

   @Override
   public void onTaskComplete(TagCollection tags) {
      // The wrapper is shown or hidden as a whole, so its label goes along with the tags.
      View tagsWrapper = this.v.findViewById(R.id.tags_wrapper);
      // The task gives null when the reply could not be parsed.
      if(tags == null || tags.getItems() == null || tags.getItems().isEmpty()) {
         tagsWrapper.setVisibility(View.GONE);
      } else {
         TextView tagsText = (TextView)this.v.findViewById(R.id.tags);
         // The spannable comes from the fragment, which decides how each tag is turned into a
         // span.
         tagsText.setText(this.fragment.buildTagSpannable(tags));
         // Without it the spans draw as links but taps do not reach them.
         tagsText.setMovementMethod(LinkMovementMethod.getInstance());
         // Made visible explicitly, since a previous bind may have hidden the section.
         tagsWrapper.setVisibility(View.VISIBLE);
      }
   }
}
