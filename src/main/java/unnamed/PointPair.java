/*
 * Holds two TouchPoint references, start and end, and has no behaviour.
 */
package unnamed;

public final class PointPair {
    public TouchPoint start;
    public TouchPoint end;
}
