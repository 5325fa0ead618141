/*
 * Holds one prayer item on top of the shared Content fields: its text, praise, urgent and
 * anonymous flags, and an expiration timestamp. Each field is bound to a JSON key by annotation,
 * and unknown keys are skipped. The accessors read and write these fields directly, with no
 * defaults or conversion.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Abstract representation of a prayer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Prayer extends Content {

    @JsonProperty("prayer")
    String prayerText;

    @JsonProperty("praise")
    boolean praise;

    @JsonProperty("expiration_date")
    long expirationDate;

    @JsonProperty("urgent")
    boolean urgent;

    @JsonProperty("anonymous")
    boolean anonymous;

    /**
     * The creator is taken from the author, so getAuthor() must be non-null when this is called;
     * the author's id is widened to long.
     */
    @Override
    public long getCreatorId() {
        return getAuthor().getId();
    }

    public long getExpirationDate() {
        return this.expirationDate;
    }

    public String getPrayer() {
        return this.prayerText;
    }

    public boolean isAnonymous() {
        return this.anonymous;
    }




    public boolean isPraise() {
        return this.praise;
    }

    public boolean isUrgent() {
        return this.urgent;
    }

    
    
    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }



    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }



    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public void setPrayer(String prayer) {
        this.prayerText = prayer;
    }


    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }
}
