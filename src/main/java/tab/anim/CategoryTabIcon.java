/*
 * Draws the category tab icon: three square bitmaps and a ring with a short diagonal line, all
 * laid out as a 2×2 grid around a centre point. setProgress turns a 0–1 fraction into
 * milliseconds. update then rebuilds the grid rects and the ring's bounding box, then the ring
 * sweep, line and line colour, and finally the alphas. The grid first opens and then closes. The
 * ring and line change colour, vanish, and are redrawn as a growing arc, and then the line extends
 * out.
 */
package tab.anim;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;

/**
 * @Description 分类 Tab 动画
 */
public class CategoryTabIcon extends TabIconBase {

    /* 总时长 */
    public long duration = 800;

    /* 当前进度 */
    public long progress = 0;

    /* 图片、画笔、动画路径、状态 */
    public Bitmap bitmap;
    public Paint bitmapPaint;
    public Paint linePaint;
    public RectF topLeftRect;
    public RectF topRightRect;
    public RectF bottomLeftRect;
    public RectF bottomRightRect;
    public RectF arcRect;
    public PointF linePointStart;
    public PointF linePointEnd;
    /**
     * This is the ring's sweep in degrees, from 0 when hidden to 360 when whole.
     */
    public float sweepAngle;
    /**
     * This is the point on the ring at 45°, where the arc begins and the diagonal line starts.
     */
    public PointF arcCenter;
    public int bitmapAlpha;
    public int linePaintAlpha;

    /* 图标尺寸 */
    public float bitmapWidth;
    public float bitmapHeight;

    /* 线段颜色 */
    public int grayColor = Color.parseColor("#ff838383");
    public int darkColor = Color.parseColor("#ff333333");

    /* 方块间距、线段长度 */
    public float strokeWidth;
    /**
     * This is the length of the diagonal line past the ring at full extension.
     */
    public float radius;

    public int lineColor;

    public CategoryTabIcon() {
        super();

        // Half of strokeWidth is the resting half-gap between the squares.
        strokeWidth = Util.dipToPixel4(1.3333334f);
        radius = Util.dipToPixel4(2.67f);

        bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_main_tab_category_square);
        if (bitmap != null) {
            // The squares are drawn at a fixed dp size, whatever the bitmap's pixel size.
            bitmapWidth = Util.dipToPixel4(9.333333f);
            bitmapHeight = Util.dipToPixel4(9.333333f);
        }

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(Util.dipToPixel2(2));
        Resources res = APP.getAppContext().getResources();
        linePaint.setColor(res.getColor(R.color.color_FFE8554D));

        initialize();

        center = new PointF();
        topLeftRect = new RectF();
        topRightRect = new RectF();
        bottomLeftRect = new RectF();
        bottomRightRect = new RectF();
        arcRect = new RectF();
        linePointStart = new PointF();
        arcCenter = new PointF();
        linePointEnd = new PointF();
    }


    private void update() {
        // updateRects must run before updateArc, which reads arcRect and arcCenter. updateAlpha
        // runs last, so its setAlpha on linePaint replaces the alpha part of the colour updateArc
        // chose.
        updateRects();
        updateArc();
        updateAlpha();
    }

    @Override
    public void onThemeChanged(boolean isDarkMode) {

    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, topLeftRect, bitmapPaint);
            canvas.drawBitmap(bitmap, null, topRightRect, bitmapPaint);
            canvas.drawBitmap(bitmap, null, bottomLeftRect, bitmapPaint);
            // On screen the 45° start points down and to the right, matching arcCenter, so the
            // sweep grows clockwise from there.
            canvas.drawArc(arcRect, 45, sweepAngle, false, linePaint);
            drawLine(linePointStart, linePointEnd, canvas, linePaint);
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
        center.set(width * 1.0f / 2, height * 1.0f / 2 - Util.dipToPixel2(8));
        // Calling update here makes the geometry valid before the first setProgress.
        update();
    }

    private void updateRects() {
        float offSet = strokeWidth / 2;
        if (progress < 160) {
            offSet = strokeWidth / 2;
        } else if (progress < 360) {
            // The half-gap grows across 160–360 by up to 2/3 dp; at 260 it has grown by 1/3 dp.
            offSet = strokeWidth / 2 + Util.dipToPixel4(2.0f / 3) * (progress - 160) * 1.0f / 200;
        } else if (progress < 480) {
            // The half-gap shrinks back across 360–480.
            offSet = strokeWidth / 2 + Util.dipToPixel4(2.0f / 3) * (480 - progress) * 1.0f / 120;
        } else {
            offSet = strokeWidth / 2;
        }
        topLeftRect.left = center.x - offSet - bitmapWidth;
        topLeftRect.right = center.x - offSet;
        topLeftRect.top = center.y - offSet - bitmapHeight;
        topLeftRect.bottom = center.y - offSet;

        topRightRect.left = center.x + offSet;
        // bitmapHeight serves as the width here; the two are set equal in the constructor.
        topRightRect.right = center.x + offSet + bitmapHeight;
        topRightRect.top = center.y - offSet - bitmapHeight;
        topRightRect.bottom = center.y - offSet;

        bottomLeftRect.left = center.x - offSet - bitmapWidth;
        bottomLeftRect.right = center.x - offSet;
        bottomLeftRect.top = center.y + offSet;
        bottomLeftRect.bottom = center.y + offSet + bitmapHeight;

        // The bottom-right cell is never drawn as a bitmap; it only frames the ring.
        bottomRightRect.left = center.x + offSet;
        bottomRightRect.right = center.x + offSet + bitmapHeight;
        bottomRightRect.top = center.y + offSet;
        bottomRightRect.bottom = center.y + offSet + bitmapHeight;

        // The box is inset by half the stroke so the ring's stroke stays inside the cell.
        arcRect.left = bottomRightRect.left + linePaint.getStrokeWidth() / 2;
        arcRect.right = bottomRightRect.right - linePaint.getStrokeWidth() / 2;
        arcRect.top = bottomRightRect.top + linePaint.getStrokeWidth() / 2;
        arcRect.bottom = bottomRightRect.bottom - linePaint.getStrokeWidth() / 2;

        // This is the ring point at 45° from the centre: with a ring radius of r, both coordinates
        // move by r / √2.
        arcCenter.set((float) (arcRect.centerX() + arcRect.width() / 2 / Math.sqrt(2)), (float) (arcRect.centerY() + arcRect.height() / 2 / Math.sqrt(2)));
    }


    /**
     * @Description 更新弧形角度、线段端点及颜色
     */
    private void updateArc() {
        // At rest, the ring is whole and the line has full length.
        if (progress <= 0) {
            sweepAngle = 360;
            linePointStart.set(arcCenter);
            linePointEnd.set((float) (arcRect.centerX() + (arcRect.width() / 2 / Math.sqrt(2) + radius / Math.sqrt(2))),
                    (float) (arcRect.centerY() + (arcRect.width() / 2 / Math.sqrt(2) + radius / Math.sqrt(2))));
            linePaint.setColor(grayColor);
        } else if (progress < 60 * 2 + 40) {
            sweepAngle = 360;
            linePointStart.set(arcCenter);
            linePointEnd.set((float) (arcRect.centerX() + (arcRect.width() / 2 / Math.sqrt(2) + radius / Math.sqrt(2))),
                    (float) (arcRect.centerY() + (arcRect.width() / 2 / Math.sqrt(2) + radius / Math.sqrt(2))));
            linePaint.setColor(darkColor);
        } else if (progress < 60 * 8) {
            sweepAngle = 0;
            linePointStart.set(0, 0);
            linePointEnd.set(0, 0);
            linePaint.setColor(Color.TRANSPARENT);
        } else if (progress < 795) {
            // The sweep grows across 480–795; at 637.5 it reaches 180°.
            sweepAngle = (this.progress - 480) * 1.0f / 315 * 360;
            linePointStart.set(0, 0);
            linePointEnd.set(0, 0);
            linePaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_FFE8554D));
        } else if (progress < 800) {
            linePaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_FFE8554D));
            sweepAngle = 360;
            linePointStart.set(arcCenter);
            // The line grows across the last 5 ms; at 797.5 the ratio is 0.5.
            updateLinePoint((this.progress - 795) * 1.0f / 5);
        } else {
            linePaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_FFE8554D));
            sweepAngle = 360;
            linePointStart.set(arcCenter);
            updateLinePoint(1);
            linePointEnd.set((float) (arcRect.centerX() + (arcRect.width() / 2 / Math.sqrt(2) + radius / Math.sqrt(2))),
                    (float) (arcRect.centerY() + (arcRect.width() / 2 / Math.sqrt(2) + radius / Math.sqrt(2))));
        }
    }

    private void updateLinePoint(float ratio) {
        // The end point moves along the 45° diagonal by radius × ratio past the ring.
        linePointEnd.set((float) (arcRect.centerX() + (arcRect.width() / 2 / Math.sqrt(2) + radius * ratio / Math.sqrt(2))),
                (float) (arcRect.centerY() + (arcRect.width() / 2 / Math.sqrt(2) + radius * ratio / Math.sqrt(2))));
    }

    public void updateAlpha() {
        if (progress <= 0) {
            linePaintAlpha = 255;
            bitmapAlpha = (int) (normalAlpha * 255);
            lineColor = normalColor;
        } else if (progress < 160) {
            // The ring and squares fade together from normalAlpha × 255 to 255 over the first 160
            // ms.
            linePaintAlpha = (int) ((int) (normalAlpha * 255) + (255 * (1 - normalAlpha) * progress * 1.0f / 160));
            bitmapAlpha = (int) ((int) (normalAlpha * 255) + (255 * (1 - normalAlpha) * progress * 1.0f / 160));
            lineColor = selectedColor;
        } else {
            linePaintAlpha = 255;
            bitmapAlpha = 255;
            lineColor = selectedColor;
        }

        if (bitmapPaint != null) {
            bitmapPaint.setAlpha(bitmapAlpha);
        }

        if (linePaint != null) {
            linePaint.setAlpha(linePaintAlpha);
        }

        if (tintPaint != null) {
            tintPaint.setColor(lineColor);
        }
    }

}
