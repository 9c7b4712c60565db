/*
 * Boots the app's launcher activity under Robolectric and advances the main looper so that each
 * activity the app starts is created in turn. It can accept the privacy dialog, then prints the
 * visible texts and renders the top activity into a PNG, with any showing dialog drawn over it.
 * launch() drives the whole flow. start() builds an activity from an intent, run() advances time
 * in 100 ms steps and swaps in any newly started activity, and printTexts() walks the view tree.
 */
package com.torbedor.ireadercartoon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServerHelper;

/**
 * The start command's launcher (README): does the host's part of Android under Robolectric. The
 * Application comes from the manifest; the launcher activity from its intent filter; every
 * activity the app starts is created in turn while the main looper runs. With -Dlaunch.agree=true
 * it taps "agree" on the privacy dialog. It prints the activity on screen with its visible texts
 * and saves target/screenshot.png. Not a test (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Started before any activity exists, so that requests the app makes during setup get
        // answers.
        StubServerHelper.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Resolved from the manifest's launcher intent filter; start() needs this intent to name a
        // component, because it reads the class name from it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = start(launch);
        // Three seconds of looper time, which is 30 steps of 100 ms, lets delayed work posted by
        // the first activity fire.
        top = run(top, 3);
        // ShadowDialog keeps the last created dialog even after it is dismissed, so isShowing is
        // checked as well.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (Boolean.getBoolean("launch.agree") && dialog != null && dialog.isShowing()) {
            dialog.findViewById(com.syhzx.shuangduFree.R.id.tv_agreement_agree).performClick();
            // The agree click may start the next activity, so the looper is run again to follow
            // it.
            top = run(top, 3);
        }
        System.out.println("activity: " + top.getClass().getName());
        // Fetched again because the agree click may have dismissed the earlier dialog or opened
        // another one.
        dialog = ShadowDialog.getLatestDialog();
        View decor = top.getWindow().getDecorView();
        printTexts(decor);
        // The bitmap takes the decor view's laid-out size; for example, the configured 360dp width
        // at xhdpi (density 2) gives 720 px.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            System.out.println("dialog:");
            printTexts(dialogDecor);
            // The dialog is drawn at 90% of the screen width: on a 720 px screen that is 648 px,
            // leaving 36 px on each side.
            int width = decor.getWidth() * 9 / 10;
            // Measured and laid out by hand because the dialog's window is not laid out into this
            // canvas; its height is capped at the screen height.
            dialogDecor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.AT_MOST));
            dialogDecor.layout(0, 0, dialogDecor.getMeasuredWidth(), dialogDecor.getMeasuredHeight());
            // A half-transparent black layer (alpha 0x80) dims the activity behind the dialog.
            canvas.drawARGB(0x80, 0, 0, 0);
            // save and restore keep the translation below from affecting any later drawing on this
            // canvas.
            canvas.save();
            // Centres the dialog; for example, 648 px wide on 720 px gives an x offset of 36, and
            // a 400 px tall dialog on 1280 px gives a y offset of 440.
            canvas.translate((decor.getWidth() - width) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }
        // A relative path, so the file lands under the working directory's target folder and is
        // overwritten on each run.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Loads the class named by the intent's component and takes it through setup (create, start,
     * resume, visible); an intent without an explicit component fails here.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Runs the main looper for the given seconds, creating each activity the app starts. */
    private static Activity run(Activity top, int seconds) throws Exception {
        // seconds * 10 steps of 100 ms each, so 3 seconds gives 30 chances to catch a newly
        // started activity.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Activities started from the application context are checked first, then those
            // started from the current top activity; at most one is picked up per step.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(top).getNextStartedActivity();
            }
            // Implicit intents are skipped because start() needs a class name; the new activity
            // becomes top, so later starts are read from it.
            if (next != null && next.getComponent() != null) {
                top = start(next);
            }
        }
        return top;
    }

    /**
     * Depth-first walk that prints non-empty TextView texts, which includes subclasses such as
     * buttons; a view that is not visible skips its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
