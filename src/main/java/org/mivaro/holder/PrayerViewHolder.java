/*
 * Adds prayer text and elapsed-time text views to the stream-item holder and always reports
 * ContentType.PRAYER.
 */
package org.mivaro.holder;

import android.widget.TextView;

import org.mivaro.content.ContentType;

public class PrayerViewHolder extends FullBaseItemViewHolder {

    private TextView prayerTextView;
    /**
     * Separate from the inherited timestamp view; each is null until its own setter runs.
     */
    private TextView dateTimeAgo;

    @Override
    public ContentType getContentType() {
        return ContentType.PRAYER;
    }

    public TextView getDateTimeAgo() {
        return dateTimeAgo;
    }

    public TextView getPrayerTextView() {
        return prayerTextView;
    }

    public void setDateTimeAgo(TextView dateTimeAgo) {
        this.dateTimeAgo = dateTimeAgo;
    }

    public void setPrayerTextView(TextView prayerTextView) {
        this.prayerTextView = prayerTextView;
    }
}
