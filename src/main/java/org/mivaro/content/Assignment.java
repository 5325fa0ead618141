/*
 * Abstract base for an assignment read from JSON. It holds counts, ids, timestamps and a comment
 * list, and gets most display data (title, author, images) from the Content object each subclass
 * supplies through getContent. Equality combines the id with the value of getType, so assignments
 * of different types can share an id. Comments are copied and replaced under a private lock, and
 * the posted-date text treats the created date as seconds.
 */
package org.mivaro.content;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.DateUtils;
import org.mivaro.utils.Logger;

/**
 * Model class for an assignment raw json response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Assignment implements CommentableItem, SearchItem {
    private static String logTag = Assignment.class.getSimpleName();

    @JsonProperty("action_count")
    int actionCount;
    @JsonProperty("comment_count")
    int commentCount;
    @JsonProperty("created_date")
    long createdDate;
    @JsonProperty("id")
    long id;
    @JsonProperty("model")
    String model;
    @JsonProperty("model_id")
    int modelId;
    @JsonProperty("modified_date")
    long modifiedDate;
    /**
     * getCommentIterator hands out this list itself, while getComments returns a copy taken under
     * commentsLock.
     */
    @JsonProperty("comments")
    public List<Comment> comments = new ArrayList<Comment>();

    @JsonIgnore
    private final Object commentsLock = new Object();

    /**
     * Changes only the counter, not the comments list, so the two can differ; a negative value
     * lowers it.
     */
    public final void incrementCommentCount(int incrementBy) {
        commentCount += incrementBy;
    }

    public final String getCommentCountText(Resources resources) {
        int count = getCommentCount();
        // count is passed twice: once to pick the plural form, once as the format argument, so 3
        // picks the plural form with "3" filled in.
        return resources.getQuantityString(R.plurals.numberOfComments, count, count);
    }

    public abstract String getSummaryText(Resources resources);

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof Assignment) {
            Assignment assignment = (Assignment) object;
            // Both id and type must match; an assignment of another type with the same id is not
            // equal.
            result = assignment.getId() == id && assignment.getType().equals(getType());
        }
        return result;
    }

    public int getActionCount() {
        return actionCount;
    }

    public long getAuthorChurchMemberId() {
        // -1 stands for a missing author; getContent itself must not be null here.
        return (getContent().getAuthor() != null) ? getContent().getAuthor().getId() : -1;
    }

    public String getAuthorImage() {
        if (getContent().getAuthor() != null) {
            Avatar avatar = getContent().getAuthor().getAvatar();
            // The medium avatar size is used; null when the author has no avatar.
            return avatar != null ? avatar.getMedium() : null;
        } else {
            return null;
        }
    }

    public String getAuthorName() {
        // An empty name is returned when there is no author.
        return (getContent().getAuthor() != null) ? getContent().getAuthor().getName() : "";
    }

    public String getBackgroundImageFallbackUrl() {
        return getContent().getBackgroundImageFallbackUrl();
    }

    public abstract int getBackgroundImageResourceId();

    public String getBackgroundImageUrl() {
        return getContent().getBackgroundImageUrl();
    }

    @Override
    public int getCommentCount() {
        return commentCount;
    }

    @Override
    public List<Comment> getCommentIterator() {
        return comments;
    }

    public ArrayList<Comment> getComments() {
        ArrayList<Comment> results = new ArrayList<Comment>();
        synchronized (commentsLock) {
            results.addAll(comments);
        }
        return results;
    }

    @JsonProperty("content")
    abstract Content getContent();

    public long getContentId() {
        // Unlike the other content getters, this one handles a null content and returns -1.
        return getContent() == null ? -1 : getContent().getId();
    }

    public abstract String getContentText();

    public abstract String getContentTypeName();

    public long getCreatedDate() {
        return createdDate;
    }

    public long getCreatorId() {
        return getContent().getCreatorId();
    }

    @Override
    public long getId() {
        return id;
    }

    public String getLowResolutionBackgroundImage() {
        return getContent().getLowResolutionBackgroundImageUrl();
    }

    public String[] getMarkDownImages() {
        return null;
    }

    public LocationType getModel() {
        // The raw model string is mapped to a LocationType on each call.
        return LocationType.fromName(model);
    }

    public int getModelId() {
        return modelId;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public String getPhotoUrl() {
        return getContent().getPhotoUrl();
    }

    public String getPostedCreatedDateString() {
        long millis;
        try {
            millis = getCreatedDate();
        } catch (NumberFormatException e) {
            Logger.getInstance().logError(logTag, e.toString());
            millis = 0;
        }

        //show "posted" date
        String dateString = null;
        // Zero or negative dates give null. The value is in seconds, so 86,400 becomes 86,400,000
        // ms before formatting.
        if (millis > 0) {
            Date postDate = new Date(millis * 1000);
            // The posted_time_period resource is a format string into which the relative period
            // text is inserted.
            dateString = String.format(BaseApplication.getAppContext().getResources().getString(R.string.posted_time_period), DateUtils.formatTimePeriod(postDate));
        }
        return dateString;
    }

    @Override
    public String getPreviewUrl() {
        // Search previews show the author's medium avatar, which may be null.
        return getAuthorImage();
    }

    public abstract String getRawContentText();

    @Override
    public String getSearchDetails() {
        return getAuthorName();
    }

    @Override
    public String getSearchTitle() {
        return getTitle();
    }

    @Override
    public String getTitle() {
        return getContent().getTitle();
    }

    @Override
    public int getViewType() {
        // Every assignment reports the list-item row type by its ordinal.
        return RowType.LIST_ITEM.ordinal();
    }

    public void setComments(List<Comment> comments) {
        synchronized (commentsLock) {
            // Cleared and refilled under the lock, so getComments never copies a half-replaced
            // list; a null argument throws after the list is already cleared.
            this.comments.clear();
            this.comments.addAll(comments);
        }
    }
}
