/*
 * For every account that is a Church, hands both its logo and its light logo to the shared
 * ImageLoader in the background, passing null as the second argument; other accounts are skipped
 * and the result is always null.
 */
package org.mivaro.task;

import android.os.AsyncTask;

import org.mivaro.content.Account;
import org.mivaro.content.Church;
import org.mivaro.utils.ImageLoader;

public class GetLogoTask extends AsyncTask {
    private Account[] accounts;

    public GetLogoTask(Account[] accounts) {
        this.accounts = accounts;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        for (Account account : accounts) {
            if (account instanceof Church) {
                ImageLoader.getInstance().display(((Church) account).getLogo(), null);
                ImageLoader.getInstance().display(((Church) account).getLogoLight(), null);
            }
        }

        return null;
    }
}
