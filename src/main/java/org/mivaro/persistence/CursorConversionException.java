/*
 * Unchecked wrapper that converters throw when a cursor row cannot be parsed.
 */
package org.mivaro.persistence;

public class CursorConversionException extends RuntimeException {
    public CursorConversionException(Throwable e) {
        super(e);
    }
}
