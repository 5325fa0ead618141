/*
 * Kinds of location, each with a lowercase singular and plural name, looked up by singular name.
 */
package org.mivaro.content;

import java.util.HashMap;

public enum LocationType {
    CHURCH("church", "churches"),
    CAMPUS("campus", "campuses"),
    GROUP("group", "groups"),
    UNKNOWN("unknown", "unknown");

    private static HashMap<String, LocationType> BY_NAME;
    private String name;
    private String plural;

    static {
        // Filled after all constants exist, keyed by the singular name.
        BY_NAME = new HashMap<>();
        for (LocationType locationType : LocationType.values()) {
            BY_NAME.put(locationType.getName(), locationType);
        }
    }

    LocationType(String name, String plural) {
        this.name = name;
        this.plural = plural;
    }

    public static LocationType fromName(String name) {
        // Lowercases the input first, so "Campus" gives CAMPUS; an unlisted name gives null, and a
        // null name throws NullPointerException.
        return BY_NAME.get(name.toLowerCase());
    }

    public final String getName() {
        return name;
    }

    public final String getPlural() {
        return plural;
    }

    @Override
    public final String toString() {
        // Returns the singular name, so toString and fromName map back to each other.
        return name;
    }
}
