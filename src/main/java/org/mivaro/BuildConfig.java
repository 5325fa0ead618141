package org.mivaro;

/**
 * Build constants. This build belongs to a single church: CHURCH_ID limits church lists and push
 * messages to it, and BUILD_CHURCH_ID is the church that sign-up and just visiting open directly.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final Integer CHURCH_ID = 1;
    public static final Integer BUILD_CHURCH_ID = 1;
}
