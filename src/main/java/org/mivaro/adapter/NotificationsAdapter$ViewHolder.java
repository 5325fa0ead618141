/*
 * Holds the child views of one notification row. They are found once when the row is inflated and
 * stored as its tag, so reuse skips the lookups. The adapter fills the holder through the setters
 * and reads it through the getters on every bind.
 */
package org.mivaro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class NotificationsAdapter$ViewHolder {
  private ImageView avatar;
  private TextView date;
  /**
   * Date section wrapper; the adapter shows it only for rows flagged as headers.
   */
  private View dateWrapper;
  /**
   * Dot whose selected state the adapter sets from the notification's read flag.
   */
  private View isReadIndicator;
  private TextView message;
  private TextView name;

  public ImageView getAvatar() {
    return avatar;
  }

  public TextView getDate() {
    return date;
  }

  public View getDateWrapper() {
    return dateWrapper;
  }

  public View getIsReadIndicator() {
    return isReadIndicator;
  }

  public TextView getMessage() {
    return message;
  }

  public TextView getName() {
    return name;
  }

  public void setAvatar(ImageView avatar) {
    this.avatar = avatar;
  }

  public void setDate(TextView date) {
    this.date = date;
  }

  public void setDateWrapper(View dateWrapper) {
    this.dateWrapper = dateWrapper;
  }

  public void setIsReadIndicator(View isReadIndicator) {
    this.isReadIndicator = isReadIndicator;
  }

  public void setMessage(TextView message) {
    this.message = message;
  }

  public void setName(TextView name) {
    this.name = name;
  }
}
