/*
 * Carries the message of a failed operation; this constructor always leaves data null and
 * resultCode at -1.
 */
package org.mivaro.content;

public class OperationError {
    private String message;
    private String data;
    private int resultCode;

    public OperationError(String message) {
        this.message = message;
        this.data = null;
        this.resultCode = -1;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getResultCode() {
        return resultCode;
    }
}
