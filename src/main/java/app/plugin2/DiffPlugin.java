package app.plugin2;

import com.torbedor.plugin.plugin.PluginManager;

public class DiffPlugin extends InstallablePlugin {
	
	public DiffPlugin(String pluginName2) {
		super(pluginName2);
	}
	
	@Override
	public boolean install() {
		
		boolean install2 = super.install();
		
		// The diff plugin is handed to PluginManager only after the base install succeeded.
		if (install2) {
			PluginManager.loadDiffPlugin(pluginName);
		}
		
		return install2;
	}
	
}
