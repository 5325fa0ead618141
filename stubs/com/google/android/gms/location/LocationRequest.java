// Stand-in for Google Play Services LocationRequest (com.google.android.gms.location), which no
// registry here serves. The project only declares a field of this type.
package com.google.android.gms.location;

/**
 * Has none of the real setters.
 */
public class LocationRequest {
}
