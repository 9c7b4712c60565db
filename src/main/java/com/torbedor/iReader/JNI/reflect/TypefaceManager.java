/*
 * Resolves reader font keys such as ZY-KAITI to lowercased font names and font files, and turns a
 * file into an Android Typeface with a small cache. getTypeFace returns the cached Typeface for a
 * matching File object or loads and caches one. If no file is found or the load fails, it falls
 * back to the platform monospace, serif, sans-serif or default typeface. One shared instance is
 * reached through getInstance.
 */
package com.torbedor.iReader.JNI.reflect;

import android.graphics.Typeface;

import com.torbedor.iReader.JNI.graphics.ITypefaceManager;
import com.torbedor.utils.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TypefaceManager implements ITypefaceManager {

	public HashMap<String, String> mFontNameMap = new HashMap<String, String>();
	public HashMap<String, File> mFontFileMap = new HashMap<String, File>();

	public ArrayList<String> mFontList = new ArrayList<String>();

	public static final String FONT_NAME_MAP[][] = {
			{"ZY-HEITI",		"方正悠黑"},
			{"ZY-FANGSONG",		"方正仿宋"},
			{"ZY-XIHEITI",	    "方正悠黑 511M"},
			{"ZY-KAITI",		"方正新楷体"},
			{"ZY-SONGTI",		"方正新书宋"},
			{"ZY-XIAOBIAOSONG", "方正小标宋"},
			
			{"ZY-ZW-SONGTI",	"方正新书宋"},
			{"ZY-ZW-HEITI",	    "方正悠黑"},
			{"ZY-LIBIAN",	    "方正隶变"},
			
			{"ZY-SERIF",		"Noto Serif"},
			{"ZY-CODE",			"Inconsolata"},
			{"ZY-SYMBOL",		"Noto Serif"},
			{"ZY-HANDWRITTEN",	"Niconne"},
			{"ZY-SANSSERIF-B",	"Quattrocento Sans"},
			{"ZY-SANSSERIF",	"Questrial"},
	};

	public static final String SYSTEM_FONT_NAME_MAP[][] = {
			{"ZY-SYSTEM", "/system/fonts/DroidSansFallback.ttf"},
			{"ZY-CODE", "/system/font/DroidSans.ttf"},
			{"ZY-SERIF", "/system/font/DroidSans.ttf"},
			{"ZY-SYMBOL", "/system/font/DroidSans.ttf"}
	};

	/**
	 * Entries are kept in insertion order and hits do not reorder them, so the earliest added
	 * entry is the one dropped.
	 */
	public ArrayList<TypefaceItem> mTypefaceBuff = new ArrayList<TypefaceItem>();
	public static final int TYPEFACE_MAX_CACHE = 10;

	public static final TypefaceManager mInstance = new TypefaceManager();

	public static TypefaceManager getInstance() {
		return mInstance;
	}

	/**
	 * On a RuntimeException the error is logged, null is returned and the cache is unchanged. When
	 * the cache is full, index 0 is removed and its item is reused at the end.
	 */
	private Typeface addFont(String fontName, File file) {
		Typeface tf = null;
		try {
			tf = Typeface.createFromFile(file);

			if (mTypefaceBuff.size() < TYPEFACE_MAX_CACHE) {
				TypefaceItem item = new TypefaceItem();
				item.file = file;
				item.tf = tf;
				mTypefaceBuff.add(item);
			} else {
				TypefaceItem item = mTypefaceBuff.remove(0);
				item.file = file;
				item.tf = tf;
				mTypefaceBuff.add(item);
			}
		} catch (RuntimeException e) {
			LOG.E("log", e.getMessage());
		}
		return tf;
	}

	/**
	 * The first mapping for fromName is kept. fromName gets a file only if toName already has one,
	 * so file entries for target names must exist first.
	 */
	private void mapFont(String fromName, String toName) {
		toName = toName.toLowerCase();
		fromName = fromName.toLowerCase();

		if (!mFontNameMap.containsKey(fromName)) {
			mFontNameMap.put(fromName, toName);
		}
		File file = mFontFileMap.get(toName);
		if (file != null) {
			mFontFileMap.put(fromName, file);
		}
	}

	private void mapZYFonts() {
		for (int i = 0; i < FONT_NAME_MAP.length; i++) {
			mapFont(FONT_NAME_MAP[i][0], FONT_NAME_MAP[i][1]);
		}
	}

	/**
	 * Rewrites the array in place: ZY-SERIF becomes "noto serif", unknown names become empty
	 * strings, and nulls stay null.
	 */
	public void fixZYFontName(String[] fonts) {
		if (fonts == null) {
			return;
		}

		for (int i = 0; i < fonts.length; i++) {
			if (fonts[i] == null) {
				continue;
			}
			String fontname = fonts[i].toLowerCase();
			if (mFontNameMap.containsKey(fontname)) {
				fonts[i] = mFontNameMap.get(fontname);
			} else {
				fonts[i] = "";
			}
		}
	}

	public List<String> getFontList() {
		return mFontList;
	}

	@Override
	public boolean isHyFontSupport(String fontName) {
		return false;
	}
	
	@Override
	public boolean isSystemFontSupport(String fontName) {
		return true;
	}

	@Override
	public Typeface getTypeFace(String fontName, int style) {
		if (fontName == null) {
			return Typeface.defaultFromStyle(style);
		}
		Typeface tf = null;
		// The map keys are lowercase, so the name is lowercased for the lookup.
		File file = mFontFileMap.get(fontName.toLowerCase());
		if (file != null) {

			for (int i = 0; i < mTypefaceBuff.size(); i++) {
				// Hits compare File objects by identity, so the same path held in another File
				// object is loaded again.
				if (mTypefaceBuff.get(i).file == file) {
					return mTypefaceBuff.get(i).tf;
				}
			}

			tf = addFont(fontName, file);

		}
		if (tf == null) {
			if (fontName.compareToIgnoreCase("ZY-CODE") == 0) {
				tf = Typeface.MONOSPACE;
			} else if (fontName.compareToIgnoreCase("ZY-SERIF") == 0) {
				tf = Typeface.SERIF;
			} else if (fontName.compareToIgnoreCase("ZY-SYMBOL") == 0) {
				tf = Typeface.SANS_SERIF;
			} else {
				tf = Typeface.defaultFromStyle(style);
			}
		}
		return tf;
	}

	public boolean isSupportFont(String fontName) {
		return mFontFileMap.containsKey(fontName.toLowerCase())
				|| fontName.compareToIgnoreCase("ZY-CODE") == 0
				|| fontName.compareToIgnoreCase("ZY-SERIF") == 0
				|| fontName.compareToIgnoreCase("ZY-SYMBOL") == 0;
	}

	public void releaseFonts() {
		mFontFileMap.clear();
		mFontList.clear();
	}

	/**
	 * Flags are only ever set to true, so flags for unsupported names keep the caller's value.
	 * count must not exceed either array's length.
	 */
	public void isSupportFont(String[] fonts, int count,
			boolean[] isSupportedFonts) {
		for (int i = 0; i < count; i++) {
			String fontName = fonts[i].toLowerCase();
			if (mFontFileMap.containsKey(fontName)
					|| fontName.compareToIgnoreCase("ZY-CODE") == 0
					|| fontName.compareToIgnoreCase("ZY-SERIF") == 0
					|| fontName.compareToIgnoreCase("ZY-SYMBOL") == 0) {
				LOG.E("log", "support font:" + fontName);
				isSupportedFonts[i] = true;
			}
		}

	}

	@Override
	public String getHyFontPath(String fontName) {
		return null;
	}
}
