/*
 * Describes an arrow as a filled path around a centre point and draws it rotated by a given angle.
 * The default sizes fit a unit square, for use on a canvas scaled to a view's size.
 */
package pl.norletra.kimwidget.view.arrow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

public class ArrowShape {

    private Paint fillPaint;

    private Path arrowPath;

    private float centerX;
    private float centerY;
    private float length;
    private float width;

    public ArrowShape(float centerX, float centerY) {
        this(centerX, centerY, 0.4f, 0.09f);
    }

    public ArrowShape(float centerX, float centerY, float length, float width) {
        this.centerX = centerX;
        this.centerY = centerY;

        this.length = length;
        this.width = width;

        initPath();
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Style.FILL_AND_STROKE);
    }

    /**
     * The tail points sit at centerY + length and the tip at centerY - length, so the unrotated
     * arrow points toward smaller y, up the screen, and the barbs reach twice width to each side.
     * The path is left open, and the fill closes it from the last tail point back to the first.
     */
    private void initPath() {
        arrowPath = new Path();
        arrowPath.moveTo(centerX + width, centerY + length); // cz1
        arrowPath.lineTo(centerX + width / 2, centerY - width); // cz2
        arrowPath.lineTo(centerX + width + width, centerY + width / 2); // cz3
        arrowPath.lineTo(centerX, centerY - length); // top
        arrowPath.lineTo(centerX - width - width, centerY + width / 2); // cz3
        arrowPath.lineTo(centerX - width / 2, centerY - width); // cz2
        arrowPath.lineTo(centerX - width, centerY + length); // cz1
    }

    public void draw(Canvas canvas, float value) {
        fillPaint.setColor(0xFF33B5E5);

        canvas.save();

        // The rotation is in degrees about the centre; the extra 180 makes a value of 0 point the
        // arrow down and a value of 90 point it left.
        canvas.rotate(180 + value, centerX, centerY);
        canvas.drawPath(arrowPath, fillPaint);
        canvas.restore();
    }
}
