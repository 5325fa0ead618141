/*
 * Shows a list of accounts for the user to pick from. The accounts are stored as a parcelable
 * array in the fragment arguments, and an adapter is rebuilt from them when the view is created. A
 * selection, made by a tap or automatically when exactly one account exists, switches the view to
 * a progress state and forwards the account to the listener given to setListener. That listener
 * must be set before onCreateView for the automatic case to reach it.
 */
package org.mivaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mivaro.adapter.AccountsAdapter;
import org.mivaro.content.Account;
import org.mivaro.task.GetLogoTask;
import org.mivaro.widget.SelectAccountView;

public class SelectAccountFragment extends Fragment
        implements SelectAccountView.OnAccountSelectedListener {

    public static final String className = SelectAccountFragment.class.getName();

    private SelectAccountView accountView;
    private SelectAccountFragmentListener listener;

    /**
     * Create a new instance of SelectAccountFragment holding the given accounts.
     */
    public static SelectAccountFragment newInstance(List<? extends Account> accounts) {
        Bundle args = new Bundle();
        // An array of the exact list size is filled in place by toArray, so an empty list yields
        // an empty array and later no accounts.
        Account[] accts = new Account[accounts.size()];

        //noinspection SuspiciousToArrayCall
        accounts.toArray(accts);
        args.putParcelableArray("key_accounts_list", accts);
        SelectAccountFragment frag = new SelectAccountFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Always false here; the value is passed to the adapter when it is built.
     */
    public static boolean isSelectionLocked() {
        return false;
    }



    @Override
    public final void onAccountSelected(final Account account) {
        // The progress view is shown even when no listener is set.
        accountView.switchToProgressView();

        if (null != listener) {
            listener.onAccountSelected(account);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Create the custom view
        accountView = new SelectAccountView(getActivity(), false);
        accountView.setOnAccountSelectedListener(this);


        // Get our accounts from our arguments, setup our adapter for the
        // listview
        Account[] accounts = (Account[]) getArguments().getParcelableArray(
                "key_accounts_list");

        ArrayList<Account> accountList = new ArrayList<>(accounts.length);
        Collections.addAll(accountList, accounts);

        AccountsAdapter accountsAdapter = new AccountsAdapter(LayoutInflater.from(getActivity()),
                accountList, isSelectionLocked());
        accountView.setAccountsListViewAdapter(accountsAdapter);

        // Load the logos of the accounts
        new GetLogoTask(accounts).execute();

        // With one account, the selection happens during view creation; accountView is already
        // assigned by then, so switching to progress works. Zero accounts leave the empty list
        // shown.
        if (1 == accountList.size()) {
            onAccountSelected(accountList.get(0));
        }

        // Return our view
        return accountView;
    }


    public void setListener(SelectAccountFragmentListener selectAccountFragmentListener){
        listener = selectAccountFragmentListener;
    }



    /**
     * Interface so activity can get the selected Account
     */
    public interface SelectAccountFragmentListener {
        public void onAccountSelected(Account acct);
    }


}
