/*
 * Before each Robolectric application is created, marks external storage as mounted and clears
 * SDCARD's cached storage check, so that each app start resolves its storage as a new process
 * would.
 */
package com.torbedor.ireadercartoon;

import android.os.Environment;

import com.torbedor.iReader.hotfix.SDCARD;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric plugin (META-INF/services): before each app is created, the external storage is
 * mounted, as on a device, so the app's work dir lies in Robolectric's external storage dir and
 * not at the machine's root. SDCARD's cached answer is dropped too, as in a new process: a thread of
 * the last app may have asked after its storage was gone. It serves the tests and the start
 * command's launcher.
 */
public class MountedStorage implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SDCARD.isHasSdcard = -1;
    }
}
