/*
 * Callbacks through which PrayerAdditionalOptionsView reports the user's urgent, anonymous and
 * expiry choices.
 */
package org.mivaro.widget;

import java.util.Date;

public interface PrayerAdditionalOptionsView$PrayerAdditionalOptionsListener {

    void onUrgentChanged(boolean urgent);
    
    void onAnonymousChanged(boolean anonymous);
    
    void onExpiresDateChanged(Date expiresDate);
}
