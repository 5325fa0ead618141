/*
 * Hides the soft keyboard through the InputMethodManager, using the window token of either a
 * fragment's view or a given view.
 */
package org.mivaro.utils;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

  private KeyboardUtils() {
  }

  private static InputMethodManager getInputMethodManager(Context context) {
    return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  /**
   * The fragment must already have a view, since the keyboard request targets that view's window
   * token.
   */
  public static void hideKeyboard(Fragment fragment, Context context) {
    getInputMethodManager(context)
        .hideSoftInputFromWindow(fragment.getView().getWindowToken(), 2);
  }

  public static void hideKeyboard(View view, Context context) {
    getInputMethodManager(context)
        .hideSoftInputFromWindow(view.getWindowToken(), 2);
  }
}
