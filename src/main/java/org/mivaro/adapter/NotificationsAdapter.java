/*
 * Shows a list of notifications, each row with the member name, avatar, message, creation date and
 * a read indicator. A newly inflated row gets its views cached in a
 * NotificationsAdapter$ViewHolder and its indicator given a state background once, and reused rows
 * take the holder from their tag. Each bind then refreshes every field from the notification at
 * that position. Rows flagged as headers also reveal the date section.
 */
package org.mivaro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Notification;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageLoader;
import org.mivaro.utils.ImageUtils;

public class NotificationsAdapter extends BaseAdapter {

	private List<Notification>	notifications;
	private LayoutInflater			inflater;
	private Context							context;

	public NotificationsAdapter(final List<Notification> notifications, final Context context) {
		this.notifications = notifications;
		// Kept for the resource lookups done whenever a new row is inflated.
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public Object getItem(final int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		NotificationsAdapter$ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_notification, null);
			holder = new NotificationsAdapter$ViewHolder();
			holder.setAvatar((ImageView) convertView.findViewById(R.id.avatar));
			holder.setDate((TextView) convertView.findViewById(R.id.date));
			holder.setDateWrapper((View) convertView.findViewById(R.id.date_wrapper));
			final View indicator = convertView.findViewById(R.id.is_read_indicator);
			// The indicator background is built once per inflated row. A gray and a blue circle,
			// the blue one recoloured through adjustColor, are combined by setStateBackground
			// against state_selected, so later binds only need to toggle setSelected.
			final Drawable grayCircle = context.getResources().getDrawable(R.drawable.circle_gray_notification);
			final Drawable blueCircle = context.getResources().getDrawable(R.drawable.circle_blue_notification);
			ImageUtils.setDrawableColor(blueCircle, BaseApplication.adjustColor(context.getResources().getColor(R.color.circle_blue)));
			ImageUtils.setStateBackground(indicator, grayCircle, null, blueCircle, new int[] {
				android.R.attr.state_selected
			});
			holder.setIsReadIndicator(indicator);
			holder.setMessage((TextView) convertView.findViewById(R.id.message));
			holder.setName((TextView) convertView.findViewById(R.id.name));
			convertView.setTag(holder);
		} else {
			holder = (NotificationsAdapter$ViewHolder) convertView.getTag();
		}

		final Notification notification = (Notification) getItem(position);

		// Visibility and touch listener are reset on every bind because recycled rows keep the
		// previous state. A shown date section consumes touches so they do not reach the row, and
		// a hidden one lets them pass.
		if (notification.isHeader()) {
			holder.getDateWrapper().setVisibility(View.VISIBLE);
			holder.getDateWrapper().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					return true;
				}
			});
		} else {
			holder.getDateWrapper().setVisibility(View.GONE);
			holder.getDateWrapper().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					return false;
				}
			});
		}

		// The date text is set even when the wrapper is hidden, so it is correct if this recycled
		// row later binds a header.
		holder.getDate().setText(notification.getCreatedDateString());
		holder.getMessage().setText(notification.getMessage());

		final ImageLoader.Options options =
						new ImageLoader.Options(false, false, true, null);

		holder.getName().setText(notification.getMemberName());
		// Clearing the image first keeps a recycled row from showing the previous member's avatar
		// until the loader sets the new one or the fallback icon.
		holder.getAvatar().setImageDrawable(null);
		BaseApplication.getImageLoader().displayWithOptionsAndFallback(notification.getMemberAvatarUrl(), holder.getAvatar(), options, R.drawable.icon_empty_user);
		// The selected state picks which circle of the state background built at inflation is
		// shown.
		holder.getIsReadIndicator().setSelected(notification.isRead());

		return convertView;
	}

}
