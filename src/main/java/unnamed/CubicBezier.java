/*
 * Evaluates one coordinate of a cubic Bézier curve, and its four TouchPoint fields hold one
 * curve's points.
 */
package unnamed;

public final class CubicBezier {
    public TouchPoint start;
    public TouchPoint control1;
    public TouchPoint control2;
    public TouchPoint end;

    /**
     * Uses the Bernstein form, so t=0 returns start and t=1 returns end; t=0.5 with 0, 0, 0, 8
     * gives 1.
     */
    public static double cubicBezier(float t, float start, float control1, float control2, float end) {
        return start * (1.0 - t) * (1.0 - t) * (1.0 - t) + 3.0 * control1 * (1.0 - t) * (1.0 - t) * t
                + 3.0 * control2 * (1.0 - t) * t * t + end * t * t * t;
    }
}
