/*
 * Lists groups as search-style rows, each with an avatar, the group name and a member count in
 * plural form. getView inflates row_search once per recycled view and keeps the three views in a
 * ViewHolder stored as the row's tag. It rebinds those views to the group at the requested
 * position on every call.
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
import org.mivaro.content.Group;
import org.mivaro.utils.BaseApplication;

public class GroupDirectoryAdapter extends BaseAdapter{
	private List<Group> groups;
	private LayoutInflater inflater = null;
	private Context context;

	/**
	 * The list is stored as passed in, so later changes to it appear when the list view redraws.
	 */
	public GroupDirectoryAdapter(ArrayList<Group> groups, Context context) {
		super();
		this.groups = groups;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {		
		return groups.size();
	}

	public Object getItem(int position) {
		return groups.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root's layout parameters from XML are dropped and
			// the list supplies its own.
			convertView = inflater.inflate(R.layout.row_search, null);
			holder.setAvatar((ImageView) convertView.findViewById(R.id.avatar));
			holder.setName((TextView) convertView
					.findViewById(R.id.search_title));
			holder.setDetails((TextView) convertView
					.findViewById(R.id.search_author));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Group group = (Group) groups.get(position);

		holder.getName().setText(group.getName());
		holder.getName().setTextColor(
				context.getResources().getColor(
						R.color.quick_note_text_color_dark));
		// The old image is cleared before the new load, so a recycled row does not briefly show
		// another group's avatar; icon_empty_user is the fallback.
		holder.getAvatar().setImageDrawable(null);
		BaseApplication.getImageLoader().displayWithFallback(group.getAvatarImageMedium(),
				holder.getAvatar(), R.drawable.icon_empty_user);
		// The member count is used twice, once to pick the plural form and once as the format
		// argument, so a count of 12 picks the resource's form for 12 and inserts 12 into it.
		holder.getDetails().setText(
				context.getResources().getQuantityString(
						R.plurals.numberOfMembers, group.getMemberCount(),
						group.getMemberCount()));

		// The details view is made visible on every bind, whatever visibility the reused view had
		// before.
		holder.getDetails().setVisibility(View.VISIBLE);

		return convertView;
	}

	/**
	 * Holds the row's three views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		private ImageView avatar;
		private TextView name;
		private TextView details;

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
		 * @return the details
		 */
		public TextView getDetails() {
			return details;
		}

		/**
		 * @param details
		 *            the details to set
		 */
		public void setDetails(TextView details) {
			this.details = details;
		}
	}
}
