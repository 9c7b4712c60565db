/*
 * Callbacks for a plugin load's outcome and for attaching a view.
 */
package app.plugin2;

import android.view.View;

import app.ui.PluginFragment;

public interface PluginLoadListener {

    void onLoaded(PluginFragment mainFragment);

    void onLoadFailed();

    void attachView(View view);
}
