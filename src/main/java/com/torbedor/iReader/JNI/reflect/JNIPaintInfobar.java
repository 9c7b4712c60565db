/*
 * Draws parts of a reading info bar onto an Android Canvas: a battery gauge made of three
 * rectangles, and one line of text that is shortened with an ellipsis when it is wider than its
 * slot. The drawers change the caller's Paint and leave it changed: drawBattery sets text
 * alignment, alpha and style, and drawInfo sets alignment. BatteryDrawable reads the outer
 * mTextFixH for its top-aligned mode. The outer class also keeps a clock formatter and a helper
 * that scales a color's alpha.
 */
package com.torbedor.iReader.JNI.reflect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;

import com.torbedor.iReader.JNI.graphics.IJNIPaintInfoBar;
import com.torbedor.iReader.JNI.ui.JNIInformation;
import com.torbedor.iReader.JNI.ui.JNIInformationbarArea;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.Util;

import java.text.DecimalFormat;

/**
 * 与JNI交互的infobar信息绘制类
 *
 */
public class JNIPaintInfobar implements IJNIPaintInfoBar {

    // 电池图标绘制类
    public class BatteryDrawable {
        // 电池信息显示类型-图标
        public static final int SHOWTYPE_ICON = 1;
        // 电池信息显示类型-电量数值
        public static final int SHOWTYPE_NUMBER = 2;

        // Battery
        public int mBatteryShowType;
        public int mBatteryTop;
        public int mBatteryLeft;

        // battery style size
        public int mBatteryShellWidth;
        public int mBatteryPerWidth;
        public int mBatteryShellHeight;
        public int mBatteryPerHeight;
        public int mBatteryHeadWidth;
        public int mBatteryHeadHeight;
        public int mBatteryPaddingSP;
        public int mBatteryMarginLeft;
        // size
        public static final int BATTERY_SHELL_WIDTH = 16;
        public static final int BATTERY_PER_WIDTH = 10;
        /**
         * BATTERY_SHELL_HEIGHT is cast to int before conversion, so 9.1 is passed as 9.
         */
        public static final float BATTERY_SHELL_HEIGHT = 9.1f;
        public static final int BATTERY_PER_HEIGHT = 4;
        public static final int BATTERY_HEAD_WIDTH = 1;
        public static final int BATTERY_HEAD_HEIGHT = 2;
        public static final int BATTERY_PADDING_SP = 1;
        public static final int BATTERY_MARGIN_LEFT = 3;
        // attr end

        // Temp
        public Rect mRect = new Rect();

        public void setBatteryShowType(int type) {
            this.mBatteryShowType = type;
        }

        public int getBatteryWidth() {
            return mBatteryShellWidth + mBatteryHeadWidth + mBatteryMarginLeft;
        }

        /**
         * The outer class builds this object in a field initializer, so ContextUtils.getContext()
         * must already return a usable Context whenever JNIPaintInfobar is created.
         */
        public BatteryDrawable() {
            calcBatteryInfo(ContextUtils.getContext());
        }

        /**
         * Converts the dp constants to pixels; the constructor runs it. Until it runs, the
         * converted size fields stay zero and getBatteryWidth returns 0.
         */
        private void calcBatteryInfo(Context context) {
            mBatteryShellWidth = Util.dipToPixel2(context, BATTERY_SHELL_WIDTH);
            mBatteryPerWidth = Util.dipToPixel2(context, BATTERY_PER_WIDTH);
            mBatteryShellHeight = Util.dipToPixel2(context, (int) BATTERY_SHELL_HEIGHT);
            mBatteryPerHeight = Util
                    .dipToPixel2(context, BATTERY_PER_HEIGHT);
            mBatteryHeadWidth = Util
                    .dipToPixel2(context, BATTERY_HEAD_WIDTH);
            mBatteryHeadHeight = Util.dipToPixel2(context,
                    BATTERY_HEAD_HEIGHT);
            mBatteryPaddingSP = Util.dipToPixel2(context, BATTERY_PADDING_SP);
            mBatteryMarginLeft = Util.dipToPixel2(context, BATTERY_MARGIN_LEFT);
        }

        /**
         * Translates the canvas so the top of the shell is at y 0, then draws the stroked shell, a
         * filled level bar and the head to the right of the shell. save and restore keep the
         * translation from reaching later drawing.
         */
        @SuppressLint("DefaultLocale")
        public void drawBattery(Canvas canvas, Paint paint,
                int startPos, int areaHeight, float batteryBits,
                Paint.Align batteryAlign, Paint.Align alignVertical) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAlpha(166); // 画电池透明度0.65

            canvas.save();
            // 纵向偏移: alignVertical 为 LEFT 时按文字偏移量下移, 否则 batteryAlign 为 CENTER 时居中, 其余底部对齐
            if (alignVertical == Paint.Align.LEFT) {
                canvas.translate(0, mTextFixH);
            } else if (batteryAlign == Paint.Align.CENTER) {
                // For example, areaHeight 40 and a shell height of 18 shift the gauge down by 11.
                // A shell taller than the area gets no shift instead of a negative one.
                canvas.translate(0, (areaHeight - mBatteryShellHeight) / 2 < 0 ? 0 : (areaHeight - mBatteryShellHeight) / 2);
            } else {
                canvas.translate(0, (areaHeight - mBatteryShellHeight) < 0 ? 0 : areaHeight - mBatteryShellHeight);
            }

            // 电池左侧位置
            paint.setStyle(Paint.Style.STROKE);
            // LEFT puts the shell one margin to the right of startPos, and RIGHT treats startPos
            // as the right edge of the head. Any other batteryAlign, such as CENTER, keeps
            // mBatteryLeft from the previous call.
            if (batteryAlign == Paint.Align.LEFT) {
                mBatteryLeft = startPos + mBatteryMarginLeft;
            } else if (batteryAlign == Paint.Align.RIGHT) {
                mBatteryLeft = startPos - mBatteryShellWidth
                        - mBatteryHeadWidth;
            }

            final int battery_left = mBatteryLeft;
            final int battery_right = mBatteryLeft + mBatteryShellWidth;
            final int battery_top = 0;
            final int battery_bottom = battery_top + mBatteryShellHeight;

            // 电池壳
            mRect.set(battery_left, battery_top, battery_right, battery_bottom);
            canvas.drawRect(mRect, paint);

            // 画电池电量值
            final int battery_stroke_width = 1;
            final int battery_pre_width = mBatteryShellWidth - 4;
            // batteryBits acts as the charge fraction. With left 100, shell width 32 and
            // batteryBits 0.5, the fill ends at 132 - 1 - 0.5 * 28 = 117; 1.0 reaches 131 and 0
            // stops at 103.
            int stop_right = (int) (battery_right - battery_stroke_width
                    - (1 - batteryBits) * battery_pre_width);
            paint.setStyle(Paint.Style.FILL);
            mRect.set(mBatteryLeft + 2, battery_top + 2, stop_right,
                    battery_bottom - 1);
            canvas.drawRect(mRect, paint);

            // 电池头
            final int batteryHeadLeft = mBatteryLeft + mBatteryShellWidth + 1;
            final int batteryHeadRight = batteryHeadLeft + mBatteryHeadWidth;
            // The head is centered on the shell's spare height and then moved down by 2. Shell
            // height 18 and head height 4 give a top of 14 / 2 + 2 = 9 and a bottom of 13; a head
            // taller than the shell starts at 2.
            int batteryHeadTop = mBatteryShellHeight - mBatteryHeadHeight >= 0 ? mBatteryShellHeight - mBatteryHeadHeight : 0;
            batteryHeadTop /= 2;
            batteryHeadTop += 2;
            final int batteryHeadBottom = batteryHeadTop + mBatteryHeadHeight;
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            mRect.set(batteryHeadLeft, batteryHeadTop, batteryHeadRight,
                    batteryHeadBottom);
            canvas.drawRect(mRect, paint);

            canvas.restore();
        }

    }

    // 管理 string信息绘制类
    public class StringInfoDrawable {

        public Rect mRect = new Rect();

        /**
         * The text's x position is anchored at startPos according to align, and a null string
         * draws nothing.
         */
        public void drawInfo(Canvas canvas, Paint paint, int startPos,
                int maxWidth, int areaHeight, String infoString, Paint.Align align,
                Paint.Align alignVertical) {
            if (infoString == null) {
                return;
            }

            float bleftMargin = startPos;
            paint.setTextAlign(align);
            paint.getTextBounds(infoString, 0, infoString.length(), mRect);
            Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
            float ftextH = fmi.bottom - fmi.top;
            float ffonth = fmi.bottom;

            // bOrigen is the top of the text line: 0 for LEFT, centered for CENTER, bottom-aligned
            // for RIGHT. The baseline then sits -fmi.top below it, so areaHeight 40 with top -30
            // and bottom 8 gives, for CENTER, an origin of 1 and a baseline of 31.
            float bOrigen = 0;
            if (alignVertical == Paint.Align.CENTER) {
                bOrigen = (areaHeight - ftextH) / 2.0f;
            } else if (alignVertical == Paint.Align.RIGHT) {
                bOrigen = areaHeight - ftextH;
            }
            float btopMargin = bOrigen + ftextH - ffonth;

            // 宽度适配: 超出最大宽度时截断并加省略号
            int drawTextLen = mRect.width();
            float[] tmpTextWidth = new float[infoString.length()];
            paint.getTextWidths(infoString, tmpTextWidth);

            // Per-character widths are added into an int until the sum reaches maxWidth at index
            // idx; the first idx - 1 characters are kept and "..." is appended. With widths of 10
            // and maxWidth 35 the sum stops at index 3 and 2 characters are kept. If the sum never
            // reaches maxWidth, the last character is dropped. If the first or second character
            // reaches it, only "..." is drawn.
            if (drawTextLen > maxWidth) {
                drawTextLen = 0;
                int idx = 0;
                for (idx = 0; idx < infoString.length(); ++idx) {
                    drawTextLen += tmpTextWidth[idx];
                    if (drawTextLen >= maxWidth) {
                        break;
                    }
                }
                // 截到idx - 1
                idx--;
                if (idx >= 0) {
                    infoString = infoString.substring(0, idx) + "...";
                } else {
                    infoString = "...";
                }
            }

            // 画到屏幕上去～
            canvas.drawText(infoString, bleftMargin, btopMargin, paint);
        }

    }

    @Override
    public void drawToCanvas(JNIInformation information, Canvas canvas,
            JNIInformationbarArea area, boolean isComment) {
    }

    @Override
    public void setPaintParam(int type, float param) {
    }

    // attribute Start
    public BatteryDrawable mBatteryDrawable = new BatteryDrawable();
    public StringInfoDrawable mStringInfoDrawable = new StringInfoDrawable();

    public Paint mBatteryPaint;
    public Paint mTextPaint;

    public Rect mTempRect;

    public DecimalFormat mFormater = new DecimalFormat("0.00");
    public Time mTime = new Time();
    public Paint mClearPaint = new Paint();

    public static float mColorLightPercent;
    public Paint mIdeaBgPaint;

    public Paint mIdeaTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 文字y的偏移量
    public float mTextFixH;

    public static final int MAX_IDEA_COUNT = 99;

    public String mBookName;

    public String mChapName;

    public boolean mShowPositionByPage;

    public float mTextH; // 文字高度

    public enum FLAG_SHOW_INFOBAR {
        FLAG_SHOW_INFOBAR_TOP, FLAG_SHOW_INFOBAR_BOTTOM,
    };

    /**
     * Only the alpha channel is scaled, and the compound assignment truncates, so alpha 255 with
     * percent 0.5 becomes 127.
     */
    private int getPercentColor(int pureColor, float percent) {
        int alpha = Color.alpha(pureColor); // 获取颜色的透明度
        alpha *= percent; // 设置新的alpha (基于原alpha, 变化为原来的多少)
        int red = Color.red(pureColor);
        int green = Color.green(pureColor);
        int blue = Color.blue(pureColor);
        return Color.argb(alpha, red, green, blue);
    }

    // 当前时间, 格式为 时:分
    private String getTimeStringNow() {
        // The shared mTime is overwritten on each call, and the result is 24-hour time with
        // two-digit fields, such as 09:05.
        mTime.setToNow();
        return mTime.format("%H:%M");
    }
}
