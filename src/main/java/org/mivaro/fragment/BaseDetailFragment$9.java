/*
 * Scroll listener on the comment list. On every scroll it works out whether the last row, the
 * footer, is visible and sets the floating button and spacer to match.
 */
package org.mivaro.fragment;

import android.view.View;
import android.widget.AbsListView;

    /**
     * While the comment footer, which has its own add-comment button, is on screen, the floating
     * add-comment button and its spacer are hidden; once it scrolls away they show again. Without
     * the footer (a member who may not comment) the button stays as createView left it.
     */
    class BaseDetailFragment$9 implements AbsListView.OnScrollListener {
        final BaseDetailFragment fragment;

        BaseDetailFragment$9(BaseDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // A list without a footer never changes the button, whatever is scrolled.
            if (fragment.commentList.getFooterViewsCount() == 0) {
                return;
            }
            // The footer is the last row, so it is visible when the last visible position reaches
            // the count; for example, first 5 plus 4 visible with 9 rows gives 9 >= 9, which hides
            // the button.
            boolean footerShowing = firstVisibleItem + visibleItemCount >= totalItemCount;
            int visibility = footerShowing ? View.GONE : View.VISIBLE;
            fragment.addCommentButtonWrapper.setVisibility(visibility);
            // The spacer may be absent; then only the button wrapper changes.
            if (fragment.addCommentSpacer != null) {
                fragment.addCommentSpacer.setVisibility(visibility);
            }
        }
    }
