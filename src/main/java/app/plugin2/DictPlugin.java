/*
 * Manages the dictionary plugin. It builds lookup URLs for a mobile dictionary site, checks that
 * the plugin's meta file, dictionary data and APK are all on disk, and loads the plugin's entry
 * class through a PluginHost, whose context supplies the plugin class loader. The entry object and
 * the manifest are cached in fields. isAvailable and uninstall clear the entry and drop the shared
 * PluginHost cache, so the next loadDictEntry rebuilds the context. isAvailable deletes the old
 * unpacked directories before the superclass check and the asset unzip, so it changes the disk
 * rather than only testing it.
 */
package app.plugin2;

import android.net.Uri;
import android.text.TextUtils;

import app.plugin.PluginBridge;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.plugin.plugin.PluginUtil;
import com.torbedor.utils.FILE;
import com.torbedor.utils.LOG;
import com.torbedor.utils.PATH;

import java.io.File;
import java.util.regex.Pattern;

public class DictPlugin extends InstallablePlugin {
	
	public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    /**
     * Picks the Chinese or English lookup template from the word's script and fills in the
     * trimmed, URL-encoded word. For example, "  ice cream " gives the English template with
     * q=ice%20cream, and "你好" gives the Chinese template.
     */
    public static String buildSearchUrl(String word) {
        // Null or empty input returns the site root, so the trim and format below never see a null
        // word.
        if (TextUtils.isEmpty(word)) {
            return "https://m.youdao.com/";
        }
        // Matches one character in the common CJK ideograph block. find() succeeds if any single
        // character of the word falls in that block, so mixed text counts as Chinese.
        String CHINESE_REGEX = "[\\u4e00-\\u9fa5]";
        String dictUrl = "https://m.youdao.com/";
        try {
            dictUrl = Pattern.compile(CHINESE_REGEX).matcher(
                    word).find() ? "https://m.youdao.com/dict?le=chn&q=%s"
                    : "https://m.youdao.com/dict?le=eng&q=%s";
        } catch (NullPointerException e) {
        }
        // The %s in the chosen template is replaced by the encoded word.
        return String.format(dictUrl, Uri.encode(word.trim()));
    }
    
	public PluginBridge dictEntry;

	public DictPlugin(String pluginName) {
		super(pluginName);
	}
	
	public void releaseDictEntry(){
		if(dictEntry != null){
			dictEntry = null;
		}
	}

	/**
	 * Returns the cached entry if there is one. Otherwise it instantiates the manifest's mainClass
	 * through the plugin context's class loader. It returns null when there is no manifest or when
	 * one of the three caught reflection errors occurs.
	 */
	public PluginBridge loadDictEntry() {

		if(dictEntry != null){
			return dictEntry;
		}
		
		Object dictEntryBridgeInfo = null;
		try {
			// Uses the fixed id "plugin_dict2" rather than pluginName. m() returns a PluginContext
			// for that id, which is created and cached on first use.
			PluginHost theHost = new PluginHost("plugin_dict2");
			if (loadManifest() != null) {
				dictEntryBridgeInfo = theHost.m().getClassLoader().loadClass(loadManifest().mainClass).newInstance();
				dictEntry = (PluginBridge )dictEntryBridgeInfo;
			}

		} catch (ClassNotFoundException e) {
			LOG.E("log", e.getMessage());
		} catch (IllegalAccessException e) {
			LOG.E("log", e.getMessage());
		} catch (InstantiationException e) {
			LOG.E("log", e.getMessage());
		}
		return dictEntry;
	}

	/**
	 * True only when the meta file, the dictionary data file and the APK for "plugin_dict2" all
	 * exist.
	 */
	public boolean isDictInstalled() {
		String dictPath = PluginUtil.getPlugDir("plugin_dict2") + DICT_FILE_NAME;
		String metaPath = PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta";
		new PluginHost("plugin_dict2");
		if (FILE.isExist(metaPath)
				&& FILE.isExist(dictPath) 
				&& FILE.isExist(PluginUtil.getAPKPath("plugin_dict2"))) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isAvailable() {	
		// Removes the plugin's inside-plugin directory and its plug directory, whether each path
		// is a file or a directory. The cached context is dropped in the finally block even if
		// deletion throws.
		try {
			File dir  = new File(PATH.getInsidePluginPath() + pluginName + "/");
        	if (!dir.isDirectory()) {
        		PluginUtil.deleteFile(dir);
			}else {
				PluginUtil.deleteDirectory(dir);
			}
			
			dir  = new File(PluginUtil.getPlugDir(pluginName));
        	if (!dir.isDirectory()) {
        		PluginUtil.deleteFile(dir);
			}else {
				PluginUtil.deleteDirectory(dir);
			}
        	
	    } catch (Exception e) {
	    	LOG.E("log", e.getMessage());
	    }finally {
	    	PluginHost.removeFromCache(pluginName);
	    }
 
        // The old files are already gone at this point, so a false result from the superclass
        // check leaves the plugin unpacked.
        if (!super.isAvailable()) {
        	return false;
        }

        // Unpacks the plugin's assets into cachedPath. A failure here returns false before the
        // cached entry is cleared.
        if (!unzipAssets(pluginName, cachedPath)) {
            return false;
        }
        
        dictEntry = null;	 // the dictionary entry is loaded again on next use
        
        return true;
	}
	
	@Override
	public boolean isIntact(double versionCode ,boolean checkMD5) {
		// Needs a PluginManager registration first, then the superclass check, then the three
		// dictionary files.
		if (PluginManager.getInstalledPlugin().get(pluginName) == null) {
			return false;
        }
		
		if (!super.isIntact(versionCode , checkMD5)) {
			return false;
		}
		
		return isDictInstalled(); 
	}
	
	@Override
	public boolean uninstall() {
		// Deletes in this order: the zip, the registration, the inside directory, the cached
		// manifest and entry, then the plug directory. Any exception returns false. The finally
		// block still removes the cached context before that return takes effect.
		try {
			FILE.delete(PluginUtil.getZipPath(pluginName));
			PluginManager.unInstalledPlugin(pluginName);
			
			File dir  = new File(PATH.getInsidePluginPath() + pluginName + "/");
			PluginUtil.deleteDirectory(dir);
			setManifest(null);
			dictEntry = null;
			PluginUtil.deleteDirectory(new File(PluginUtil.getPlugDir(pluginName)));
	    } catch (Exception e) {
	    	LOG.E("log", e.getMessage());
			return false;
		}finally {
			PluginHost.removeFromCache(pluginName);
		}

		return true;
	}

	@Override
    public synchronized Plug_Manifest loadManifest() {
		if (currentManifest != null) {
			return currentManifest;
		}
		return currentManifest = super.loadManifest();
		
    }
	
	@Override
	public boolean renameZip(String oldFileName, String newFileName) {
		// Copies the plugin zip to the file for oldFileName. The result is false only when
		// FILE.copy returns -1.
		return FILE.copy(PluginUtil.getZipPath(pluginName), LocalPlugin.getPluginFile(pluginName, oldFileName)) == -1 ? false : true;
	}
	
}
