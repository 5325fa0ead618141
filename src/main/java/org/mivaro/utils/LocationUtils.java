/*
 * Connects a Google API client when constructed and, once connected, stores the last fused
 * location in a static field that getLastLocation exposes to any caller. If connecting fails with
 * a resolution, the resolution is started once through the given activity.
 */
package org.mivaro.utils;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationUtils implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Shared by all instances. It is null until a connection succeeds and may stay null when no
     * location is known.
     */
    private static Location lastLocation;
    /**
     * Set before a resolution starts, so a second failure does not launch another one; reset only
     * if starting fails unexpectedly.
     */
    private boolean resolving;
    GoogleApiClient apiClient;
    LocationRequest locationRequest;

    /**
     * Shows a connection failure's resolution and receives its result.
     */
    private final Activity activity;

    public LocationUtils(Activity activity) {
        this.activity = activity;
        resolving = false;
        apiClient = new GoogleApiClient(BaseApplication.getAppContext(), this);
        apiClient.connect();
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public final void onConnectionSuspended(int i) {
    }

    @Override
    public final void onConnected(Bundle bundle) {
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        if (!resolving && connectionResult.hasResolution())
            try {
                resolving = true;
                connectionResult.startResolutionForResult(activity, 1001);
            } catch (android.content.IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, the client simply tries to connect
                // again.
                apiClient.connect();
            } catch (Exception e) {
                resolving = false;
            }
        return;
    }

}
