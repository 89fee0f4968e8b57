/*
 * Holds one cubic path segment as integer points, plus the path command letter it was recorded
 * with.
 */
package unnamed;

public final class CurveSegment {
    public Point2i control1;
    public Point2i control2;
    public Character command;
    public Point2i end;

    /**
     * Each point is copied into a new Point2i, so later changes to the caller's points do not
     * alter the segment.
     */
    public CurveSegment(Point2i anchor1, Point2i control1, Point2i control2, Point2i anchor2, Character command) {
        this.start = new Point2i(anchor1);
        this.control1 = new Point2i(control1);
        this.control2 = new Point2i(control2);
        this.end = new Point2i(anchor2);
        this.command = command;
    }

    public Point2i start;
}
