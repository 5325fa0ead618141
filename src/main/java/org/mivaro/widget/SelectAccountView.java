/*
 * Shows a list of accounts with a title and a loading indicator, and reports which account the
 * user taps. The caller supplies the adapter through setAccountsListViewAdapter, which also
 * registers this view as the list's click handler. onItemClick looks up the tapped row in that
 * same adapter and passes it to the listener. switchToProgressView swaps the list for the
 * indicator.
 */
package org.mivaro.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Account;

public class SelectAccountView extends RelativeLayout implements AdapterView.OnItemClickListener {
    public ListView accountsList;
    /** Loading indicator. */
    public View progressView;
    /** Title. */
    public View titleView;
    private OnAccountSelectedListener accountListener;
    private BaseAdapter adapter;

    /**
     * @param displayStandAloneDialogLayout whether the view is part of another dialog or the parent.
     */
    public SelectAccountView(Context context, boolean displayStandAloneDialogLayout) {
        super(context);

        // Fills the parent in both directions unless the caller replaces these params.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutInflater.from(context).inflate(R.layout.view_select_account, this, true);
        accountsList = (ListView) findViewById(R.id.accounts_list);
        progressView = findViewById(R.id.progress);
        titleView = findViewById(R.id.title);

        // In this mode the title is hidden, the list takes only the height of its rows, and its
        // dividers are removed.
        if (displayStandAloneDialogLayout) {
            titleView.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = accountsList.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            accountsList.setLayoutParams(layoutParams);

            accountsList.setDividerHeight(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every adapter item must be an Account or this cast throws. The listener is optional;
        // without one, taps are ignored.
        Account account = (Account) adapter.getItem(position);
        if (accountListener != null)
            accountListener.onAccountSelected(account);
    }

    public void setAccountsListViewAdapter(BaseAdapter accountsAdapter) {
        accountsList.setAdapter(accountsAdapter);
        accountsList.setOnItemClickListener(this);
        adapter = accountsAdapter;
    }

    /**
     * Hides the list and shows the loading indicator in its place.
     */
    public void switchToProgressView() {
        accountsList.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    public void setOnAccountSelectedListener(OnAccountSelectedListener accountListener) {
        this.accountListener = accountListener;
    }

    public interface OnAccountSelectedListener {

        /**
         * Called upon an account tapped.
         * 
         * @param account the account clicked.
         */
        void onAccountSelected(Account account);
    }
}
