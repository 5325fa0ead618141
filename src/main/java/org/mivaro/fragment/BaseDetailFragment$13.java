/*
 * Yes-button handler of the delete confirmation built in onOptionsItemSelected; it calls
 * deleteContent, while the no button has no listener.
 */
package org.mivaro.fragment;

import android.content.DialogInterface;

    class BaseDetailFragment$13 implements DialogInterface.OnClickListener {
        final BaseDetailFragment fragment;

        BaseDetailFragment$13(BaseDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            BaseDetailFragment.deleteContent(fragment);
        }
    }
