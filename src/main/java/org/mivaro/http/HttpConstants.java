/*
 * Holds a single shared value: the group-category path segment.
 */
package org.mivaro.http;

public class HttpConstants {

    public static final Object groupCategoryPath = "/group-category";
}
