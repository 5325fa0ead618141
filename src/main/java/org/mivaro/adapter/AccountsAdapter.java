/*
 * Binds a list of accounts to list rows that show each account's name and notification count.
 * getView inflates one of two row layouts, chosen by the constructor's dialogMode flag, and caches
 * the two text views in a Holder stored as the row's tag. On every bind it sets the count badge's
 * background level from the count.
 */
package org.mivaro.adapter;

import android.graphics.drawable.LevelListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Account;

public class AccountsAdapter extends BaseAdapter {

	/**
	 * Stored as passed in and read on every call, so changes to the list show once the list view
	 * redraws.
	 */
	private List<? extends Account> accounts;
	private boolean dialogMode;
	private LayoutInflater inflater;

	public AccountsAdapter(LayoutInflater inflater,
			List<? extends Account> accounts, boolean dialogMode) {
		this.accounts = accounts;
		this.inflater = inflater;
		this.dialogMode = dialogMode;
	}

	private Account getAccount(int position) {
		return accounts.get(position);
	}

	public int getCount() {
		return accounts.size();
	}

	public Object getItem(int position) {
		return getAccount(position);
	}

	/**
	 * Ids are plain positions, so an id does not follow an account if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// dialogMode is fixed at construction, so every recycled row already has the layout
			// that matches it.
			if (!dialogMode) {
				convertView = inflater.inflate(R.layout.row_account_item,
						parent, false);
			} else {
				convertView = inflater.inflate(
						R.layout.row_account_item_dialog, parent, false);
			}
			Holder holder = new Holder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.account_name);
			holder.notificationCountText = (TextView) convertView
					.findViewById(R.id.notification_count_text);
			convertView.setTag(holder);
		}
		Holder holder = (Holder) convertView.getTag();
		Account account = getAccount(position);

		int notificationCount = account.getNotificationCount();

		// The badge background is cast to a level list. Level 1 marks pending notifications and
		// level 0 none, so a count of 3 selects level 1 and a count of 0 selects level 0.
		LevelListDrawable backgroundDrawable = (LevelListDrawable) holder.notificationCountText
				.getBackground();
		if (backgroundDrawable != null) {
			// mutate gives this drawable its own state, so changing its level does not change
			// other rows that share the same background resource.
			backgroundDrawable.mutate();
			if (notificationCount > 0) {
				backgroundDrawable.setLevel(1);
			} else {
				backgroundDrawable.setLevel(0);
			}
		}

		String name = account.getName();

		holder.nameText.setText(name);
		holder.notificationCountText.setText(Integer
				.toString(notificationCount));

		return convertView;
	}

	private class Holder {
		TextView nameText;
		TextView notificationCountText;
	}

}
