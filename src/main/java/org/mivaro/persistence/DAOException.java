/*
 * Unchecked wrapper that the DAOs throw for storage or JSON errors.
 */
package org.mivaro.persistence;

public class DAOException extends RuntimeException {
    public DAOException(Throwable error) {
        super(error);
    }
}
