/*
 * An IOException subtype that adds no message or members of its own.
 */
package org.mivaro.exception;

import java.io.IOException;

public class NoNetworkException extends IOException {

}
