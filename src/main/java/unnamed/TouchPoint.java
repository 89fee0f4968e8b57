/*
 * Holds one touch sample: a timestamp and the position as float coordinates.
 */
package unnamed;

public final class TouchPoint {
    public long timestamp;
    public float x;
    public float y;
}
