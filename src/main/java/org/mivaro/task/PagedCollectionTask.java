/*
 * Narrows NetworkRequest to results that are PagedCollection types, passing the account through
 * unchanged.
 */
package org.mivaro.task;

import org.mivaro.content.Account;
import org.mivaro.content.PagedCollection;

public abstract class PagedCollectionTask<P extends PagedCollection> extends NetworkRequest<P> {

    public PagedCollectionTask(Account account) {
        super(account);
    }

}
