package org.mivaro.task;

import android.content.Context;

import java.util.Arrays;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.ContentType;
import org.mivaro.content.SharedItemAssignment;
import org.mivaro.content.SearchResults;

/**
 * Searches shared items (serve types 2 and 3) by title, in a section with a header and a load-more footer.
 */
public class SharedItemSearchTask extends SearchTask<String, Void, SearchResults> {

    public SharedItemSearchTask(Context context, int page) {
        super(context, page);
    }

    @Override
    protected SearchResults doInBackground(String... params) {
        return searchSection(params, "/serve/assignment", "title", Arrays.asList("serve_type_id[]=2", "serve_type_id[]=3"),
                SharedItemAssignment.class, R.string.shared_items, ContentType.SHARED_ITEM);
    }
}
