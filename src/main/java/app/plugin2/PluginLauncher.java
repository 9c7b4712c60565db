/*
 * Keeps the process-wide registry of plugin objects by id and opens the search screen. getPlugin
 * returns the registered plugin or creates an InstallablePlugin for an unknown id. All search
 * entry points build a Bundle with jumpSource and, in some cases, search keys. They resolve an
 * Activity from the given context or the top of the activity stack and open the same dynamic
 * plugin URL through DyncEnterManager. If no Activity can be found, nothing is opened.
 */
package app.plugin2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.torbedor.plugin.plugin.dync.DyncEnterManager;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.LOG;

import java.util.HashMap;

public class PluginLauncher {
	
	/**
	 * Writes happen only inside the synchronized block in getPlugin, which locks on this map.
	 */
	public static final HashMap<String, PluginBase> registry = new HashMap<String, PluginBase>();

	/**
	 * Unlocked read first, then a locked re-check, so only one InstallablePlugin is ever registered
	 * per id. Null is returned only when an exception occurs.
	 */
	public static PluginBase getPlugin(String pluginId) {
		
		PluginBase plugin = null;
		
		try {

			// Fast path: an id that is already registered is returned without taking the lock.
			plugin = registry.get(pluginId);
			if (plugin != null) {
				return plugin;
			}

			synchronized (registry) {
				plugin = registry.get(pluginId);
				if (plugin == null) {
					plugin = new InstallablePlugin(pluginId);
					registry.put(pluginId, plugin);
				}
			}
		} catch (Exception e) {
			LOG.e(e);
		}
		
		return plugin;
	}
	
	/**
	 * Opens search with an empty search key.
	 */
	public static void openSearch(Context context, int jumpSource) {
		startSearch(context, "", jumpSource);
	}
	
	/**
	 * Empty search key, plus a default key placed in the bundle under "def_show_key".
	 */
	public static void openSearchWithDefaultKey(Context context, int jumpSource, String defShowKey) {
		startSearchWithDefaultKey(context, "", jumpSource, defShowKey);
	}
	
	public static void openSearchWithBundle(Context context, Bundle b, int jumpSource) {
		startSearchWithBundle(context, b, jumpSource);
	}
	
	/**
	 * A non-Activity context falls back to the top Activity. If there is none, the call returns
	 * without opening anything.
	 */
	public static void startSearch(Context context, String searchKey, int jumpSource) {
		Bundle bundle = new Bundle();
		bundle.putInt("jumpSource", jumpSource);
		bundle.putString("search_key", searchKey);
		
		Activity activity = null;
		if (context instanceof Activity) {
			activity = (Activity)context;
		} else {
			activity = ActivityStack.getInstance().getTopActivity();
		}
		
		if (activity == null) {
			return;
		}
		
		// All three start methods open this same plugin URL and differ only in the bundle.
		String url = DyncEnterManager.makePluginUrl("pluginwebdiff_search_shortstory");
		DyncEnterManager.startActivityOrFragment(activity, url, bundle);
	}
	
	public static void startSearchWithDefaultKey(Context context, String searchKey, int jumpSource, String defShowKey) {
		Bundle bundle = new Bundle();
		bundle.putInt("jumpSource", jumpSource);
		bundle.putString("search_key", searchKey);
		bundle.putString("def_show_key", defShowKey);
		
		Activity activity = null;
		if (context instanceof Activity) {
			activity = (Activity)context;
		} else {
			activity = ActivityStack.getInstance().getTopActivity();
		}
		
		if (activity == null) {
			return;
		}
		
		String url = DyncEnterManager.makePluginUrl("pluginwebdiff_search_shortstory");
		DyncEnterManager.startActivityOrFragment(activity, url, bundle);
	}
	
	public static void startSearchWithBundle(Context context, Bundle b, int jumpSource) {
		// A null bundle is replaced by a new one. A caller's bundle is changed in place, because
		// jumpSource is written into it.
		if (b == null) {
			b = new Bundle();
		}
		b.putInt("jumpSource", jumpSource);
		
		Activity activity = null;
		if (context instanceof Activity) {
			activity = (Activity)context;
		} else {
			activity = ActivityStack.getInstance().getTopActivity();
		}
		
		if (activity == null) {
			return;
		}
		
		String url = DyncEnterManager.makePluginUrl("pluginwebdiff_search_shortstory");
		DyncEnterManager.startActivityOrFragment(activity, url, b);
	}
	
}
