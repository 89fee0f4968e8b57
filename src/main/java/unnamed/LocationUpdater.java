/*
 * Tracks the device location through the Google Play services fused provider and forwards each fix
 * to a LocationCallback as a LocationSnapshot. The constructor checks Play services, builds the
 * GoogleApiClient and the request, and restores state from a saved Bundle. Nothing in this class
 * makes the first connect() call; once the client connects, onConnected reads the last known
 * location, starts periodic updates and, with fine-location permission, listens for GPS status
 * events. lastLocation and lastUpdatedTime are shared by every path and replaced on each fix. If
 * no provider is enabled, the system location settings screen opens.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.prirerio.android.sdk.util.CLLoggingHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DateFormat;
import java.util.Date;

public final class LocationUpdater implements GpsStatus.Listener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public GoogleApiClient apiClient;
    public LocationManager locationManager;
    private Context context;
    private LocationCallback callback;
    private LocationRequest locationRequest;
    /**
     * Starts true and can be overwritten from the saved Bundle; startLocationUpdates requests
     * nothing while it is false.
     */
    private boolean requestingUpdates;
    private Location lastLocation;
    private String lastUpdatedTime;
    private GpsStatus gpsStatus;

    public LocationUpdater(Context context, LocationCallback callback, Bundle savedInstanceState) {
        this.context = context;
        this.callback = callback;
        this.requestingUpdates = true;
        this.lastUpdatedTime = "";
        // When Play services is missing, the callback has already been told, apiClient and
        // locationRequest stay null, and the saved Bundle is not read.
        if (this.isGooglePlayAvailable()) {
            this.buildApiClient();
            this.updateValuesFromBundle(savedInstanceState);
        }

        // Fetched in every case, because the provider checks and GPS status listening use it
        // regardless of Play services.
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private synchronized void buildApiClient() {
        CLLoggingHelper.verbose("LocationUpdater", "Building GoogleApiClient");

        this.apiClient = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Asks for a fix every 5 s and no faster than every 2.5 s, with delivery delayed by at
        // most 1 s, and only after a move of at least 1 m.
        this.locationRequest = new LocationRequest();
        this.locationRequest.setInterval(5000L);
        this.locationRequest.setFastestInterval(2500L);
        this.locationRequest.setPriority(100);
        this.locationRequest.setMaxWaitTime(1000L);
        this.locationRequest.setSmallestDisplacement(1.0F);
    }

    /**
     * Each call while Play services is missing notifies the callback again, so the constructor,
     * startLocationUpdates and onConnected can each produce a notification.
     */
    public final boolean isGooglePlayAvailable() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) != ConnectionResult.SUCCESS) {
            this.callback.onGooglePlayServiceNotAvailable("Google play service not available,\ncan't continue the process");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each key is read only if present, so missing keys keep the constructor defaults of true,
     * null and an empty string. The restored snapshot is then reported, and notifyLocation drops
     * it if no location was saved.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        CLLoggingHelper.verbose("LocationUpdater", "Updating values from bundle");
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains("REQUESTING_LOCATION_UPDATES_KEY")) {
                this.requestingUpdates = savedInstanceState.getBoolean("REQUESTING_LOCATION_UPDATES_KEY");
            }

            if (savedInstanceState.keySet().contains("LOCATION_KEY")) {
                this.lastLocation = savedInstanceState.getParcelable("LOCATION_KEY");
            }

            if (savedInstanceState.keySet().contains("LAST_UPDATED_TIME_STRING_KEY")) {
                this.lastUpdatedTime = savedInstanceState.getString("LAST_UPDATED_TIME_STRING_KEY");
            }

            this.notifyLocation(new LocationSnapshot(this.lastLocation, this.lastUpdatedTime));
        }

    }

    /**
     * Requires Play services, a connected client, the requesting flag, and at least one of fine or
     * coarse location permission; otherwise it returns without requesting anything. Fixes then
     * arrive in onLocationChanged.
     */
    public final void startLocationUpdates() {
        if (this.isGooglePlayAvailable()) {
            if (this.apiClient.isConnected() && this.requestingUpdates) {
                if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this);
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity, and Android
     * refuses to start an activity from a non-Activity context without it.
     */
    private void openLocationSettings() {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    /**
     * Checks the field rather than the snapshot; every caller builds the snapshot from
     * lastLocation, so the two agree.
     */
    private void notifyLocation(LocationSnapshot snapshot) {
        if (this.lastLocation != null) {
            this.callback.onLocationUpdate(snapshot);
        }

    }

    public final void onConnected(Bundle connectionHint) {
        if (this.isGooglePlayAvailable()) {
            // With both the GPS and network providers off, the settings screen opens and no last
            // location is read on this connection.
            if (!this.locationManager.isProviderEnabled("gps") && !this.locationManager.isProviderEnabled("network")) {
                this.openLocationSettings();
            } else {
                if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    CLLoggingHelper.verbose("LocationUpdater", "permission not granted");
                } else {
                    // getLastLocation can return null when no fix is cached; notifyLocation then
                    // skips the callback.
                    this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
                    CLLoggingHelper.verbose("LocationUpdater", "Current Location: " + this.lastLocation);
                    this.lastUpdatedTime = DateFormat.getTimeInstance().format(new Date());
                    this.notifyLocation(new LocationSnapshot(this.lastLocation, this.lastUpdatedTime));
                }
            }

            if (this.requestingUpdates) {
                this.startLocationUpdates();
            }
        }

        // Listening for GPS status needs fine permission alone, since coarse permission is not
        // enough here. This step runs even when the Play services check above failed.
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        try {
            this.locationManager.addGpsStatusListener(this);
        } catch (UnsupportedOperationException e) {
            // GpsStatus APIs throw for apps that target Android 12 or later; fixes come without them
            CLLoggingHelper.verbose("LocationUpdater", e.getMessage());
        }
    }

    /**
     * Reconnects at once; onConnected runs again after the reconnect, re-reading the location and
     * requesting updates again.
     */
    public final void onConnectionSuspended(int cause) {
        this.apiClient.connect();
    }

    /**
     * Each fix replaces the shared location and is stamped with the current time in the default
     * locale's time format.
     */
    public final void onLocationChanged(Location location) {
        this.lastLocation = location;
        this.lastUpdatedTime = DateFormat.getTimeInstance().format(new Date());
        this.notifyLocation(new LocationSnapshot(this.lastLocation, this.lastUpdatedTime));
    }

    public final void onConnectionFailed(ConnectionResult connectionResult) {
        CLLoggingHelper.verbose("LocationUpdater", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    public final void onGpsStatusChanged(int event) {
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Passing the previous status lets LocationManager fill that object in again instead of
        // allocating a new one.
        this.gpsStatus = this.locationManager.getGpsStatus(this.gpsStatus);
        switch (event) {
            case 1:
                CLLoggingHelper.verbose("LocationUpdater", "Gps Started");
                break;
            // After the event logged as a stop, the providers are checked again one second later
            // on a Handler bound to the calling thread's Looper. The settings screen opens only if
            // both providers are still off then.
            case 2:
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (!locationManager.isProviderEnabled("gps") && !locationManager.isProviderEnabled("network")) {
                            openLocationSettings();
                            CLLoggingHelper.verbose("LocationUpdater", "Gps Stopped");
                        }

                    }
                }, 1000L);

                break;
            case 3:
                CLLoggingHelper.verbose("LocationUpdater", "GPS_EVENT_FIRST_FIX");
                break;
            case 4:
                CLLoggingHelper.verbose("LocationUpdater", "GPS_EVENT_SATELLITE_STATUS");
        }

    }
}
