/*
 * Answers font questions by name: two support checks, a Typeface for a name and style, and a file
 * path for a Hy font.
 */
package com.torbedor.iReader.JNI.graphics;

import android.graphics.Typeface;

/**
 * Font lookups the reading engine makes while it lays out text.
 */
public interface ITypefaceManager {

    boolean isHyFontSupport(String fontName);

    boolean isSystemFontSupport(String fontName);

    Typeface getTypeFace(String fontName, int style);

    String getHyFontPath(String fontName);
}
