/*
 * A test canvas that records drawing calls instead of drawing them, so tests can check what a
 * screen drew. Each overridden call appends its arguments to a list or counter, and the fields can
 * then be read after the view has drawn.
 */
package at.elnotec.routrack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** A canvas of the given size that notes what is drawn on it. */
class DrawLog extends Canvas {
    final List<String> texts = new ArrayList<String>();
    final List<RectF> ovals = new ArrayList<RectF>();
    final List<float[]> lines = new ArrayList<float[]>();
    final List<Integer> lineColors = new ArrayList<Integer>();
    final List<Float> lineWidths = new ArrayList<Float>();
    final List<RectF> rects = new ArrayList<RectF>();
    int paths = 0;
    /**
     * Stays null until drawColor is called; after that it holds the most recent colour.
     */
    Integer background = null;

    DrawLog(int w, int h) {
        // The bitmap sets the canvas's width and height, so drawing code that asks for the size
        // gets w and h; calls that are not overridden still draw onto it.
        super(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    @Override public void drawText(String text, float x, float y, Paint paint) { texts.add(text); }
    /**
     * A copy is stored so that a caller changing the same RectF after the call does not alter what
     * was recorded.
     */
    @Override public void drawOval(RectF oval, Paint paint) { ovals.add(new RectF(oval)); }
    @Override public void drawRect(RectF rect, Paint paint) { rects.add(new RectF(rect)); }
    @Override public void drawPath(Path path, Paint paint) { paths++; }
    @Override public void drawColor(int color) { background = color; }
    /**
     * The same index in lines, lineColors and lineWidths describes one segment, because all three
     * lists grow together here.
     */
    @Override public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
        lines.add(new float[] {x0, y0, x1, y1});
        lineColors.add(paint.getColor());
        lineWidths.add(paint.getStrokeWidth());
    }
}
