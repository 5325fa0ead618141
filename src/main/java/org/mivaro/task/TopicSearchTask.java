package org.mivaro.task;

import android.content.Context;

import java.util.Arrays;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.ContentType;
import org.mivaro.content.TopicAssignment;
import org.mivaro.content.SearchResults;

/**
 * Searches topic assignments by subject, in a section with a header and a load-more footer.
 */
public class TopicSearchTask extends SearchTask<String, Void, SearchResults> {

    public TopicSearchTask(Context context, int page) {
        super(context, page);
    }

    @Override
    protected SearchResults doInBackground(String... params) {
        return searchSection(params, "/topic/assignment", "subject", Arrays.asList(),
                TopicAssignment.class, R.string.topics, ContentType.TOPIC);
    }
}
