/*
 * Callbacks fired when the drawer's sign-up or sign-in button is clicked.
 */
package org.mivaro.widget;

public interface JustVisitingDrawerView$JustVisitingDrawerListener {
    public void onSignUpClicked();
    public void onSignInClicked();
}
