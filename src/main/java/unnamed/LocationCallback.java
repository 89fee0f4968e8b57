/*
 * Receives location snapshots, or a message when Google Play services is unavailable.
 */
package unnamed;

public interface LocationCallback {
    void onLocationUpdate(LocationSnapshot locationSnapshot);
    void onGooglePlayServiceNotAvailable(String message);
}
