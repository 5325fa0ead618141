/*
 * Changes only how the Back key is dispatched; every other key still goes to the standard
 * controller.
 */
package org.mivaro.widget;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

/**
 * MediaController for the streaming screen. The plain controller takes Back for itself and only
 * hides; an audio-only stream keeps its controller up the whole time, so Back would never leave
 * the screen. Here Back goes on to the activity.
 */
public class CustomMediaController extends MediaController {

	public CustomMediaController(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on both down and up, so the standard controller never sees it; when the
		// context is not an Activity, Back gets the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getContext() instanceof Activity) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// Hidden before Back is passed on, so the controller's window is down before the
				// activity reacts.
				hide();
				((Activity) getContext()).onBackPressed();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
