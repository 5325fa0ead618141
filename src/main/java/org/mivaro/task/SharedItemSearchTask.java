package org.mivaro.task;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.ContentType;
import org.mivaro.content.SharedItemAssignment;
import org.mivaro.content.SearchResults;
import org.mivaro.utils.BaseApplication;

/**
 * Searches shared items (serve types 2 and 3) by title: 15 per page, most recently modified
 * first. Adds a header and a load-more footer around the page's items.
 */
public class SharedItemSearchTask extends SearchTask<String, Void, SearchResults> {

    public SharedItemSearchTask(Context context, int page) {
        super(context, page);
    }

    private SearchResults loadSharedItemPage(final String encodedQuery) {
        SearchResults results = null;
        try {
            String uri = BaseApplication.getUriPrefix(true) + "/serve/assignment";
            ArrayList<String> params = new ArrayList<String>() { {
                add(String.format("title=%s", encodedQuery));
                add("serve_type_id[]=2");
                add("serve_type_id[]=3");
                add("page=" + String.valueOf(getCurrentPage()));
                add("items_per_page=15");
                add("order=desc");
                add("order_by=modified_date");
            } };

            results = fetchResults(uri, params, SharedItemAssignment.class);
            if (getCurrentPage() == 1 && results.getContent().size() > 0) {
                results.getContent().add(0, new SearchItemHeader(
                        BaseApplication.getAppContext().getString(R.string.shared_items)));
            }
            if (getCurrentPage() < getTotalPages()) {
                results.getContent().add(new SearchItemFooter(ContentType.SHARED_ITEM,
                        BaseApplication.getAppContext().getString(R.string.load_more)));
            }
        } catch (Exception e) {
            setResultAndError(null, e);
        }
        return results;
    }

    private SearchResults search(String... params) {
        SearchResults results = null;
        // Without a query argument the task returns null and sets no error.
        if (params.length > 0) {
            try {
                String query = URLEncoder.encode(params[0], "UTF-8");
                results = loadSharedItemPage(query);
            } catch (Exception e) {
                setResultAndError(null, e);
            }
        }
        return results;
    }

    @Override
    protected SearchResults doInBackground(String... params) {
        return search(params);
    }
}
