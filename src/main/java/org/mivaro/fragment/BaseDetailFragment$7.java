/*
 * Click handler for the add-comment button outside the list. It is the same action as the footer
 * button's handler.
 */
package org.mivaro.fragment;

import android.view.View;

    /**
     * The add-comment button below the list opens the add-comment screen.
     */
    class BaseDetailFragment$7 implements View.OnClickListener {
        final BaseDetailFragment fragment;

        BaseDetailFragment$7(BaseDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.openAddComment();
        }
    }
