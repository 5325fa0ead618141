/*
 * Shows lesson assignments as rows with a title, a line pairing the localized "by" string with the
 * speaker, and a background-image thumbnail. getView inflates row_lesson once per recycled view
 * and caches its views in a LessonListViewHolder stored as the tag. Each bind loads the image
 * through the application's image loader with a freshly built Options.
 */
package org.mivaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.LessonAssignment;
import org.mivaro.content.SearchItem;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageLoader.Options;

public class LessonAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The empty list given here is replaced by the constructor, which stores the caller's list as
	 * passed in.
	 */
	private List<LessonAssignment> assignments = new ArrayList<LessonAssignment>();

	public LessonAdapter(final Context ctx,
			final List<LessonAssignment> assignments) {
		this.inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.assignments = assignments;
	}

	/**
	 * Returns the assignment as a SearchItem, which compiles only because LessonAssignment is a
	 * SearchItem subtype.
	 */
	public final SearchItem getAssignment(final int position) {
		return assignments.get(position);
	}

	public int getCount() {
		return assignments.size();
	}

	public Object getItem(int position) {
		return getAssignment(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LessonAssignment assignment = assignments.get(position);
		LessonListViewHolder holder;
		if (convertView == null) {
			holder = new LessonListViewHolder();

			// Inflated against the parent without attaching, so the row's root layout parameters
			// from XML are resolved for the list.
			convertView = inflater.inflate(R.layout.row_lesson, parent, false);
			holder.setDetailView((TextView) convertView
					.findViewById(R.id.lesson_speaker));
			holder.setAvatarView((ImageView) convertView
					.findViewById(R.id.lesson_avatar));
			holder.setNameView((TextView) convertView
					.findViewById(R.id.lesson_title));
			convertView.setTag(holder);
		} else {
			holder = (LessonListViewHolder) convertView.getTag();
		}
		holder.getNameView().setText(assignment.getTitle());
		// The "%s %s" format joins the "by" string and the speaker with one space; a null speaker
		// is printed as the text null.
		holder.getDetailView().setText(
				String.format("%s %s", convertView.getResources().getString(
						R.string.by), assignment.getSpeaker()));
		// The old image is cleared so a recycled row does not show the previous lesson's image
		// while the new one loads.
		holder.getAvatarView().setImageDrawable(null);

		Options options = new Options(false, false, true, null);

		BaseApplication.getImageLoader().displayWithOptions(
				assignment.getBackgroundImageUrl(),
				holder.getAvatarView(), options);

		return convertView;
	}

	/**
	 * Holds the row's title, detail and image views so they are looked up only when a row is first
	 * inflated.
	 */
	public static class LessonListViewHolder {
		private TextView detailView;
		private TextView nameView;
		private ImageView avatarView;

		/**
		 * @return the nameView
		 */
		public TextView getNameView() {
			return nameView;
		}

		/**
		 * @param nameView
		 *            the nameView to set
		 */
		public void setNameView(TextView nameView) {
			this.nameView = nameView;
		}

		/**
		 * @return the avatarView
		 */
		public ImageView getAvatarView() {
			return avatarView;
		}

		/**
		 * @param avatarView
		 *            the avatarView to set
		 */
		public void setAvatarView(ImageView avatarView) {
			this.avatarView = avatarView;
		}

		/**
		 * @return the detailView
		 */
		public TextView getDetailView() {
			return detailView;
		}

		/**
		 * @param detailView
		 *            the detailView to set
		 */
		public void setDetailView(TextView detailView) {
			this.detailView = detailView;
		}
	}

}
