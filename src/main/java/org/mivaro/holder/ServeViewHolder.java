/*
 * Extends the stream-item holder with a serve-details block and text views for committed count,
 * needed count and need description, and always reports ContentType.SERVE.
 */
package org.mivaro.holder;

import android.view.View;
import android.widget.TextView;

import org.mivaro.content.ContentType;

public class ServeViewHolder extends FullBaseItemViewHolder {

    /**
     * A plain View, so it supports visibility and layout only; the counts and description go in
     * the separate text views.
     */
    private View serveDetails;
    /**
     * Holds TextViews, not numbers; the holder stores no count value itself.
     */
    private TextView peopleCommittedCount;
    private TextView peopleNeededCount;
    private TextView needDescription;

    @Override
    public ContentType getContentType() {
        return ContentType.SERVE;
    }

    public TextView getNeedDescription() {
        return needDescription;
    }

    public TextView getPeopleCommittedCount() {
        return peopleCommittedCount;
    }

    public TextView getPeopleNeededCount() {
        return peopleNeededCount;
    }

    public View getServeDetails() {
        return serveDetails;
    }

    public void setNeedDescription(TextView needDescription) {
        this.needDescription = needDescription;
    }

    public void setPeopleCommittedCount(TextView peopleCommittedCount) {
        this.peopleCommittedCount = peopleCommittedCount;
    }

    public void setPeopleNeededCount(TextView peopleNeededCount) {
        this.peopleNeededCount = peopleNeededCount;
    }

    public void setServeDetails(View serveDetails) {
        this.serveDetails = serveDetails;
    }
}
