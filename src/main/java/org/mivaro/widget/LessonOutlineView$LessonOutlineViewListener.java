/*
 * Callback receiving the raw outline text when the full-outline control is clicked.
 */
package org.mivaro.widget;

public interface LessonOutlineView$LessonOutlineViewListener {
    public void onViewFullOutline(String outline);
}
