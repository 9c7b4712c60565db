/*
 * Draws the bookstore tab icon: a book bitmap that swells upward and settles back, after which two
 * short lines grow from its left side. setProgress turns a 0–1 fraction into milliseconds. It then
 * refreshes, in order, the line end points, the bitmap bounds and the alpha and tint colour.
 * onSizeChanged must run first, because it sets center and the rest bounds that both line and
 * bounds code read.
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
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

/**
 * @Description 书店 Tab 动画
 */
public class BookstoreTabIcon extends TabIconBase {

    public static final int STROKE_WIDTH = Util.dipToPixel2(2);
    public static final int GAP = Util.dipToPixel2(4);
    public static final int OFFSET = Util.dipToPixel2(10);

    /* 线长 */
    public int stepX = (int) Util.dipToPixel4(4.66f);
    public int stepY = (int) Util.dipToPixel4(2.66f);

    /* 线段相对图标的位置 */
    public int topInset = (int) Util.dipToPixel4(13.67f);
    public int bottomInset = (int) Util.dipToPixel4(9.0f);
    public int sideInset = (int) Util.dipToPixel4(4.33f);

    /* 动画图片、画笔 */
    public Bitmap bitmap;
    public RectF bounds;
    public Paint bitmapPaint;
    public Paint linePaint;

    public float bitmapWidth;
    public float bitmapHeight;

    /* 视图尺寸 */
    public int viewWidth;
    public int viewHeight;

    /* 线段端点 */
    public PointF topLineStart;
    public PointF topLineEnd;
    public PointF bottomLineStart;
    public PointF bottomLineEnd;

    /* 状态 */
    public int alpha;
    public int color;

    /* 动画时间 */
    public long duration = 720;
    public long progress = 0;

    public BookstoreTabIcon() {
        super();

        bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_main_tab_bookstore_book);
        if (bitmap != null) {
            // The book is drawn at a fixed dp size, not at the bitmap's pixel size, because
            // drawBitmap with a null source rect scales the whole bitmap into bounds.
            bitmapWidth = Util.dipToPixel4(20.666666f);
            bitmapHeight = Util.dipToPixel4(20.666666f);
        }

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(Util.dipToPixel2(2));
        Resources res = APP.getAppContext().getResources();
        linePaint.setColor(res.getColor(R.color.color_FFE8554D));

        initialize();

        center = new PointF();
        bounds = new RectF();
        topLineStart = new PointF();
        topLineEnd = new PointF();
        bottomLineStart = new PointF();
        bottomLineEnd = new PointF();
    }

    private void update() {
        // The lines read bounds as the last call left them; from 480 on, bounds are back at rest,
        // so the lines line up with the drawn book.
        updateLines();
        updateBounds();
        updateAlpha();
    }

    @Override
    public void onThemeChanged(boolean isDarkMode) {

    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);

            drawLine(topLineStart, topLineEnd, canvas, linePaint);
            drawLine(bottomLineStart, bottomLineEnd, canvas, linePaint);
        }
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setProgress(float progress) {
        this.progress = (long) (duration * progress);
        update();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        // The centre is lifted 8 dp above the middle of the view.
        center.set(width * 1.0f / 2, height * 1.0f / 2 - Util.dipToPixel2(8));

        float width_OFFSET = bitmapWidth * 1.0f / 2;
        float height_OFFSET = bitmapHeight * 1.0f / 2;

        bounds.left = center.x - width_OFFSET;
        bounds.right = center.x + width_OFFSET;
        // The rest bounds are the fixed-size square centred on center.
        bounds.bottom = center.y + height_OFFSET;
        bounds.top = center.y - height_OFFSET;

        topLineStart.set(0, 0);
        topLineEnd.set(0, 0);
        bottomLineStart.set(0, 0);
        bottomLineEnd.set(0, 0);
    }


    /**
     * @Description 更新图标 bounds
     */
    private void updateBounds() {
        float width_OFFSET = bitmapWidth * 1.0f / 2;
        float height_OFFSET = bitmapHeight * 1.0f / 2;

        if (this.progress < 160) {
            bounds.left = center.x - width_OFFSET;
            bounds.right = center.x + width_OFFSET;
            bounds.bottom = center.y + height_OFFSET;
            bounds.top = center.y - height_OFFSET;
        } else if (this.progress < 360) {
            // trend_ratio rises from 0 to 1 across 160–360; at 260 it is 0.5.
            float trend_ratio = (this.progress - 160) * 1.0f / 200;
            bounds.bottom = center.y + height_OFFSET;
            // The bottom stays put while the top rises by up to 12% of the height and each side
            // widens by up to 6%, so the book grows upward from its base.
            bounds.top = center.y - height_OFFSET - 0.12f * bitmapHeight * trend_ratio;
            bounds.left = center.x - width_OFFSET - 0.06f * bitmapHeight * trend_ratio;
            bounds.right = center.x + width_OFFSET + 0.06f * bitmapHeight * trend_ratio;
        } else if (this.progress < 480) {
            // The ratio falls from 1 to 0 across 360–480; at 420 it is 0.5, so the top sits 6% of
            // the height above rest.
            float trend_ratio = (480 - this.progress) * 1.0f / 120;
            bounds.bottom = center.y + height_OFFSET;
            bounds.top = center.y - height_OFFSET - 0.12f * bitmapHeight * trend_ratio;
            bounds.left = center.x - width_OFFSET - 0.06f * bitmapHeight * trend_ratio;
            bounds.right = center.x + width_OFFSET + 0.06f * bitmapHeight * trend_ratio;
        } else {
            bounds.left = center.x - width_OFFSET;
            bounds.right = center.x + width_OFFSET;
            bounds.bottom = center.y + height_OFFSET;
            bounds.top = center.y - height_OFFSET;
        }
    }

    public void updateLines() {
        if (progress < 480) {
            topLineStart.set(0, 0);
            topLineEnd.set(0, 0);

            bottomLineStart.set(0, 0);
            bottomLineEnd.set(0, 0);
        } else if (progress < 640) {
            // The upper line is anchored sideInset in from the left edge and topInset above the
            // bottom edge.
            topLineStart.set(bounds.left + sideInset, bounds.bottom - topInset);
            // The length grows with progress; at 560 it is stepX × 0.5.
            float width = stepX * ((this.progress - 480) * 1.0f / 160);
            topLineEnd.set(topLineStart.x + width, bounds.bottom - topInset);

            LOG.e("上面线的长度为" + width);
            LOG.e("上面线的Duration为" + this.progress);

            bottomLineStart.set(0, 0);
            bottomLineEnd.set(0, 0);
        } else if (progress < 720) {
            topLineStart.set(bounds.left + sideInset, bounds.bottom - topInset);
            topLineEnd.set(topLineStart.x + stepX, bounds.bottom - topInset);

            bottomLineStart.set(bounds.left + sideInset, bounds.bottom - bottomInset);
            // The lower line grows across only 80 ms; at 680 it is stepY × 0.5.
            float width = stepY * ((this.progress - 640) * 1.0f / 80);
            bottomLineEnd.set(bottomLineStart.x + width, bounds.bottom - bottomInset);
        } else {
            // Past the end, both lines stay at full length.
            topLineStart.set(bounds.left + sideInset, bounds.bottom - topInset);
            topLineEnd.set(topLineStart.x + stepX, bounds.bottom - topInset);

            bottomLineStart.set(bounds.left + sideInset, bounds.bottom - bottomInset);
            bottomLineEnd.set(bottomLineStart.x + stepY, bounds.bottom - bottomInset);
        }
    }


    public void updateAlpha() {
        if (progress <= 0) {
            alpha = (int) (normalAlpha * 255);
            color = normalColor;
        } else if (progress < 160) {
            // Alpha ramps from normalAlpha × 255 to 255 over the first 160 ms, then stays opaque.
            alpha = (int) ((int) (normalAlpha * 255) + (255 * (1 - normalAlpha) * progress * 1.0f / 160));
            color = selectedColor;
        } else {
            alpha = 255;
            color = selectedColor;
        }

        if (bitmapPaint != null) {
            bitmapPaint.setAlpha(alpha);
        }

        if (tintPaint != null) {
            tintPaint.setColor(color);
        }
    }
}
