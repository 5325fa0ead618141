/*
 * Part of the stand-in for the app's API server (see StubApiServer): an error answer with its
 * HTTP status; the server sends the message as {"meta":{"error":"..."}}.
 */
package org.mivaro.stubserver;

class StubError extends RuntimeException {
    final int code;

    StubError(int code, String message) {
        super(message);
        this.code = code;
    }
}
