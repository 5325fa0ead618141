/*
 * Callbacks a notes view fires for load results and button clicks.
 */
package org.mivaro.widget;

public interface MyNotesView$MyNotesViewListener {
    public void onNoteError();
    public void onTakeNotes();
    public void onViewFullNote();
    public void onNoteLoaded();
}
