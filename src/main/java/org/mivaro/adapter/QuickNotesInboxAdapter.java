/*
 * Lists quick notes in an inbox, showing for each the other party's name and avatar, the message,
 * the sent date and read styling. A note is treated as sent when its sender-read value is
 * non-null. Sent notes show the recipient and always take read styling. Received ones show the
 * sender and take read styling only when the recipient-read value is "1". Rows are recycled
 * through a QuickNotesInboxAdapter$ViewHolder kept as the row's tag, and updateReadState applies
 * indicator, typeface and background together.
 */
package org.mivaro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.QuickNote;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageLoader;
import org.mivaro.utils.ImageUtils;

public class QuickNotesInboxAdapter extends BaseAdapter {

	private List<QuickNote>	quickNotes;
	private LayoutInflater	inflater;
	/**
	 * Kept for the drawable and colour lookups in getView and updateReadState.
	 */
	private Context					context;

	public QuickNotesInboxAdapter(final List<QuickNote> quickNotes, final Context context) {
		this.quickNotes = quickNotes;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return quickNotes.size();
	}

	@Override
	public Object getItem(final int position) {
		return quickNotes.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		QuickNotesInboxAdapter$ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_quick_note, null);
			holder = new QuickNotesInboxAdapter$ViewHolder();
			holder.setAvatar((ImageView) convertView.findViewById(R.id.avatar));
			final View indicator = convertView.findViewById(R.id.is_read_indicator);
			// The indicator background is built once per inflated row: the blue circle is
			// recoloured and paired with the gray one against state_selected, so updateReadState
			// only toggles setSelected.
			final Drawable grayCircle = context.getResources().getDrawable(R.drawable.circle_gray_notification);
			final Drawable blueCircle = context.getResources().getDrawable(R.drawable.circle_blue_notification);
			ImageUtils.setDrawableColor(blueCircle, BaseApplication.adjustColor(context.getResources().getColor(R.color.circle_blue)));
			ImageUtils.setStateBackground(indicator, grayCircle, null, blueCircle, new int[] {
				android.R.attr.state_selected
			});
			holder.setIsReadIndicator(indicator);
			holder.setSenderName((TextView) convertView.findViewById(R.id.sender_name));
			holder.setSentDate((TextView) convertView.findViewById(R.id.sent_date));
			holder.setMessage((TextView) convertView.findViewById(R.id.message));
			convertView.setTag(holder);
		} else {
			holder = (QuickNotesInboxAdapter$ViewHolder) convertView.getTag();
		}

		final QuickNote quickNote = (QuickNote) getItem(position);

		holder.getSentDate().setText(quickNote.getSentDateString());
		holder.getMessage().setText(quickNote.getMessage());

		// Only whether getSenderRead() is null matters, not its value; for example, both "0" and
		// "1" mark the note as sent.
		final boolean isSent;
		if (quickNote.getSenderRead() != null)
			isSent = true;
		else
			isSent = false;

		final ImageView avatarView = holder.getAvatar();
		// Clearing the image first keeps a recycled row from showing the previous person's avatar
		// until the loader sets the new one or the fallback icon.
		avatarView.setImageDrawable(null);
		final ImageLoader.Options options =
						new ImageLoader.Options(false, false, true, null);
		if (isSent) {
			holder.getSenderName().setText(quickNote.getRecipientName());
			BaseApplication.getImageLoader().displayWithOptionsAndFallback(quickNote.getRecipientAvatarUrl(),
							holder.getAvatar(), options, R.drawable.icon_empty_user);
			// Sent notes always take the read styling, whatever their recipient-read value.
			updateReadState(convertView, holder, true);
		}
		else {
			holder.getSenderName().setText(quickNote.getSenderName());
			BaseApplication.getImageLoader().displayWithOptionsAndFallback(quickNote.getSenderAvatarUrl(),
							holder.getAvatar(), options, R.drawable.icon_empty_user);
			// A recipient-read value of "1" gives read styling and any other non-null value gives
			// unread styling. When it is null, updateReadState is not called, so the row keeps the
			// indicator, typeface and background it already had.
			if (quickNote != null && quickNote.getRecipientRead() != null)
				updateReadState(convertView, holder, quickNote.getRecipientRead().equals("1"));
		}

		return convertView;
	}

	/**
	 * Sets three things together so they always agree: the indicator's selected state, the message
	 * typeface (plain when read, bold when unread) and the row background (read_message_gray when
	 * read, white when unread). The background call is made on convertView, so it must receive the
	 * inflated row itself.
	 */
	private void updateReadState(final View convertView, final QuickNotesInboxAdapter$ViewHolder holder, final boolean isRead) {
		if (isRead) {
			holder.getIsReadIndicator().setSelected(true);
			holder.getMessage().setTypeface(Typeface.DEFAULT);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.read_message_gray));
		} else {
			holder.getIsReadIndicator().setSelected(false);
			holder.getMessage().setTypeface(Typeface.DEFAULT_BOLD);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
	}

}
