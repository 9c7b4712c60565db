/*
 * Implemented on the Java side and called by the reading engine. setPaintParam passes a value for
 * a numbered type, and drawToCanvas draws the bar onto the given canvas within the given area.
 */
package com.torbedor.iReader.JNI.graphics;

import android.graphics.Canvas;

import com.torbedor.iReader.JNI.ui.JNIInformation;
import com.torbedor.iReader.JNI.ui.JNIInformationbarArea;

/**
 * Painter of the reading page's info bar, called back by the reading engine.
 */
public interface IJNIPaintInfoBar {

    void drawToCanvas(JNIInformation information, Canvas canvas, JNIInformationbarArea area, boolean isComment);

    void setPaintParam(int type, float param);
}
