/*
 * Checked exception that carries only a detail message for an unauthorized request.
 */
package org.mivaro.exception;

public class UnauthorizedException extends Exception {
    public UnauthorizedException(String detailMessage) {
        super(detailMessage);
    }
}
