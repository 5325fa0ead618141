/*
 * Caches the avatar, name and checkbox of one member row. They are found once at inflation and
 * stored as the row's tag, so recycled rows skip the lookups and the adapter reads them through
 * the getters on every bind.
 */
package org.mivaro.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class QuickNotesMembersAdapter$ViewHolder {
  private ImageView avatar;
  private CheckBox checkBox;
  private TextView name;

  public ImageView getAvatar() {
    return avatar;
  }

  public CheckBox getCheckBox() {
    return checkBox;
  }

  public TextView getName() {
    return name;
  }

  public void setAvatar(ImageView avatar) {
    this.avatar = avatar;
  }

  public void setCheckBox(CheckBox checkBox) {
    this.checkBox = checkBox;
  }

  public void setName(TextView name) {
    this.name = name;
  }
}
