/*
 * Runs a need search through SearchTask.searchSection. It narrows the serve assignment endpoint
 * with serve_type_id=1 and matches the query against titles.
 */
package org.mivaro.task;

import android.content.Context;

import java.util.Arrays;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.ContentType;
import org.mivaro.content.ServeAssignment;
import org.mivaro.content.SearchResults;

/**
 * Searches needs (serve type 1) by title, in a section with a header and a load-more footer.
 */
public class ServeSearchTask extends SearchTask<String, Void, SearchResults> {

    public ServeSearchTask(Context context, int page) {
        super(context, page);
    }

    @Override
    protected SearchResults doInBackground(String... params) {
        // params[0] is the typed query, and the page number comes from the constructor.
        return searchSection(params, "/serve/assignment", "title", Arrays.asList("serve_type_id=1"),
                ServeAssignment.class, R.string.needs, ContentType.SERVE);
    }
}
