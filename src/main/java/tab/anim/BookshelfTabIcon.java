/*
 * Draws the bookshelf tab icon: one book bitmap above a centre point and a copy turned 180° below
 * it, with a short line drawn in the turned frame. Each setProgress call turns a 0–1 fraction into
 * milliseconds. It then updates, in this order, the gap between the two books, the line's end
 * points and the bitmap alpha and tint colour, and draw paints whatever those fields hold.
 * onSizeChanged must run first, since it places center and the rest bounds that the update steps
 * build on.
 */
package tab.anim;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;

/**
 * @Description 书架 Tab 动画
 */
public class BookshelfTabIcon extends TabIconBase {

    /* 线宽 / 线宽变化幅度 / 偏移及线长 */
    public static final int STROKE_WIDTH = Util.dipToPixel2(2);
    public static final int GAP = Util.dipToPixel2(4);
    public static final int OFFSET = Util.dipToPixel2(8);

    /* 动画图片、画笔 */
    public Bitmap bitmap;
    public RectF bounds;
    public int lineWidth;
    public Paint bitmapPaint;
    public Paint linePaint;

    public float bitmapWidth;
    public float bitmapHeight;

    /* 视图尺寸、线段端点 */
    public int viewWidth;
    public int viewHeight;
    public PointF lineStart;
    public PointF lineEnd;

    /* 状态 */
    public int alpha;
    public int color;

    /* 动画时间 */
    public long duration = 640;
    public long progress = 0;

    public BookshelfTabIcon() {
        super();

        // If the loader returns null, bitmapWidth and bitmapHeight stay 0 and draw paints nothing
        // at all.
        bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_main_tab_bookshelf_book);
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }

        bounds = new RectF();
        lineWidth = Util.dipToPixel2(2);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(STROKE_WIDTH);
        Resources res = APP.getAppContext().getResources();
        linePaint.setColor(res.getColor(R.color.color_FFE8554D));

        // center is an inherited field; it must exist before onSizeChanged writes into it.
        center = new PointF();
        lineStart = new PointF();
        lineEnd = new PointF();

        initialize();
    }

    private void update() {
        updateBounds();
        updateLine();
        updateAlpha();
    }

    @Override
    public void onThemeChanged(boolean isDarkMode) {

    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);

            canvas.save();
            // The second pass turns the canvas half a circle around center, so the same bounds
            // show a book flipped below center; restore drops the rotation before later drawing.
            canvas.rotate(180, center.x, center.y);
            canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
            drawLine(lineStart, lineEnd, canvas, linePaint);
            canvas.restore();
        }
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setProgress(float progress) {
        // The fraction is scaled to milliseconds and cut to a whole number, for example 0.25 × 640
        // = 160.
        this.progress = (long) (duration * progress);
        update();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        // The centre sits OFFSET above the middle of the view.
        center.set(width * 1.0f / 2, height * 1.0f / 2 - OFFSET);

        float offset = lineWidth * 1.0f / 2;
        float width_OFFSET = bitmapWidth * 1.0f / 2;
        float height_OFFSET = bitmapHeight;

        bounds.left = center.x - width_OFFSET;
        bounds.right = center.x + width_OFFSET;
        // The book's bottom edge stays half a line width above center, so it and its flipped copy
        // end up lineWidth apart.
        bounds.bottom = center.y - offset;
        bounds.top = center.y - offset - height_OFFSET;

        // Both end points meet at one spot, so nothing shows as a line until updateLine places it.
        lineStart.set(0, 0);
        lineEnd.set(0, 0);
    }


    /**
     * @Description 更新线宽与图标 bounds
     */
    public void updateBounds() {
        if (progress <= 0) {
            lineWidth = STROKE_WIDTH;
        } else if (progress < 160) {
            lineWidth = STROKE_WIDTH;
        } else if (progress < 320) {
            // The gap widens from STROKE_WIDTH to STROKE_WIDTH + GAP across 160–320; at 240 it is
            // STROKE_WIDTH + GAP / 2, cut to an int.
            lineWidth = (int) (STROKE_WIDTH + (160 - (320 - progress)) * 1.0 / 160 * GAP);
        } else if (progress < 480) {
            // The gap narrows back across 320–480; at 400 it is again STROKE_WIDTH + GAP / 2.
            lineWidth = (int) (STROKE_WIDTH + (480 - progress) * 1.0 / 160 * GAP);
        } else {
            lineWidth = STROKE_WIDTH;
        }

        float offset = lineWidth * 1.0f / 2;
        float width_OFFSET = bitmapWidth * 1.0f / 2;
        float height_OFFSET = bitmapHeight;

        bounds.left = center.x - width_OFFSET;
        bounds.right = center.x + width_OFFSET;
        bounds.bottom = center.y - offset;
        bounds.top = center.y - offset - height_OFFSET;
    }

    public void updateLine() {
        if (progress < 480) {
            lineStart.set(0, 0);
            lineEnd.set(0, 0);
        } else if (progress < 640) {
            // The line starts three and a half line widths in from the right edge, halfway up the
            // book, and is drawn in the turned frame.
            lineStart.set(bounds.right - lineWidth * 7.0f / 2, bounds.bottom - bounds.height() / 2.0f);
            // The end point moves left by OFFSET × (progress − 480) / 160; at 560 the line is
            // OFFSET / 2 long.
            lineEnd.set((float) (lineStart.x - (this.progress - 480) * 1.0 / 160 * OFFSET), lineStart.y);
        } else {
            lineStart.set(bounds.right - lineWidth * 7.0f / 2, bounds.bottom - bounds.height() / 2.0f);
            lineEnd.set((float) (lineStart.x - OFFSET), lineStart.y);
        }
    }

    public void updateAlpha() {
        if (progress <= 0) {
            alpha = (int) (normalAlpha * 255);
            color = normalColor;
        } else if (progress < 160) {
            // Alpha climbs from normalAlpha × 255 to 255 across 0–160; if normalAlpha were 0.5,
            // progress 80 gives 127 + 63.75, cut to 190.
            alpha = (int) ((int) (normalAlpha * 255) + (255 * (1 - normalAlpha) * progress * 1.0f / 160));
            color = selectedColor;
        } else {
            alpha = 255;
            color = selectedColor;
        }

        if (bitmapPaint != null) {
            bitmapPaint.setAlpha(alpha);
        }

        // tintPaint is inherited; this class only sets its colour here.
        if (tintPaint != null) {
            tintPaint.setColor(color);
        }
    }
}
