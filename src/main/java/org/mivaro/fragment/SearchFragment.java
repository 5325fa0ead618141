/*
 * Lets callers set a result list's adapter and its searching or no-results message.
 */
package org.mivaro.fragment;

import org.mivaro.adapter.SearchAdapter;

public interface SearchFragment {
    public void showNoResults();

    public void setSearchAdapter(SearchAdapter searchAdapter);

    public void showSearching();
}
