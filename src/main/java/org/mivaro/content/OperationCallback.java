/*
 * Told how a LocationStream load ended; LocationStream calls at most one of these per registration
 * and then drops its reference.
 */
package org.mivaro.content;

public interface OperationCallback {
    void onCancel();

    void onComplete();

    void onError();
}
