/*
 * Runs plugin installs on a new thread and uninstalls on the thread pool, and reports each result
 * through DownloadResultHandler and, for installs, an "action_plugin_install" broadcast.
 * pendingTasks holds one key per active operation, the plugin name plus "install" or "uninstall",
 * and is always changed under the PluginInstaller.class lock. A second request for the same plugin
 * and operation is dropped while the first is running. The key is removed in a finally block, so a
 * failed operation does not block later ones.
 */
package app.plugin2;

import android.content.Intent;

import androidx.collection.ArrayMap;

import app.download2.DownloadResultHandler;
import app.download2.PluginDownloadManager;
import app.download2.PluginInfo;
import com.torbedor.plugin.fileDownload.FileDownloadConfig;
import com.torbedor.plugin.plugin.PluginUtil;
import com.torbedor.utils.FILE;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.action.ActionManager;
import com.torbedor.utils.threadpool.ThreadPool;

public class PluginInstaller {
	
	/**
	 * Created lazily by getInstance, which checks once without the lock and again with it.
	 */
	public static PluginInstaller instance;
	/**
	 * Keys are plugin name plus operation. For "plugin_dict2" these are "plugin_dict2install" and
	 * "plugin_dict2uninstall", so an install and an uninstall of the same plugin are tracked
	 * separately.
	 */
	public ArrayMap<String, Object> pendingTasks = new ArrayMap<String, Object>();
	
    public static PluginInstaller getInstance() {
        if (instance == null) {
        		synchronized (PluginInstaller.class) {
	        	    if (instance == null) {
	        	    		instance = new PluginInstaller();	
	        	    }
        		}
        }
        return instance;
    }

	public void install(final PluginBase plugin, final PluginInfo info) {
		if (plugin == null || info == null) return;
		synchronized (PluginInstaller.class) {
			// Check and insert happen under one lock, so only one caller can claim the key.
			if (pendingTasks.get(plugin.pluginName + "install") != null) {
				return;
			} else {
				pendingTasks.put(plugin.pluginName + "install", new Object());
			}
		}
		
		// Status 4 is logged before the worker starts and again after a successful install.
		info.downloadInfo.downloadStatus = 4;
		DownloadResultHandler.logStatus(info);
		
		new Thread() {
			@Override
			public void run() {
				try {
					// The downloaded zip must exist and plugin.isAvailable must succeed for the
					// install to count as a success.
					if (FILE.isExist(PluginUtil.getZipPath(info.pluginId))) {
						if (plugin.isAvailable()) {
							info.downloadInfo.downloadStatus = 4;
							if (plugin.getPluginType() != PluginUtil.PLUGIN_OFFICE) {
								plugin.getPluginType();
							}
							DownloadResultHandler.logStatus(info);
							// 发送广播通知安装完成
							Intent intent = new Intent("action_plugin_install");
							intent.putExtra("pluginId", plugin.pluginName);
							intent.putExtra("pluginVersion", plugin.getVersion());
							intent.putExtra("actionSuccess", true);
							ActionManager.sendBroadcast(intent);
						}else {
							// isAvailable returned false, so a failure is reported.
							installInternal(plugin, info);
						}
					} else {
						// For a web plugin with no zip, the download task is removed and no result
						// broadcast is sent. Other plugins report failure.
						if (PluginUtil.isWebPlugin(info.pluginId)) {
							PluginDownloadManager.getInstance().removeTaskById(info.getFilePath(), true);
						}else {
							installInternal(plugin, info);
						}
					}
				} catch (Exception e) {
					// Any exception in the steps above is reported as a failed install.
					installInternal(plugin, info);
                } finally {
                		synchronized (PluginInstaller.class) {
                			pendingTasks.remove(plugin.pluginName + "install");
                		}
				}
			}
		}.start();
	}
	
	/**
	 * Reports a failed install. The status becomes 0, or 7 when the plugin needs an update to the
	 * newest version. A toast appears for non-web plugins only, and a broadcast with actionSuccess
	 * false is sent.
	 */
	private void installInternal(final PluginBase plugin, final PluginInfo info) {
		info.downloadInfo.downloadStatus = 0;
		if (plugin.needsUpdate(PluginUtil.getPluginNewestVersion(plugin.pluginName))) {
			info.downloadInfo.downloadStatus = 7;
		}
		if (!PluginUtil.isWebPlugin(info.pluginId)) {
			ToastUtil.centerShow("\u5b89\u88c5\u5931\u8d25");
		}
		
		DownloadResultHandler.logStatus(info);
		
		Intent intent = new Intent("action_plugin_install");
		intent.putExtra("pluginId", plugin.pluginName);
		intent.putExtra("pluginVersion", plugin.getVersion());
		intent.putExtra("actionSuccess", false);
		ActionManager.sendBroadcast(intent);
	}

    /**
     * True while the install key for this plugin is held.
     */
    public boolean isInstalling(PluginBase plugin) {
		synchronized (PluginInstaller.class) {
			return pendingTasks.get(plugin.pluginName + "install") != null;
		}
	}

	/**
	 * Delegates with removeAll set to true.
	 */
	public void uninstall(PluginBase plugin, PluginInfo info) {
		uninstallInternal(plugin, info, true);
	}
	
	public void uninstallInternal(final PluginBase plugin, final PluginInfo info, final boolean removeAll) {
		if (plugin == null || info == null) return;
		synchronized (PluginInstaller.class) {
			// Dropped silently if an uninstall of this plugin is already running.
			if (pendingTasks.get(plugin.pluginName + "uninstall") != null) {
				return;
			} else {
				pendingTasks.put(plugin.pluginName + "uninstall", new Object());
			}
		}
		
		ThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
                    // Only a successful uninstall also removes the plugin's download task. A false
                    // result shows a toast instead.
                    if (plugin.uninstall()) {
                    		String downloadFullPath = FileDownloadConfig.getDownloadFullPath(plugin.pluginName);
                    		PluginDownloadManager.getInstance().removeTaskById(downloadFullPath, true);
                    } else {
                        ToastUtil.centerShow("\u5378\u8f7d\u5931\u8d25");
                    }
                } catch (Exception e) {
				} finally {
            			synchronized (PluginInstaller.class) {
	                    pendingTasks.remove(plugin.pluginName + "uninstall");
	                }
					// Runs after success, failure or exception. The status is logged on the
					// current handler's thread after the key has been released.
					HandlerUtil.getCurrHandler().post(new Runnable() {
						@Override
						public void run() {
							DownloadResultHandler.logStatus(info);
						}
					});
				}
			}
		});
	}
	
}
