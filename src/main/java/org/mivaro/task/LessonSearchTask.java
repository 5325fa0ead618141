/*
 * Searches lesson assignments for a text query on a background thread and turns one page of them
 * into a display list. doInBackground passes the raw query to search, which URL-encodes it and
 * calls fetchLessons. fetchLessons requests one page from the location's lesson assignment
 * endpoint and sorts it newest-first. It then adds a header row on the first page and a load-more
 * footer while more pages remain. Any failure is recorded through setResultAndError, and the task
 * then yields null.
 */
package org.mivaro.task;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.ContentType;
import org.mivaro.content.LessonAssignment;
import org.mivaro.content.SearchItem;
import org.mivaro.content.SearchResults;
import org.mivaro.utils.BaseApplication;

public class LessonSearchTask extends SearchTask<String, Void, SearchResults> {

    public LessonSearchTask(Context context, int page) {
        super(context, page);
    }

    private SearchResults fetchLessons(String query) {
        SearchResults results;
        try {
            String url = BaseApplication.getLocationPath(true) + "/lesson/assignment";
            // The query arrives already URL-encoded from search, so it goes into content= as is;
            // the page number comes from the base task, and each page holds up to 15 items.
            ArrayList<String> queryItems = new ArrayList<String>() {{
                add(String.format("content=%s", query));
                add("order=desc");
                add("order_by=created_date");
                add("page=" + String.valueOf(getCurrentPage()));
                add("items_per_page=15");
            }};
            results = fetchResults(url, queryItems, LessonAssignment.class);
            // Sorts by lesson given-by date, latest first: for times 200 and 100, compare returns
            // -1, so the 200 item comes before the 100 item, and equal times give 0. When either
            // item is not a LessonAssignment, the comparator returns 1.
            Collections.sort(results.getContent(), new Comparator<SearchItem>() {
                @Override
                public int compare(SearchItem foo, SearchItem bar) {
                    int order = 1;
                    if (foo instanceof LessonAssignment && bar instanceof LessonAssignment) {
                        long fooTime = ((LessonAssignment) foo).getLessonGivenByDate();
                        long barTime = ((LessonAssignment) bar).getLessonGivenByDate();
                        if (fooTime == barTime)
                            order = 0;
                        else if (fooTime > barTime)
                            order = -1;
                    }
                    return order;
                }
            });
            // The header goes at index 0 only on page 1 and only when something was found, so an
            // empty first page shows no header and later pages carry none.
            if (getCurrentPage() == 1 && results.getContent().size() > 0)
                results.getContent().add(0, new SearchItemHeader(BaseApplication.getAppContext().getString(R.string.teachings)));
            // The footer is added after sorting, so it stays last; it appears only while the
            // current page is below the total page count held by the base task.
            if (getCurrentPage() < getTotalPages())
                results.getContent().add(new SearchItemFooter(ContentType.LESSON,
                        BaseApplication.getAppContext().getString(R.string.load_more)));
        } catch (Exception e) {
            setResultAndError(null, e);
            return null;
        }
        return results;
    }

    private SearchResults search(String... params) {
        SearchResults results = null;
        if (params.length > 0) {
            String query;
            try {
                // Only the first parameter is used; with no parameters, search returns null
                // without making a request.
                query = URLEncoder.encode(params[0], "UTF-8");
                results = fetchLessons(query);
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
