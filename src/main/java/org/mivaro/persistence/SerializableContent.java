/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package org.mivaro.persistence;

public interface SerializableContent {
}
