/*
 * Resolves the Application from any context and hands it to SdkInitializer.init; a null context
 * does nothing.
 */
package startup;

import android.app.Application;
import android.content.Context;

import helper.SdkInitializer;

/**
 * Called with the privacy dialog's result, agreed or refused: the dialog has now been clicked, so
 * the SDKs that wait for it start (once; SdkInitializer skips a second start).
 */
public class PrivacyInitializer {

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // On Android the application context is the Application object, and the cast relies on
        // that.
        SdkInitializer.init((Application) context.getApplicationContext());
    }
}
