/*
 * Shows the accounts in a dialog. When the user picks one, the dialog makes it the current account
 * and opens a feed screen for it. The caller must set the public accounts list before the view is
 * created. The dialog registers itself as the list widget's selection listener, so picks come back
 * to onAccountSelected.
 */
package org.mivaro.dialog;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.BaseFeedActivity;
import org.mivaro.activity.JustVisitingActivity;
import org.mivaro.activity.MainFeedActivity;
import org.mivaro.adapter.AccountsAdapter;
import org.mivaro.content.Account;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.SelectAccountView;

public class AccountsDialog extends DialogFragment implements SelectAccountView.OnAccountSelectedListener {
	public static final String TAG = AccountsDialog.class.getSimpleName();
	
	/**
	 * This list is read only in onCreateView, so changes made after the view exists are not shown.
	 */
	public List<? extends Account> accounts;
	private FrameLayout container;

	@Override
	public final void onAccountSelected(Account account) {
		BaseApplication.setCurrentAccount(account);
		Intent intent;
		// Active members go to the main feed with CLEAR_TOP. Other members go to the visiting
		// screen, which gets the account id as an extra.
		if (account.getMember().isActive()) {
			intent = new Intent(BaseApplication.getAppContext(), MainFeedActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent = new Intent(BaseApplication.getAppContext(), JustVisitingActivity.class);
			intent.putExtra("extra_church_id", account.getId());
		}

		// Resets the notification counter that the feed activities share before the new feed
		// starts.
		BaseFeedActivity.notificationCount = 0;

		startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
		container = (FrameLayout) inflater.inflate(R.layout.dialog_select_account, parent, false);
		
		if (getDialog() != null) {
			getDialog().setTitle(R.string.action_accounts);
		}
		
		SelectAccountView selectAccounts = new SelectAccountView(BaseApplication.getAppContext(), true);
		selectAccounts.setOnAccountSelectedListener(this);
		selectAccounts.setAccountsListViewAdapter(new AccountsAdapter(LayoutInflater.from(getActivity()), accounts, true));
		container.addView(selectAccounts);
		
		return container;
	}
}
