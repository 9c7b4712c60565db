/*
 * Wraps the host Context so that a plugin sees its own assets, resources, theme and class loader,
 * each built lazily from the plugin's APK and cached in a public field. initPlugin must run before
 * any getter, because the getters read the id and paths it sets. PluginHost.m creates one of these
 * per plugin id and calls initPlugin. The class loaders look up classes in the plugin's
 * PluginClassLoader first and then in the host class loader. Most failures fall back to the host's
 * own object or return null, without caching it, so the next call tries again.
 */
package app.plugin2;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.plugin.plugin.IreaderClassLoader;
import com.torbedor.plugin.plugin.PluginClassLoader;
import com.torbedor.plugin.plugin.PluginUtil;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.LOG;

public class PluginContext extends ContextWrapper {
	
	/**
	 * The unwrapped host context. It is the fallback source for assets and resources and the
	 * parent of the plugin class loaders.
	 */
	public Context hostContext = null;
	public AssetManager assets = null;
	public Resources resources = null;
	public Resources.Theme theme = null;
	/**
	 * Read at class-load time through getPluginClassLoader, so the wrapper loaders below use
	 * whichever PluginClassLoader was assigned last.
	 */
	public PluginClassLoader pluginClassLoader = null;
	public ClassLoader classLoader = null;
	public String pluginId = null;
	public String apkPath = null;
	public String libPath = null;
	public Plug_Manifest manifest = null;
	public String pluginPathInfo = null;
	
	public static final String LOG_TAG = "PluginContext";
	
	public PluginContext(Context hostBase) { 
        super(hostBase);
        hostContext = hostBase;
    }
	
	/**
	 * Fills in the id, APK path, lib path and path info that the getters need. The manifest comes
	 * from the launcher registry entry, which must be a LocalPlugin or the cast throws.
	 */
	public void initPlugin(String pluginId) {
		this.pluginId = pluginId;
		this.apkPath = PluginUtil.getAPKPath(pluginId);
		this.libPath = PluginUtil.getLibFileInside(pluginId);
		this.pluginPathInfo = PluginUtil.getPathInfo(pluginId);
		this.manifest = ((LocalPlugin)PluginLauncher.getPlugin(pluginId)).loadManifest();
    }
	
    @Override
    public AssetManager getAssets() {
        if (assets == null) {
        	try {
	            // A fresh AssetManager gets the plugin APK added through the hidden addAssetPath
	            // method, found by reflection, so plugin assets resolve from the APK.
	            AssetManager am = AssetManager.class.newInstance();
	            am.getClass().getMethod("addAssetPath", String.class).invoke(am, apkPath);
	            assets = am;
        	} catch (Exception e) {
            	LOG.E("log", e.getMessage());
                // On failure the host assets are returned but not stored, so the next call retries
                // the reflective setup.
                return hostContext.getAssets();
            }
        }
        return assets;
    }

    /**
     * Unlike getClassLoader, this always rebuilds both loaders and overwrites both fields. It
     * returns null if construction throws.
     */
    public ClassLoader createClassLoader(){
    	try {
			String pathSeparator = System.getProperty("path.separator", ":");
        	// The native search path lists the plugin lib directory first, then the host's private
        	// "lib" directory, for example "<pluginLib>:<appDir>/app_lib" when the separator is
        	// ":".
        	String nativeLibPaths = libPath + pathSeparator + hostContext.getDir("lib", Context.MODE_PRIVATE);
        	pluginClassLoader = new PluginClassLoader(pluginId, apkPath,
        					   	PluginUtil.getDexCacheParentDirectPath(pluginId), 
        					   	nativeLibPaths, pluginPathInfo, hostContext.getClassLoader());

        	ClassLoader myClassLoader = new ClassLoader(hostContext.getClassLoader()) {

				@Override
				public Class<?> loadClass(String className)
						throws ClassNotFoundException {
					// Tries the plugin loader first and falls back to the host loader only when
					// the plugin loader returns null. If the plugin loader throws
					// ClassNotFoundException, the exception passes straight out.
					Class<?> clazz = getPluginClassLoader(PluginContext.this).loadClass(className);
					if (clazz == null) {
						clazz = getParent().loadClass(className);
					}
					if (clazz == null) {
			            throw new ClassNotFoundException(className);
			        }
					return clazz;
				}
				
			};
        	this.classLoader = myClassLoader;
        	return myClassLoader;
		} catch (Exception e) {
			LOG.E("log", e.getMessage());
		}
    	return null;
    }
    
    @Override
    public ClassLoader getClassLoader() {
        // Built once. Later calls return the same wrapper loader until the field is cleared or
        // replaced by createClassLoader.
        if (classLoader == null) {
        	try {
				String pathSeparator = System.getProperty("path.separator", ":");
	        	String nativeLibPaths = libPath + pathSeparator + hostContext.getDir("lib", Context.MODE_PRIVATE);
	        	pluginClassLoader = new PluginClassLoader(pluginId, apkPath,
	        					   	PluginUtil.getDexCacheParentDirectPath(pluginId), 
	        					   	nativeLibPaths, pluginPathInfo, hostContext.getClassLoader());

	        	classLoader = new ClassLoader(hostContext.getClassLoader()) {

					@Override
					public Class<?> loadClass(String className)
							throws ClassNotFoundException {
						Class<?> clazz = getPluginClassLoader(PluginContext.this).loadClass(className);
						if (clazz == null) {
							clazz = getParent().loadClass(className);
						}
						if (clazz == null) {
				            throw new ClassNotFoundException(className);
				        }
						return clazz;
					}
					
				};
	        	// the tts plugin's class loader is also registered with the host class loader
	        	if ("plugin_tts".equals(pluginId)) {
	        		ClassLoader hostClassLoader = ContextUtils.getContext().getClassLoader();
	        		// Registration happens only when the host loader is an IreaderClassLoader.
	        		// Otherwise the tts loader stays private to this context.
	        		if (hostClassLoader instanceof IreaderClassLoader) {
	        			((IreaderClassLoader) hostClassLoader).addClassLoader(pluginClassLoader);
	        			LOG.D(LOG_TAG, "add tts plugin classLoader to host classLoaders");
	        		}
	        	}
			} catch (Exception e) {
				LOG.E("log", e.getMessage());
				// Returns null without caching anything, so the next call attempts the build
				// again.
				return null;
			}
		}
        return classLoader;
    }

    @Override
    public Resources getResources() {
        if (resources == null) {
        	try{
	            // Combines the plugin assets with the host's display metrics and configuration, so
	            // plugin resources follow the host's screen and locale.
	            resources = new Resources(getAssets(),hostContext.getResources().getDisplayMetrics(),
	            							  hostContext.getResources().getConfiguration()) ;
        	} catch (Exception e) {
            	LOG.E("log", e.getMessage());
                return hostContext.getResources();
            }
        }else{
        	if(hostContext.getResources().getConfiguration()!=null){
        		// On later calls, a host configuration that differs from the cached one, for
        		// example after a rotation, is pushed into the plugin resources before they are
        		// returned.
        		if(!hostContext.getResources().getConfiguration().equals(resources.getConfiguration())){
        			try {
    					resources.updateConfiguration(hostContext.getResources().getConfiguration(), hostContext.getResources().getDisplayMetrics());
					} catch (Exception e) {
						LOG.E("log", e.getMessage());
						return hostContext.getResources();
					}
        		}
        	}
        }
        return resources;
    }
	
    @Override
    public Resources.Theme getTheme() {
        if (theme == null) {
            // Built from getResources, so the resources are made first if needed. The new theme
            // copies the host theme's attributes.
            theme = getResources().newTheme();
            theme.setTo(hostContext.getTheme());
        }
        return theme;
    }

    /**
     * Static accessor that the anonymous loaders use to reach the current field value through
     * PluginContext.this.
     */
    public static PluginClassLoader getPluginClassLoader(PluginContext pluginContext){
    	return pluginContext.pluginClassLoader;
    }
}
