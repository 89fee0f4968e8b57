/*
 * Integer 2D point used to build SVG path text: it rounds touch coordinates, prints as 'x y' and
 * compares by value.
 */
package unnamed;

public final class Point2i {
    Integer x;
    Integer y;

    public Point2i(TouchPoint p) {
        // Math.round on a float rounds half up, so 2.5 becomes 3 and -2.5 becomes -2.
        this.x = Math.round(p.x);
        this.y = Math.round(p.y);
    }

    public Point2i(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point2i(Point2i p) {
        this.x = p.x;
        this.y = p.y;
    }

    /**
     * Formats this minus v, so (5,3) minus (2,7) gives '3-4'.
     */
    public final String subtractToString(Point2i v) {
        return new Point2i(this.x.intValue() - v.x.intValue(), this.y.intValue() - v.y.intValue()).toString();
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.x);
        // A negative y's minus sign already separates the numbers, so (3,4) prints '3 4' and
        // (3,-4) prints '3-4'.
        if (this.y.intValue() >= 0) {
            stringBuilder.append(" ");
        }
        stringBuilder.append(this.y);
        return stringBuilder.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Point2i point2i = (Point2i) o;
        if (!this.x.equals(point2i.x)) {
            return false;
        }
        if (this.y.equals(point2i.y)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (this.x.hashCode() * 31) + this.y.hashCode();
    }
}
