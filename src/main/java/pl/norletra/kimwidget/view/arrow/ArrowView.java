/*
 * A fixed-size view that shows one arrow pointing in a set direction. The arrow is drawn once into
 * an offscreen bitmap the size of the view, and onDraw only copies that bitmap. The bitmap is
 * redrawn when the size changes, or when a new direction is set after the bitmap exists.
 */
package pl.norletra.kimwidget.view.arrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.TypedValue;
import android.view.View;

public class ArrowView extends View {

    private Context context;
    private ArrowShape arrow;
    private Paint bitmapPaint;
    private Paint backgroundPaint;
    private Bitmap buffer;
    private float direction;

    public ArrowView(Context context) {
        super(context);

        init(context);
    }

    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xAFBBBBBB);
        backgroundPaint.setStyle(Style.FILL_AND_STROKE);
    }

    private void init(Context context) {
        this.context = context;
        // A centre at 0.5, 0.5 puts the arrow in the middle of the unit square that renderCache
        // scales up to the view.
        arrow = new ArrowShape(0.5f, 0.5f);

        initPaints();
    }

    private void drawCache(Canvas canvas) {
        if (buffer == null) {
            renderCache();
        }
        canvas.drawBitmap(buffer, 0, 0, bitmapPaint);
    }

    private void renderCache() {
        if (buffer != null) {
            buffer.recycle();
        }

        buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas bufferCanvas = new Canvas(buffer);

        // Both axes are scaled by the width, so unit coordinates map to pixels across the width;
        // this matches the square size onMeasure asks for.
        bufferCanvas.scale(getWidth(), getWidth());
        drawArrow(bufferCanvas);
    }

    private void drawArrow(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        arrow.draw(canvas, direction);

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCache(canvas);

        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(getHeight(), getHeight());

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is always 20 dp square, whatever the parent's measure specs say; at a density
        // of 2 that is 40 pixels.
        int arrowSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20.0f, context.getResources().getDisplayMetrics());
        setMeasuredDimension(arrowSize, arrowSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        renderCache();
    }

    /**
     * Degrees, passed to ArrowShape.draw; a cache already drawn is drawn again.
     */
    public void setDir(float direction) {
        this.direction = direction;
        if (buffer != null) {
            renderCache();
        }
        invalidate();
    }
}
