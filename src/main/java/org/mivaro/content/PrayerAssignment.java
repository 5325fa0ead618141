/*
 * Wraps one Prayer as an assignment and adds how many times it has been prayed for. Most overrides
 * delegate to the wrapped content, so content must be set before they are called, as
 * PrayerAssignmentDeserializer does. Both the summary text and isPraise() follow
 * content.isPraise().
 */
package org.mivaro.content;

import android.content.res.Resources;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.table.pillarbiblefellowship.R;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrayerAssignment extends Assignment {

    @JsonProperty("prayer_count")
    int prayerCount;

    @Override
    public final String getSummaryText(Resources resources) {
        // The count is passed twice: once to choose the plural form and once as the format
        // argument. A count of 1 picks the singular string and prints 1; a count of 3 picks the
        // plural form and prints 3.
        int count = getActionCount();
        return content.isPraise() ? resources.getQuantityString(R.plurals.numberOfPraises, count, count)
                                  : resources.getQuantityString(R.plurals.numberOfPrayers, count, count);
    }

    @Override
    public int getActionCount() {
        return prayerCount;
    }

    @Override
    public int getBackgroundImageResourceId() {
        return R.drawable.background_prayer;
    }

    @Override
    public Content getContent() {
        return content;
    }

    @Override
    public String getContentText() {
        return content.getPrayer();
    }

    @Override
    public String getContentTypeName() {
        return ContentType.PRAYER.toString();
    }

    public final void incrementPrayerCount() {
        this.prayerCount = this.prayerCount + 1;
    }

    public String getPrayer() {
        return this.content.getPrayer();
    }

    public int getPrayerCount() {
        return this.prayerCount;
    }

    /**
     * On serialization, the wrapped prayer's id is written under the prayer_id key.
     */
    @JsonProperty("prayer_id")
    public long getPrayerId() {
        return this.content.getId();
    }

    @Override
    public String getRawContentText() {
        return this.content.getPrayer();
    }

    @Override
    public ContentType getType() {
        return ContentType.PRAYER;
    }

    public boolean isPraise() {
        return this.content.isPraise();
    }

    @JsonProperty("content")
    Prayer content;
}
