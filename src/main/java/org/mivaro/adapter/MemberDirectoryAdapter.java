/*
 * Lists directory members as search-style rows that show an avatar, the member's name and
 * directory details. getView inflates row_search once per recycled view, keeps its views in a
 * ViewHolder stored as the tag, and rebinds them to the item at the requested position on every
 * call. The item list is stored as passed to the constructor.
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
import org.mivaro.content.MemberDirectoryItem;
import org.mivaro.utils.BaseApplication;

public class MemberDirectoryAdapter extends BaseAdapter{
	private List<MemberDirectoryItem> items;
	private LayoutInflater inflater = null;
	private Context context;

	public MemberDirectoryAdapter(ArrayList<MemberDirectoryItem> items,
			Context context) {
		super();
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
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
			holder.setLocation((TextView) convertView
					.findViewById(R.id.search_author));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MemberDirectoryItem item = (MemberDirectoryItem) items
				.get(position);

		// The name color is set on every bind, so a reused row always shows the same dark text.
		holder.getName().setText(item.getName());
		holder.getName().setTextColor(
				context.getResources().getColor(
						R.color.quick_note_text_color_dark));
		// The old image is cleared so a recycled row does not show the previous member's avatar;
		// icon_empty_user is shown when the image cannot be used.
		holder.getAvatar().setImageDrawable(null);
		BaseApplication.getImageLoader().displayWithFallback(item.getImage(),
				holder.getAvatar(), R.drawable.icon_empty_user);
		// The view stored as location shows the item's directory details and is made visible on
		// every bind.
		holder.getLocation().setText(item.getDirectoryDetails());
		holder.getLocation().setVisibility(View.VISIBLE);

		return convertView;
	}

	/**
	 * Holds the avatar, name and details views so they are looked up only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		private ImageView avatar;
		private TextView name;
		private TextView location;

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
		 * @return the location
		 */
		public TextView getLocation() {
			return location;
		}

		/**
		 * @param location
		 *            the location to set
		 */
		public void setLocation(TextView location) {
			this.location = location;
		}
	}
}
