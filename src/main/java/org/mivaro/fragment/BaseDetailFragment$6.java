/*
 * Avatar click handler that opens a profile from the author member id of the captured assignment.
 */
package org.mivaro.fragment;

import android.view.View;

import org.mivaro.content.Assignment;

    /**
     * A tap on the author's avatar opens the author's profile.
     */
    class BaseDetailFragment$6 implements View.OnClickListener {
        final BaseDetailFragment fragment;
        /**
         * Captured when the listener is built, so a tap opens the profile of that assignment's
         * author.
         */
        final Assignment assignment;

        BaseDetailFragment$6(BaseDetailFragment fragment, Assignment assignment) {
            this.fragment = fragment;
            this.assignment = assignment;
        }

        @Override
        public void onClick(View v) {
            BaseDetailFragment.openProfile(fragment, assignment.getAuthorChurchMemberId());
        }
    }
