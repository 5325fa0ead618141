/*
 * Handles a successful member request. It clears the pending task, maps the reply's data onto the
 * fragment, then either redraws the profile or, when no member came out, hides the progress and
 * shows a short not-found toast.
 */
package org.mivaro.activity;

import android.widget.Toast;

import org.codehaus.jackson.JsonNode;
import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;

/**
 * Member loaded: maps the reply's data to the member and fills the page.
 */
final class ProfileActivity$ProfileFragment$1 implements CallbackAsyncTask.OnTaskCompleteListener<JsonNode> {
    final ProfileActivity$ProfileFragment fragment;

    ProfileActivity$ProfileFragment$1(ProfileActivity$ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTaskComplete(JsonNode result) {
        // Runs first, before the reply is read, so the task is cleared whatever the outcome.
        ProfileActivity$ProfileFragment.clearMemberTask(fragment);
        // The single member sits under "data" in the reply.
        fragment.setMember(result.get("data"));
        // setMember leaves member null when the data could not be mapped; the view is gone when
        // the fragment was left before the reply came.
        if (fragment.member != null && fragment.getView() != null) {
            ProfileActivity$ProfileFragment.refreshProfile(fragment, fragment.getView());
        } else if (fragment.getView() != null) {
            ProfileActivity$ProfileFragment.hideLoading(fragment);
            Toast.makeText(BaseApplication.getAppContext(), fragment.getString(R.string.member_not_found),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
