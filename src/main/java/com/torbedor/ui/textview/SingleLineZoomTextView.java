/*
 * Keeps a TextView on one line and fits its text size to the available width. originalTextSize is
 * the base size: it is recorded in the constructor and in setTextSize. fitText shrinks from that
 * base whenever the width or the text changes. The shrinking goes through super.setTextSize, so it
 * never changes the base.
 */
package com.torbedor.ui.textview;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size (down to half of the size it was given) until
 * the text fits its width, and can draw its text medium bold.
 */
public class SingleLineZoomTextView extends TextView {

    /**
     * The size fitText shrinks from, in pixels; 0 until the constructor records it.
     */
    public float originalTextSize;

    public SingleLineZoomTextView(Context context) {
        this(context, null);
    }

    public SingleLineZoomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SingleLineZoomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        // TextView's own constructor can trigger onTextChanged before this line runs; fitText
        // skips those calls because this field is still 0.
        originalTextSize = getTextSize();
    }

    public void setMediumBold(boolean mediumBold) {
        TextPaint paint = getPaint();
        // A 1px stroke added to the fill thickens the glyphs without switching to a bold typeface.
        paint.setStyle(mediumBold ? Paint.Style.FILL_AND_STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(mediumBold ? 1f : 0f);
        invalidate();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Android's one-argument setTextSize also ends here, so every size a caller sets becomes
        // the new base.
        originalTextSize = getTextSize();
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    private void fitText(int width) {
        // Compound padding includes padding plus any compound drawables, so the text must fit
        // between them.
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0 || originalTextSize <= 0) {
            return;
        }
        String text = getText().toString();
        TextPaint measure = new TextPaint(getPaint());
        float size = originalTextSize;
        measure.setTextSize(size);
        // Steps down 1px at a time and stops at half the base at the least. For example, base 40px
        // and text 500px wide in 400px stops near 32px, while text that still overflows at 21px
        // ends at 20px.
        while (size > originalTextSize / 2 && measure.measureText(text) > available) {
            size -= 1;
            measure.setTextSize(size);
        }
        // Skipping an unchanged size avoids an extra relayout on every text or size change.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
