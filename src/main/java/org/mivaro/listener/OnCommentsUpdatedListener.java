/*
 * Single no-argument callback sent to implementers when comments have been updated.
 */
package org.mivaro.listener;

public interface OnCommentsUpdatedListener {
    void onCommentsUpdated();
}
