/*
 * Callback pair notified when a phone call starts and when it ends.
 */
package org.mivaro.receiver;

public interface PhoneCallListener {
    void onCallStarted ();
    void onCallEnded ();
}
