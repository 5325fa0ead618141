/*
 * Contract the host activity must meet: toggle a progress indicator and start an intent.
 */
package org.mivaro.fragment;

import android.content.Intent;

public interface UploadTemporaryProfileImageFragment$TemporaryProfileImageActivity {
    void setProgressVisible(final boolean p0);

    void startIntent(final Intent p0);
}
