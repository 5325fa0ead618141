/*
 * Assignment wrapper around a SharedItem. Most getters forward to the wrapped content, and the
 * summary text is chosen from the item's type id. The content must be set before any forwarding
 * getter is used; only the two sign-up setters check for null.
 */
package org.mivaro.content;

import android.content.res.Resources;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.table.pillarbiblefellowship.R;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SharedItemAssignment extends Assignment {

    SharedItem content;

    @Override
    public final String getSummaryText(Resources resources) {
        // A type id of 3 picks the "available to own" text, and every other id, including 0, picks
        // "available to borrow".
        if (content.getTypeId() == 3) {
            return resources.getString(R.string.shared_item_available_to_own);
        } else {
            return resources.getString(R.string.shared_item_available_to_borrow);
        }
    }

    public int getBackgroundImageResourceId() {
        return R.drawable.background_signin;
    }

    public long getCategoryId() {
        return this.content.getCategoryId();
    }

    public SharedItem getContent() {
        return this.content;
    }

    public String getContentText() {
        return content.getDescription();
    }

    public String getContentTypeName() {
        return ContentType.SHARED_ITEM.toString();
    }

    public String getDescription() {
        return content.getDescription();
    }

    public boolean getItIsFinished() {
        return content.getItIsFinished();
    }

    public int getPeopleNeeded() {
        return this.getContent().getPeopleNeeded();
    }

    public String getRawContentText() {
        return content.getDescription();
    }

    public String getServeDateString() {
        return content.getServeDateString();
    }

    public String getServeDateType() {
        return content.getServeDateType();
    }

    /**
     * Because of the annotation, serialization writes the content's id under serve_id.
     */
    @JsonProperty("serve_id")
    public long getServeId() {
        return this.content.getId();
    }

    public int getSignUpCount() {
        return this.getContent().getSignUpCount();
    }

    public List<Task> getTasks() {
        return this.content.getTasks();
    }

    @Override
    public ContentType getType() {
        return ContentType.SHARED_ITEM;
    }

    public String getTypeDescription() {
        return content.getTypeDescription();
    }

    public int getTypeId() {
        return content.getTypeId();
    }

    /**
     * Calls through without a null check, so content must already be set.
     */
    public void setItIsFinished(boolean itIsFinished) {
        content.setItIsFinished(itIsFinished);
    }

    /**
     * Silently does nothing when there is no content yet.
     */
    public void setServeSignUpCount(int signUpCount) {
        if (content != null) {
            content.setSignUpCount(signUpCount);
        }
    }

    public void setSignUps(List<ServeSignUp> signUps) {
        if (content != null) {
            content.setSignUps(signUps);
        }
    }
}
