/*
 * Shows comments in a list, with a checked state on each row for selecting comments. getView
 * builds or reuses a row through ViewHolder, loads the author avatar with a fallback icon and
 * renders the comment body as Markdown. It paints the row as checked or unchecked by looking the
 * comment id up in checkedCommentIds. uncheckComment removes an id and repaints a given row at
 * once, while other callers read or change the same public list through getCheckedComments.
 * Tapping an avatar opens the author's profile.
 */
package org.mivaro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.ProfileActivity;
import org.mivaro.content.Comment;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageUtils;
import org.mivaro.utils.MarkdownUtils;

public class CommentAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = CommentAdapter.class.getSimpleName();

	private LayoutInflater inflater = null;
	public List<Comment> comments;
	/**
	 * getView reads this on every bind, so a change made directly to the list shows only when the
	 * row is next drawn; uncheckComment also repaints the view it is given.
	 */
	public List<Long> checkedCommentIds = new ArrayList<Long>();
	public Context context;

	public CommentAdapter(List<Comment> comments, Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.comments = comments;
		this.context = context;
	}

	private Comment getComment(int position) {
		return comments.get(position);
	}

	/**
	 * Boxing to Long selects List.remove(Object), so the id is removed by value rather than
	 * treated as an index. Only the first matching entry goes, and a missing id leaves the list
	 * unchanged.
	 */
	public final void uncheckComment(long commentId, View convertView) {
		checkedCommentIds.remove(Long.valueOf(commentId));
		convertView.setBackgroundColor(context.getResources().getColor(
				R.color.white));
	}

	public List<Long> getCheckedComments() {
		return checkedCommentIds;
	}

	public int getCount() {
		return comments.size();
	}

	public Object getItem(int position) {
		return getComment(position);
	}

	/**
	 * Positions double as ids, so an id is not tied to a particular comment.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root's layout parameters from XML are dropped and
			// the list supplies its own.
			convertView = inflater.inflate(R.layout.row_comment, null);
			holder.setAvatar((ImageView) convertView
					.findViewById(R.id.row_comment_avatar));
			holder.setAvatarChecked((ImageView) convertView
					.findViewById(R.id.row_comment_avatar_checked));
			holder.setName((TextView) convertView
					.findViewById(R.id.row_comment_full_name));
			holder.setCommentText((TextView) convertView
					.findViewById(R.id.row_comment_text));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Comment comment = this.getComment(position);

		// Clearing the image first stops a recycled row from showing the previous comment's avatar
		// while the new one loads.
		holder.getAvatar().setImageDrawable(null);
		BaseApplication.getImageLoader().displayWithFallback(comment.getAvatarUrl(),
				holder.getAvatar(), R.drawable.icon_empty_user);
		// A fresh listener is attached on each bind and captures this row's comment, so a recycled
		// avatar never opens the previous author's profile.
		holder.getAvatar().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ProfileActivity.class);
				Bundle b = new Bundle();
				// The author id is cast to int and passed under the "memberId" key.
				b.putInt("memberId", (int) comment.getAuthorId());
				intent.putExtras(b);
				context.startActivity(intent);
			}
		});

		holder.getName().setText(comment.getAuthorName());
		MarkdownUtils.setMarkdownText(holder.getCommentText(), comment.getComment(),
				context, null);

		// replace check drawable
		ImageView avatarChecked = holder.getAvatarChecked();
		// The drawable is fetched and tinted on every bind, so each row, recycled or new, uses the
		// color BaseApplication reports at that moment.
		Drawable check = context.getResources().getDrawable(
				R.drawable.avatar_checked);
		ImageUtils.setDrawableColor(check, BaseApplication.getCurrentColor());
		avatarChecked.setImageDrawable(check);

		// clean up animations
		holder.getAvatar().clearAnimation();
		// A recycled row may still be rotated or animating from earlier use. Resetting both images
		// to rotation 0 keeps the avatar and the check from showing turned or partly hidden.
		holder.getAvatar().setRotationY(0f);
		holder.getAvatarChecked().clearAnimation();
		holder.getAvatarChecked().setRotationY(0f);

		// Checked rows hide the avatar and show the tinted check in its place on the selected
		// background; all other rows show the avatar on white.
		if (checkedCommentIds.contains(comment.getId())) {

			holder.getAvatar().setVisibility(View.INVISIBLE);
			holder.getAvatarChecked().setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.list_selector_background_selected));

		} else {
			holder.getAvatar().setVisibility(View.VISIBLE);
			holder.getAvatarChecked().setVisibility(View.INVISIBLE);
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}

		// Keeps the bound comment in the holder, so code that holds the row's tag can tell which
		// comment the row shows.
		holder.setComment(comment);

		return convertView;
	}

	/**
	 * Created once per inflated row and stored as its tag, so view lookups happen only when a row
	 * is first inflated.
	 */
	public static class ViewHolder {
		private ImageView avatar;
		private ImageView avatarChecked;
		private TextView name;
		private TextView commentText;
		private Comment comment;

		/**
		 * @return the avatar
		 */
		public ImageView getAvatar() {
			return avatar;
		}

		/**
		 * @param avatar
		 *            the avatar to set
		 */
		public void setAvatar(ImageView avatar) {
			this.avatar = avatar;
		}

		/**
		 * @return the avatarChecked
		 */
		public ImageView getAvatarChecked() {
			return avatarChecked;
		}

		/**
		 * @param avatarChecked
		 *            the avatarChecked to set
		 */
		public void setAvatarChecked(ImageView avatarChecked) {
			this.avatarChecked = avatarChecked;
		}

		/**
		 * @return the name
		 */
		public TextView getName() {
			return name;
		}

		/**
		 * @param name
		 *            the name to set
		 */
		public void setName(TextView name) {
			this.name = name;
		}

		/**
		 * @return the commentText
		 */
		public TextView getCommentText() {
			return commentText;
		}

		/**
		 * @param commentText
		 *            the commentText to set
		 */
		public void setCommentText(TextView commentText) {
			this.commentText = commentText;
		}

		/**
		 * @return the comment
		 */
		public Comment getComment() {
			return comment;
		}

		/**
		 * @param comment
		 *            the comment to set
		 */
		public void setComment(Comment comment) {
			this.comment = comment;
		}
	}
}
