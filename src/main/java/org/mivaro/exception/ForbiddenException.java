/*
 * Checked exception that carries only a detail message for a forbidden request.
 */
package org.mivaro.exception;

public class ForbiddenException extends Exception {
    public ForbiddenException(String detailMessage) {
        super(detailMessage);
    }
}
