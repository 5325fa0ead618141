/*
 * Click handler for the shared item's action button. If the signed-in member created the item, it
 * flips the item's finished flag and sends that state to the server. Otherwise it opens a note to
 * the author. Either way it then ends any comment action mode.
 */
package org.mivaro.activity;

import android.view.View;

import org.mivaro.utils.BaseApplication;

class SharedItemDetailActivity$SharedItemDetailFragment$1 implements View.OnClickListener {
	final SharedItemDetailActivity$SharedItemDetailFragment fragment;
	
	  SharedItemDetailActivity$SharedItemDetailFragment$1(SharedItemDetailActivity$SharedItemDetailFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override public void onClick(View v) {
		if (BaseApplication.getCurrentAccount().getMember().getId() == fragment.sharedItem.getCreatorId()) {

			// The flag is flipped before updateAvailability runs, because that method reads it
			// back as the state to send.
			fragment.sharedItem.setItIsFinished(!fragment.sharedItem.getItIsFinished());
			SharedItemDetailActivity$SharedItemDetailFragment.updateAvailability(fragment);

		} else {
			SharedItemDetailActivity$SharedItemDetailFragment.sendNote(fragment);
		}
		SharedItemDetailActivity$SharedItemDetailFragment.finishCommentActionMode(fragment);
	}
}
