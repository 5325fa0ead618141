/*
 * Callback the members adapter invokes after each checkbox click has updated its checked map.
 */
package org.mivaro.adapter;

public interface QuickNotesMembersAdapter$CheckedListener {
  public void onCheckChanged();
}
