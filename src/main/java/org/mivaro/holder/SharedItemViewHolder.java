/*
 * Extends the stream-item holder with committed and needed count text views and always reports
 * ContentType.SHARED_ITEM.
 */
package org.mivaro.holder;

import android.widget.TextView;

import org.mivaro.content.ContentType;

public class SharedItemViewHolder extends FullBaseItemViewHolder {

    /**
     * Same pair as the serve holder but without the details block or description; the two classes
     * share no code beyond the base.
     */
    private TextView peopleCommittedCount;
    private TextView peopleNeededCount;

    @Override
    public ContentType getContentType() {
        return ContentType.SHARED_ITEM;
    }

    public TextView getPeopleCommittedCount() {
        return peopleCommittedCount;
    }

    public TextView getPeopleNeededCount() {
        return peopleNeededCount;
    }

    public void setPeopleCommittedCount(TextView peopleCommittedCount) {
        this.peopleCommittedCount = peopleCommittedCount;
    }

    public void setPeopleNeededCount(TextView peopleNeededCount) {
        this.peopleNeededCount = peopleNeededCount;
    }
}
