/*
 * Callbacks the prayer fragment uses to report text, cancel and submit requests.
 */
package org.mivaro.fragment;

public interface AddEditPrayerFragment$AddPrayerFragmentListener {
    public void onTextStateChanged();
    public void onCancelRequested();
    public void onSubmitRequested();
}
