/*
 * Enum of two category kinds, each holding the lowercase text returned by getName.
 */
package org.mivaro.content;

public enum Category$CategoryType
{
    TOPIC("topic"),
    SERVE("serve");
    private String value;
    private Category$CategoryType(String value) {
        this.value = value;
    }
    public final String getName() {
        return value;
    }
}
