/*
 * Click handler for the add-comment button inside the comment list footer. It calls the same
 * method as the button outside the list.
 */
package org.mivaro.fragment;

import android.view.View;

    /**
     * The add-comment button in the list footer opens the add-comment screen.
     */
    class BaseDetailFragment$8 implements View.OnClickListener {
        final BaseDetailFragment fragment;

        BaseDetailFragment$8(BaseDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.openAddComment();
        }
    }
