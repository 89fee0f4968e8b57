/*
 * Checks that strokes drawn on SignaturePad through touch events fire the listener's events in
 * order and come out of getSignatureSvg as an SVG that SvgRenderer draws at the pad's size, black
 * along each stroke and empty elsewhere, and that clear fires its event and leaves no path.
 */
package com.prirerio.android.sdk.signaturepad.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.SvgRenderer;

@RunWith(RobolectricTestRunner.class)
public class SignaturePadTest {

    /**
     * Listener calls in arrival order; the test compares the whole list and then a single index.
     */
    private final List<String> events = new ArrayList<>();
    private final SignaturePad pad = new SignaturePad(RuntimeEnvironment.getApplication(), null);

    /**
     * Sends one straight stroke as eleven events 10 ms apart: DOWN at i=0, MOVE for 1 to 9, UP at
     * i=10, each at fraction i/10 of the way; stroke(20, 50, 120, 50) touches x=20, 30, ..., 120
     * at y=50.
     */
    private void stroke(int x0, int y0, int x1, int y1) {
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f, 0));
        }
    }

    @Test
    public void strokesComeOutAsSvgThatRendersWhereTheyWere() {
        // The pad needs a size before drawing; the rendered SVG is expected to be 300 by 100 from
        // this layout.
        pad.layout(0, 0, 300, 100);
        pad.setOnSignedListener(new OnSignedListener() {
            public void onStartSigning() {
                events.add("start");
            }

            public void onSigned() {
                events.add("signed");
            }

            public void onClear() {
                events.add("clear");
            }
        });
        stroke(20, 50, 120, 50);
        stroke(200, 20, 200, 80);
        // start comes once, for the first stroke only, while signed follows each stroke.
        assertEquals(List.of("start", "signed", "signed"), events);

        Bitmap bitmap = SvgRenderer.renderToBitmap(pad.getSignatureSvg());
        assertEquals(300, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // Samples eleven points on each stroke: every 10 px along the horizontal one and every 6
        // px from y=20 to y=80 on the vertical one.
        for (int i = 0; i <= 10; i++) {
            assertEquals(Color.BLACK, bitmap.getPixel(20 + i * 10, 50));
            assertEquals(Color.BLACK, bitmap.getPixel(200, 20 + i * 6));
        }
        // Pixels off the strokes, including the gap between them at x=150, must be fully
        // transparent, value 0.
        assertEquals(0, bitmap.getPixel(70, 60));
        assertEquals(0, bitmap.getPixel(200, 90));
        assertEquals(0, bitmap.getPixel(150, 50));

        // clear adds the fourth event and leaves an SVG with no path element.
        pad.clear();
        assertEquals("clear", events.get(3));
        assertFalse(pad.getSignatureSvg().contains("<path"));
    }
}
