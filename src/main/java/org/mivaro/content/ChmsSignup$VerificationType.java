/*
 * Enum of the single verification kind, with the wire text returned by getType.
 */
package org.mivaro.content;

public enum ChmsSignup$VerificationType
{
    Credentials("credentials");
    private String type;
    private ChmsSignup$VerificationType(String type) {
        this.type = type;
    }
    public final String getType() {
        return type;
    }
}
