/*
 * Fills the interests section once its tag request finishes. The fragment's buildTagsText turns
 * the tags into tappable text; a null result, null items or an empty list hides the wrapper
 * instead.
 */
package org.mivaro.activity;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.TagCollection;
import org.mivaro.task.CallbackAsyncTask;

/**
 * Interests loaded: shown as clickable tags, or the section is hidden when there are none.
 */
final class ProfileActivity$ProfileFragment$10 implements CallbackAsyncTask.OnTaskCompleteListener<TagCollection> {
    final ProfileActivity$ProfileFragment fragment;
    final View view;

    ProfileActivity$ProfileFragment$10(ProfileActivity$ProfileFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onTaskComplete(TagCollection tags) {
        // Looked up in the view captured when the listener was made, not in the fragment's current
        // view.
        View wrapper = view.findViewById(R.id.interests_wrapper);
        // The task gives null when the reply could not be parsed.
        if (tags == null || tags.getItems() == null || tags.getItems().isEmpty()) {
            wrapper.setVisibility(View.GONE);
        } else {
            TextView text = (TextView) view.findViewById(R.id.interests);
            text.setText(ProfileActivity$ProfileFragment.buildTagsText(fragment, tags));
            // Without it the spans draw as links but taps do not reach them.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            // Made visible last, once the text is in place; an earlier empty result may have
            // hidden it.
            wrapper.setVisibility(View.VISIBLE);
        }
    }
}
