/*
 * Installs like any InstallablePlugin. Only after a successful install does it pass the plugin
 * name to PluginManager.loadDiffPlugin.
 */
package app.plugin2;

import com.torbedor.plugin.plugin.PluginManager;

public class DiffPlugin extends InstallablePlugin {
	
	public DiffPlugin(String pluginName) {
		super(pluginName);
	}
	
	@Override
	public boolean install() {
		
		boolean installed = super.install();
		
		if (installed) {
			PluginManager.loadDiffPlugin(pluginName);
		}
		
		return installed;
	}
	
}
