/*
 * Collects cubic curve segments and renders them as one SVG path element. toSvgPath shifts every
 * point by the given offsets and writes an absolute move to the shifted origin. It then writes
 * each segment as relative cubic coordinates measured from that segment's own start.
 */
package unnamed;

import java.util.ArrayList;

public final class SvgPathBuilder {
    public static final Character MOVE_COMMAND = 'M';
    public static final Character CURVE_COMMAND = 'c';
    public final Integer strokeWidth;
    private final Point2i origin;
    public Point2i currentPoint;
    public Character lastCommand;
    public ArrayList<CurveSegment> segments = new ArrayList<>();

    public SvgPathBuilder(Point2i origin, Integer strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.origin = origin;
        this.currentPoint = origin;
        this.lastCommand = null;
    }

    /**
     * The offsets are subtracted from every point; origin (110,220) with offsets (10,20) gives
     * 'M100 200'.
     */
    public final String toSvgPath(int xOffset, int yOffset) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < this.segments.size(); i++) {
            CurveSegment currentSegment = this.segments.get(i);
            Point2i adjstart = new Point2i(currentSegment.start.x.intValue() - xOffset, currentSegment.start.y.intValue() - yOffset);
            Point2i adjControl1 = new Point2i(currentSegment.control1.x.intValue() - xOffset, currentSegment.control1.y.intValue() - yOffset);
            Point2i adjControl2 = new Point2i(currentSegment.control2.x.intValue() - xOffset, currentSegment.control2.y.intValue() - yOffset);
            Point2i adjend = new Point2i(currentSegment.end.x.intValue() - xOffset, currentSegment.end.y.intValue() - yOffset);
            // Both control points and the end are made relative to the segment's start, which the
            // lowercase 'c' command expects.
            String relControl1 = adjControl1.subtractToString(adjstart);
            String relControl2 = adjControl2.subtractToString(adjstart);
            String relEnd = adjend.subtractToString(adjstart);
            StringBuilder pathCommand = new StringBuilder();
            // A segment not marked 'c' writes a new 'c' letter; a segment marked 'c' continues the
            // previous coordinate list. With start (0,0), controls (1,2) and (3,-4), end (5,6) and
            // command 'M', the output is 'c1 2 3-4 5 6'.
            if (!CURVE_COMMAND.equals(currentSegment.command)) {
                pathCommand.append(CURVE_COMMAND);
                pathCommand.append(relControl1);
            } else {
                // A negative value needs no space, since its minus sign separates it from the
                // previous number.
                if (!relControl1.startsWith("-")) {
                    pathCommand.append(" ");
                }
                pathCommand.append(relControl1);
            }
            if (!relControl2.startsWith("-")) {
                pathCommand.append(" ");
            }
            pathCommand.append(relControl2);
            if (!relEnd.startsWith("-")) {
                pathCommand.append(" ");
            }
            pathCommand.append(relEnd);
            stringBuilder.append(pathCommand.toString());
        }
        Point2i relativeOrigin = new Point2i(this.origin.x.intValue() - xOffset, this.origin.y.intValue() - yOffset);
        return "<path fill=\"none\" stroke=\"#000000\" stroke-width=\"" + this.strokeWidth + "\" d=\"" + MOVE_COMMAND + relativeOrigin + stringBuilder + "\"/>";
    }
}
