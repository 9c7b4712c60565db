/*
 * A View whose only state is a progress value and two colours. setProgress and setColor store them
 * and invalidate. onDraw fills a rectangle from the left edge whose width is that percentage of
 * the view. show starts a fresh load at zero and makes the bar visible, and hide removes it from
 * layout; reaching 100 hides nothing by itself.
 */
package com.torbedor.ui.web;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar across the top of a web page that fills from left to right with the page's load
 * progress (0 to 100), painted with a gradient from the start to the end colour.
 */
public class WebProgress extends View {

    public Paint paint;
    public int startColor = Color.parseColor("#FF6D00");
    /**
     * Both defaults are the same colour, so the bar is drawn solid until setColor is called.
     */
    public int endColor = Color.parseColor("#FF6D00");
    public int progress;

    public WebProgress(Context context) {
        this(context, null);
    }

    public WebProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setColor(String startColor, String endColor) {
        // Both colours must be strings Color.parseColor accepts; it throws
        // IllegalArgumentException on others.
        this.startColor = Color.parseColor(startColor);
        this.endColor = Color.parseColor(endColor);
        invalidate();
    }

    public void setProgress(int progress) {
        // Values are clamped to 0–100, so setProgress(120) stores 100 and setProgress(-5) stores
        // 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void show() {
        progress = 0;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a width of 1080 at progress 40 fills up to 432px.
        float right = getWidth() * progress / 100f;
        if (right <= 0) {
            return;
        }
        // The gradient spans only the filled part, so both end colours are always visible at any
        // progress. A new shader is built on each draw.
        paint.setShader(new LinearGradient(0, 0, right, 0, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, right, getHeight(), paint);
    }
}
