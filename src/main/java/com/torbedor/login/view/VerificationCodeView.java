/*
 * The constructor builds a row of CODE_LENGTH equal-width boxes and lays a numeric EditText of the
 * same height on top. The EditText has transparent text and background and no cursor, so what is
 * typed appears only in the boxes. Each text change goes through afterTextChanged to onInput,
 * which redraws all boxes from the whole string and then notifies the listener. clear() empties
 * the input, which runs the same path, so the listener hears a change to "".
 */
package com.torbedor.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Entry for an SMS code of CODE_LENGTH digits: one box per digit, filled from a transparent
 * input field that lies over the boxes. The listener hears every change, and hears onComplete
 * once all digits are in.
 */
public class VerificationCodeView extends FrameLayout {

    public static final int CODE_LENGTH = 6;

    public interface Listener {
        void onChange(android.view.View view, String value);

        void onComplete(android.view.View view, String value);
    }

    /**
     * boxes[i] shows character i of the input.
     */
    public final TextView[] boxes = new TextView[CODE_LENGTH];
    public final EditText input;
    /**
     * May be null; onInput then only redraws the boxes.
     */
    public Listener listener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density converts dp to pixels. At density 3.0, for example, the 48 dp height becomes 144
        // px and each 5 dp margin becomes 15 px.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.parseColor("#222222"));
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#F2F3F5"));
            bg.setCornerRadius(6 * density);
            box.setBackground(bg);
            // A width of 0 with weight 1 splits the row into equal shares, one per box.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (48 * density), 1);
            lp.leftMargin = lp.rightMargin = (int) (5 * density);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The LengthFilter caps the text at CODE_LENGTH, so onInput never sees more characters
        // than there are boxes.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        input.setTextColor(Color.TRANSPARENT);
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setCursorVisible(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInput(s == null ? "" : s.toString());
            }
        });
        // The input is added after the row, so it lies on top and takes the touches and key input.
        // Its height matches the boxes.
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density)));
        input.requestFocus();
    }

    private void onInput(String value) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Boxes beyond the input length are blanked. For example, "123" fills boxes 0 to 2 and
            // empties 3 to 5, so deleting a digit empties its box.
            boxes[i].setText(i < value.length() ? String.valueOf(value.charAt(i)) : "");
        }
        if (listener == null) {
            return;
        }
        listener.onChange(this, value);
        // Fires whenever a change leaves exactly CODE_LENGTH characters. Deleting and retyping the
        // last digit therefore fires onComplete again.
        if (value.length() == CODE_LENGTH) {
            listener.onComplete(this, value);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Empties every box so the code can be typed again from the first one.
     */
    public void clear() {
        // Goes through the TextWatcher, so the boxes are blanked and the listener gets onChange
        // with "".
        input.setText("");
    }
}
