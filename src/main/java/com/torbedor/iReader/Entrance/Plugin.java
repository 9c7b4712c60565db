/*
 * Static launchers that open the download, font, plugin and skin screens from a given activity.
 * Each builds an explicit Intent and may pass a String[] of download paths under the "downloads"
 * extra. It then starts the screen and applies the push-left transition. The dictionary, office
 * and TTS launchers always pass their plugin's single download path, while the PDF launcher passes
 * it only in some cases.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.UI.ActivityAllFont;
import com.torbedor.iReader.fileDownload.UI.ActivityDownload;
import com.torbedor.iReader.fileDownload.UI.ActivityPluginMain;
import com.torbedor.iReader.fileDownload.UI.ActivitySkin;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.Util;

import e6.b_2;

public class Plugin {

    /**
     * Unlike the other launchers, there is no null guard here, so activity must be non-null.
     */
    public final static void startDownload(Activity activity, String[] file_dirs) {
        Intent intent = new Intent(activity, ActivityDownload.class);
        if (file_dirs != null)
            intent.putExtra("downloads", file_dirs);
        activity.startActivity(intent);
        // The transition is applied to APP.getCurrActivity(), not to the activity argument, so it
        // uses whichever activity the app currently tracks.
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    public final static void startFont(Activity activity, String[] file_dirs, int requestCode) {
        if (activity == null)
            return;
        // The TXT reader gets an R() call before the font screen opens; other activities skip this
        // step.
        if (activity instanceof Activity_BookBrowser_TXT) {
            ((Activity_BookBrowser_TXT) activity).R();
        }
        Intent intent = new Intent(activity, ActivityAllFont.class);
        if (file_dirs != null)
            intent.putExtra("downloads", file_dirs);
        // A requestCode of 0 means no result is wanted, so the screen starts plainly. Any other
        // value, for example 5, starts it for a result that comes back to this activity's
        // onActivityResult with code 5.
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    public final static void startPlugin(Activity activity, String[] downloads) {
        if (activity == null)
            return;
        Intent intent = new Intent(activity, ActivityPluginMain.class);
        // A null array leaves the extra out, so the plugin screen receives no "downloads" extra.
        if (downloads != null)
            intent.putExtra("downloads", downloads);
        activity.startActivity(intent);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }


    public final static void startPluginDICT(Activity activity) {
        if (activity == null)
            return;
        Intent intent = new Intent(activity, ActivityPluginMain.class);
        // The dictionary plugin's path is looked up in FileDownloadConfig under the key
        // "plugin_dict2".
        String[] downloads = {FileDownloadConfig.getDownloadFullPath("plugin_dict2")};
        intent.putExtra("downloads", downloads);
        activity.startActivity(intent);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    public final static void startPluginPDF(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityPluginMain.class);
        // The download path is added when the PDF plugin is not installed or when b_2.d().i()
        // returns true. Otherwise the plugin screen opens without a "downloads" extra.
        if (!PluginManager.isInstall("pluginwebdiff_pdf") || b_2.d().i()) {
            String[] downloads = {FileDownloadConfig.getDownloadFullPath("pluginwebdiff_pdf")};
            intent.putExtra("downloads", downloads);
        }
        activity.startActivity(intent);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    public final static void startPluginOffice(Activity activity) {
        if (activity == null)
            return;
        Intent intent = new Intent(activity, ActivityPluginMain.class);
        String[] downloads = {FileDownloadConfig.getDownloadFullPath("plugin_office")};
        intent.putExtra("downloads", downloads);
        activity.startActivity(intent);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    public final static void startPluginTTS(Activity activity) {
        if (activity == null)
            return;
        Intent intent = new Intent(activity, ActivityPluginMain.class);
        String[] downloads = {FileDownloadConfig.getDownloadFullPath("plugin_tts")};
        intent.putExtra("downloads", downloads);
        activity.startActivity(intent);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    public final static void startSkin(Activity activity, String[] file_dirs, int skin_pos) {
        if (activity == null)
            return;
        Intent intent = new Intent(activity, ActivitySkin.class);
        // skin_pos is always sent, even when file_dirs is null.
        intent.putExtra("skin_pos", skin_pos);
        if (file_dirs != null)
            intent.putExtra("downloads", file_dirs);
        activity.startActivity(intent);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }
}
