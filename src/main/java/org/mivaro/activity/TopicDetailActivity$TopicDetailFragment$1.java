/*
 * Click handler for the topic's content button; each click calls the fragment's openAddComment.
 */
package org.mivaro.activity;

import android.view.View;

class TopicDetailActivity$TopicDetailFragment$1 implements View.OnClickListener {
	final TopicDetailActivity$TopicDetailFragment fragment;

	  TopicDetailActivity$TopicDetailFragment$1(TopicDetailActivity$TopicDetailFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
	  fragment.openAddComment();
	}
}
