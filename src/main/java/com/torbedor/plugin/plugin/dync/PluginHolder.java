/*
 * Plain mutable result of url resolution, filled field by field by its producers, with a logging
 * helper.
 */
package com.torbedor.plugin.plugin.dync;

import android.os.Bundle;

import com.torbedor.utils.LOG;

/**
 * What a url resolves to: the plugin, the version it needs, the page inside it and the bundle to
 * open it with. Made by the config plugin's PluginConfig.queryPluginFromUrl or by PluginRouter.
 */
public class PluginHolder {

    public String mPluginId;
    public double mPluginVersion;
    public String mPageName;
    public Bundle bundle;
    public String mExtra;
    public boolean mIsInstalled;

    /**
     * Logs which plugin page a url resolved to.
     */
    public void info() {
        // mExtra is appended only when it is set, so log lines for plain pages stay short.
        LOG.I("PluginHolder", "plugin=" + mPluginId + " version=" + mPluginVersion + " page=" + mPageName
                + (mExtra == null ? "" : " extra=" + mExtra));
    }
}
