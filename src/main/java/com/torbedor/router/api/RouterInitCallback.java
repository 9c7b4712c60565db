/*
 * navigation looks the path up again as soon as initPlugin returns, so only routes registered by
 * then count.
 */
package com.torbedor.router.api;

import android.os.Bundle;

/**
 * Called by Postcard.navigation when a "/plugin/<id>/..." path has no route table yet. The bundle
 * holds the postcard's extras plus "path", the path that was asked for.
 */
public interface RouterInitCallback {
    void initPlugin(String pluginId, Bundle bundle);
}
