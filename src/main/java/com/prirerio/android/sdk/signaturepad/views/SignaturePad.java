/*
 * Turns finger touches into smoothed strokes. Each down starts a new SvgPathBuilder and a new
 * subpath, and every move or up goes through addPoint, which keeps a sliding window of four touch
 * points and, once it is full, appends one cubic curve to both the drawn Path and the current
 * stroke's segments. onDraw paints that shared Path, while getSignatureSvg serializes the strokes.
 * The listener hears when the first stroke starts, each time the finger lifts, and each clear.
 */
package com.prirerio.android.sdk.signaturepad.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.CubicBezier;
import unnamed.CurveSegment;
import unnamed.Point2i;
import unnamed.PointPair;
import unnamed.SvgPathBuilder;
import unnamed.TouchPoint;

/**
 * A pad the customer signs on with a finger. Each stroke is smoothed into cubic Bézier curves,
 * drawn, and kept for {@link #getSignatureSvg()}, the SVG text that the payment's signature step
 * takes.
 */
public class SignaturePad extends View {

    private static final int STROKE_WIDTH = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One Path holds every stroke; a down only moves it to the new start, so earlier strokes stay
     * drawn until clear resets it.
     */
    private final Path path = new Path();
    private final List<SvgPathBuilder> strokes = new ArrayList<>();
    /**
     * Window of the latest touch points; between calls it holds at most three.
     */
    private final List<TouchPoint> points = new ArrayList<>();
    private OnSignedListener onSignedListener;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        onSignedListener = listener;
    }

    public void clear() {
        strokes.clear();
        path.reset();
        invalidate();
        if (onSignedListener != null) {
            onSignedListener.onClear();
        }
    }

    /** The signature as an svg element of the pad's size, one path per stroke. */
    public String getSignatureSvg() {
        // Uses the view's current size, so before layout both are 0 and the viewBox is empty.
        StringBuilder svg = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + getWidth()
                + "\" height=\"" + getHeight() + "\" viewBox=\"0 0 " + getWidth() + " " + getHeight() + "\">");
        for (SvgPathBuilder stroke : strokes) {
            svg.append(stroke.toSvgPath(0, 0));
        }
        return svg.append("</svg>").toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TouchPoint point = new TouchPoint();
        point.x = event.getX();
        point.y = event.getY();
        point.timestamp = event.getEventTime();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (strokes.isEmpty() && onSignedListener != null) {
                    onSignedListener.onStartSigning();
                }
                strokes.add(new SvgPathBuilder(new Point2i(point), STROKE_WIDTH));
                path.moveTo(point.x, point.y);
                // Dropping the previous stroke's leftover points keeps curves from joining two
                // strokes.
                points.clear();
                // The first point goes in twice, so the window is [p0, p0] and the first curve
                // starts exactly at p0.
                points.add(point);
                addPoint(point);
                break;
            case MotionEvent.ACTION_MOVE:
                addPoint(point);
                break;
            case MotionEvent.ACTION_UP:
                // The up point is added twice so the window reaches its last point: with p0, p1,
                // p2 and up point u, the curves are p0→p1, p1→p2 and p2→u.
                addPoint(point);
                addPoint(point);
                if (onSignedListener != null) {
                    onSignedListener.onSigned();
                }
                break;
            default:
                // Other actions are not consumed and leave the stroke state as it is.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    /** Once four points are known, the curve between the middle two is added. */
    private void addPoint(TouchPoint point) {
        points.add(point);
        if (points.size() < 4) {
            return;
        }
        CubicBezier curve = new CubicBezier();
        curve.start = points.get(1);
        curve.control1 = controlPoints(points.get(0), points.get(1), points.get(2)).end;
        curve.control2 = controlPoints(points.get(1), points.get(2), points.get(3)).start;
        curve.end = points.get(2);
        // Dropping the oldest point slides the window by one for the next curve.
        points.remove(0);

        path.cubicTo(curve.control1.x, curve.control1.y, curve.control2.x, curve.control2.y, curve.end.x, curve.end.y);
        SvgPathBuilder stroke = strokes.get(strokes.size() - 1);
        // The segment starts at the stroke's currentPoint and carries the previous command;
        // advancing both afterwards makes the next segment continue from this curve's end.
        stroke.segments.add(new CurveSegment(stroke.currentPoint, new Point2i(curve.control1),
                new Point2i(curve.control2), new Point2i(curve.end), stroke.lastCommand));
        stroke.currentPoint = new Point2i(curve.end);
        stroke.lastCommand = SvgPathBuilder.CURVE_COMMAND;
    }

    /** The control points before and after the middle point, along the line from the first to the last. */
    private static PointPair controlPoints(TouchPoint previous, TouchPoint middle, TouchPoint next) {
        // Catmull-Rom to Bézier step of one sixth of the neighbours' span: previous (0,0), middle
        // (6,0) and next (12,6) give dx 2 and dy 1, so start (4,-1) and end (8,1).
        float dx = (next.x - previous.x) / 6;
        float dy = (next.y - previous.y) / 6;
        PointPair pair = new PointPair();
        pair.start = new TouchPoint();
        pair.start.x = middle.x - dx;
        pair.start.y = middle.y - dy;
        pair.end = new TouchPoint();
        pair.end.x = middle.x + dx;
        pair.end.y = middle.y + dy;
        return pair;
    }
}
