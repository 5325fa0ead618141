/*
 * Holds an avatar image and first- and last-name text views for one person, each set and read back
 * unchanged.
 */
package org.mivaro.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stands alone rather than extending the stream-item holder, so it has no content type, view type
 * or assignment id.
 */
public class PeopleViewHolder {

    private ImageView avatarImageView;
    private TextView  firstNameTextView;
    private TextView  lastNameTextView;

    public ImageView getAvatarImageView() {
        return avatarImageView;
    }

    public TextView getFirstNameTextView() {
        return firstNameTextView;
    }

    public TextView getLastNameTextView() {
        return lastNameTextView;
    }

    public void setAvatarImageView(ImageView avatarImageView) {
        this.avatarImageView = avatarImageView;
    }

    public void setFirstNameTextView(TextView firstNameTextView) {
        this.firstNameTextView = firstNameTextView;
    }

    public void setLastNameTextView(TextView lastNameTextView) {
        this.lastNameTextView = lastNameTextView;
    }
}
