/*
 * Turns telephony call-state callbacks into start and end events for listeners, using inCall so
 * that repeated states give one event each.
 */
package org.mivaro.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Receives call state changes and passes them on to the registered PhoneCallListeners: ringing or
 * off-hook starts a call, and going back to idle after that ends it.
 */
public class PhoneCallReceiver extends PhoneStateListener {
    /**
     * CopyOnWriteArraySet lets listeners be added or removed during a notification, and adding the
     * same listener twice has no effect.
     */
    public final Set<PhoneCallListener> listeners = new CopyOnWriteArraySet<PhoneCallListener>();
    private boolean inCall;

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // Ringing then off-hook gives a single onCallStarted, because inCall is already true at
        // off-hook. An idle state with no call in progress is ignored.
        if (state != TelephonyManager.CALL_STATE_IDLE && !inCall) {
            inCall = true;
            for (PhoneCallListener listener : listeners) {
                listener.onCallStarted();
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE && inCall) {
            inCall = false;
            for (PhoneCallListener listener : listeners) {
                listener.onCallEnded();
            }
        }
    }
}
