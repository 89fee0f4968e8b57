/*
 * Pairs an Android Location with the formatted local time at which it was recorded.
 */
package unnamed;

import android.location.Location;

public final class LocationSnapshot {
    public Location location;
    private String time;

    public LocationSnapshot() {
    }

    public LocationSnapshot(Location location, String time) {
        this.location = location;
        this.time = time;
    }
}
