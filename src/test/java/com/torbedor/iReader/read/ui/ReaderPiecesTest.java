/*
 * Builds each reader view on a plain Activity set up for the test, drives it directly, and reads
 * the result from Robolectric's shadows: the WebView's last load and its last loadDataWithBaseURL
 * call, the activity's started intents, and the main looper. The web view test checks where urls
 * go, the typeface test walks the font lookup and its bounded cache, and the last two check
 * visibility, battery sizes and when size changes are reported.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.torbedor.iReader.JNI.controler.BaseView;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader-side pieces in the running app: the web book view (host pages in place, others to
 * the system, a notice for an empty url), the engine's font lookups, and the book view's size
 * reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPiecesTest {

    /**
     * A field, so the new instance JUnit makes per test gives each test its own Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void webBookViewLoadsHostPagesInPlaceAndSendsOthersOut() {
        // The web root is https://base.example; a plain http page of its host is moved to https.
        BookView_Web view = new BookView_Web(activity);
        // The shadow keeps the last url loaded and the last loadDataWithBaseURL call.
        ShadowWebView web = shadowOf(view);
        view.loadUrl("http://base.example/book/7/chapter/1.html");
        assertEquals("https://base.example/book/7/chapter/1.html", web.getLastLoadedUrl());
        // A host page stays in the view and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        view.loadUrl("https://elsewhere.example/page");
        // Another host leaves as an ACTION_VIEW intent with the url as its data.
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://elsewhere.example/page", out.getDataString());
        // Even a url of the host under this path is sent out.
        view.loadUrl("https://base.example/b10/app/download");
        assertEquals("https://base.example/b10/app/download", shadowOf(activity).getNextStartedActivity().getDataString());
        // The last load is still the chapter page, so neither url sent out reached the WebView.
        assertEquals("https://base.example/book/7/chapter/1.html", web.getLastLoadedUrl());

        view.loadUrl(null);
        // A null url shows a notice through loadDataWithBaseURL, with the url written as the text
        // null, as Java string concatenation gives.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<b><br><br>null</b>"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        view.loadUrl("");
        // An empty url gives the same notice with nothing after the breaks.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<b><br><br></b>"));
    }

    @Test
    public void typefaceLookupsFallBackAndCacheFontFiles() throws Exception {
        TypefaceManager fonts = new TypefaceManager();
        // A null name gives the platform default of the requested style.
        assertSame(Typeface.defaultFromStyle(Typeface.BOLD), fonts.getTypeFace(null, Typeface.BOLD));
        // Known names map to platform faces regardless of case and style; ZY-KAITI is not one of
        // them, so it gets the style's default and is not supported.
        assertSame(Typeface.MONOSPACE, fonts.getTypeFace("ZY-CODE", Typeface.BOLD));
        assertSame(Typeface.SERIF, fonts.getTypeFace("zy-serif", Typeface.NORMAL));
        assertSame(Typeface.SANS_SERIF, fonts.getTypeFace("ZY-SYMBOL", Typeface.NORMAL));
        assertSame(Typeface.defaultFromStyle(Typeface.ITALIC), fonts.getTypeFace("ZY-KAITI", Typeface.ITALIC));
        assertTrue(fonts.isSupportFont("Zy-Code"));
        assertFalse(fonts.isSupportFont("ZY-KAITI"));

        // Font files are loaded once and kept, the oldest dropped after ten.
        List<String> names = new ArrayList<>();
        // TYPEFACE_MAX_CACHE + 1 files, one more than the cache holds, each registered in
        // mFontFileMap under its name.
        for (int i = 0; i <= TypefaceManager.TYPEFACE_MAX_CACHE; i++) {
            File file = new File(activity.getCacheDir(), "font" + i + ".ttf");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{0, 1, 0, 0});
            }
            fonts.mFontFileMap.put("font" + i, file);
            names.add("font" + i);
        }
        Typeface first = fonts.getTypeFace("font0", Typeface.NORMAL);
        // A file font ignores the style: the bold lookup gives the cached face.
        assertSame(first, fonts.getTypeFace("font0", Typeface.BOLD));
        assertTrue(fonts.isSupportFont("font0"));
        // the engine may give a registered name in any case
        assertSame(first, fonts.getTypeFace("Font0", Typeface.NORMAL));
        assertTrue(fonts.isSupportFont("FONT0"));
        // Loading the rest pushes the cache past its limit once, so the oldest, font0, is dropped
        // and the size ends at exactly the maximum.
        for (String name : names.subList(1, names.size())) {
            fonts.getTypeFace(name, Typeface.NORMAL);
        }
        assertEquals(TypefaceManager.TYPEFACE_MAX_CACHE, fonts.mTypefaceBuff.size());
        // font0 is loaded again, so it comes back as a new face.
        assertNotSame(first, fonts.getTypeFace("font0", Typeface.NORMAL));

        fonts.releaseFonts();
        // After releaseFonts the registered file is no longer used and the lookup falls back to
        // the default.
        assertSame(Typeface.defaultFromStyle(Typeface.NORMAL), fonts.getTypeFace("font0", Typeface.NORMAL));
    }

    @Test
    public void engineViewShowsWhenAskedAndInfoBarBatteryHasItsSize() {
        BaseView view = new BaseView(activity);
        // true shows the view; false makes it INVISIBLE, not GONE, so it keeps its space in the
        // layout.
        view.setVisibility(true);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.setVisibility(false);
        assertEquals(View.INVISIBLE, view.getVisibility());

        JNIPaintInfobar.BatteryDrawable battery = new JNIPaintInfobar().mBatteryDrawable;
        List<Rect> drawn = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(Rect r, Paint paint) {
                // Each rectangle is copied, since the caller may reuse the same Rect for later
                // draws.
                drawn.add(new Rect(r));
            }
        };
        battery.drawBattery(canvas, new Paint(), 0, 100, 0.5f, Paint.Align.LEFT, Paint.Align.CENTER);
        // The first rectangle drawn is the battery shell, 16 by 9 dp.
        Rect shell = drawn.get(0);
        assertEquals(Util.dipToPixel2(activity, 16), shell.width());
        assertEquals(Util.dipToPixel2(activity, 9), shell.height());
        // The reported width is the shell's width plus 1 dp and 3 dp.
        assertEquals(shell.width() + Util.dipToPixel2(activity, 1) + Util.dipToPixel2(activity, 3), battery.getBatteryWidth());
    }

    @Test
    public void bookViewReportsSizesAtOnceThenAfterTheBookOpened() {
        BookView view = new BookView(activity);
        List<String> sizes = new ArrayList<>();
        view.setListener(new BookView.SurfaceCallback() {
            @Override
            public void onSurfaceCreated() {
            }

            @Override
            public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                sizes.add(width + "x" + height);
            }

            @Override
            public void onSurfaceDestroyed() {
            }
        });
        activity.setContentView(view);
        // Idling lets the first layout run, and its size is reported exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = view.getWidth() + "x" + view.getHeight();
        assertEquals(List.of(shown), sizes);

        view.setCallOnJNIEventBookOpenSuccess(true);
        view.layout(0, 0, 1280, 720);
        // Once the book has opened, a new size is not reported during layout itself.
        assertEquals(List.of(shown), sizes);
        shadowOf(Looper.getMainLooper()).idle();
        // It arrives only when the main looper runs, so the report is posted.
        assertEquals(List.of(shown, "1280x720"), sizes);
    }
}
