/*
 * Caches the child views of one quick-note inbox row so they are looked up once at inflation and
 * reused through the row's tag. The adapter sets them through the setters and reads them through
 * the getters on every bind.
 */
package org.mivaro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class QuickNotesInboxAdapter$ViewHolder {
  private ImageView avatar;
  /**
   * Dot whose selected state updateReadState sets.
   */
  private View isReadIndicator;
  private TextView message;
  private TextView senderName;
  private TextView sentDate;

  public ImageView getAvatar() {
    return avatar;
  }

  public View getIsReadIndicator() {
    return isReadIndicator;
  }

  public TextView getMessage() {
    return message;
  }

  public TextView getSenderName() {
    return senderName;
  }

  public TextView getSentDate() {
    return sentDate;
  }

  public void setAvatar(ImageView avatar) {
    this.avatar = avatar;
  }

  public void setIsReadIndicator(View isReadIndicator) {
    this.isReadIndicator = isReadIndicator;
  }

  public void setMessage(TextView message) {
    this.message = message;
  }

  public void setSenderName(TextView senderName) {
    this.senderName = senderName;
  }

  public void setSentDate(TextView sentDate) {
    this.sentDate = sentDate;
  }
}
