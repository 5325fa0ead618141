/*
 * Holds references to the widgets of one stream item, plus the item's assignment id and view type.
 * Each value is written by a setter and read back unchanged by its getter. No member computes from
 * or shares state with another, so calls may come in any order. A getter called before its setter
 * returns null, or 0 for the id. getContentType returns null here. The lesson, prayer, serve,
 * shared-item and topic holders override it with their own constant.
 */
package org.mivaro.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.mivaro.content.ContentType;
import org.mivaro.widget.StreamListView;

public class FullBaseItemViewHolder {

    private ImageView avatarImageView;
    private TextView  fullNameTextView;
    private TextView  firstNameTextView;
    private TextView  lastNameTextView;
    private TextView  titleTextView;
    private ImageView contentImageView;
    private TextView  timestampTextView;
    private ImageView backgroundImageView;
    /**
     * A plain View rather than a TextView, so it can only be shown, hidden or laid out, not given
     * text.
     */
    private View authorWrapper;
    private ImageView actionImageView;
    private TextView actionCountTextView;
    private View contentTextWrapper;
    private TextView contentTextView;
    private View detailButtonWrapper;
    private Button detailButton;

    /**
     * Primitive, so it reads 0 rather than null until setAssignmentId is called.
     */
    private long assignmentId;

    /**
     * Null until setViewType is called; the holder never derives it from the other fields.
     */
    private StreamListView.ViewType viewType;

    /**
     * Base default with no ContentType. Subclasses return a fixed constant, so the result depends
     * on which class was instantiated, not on any field.
     */
    public ContentType getContentType() { return null; }

    public TextView getActionCountTextView() {
        return actionCountTextView;
    }

    public ImageView getActionImageView() {
        return actionImageView;
    }

    public long getAssignmentId() {
        return assignmentId;
    }

    public View getAuthorWrapper() {
        return authorWrapper;
    }

    public ImageView getAvatarImageView() {
        return avatarImageView;
    }

    public ImageView getBackgroundImageView() {
        return backgroundImageView;
    }

    public ImageView getContentImageView() {
        return contentImageView;
    }

    public TextView getContentTextView() {
        return contentTextView;
    }

    public View getContentTextWrapper() {
        return contentTextWrapper;
    }

    public Button getDetailButton() {
        return detailButton;
    }

    public View getDetailButtonWrapper() {
        return detailButtonWrapper;
    }

    public TextView getFirstNameTextView() {
        return firstNameTextView;
    }

    public TextView getFullNameTextView() {
        return fullNameTextView;
    }

    public TextView getLastNameTextView() {
        return lastNameTextView;
    }

    public TextView getTimestampTextView() {
        return timestampTextView;
    }

    public TextView getTitleTextView() { return titleTextView; }

    public StreamListView.ViewType getViewType() { return viewType; }

    public void setActionCountTextView(TextView actionCountTextView) {
        this.actionCountTextView = actionCountTextView;
    }

    public void setActionImageView(ImageView actionImageView) {
        this.actionImageView = actionImageView;
    }

    /**
     * Stores any long as given, including 0 or negative values; no range is enforced.
     */
    public void setAssignmentId(long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public void setAuthorWrapper(View authorWrapper) {
        this.authorWrapper = authorWrapper;
    }

    public void setAvatarImageView(ImageView avatarImageView) {
        this.avatarImageView = avatarImageView;
    }

    public void setBackgroundImageView(ImageView backgroundImageView) {
        this.backgroundImageView = backgroundImageView;
    }

    public void setContentImageView(ImageView contentImageView) {
        this.contentImageView = contentImageView;
    }

    public void setContentTextView(TextView contentTextView) {
        this.contentTextView = contentTextView;
    }

    public void setContentTextWrapper(View contentTextWrapper) {
        this.contentTextWrapper = contentTextWrapper;
    }

    public void setDetailButton(Button detailButton) {
        this.detailButton = detailButton;
    }

    public void setDetailButtonWrapper(View detailButtonWrapper) {
        this.detailButtonWrapper = detailButtonWrapper;
    }

    public void setFirstNameTextView(TextView firstNameTextView) {
        this.firstNameTextView = firstNameTextView;
    }

    public void setFullNameTextView(TextView fullNameTextView) {
        this.fullNameTextView = fullNameTextView;
    }

    public void setLastNameTextView(TextView lastNameTextView) {
        this.lastNameTextView = lastNameTextView;
    }

    public void setTimestampTextView(TextView timestampTextView) {
        this.timestampTextView = timestampTextView;
    }

    public void setTitleTextView(TextView titleTextView) { this.titleTextView = titleTextView; }

    /**
     * Replaces any earlier view type; passing null returns it to the unset state.
     */
    public void setViewType(StreamListView.ViewType viewType) { this.viewType = viewType; }
}
