/*
 * Rebuilds a signature bitmap from its SVG text using regular expressions alone. The bitmap takes
 * the svg element's width and height. Each path's d attribute is split into M and c tokens, and
 * each relative cubic curve is sampled along its length. Every sample stamps a filled black disc
 * whose radius is half the path's stroke width.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Draws a signature SVG (an svg element of the signature pad's size holding SvgPathBuilder's paths:
 * "M x y" then relative "c" curves) onto a transparent bitmap, in black.
 */
public final class SvgRenderer {

    /**
     * Width has to come before height inside the svg tag for this to match.
     */
    private static final Pattern SIZE = Pattern.compile("<svg[^>]*\\swidth=\"(\\d+)\"[^>]*\\sheight=\"(\\d+)\"");
    /**
     * The path must put stroke-width directly before d, with one space between them.
     */
    private static final Pattern PATH = Pattern.compile("stroke-width=\"(\\d+)\" d=\"([^\"]*)\"");
    private static final Pattern TOKEN = Pattern.compile("[Mc]|-?\\d+");

    private SvgRenderer() {
    }

    public static Bitmap renderToBitmap(String svg) {
        Matcher size = SIZE.matcher(svg);
        size.find();
        Bitmap bitmap = Bitmap.createBitmap(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)),
                Bitmap.Config.ARGB_8888);
        Matcher path = PATH.matcher(svg);
        while (path.find()) {
            // Integer division, so a stroke width of 3 gives a radius of 1.
            int radius = Integer.parseInt(path.group(1)) / 2;
            Matcher token = TOKEN.matcher(path.group(2));
            float x = 0;
            float y = 0;
            while (token.find()) {
                if (token.group().equals("M")) {
                    x = next(token);
                    y = next(token);
                } else if (!token.group().equals("c")) {
                    // The six numbers are both control points and the end point, each relative to
                    // the current pen position; the curve starts at offset 0.
                    float[] c = {Integer.parseInt(token.group()), next(token), next(token), next(token), next(token), next(token)};
                    // One step per unit of the control polygon's Manhattan length, giving about
                    // one dot per pixel; for c 10 0 10 0 20 0 this is 1+10+0+0+0+10+0 = 21 steps,
                    // so 22 dots.
                    int steps = 1 + (int) (Math.abs(c[0]) + Math.abs(c[1]) + Math.abs(c[2] - c[0]) + Math.abs(c[3] - c[1])
                            + Math.abs(c[4] - c[2]) + Math.abs(c[5] - c[3]));
                    for (int i = 0; i <= steps; i++) {
                        float t = (float) i / steps;
                        dot(bitmap, x + (float) CubicBezier.cubicBezier(t, 0, c[0], c[2], c[4]),
                                y + (float) CubicBezier.cubicBezier(t, 0, c[1], c[3], c[5]), radius);
                    }
                    // The pen moves to the curve's end, because the next c is relative to it.
                    x += c[4];
                    y += c[5];
                }
            }
        }
        return bitmap;
    }

    /**
     * Advances to the next token and reads it as an integer.
     */
    private static int next(Matcher token) {
        token.find();
        return Integer.parseInt(token.group());
    }

    private static void dot(Bitmap bitmap, float cx, float cy, int radius) {
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                int px = Math.round(cx) + dx;
                int py = Math.round(cy) + dy;
                // Only points inside the circle and inside the bitmap are painted.
                if (dx * dx + dy * dy <= radius * radius && px >= 0 && py >= 0 && px < bitmap.getWidth()
                        && py < bitmap.getHeight()) {
                    bitmap.setPixel(px, py, Color.BLACK);
                }
            }
        }
    }
}
