/*
 * Runs one page of a prayer search and returns SearchResults ready for a list. The first string
 * argument is URL-encoded, sent as the prayer query to /prayer/assignment, and the returned items
 * are wrapped with a "Prayers" header on page one and a "load more" footer while further pages
 * remain. Any failure is recorded with setResultAndError and yields null.
 */
package org.mivaro.task;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.ContentType;
import org.mivaro.content.PrayerAssignment;
import org.mivaro.content.SearchResults;
import org.mivaro.utils.BaseApplication;

public class PrayerSearchTask extends SearchTask<String, Void, SearchResults> {
    public PrayerSearchTask(Context mContext, int currentPage) {
        super(mContext, currentPage);
    }

    private SearchResults loadPrayerPage(final String encodedQuery) {
        SearchResults results = null;
        try {
            String uri = BaseApplication.getUriPrefix(true) + "/prayer/assignment";
            // The query arrives already encoded; results come 15 per page, most recently modified
            // first.
            ArrayList<String> params = new ArrayList<String>() { {
                add(String.format("prayer=%s", encodedQuery));
                add("page=" + String.valueOf(getCurrentPage()));
                add("items_per_page=15");
                add("order=desc");
                add("order_by=modified_date");
            } };

            results = fetchResults(uri, params, PrayerAssignment.class);
            // The header goes in only on page 1 and only when something was found, inserted at
            // index 0 so it sits above the results.
            if (getCurrentPage() == 1 && results.getContent().size() > 0) {
                results.getContent().add(0, new SearchItemHeader(
                        BaseApplication.getAppContext().getString(R.string.prayers)));
            }
            // A footer is added only while pages remain, e.g. page 2 of 3 gets "load more" but
            // page 3 of 3 does not.
            if (getCurrentPage() < getTotalPages()) {
                results.getContent().add(new SearchItemFooter(ContentType.PRAYER,
                        BaseApplication.getAppContext().getString(R.string.load_more)));
            }
        } catch (Exception e) {
            setResultAndError(null, e);
        }
        return results;
    }

    private SearchResults searchPrayers(String... params) {
        SearchResults results = null;
        // With no query argument the task returns null without recording an error.
        if (params.length > 0) {
            try {
                // Encoding here hands loadPrayerPage a ready-to-send value, e.g. "good news"
                // becomes "good+news".
                String query = URLEncoder.encode(params[0], "UTF-8");
                results = loadPrayerPage(query);
            } catch (Exception e) {
                setResultAndError(null, e);
            }
        }
        return results;
    }

    @Override
    protected SearchResults doInBackground(String... params) {
        return searchPrayers((String[]) params);
    }
}
