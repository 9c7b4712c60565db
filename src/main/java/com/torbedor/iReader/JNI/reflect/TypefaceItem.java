/*
 * A plain holder with public fields and no checks; either field is null until it is set.
 */
package com.torbedor.iReader.JNI.reflect;

import android.graphics.Typeface;

import java.io.File;

/**
 * One entry of TypefaceManager's typeface cache: the font file and the typeface made from it.
 */
public class TypefaceItem {
    public File file;
    public Typeface tf;
}
