// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics), which no registry here
// serves. It is a plain kit object handed to Fabric.with.
package com.crashlytics.android;

/**
 * Empty: none of the real kit's logging methods.
 */
public class Crashlytics {
}
