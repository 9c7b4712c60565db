/*
 * Decides whether plugins need updating and drives their silent download and installation.
 * checkUpdate handles one plugin: it consults cached installed versions, asks the server for that
 * plugin's latest package and turns an acceptable answer into a PluginInfo task. syncTaskConfig
 * does the same in bulk for a list of force-update plugins in one POST. Accepted tasks go into
 * downloadTasks and through applyUpdate, which installs an already downloaded file or starts the
 * download. Results go out as broadcasts, action_plugin_install for success and action_plugin_info
 * for failure, and the class listens for the install broadcast to update its own maps.
 */
package plugin.update;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.network.URL;
import com.torbedor.network.net.HttpChannel;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.plugin.plugin.PluginUtil;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.FILE;
import com.torbedor.utils.LOG;
import com.torbedor.utils.STR;
import com.torbedor.utils.action.ActionManager;
import com.torbedor.utils.db.SPHelper;
import com.torbedor.utils.idea.ActionObservable;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download2.DownloadExtra;
import app.download2.PluginDownloadManager;
import app.download2.PluginInfo;
import app.download3.DownloadScheduler;
import app.plugin2.PluginInstaller;
import app.plugin2.InstallablePlugin;
import app.request.JsonRequest;
import app.request.RequestCallback;
import app.request.RequestResult;

/**
 * 检查插件版本信息<br>
 * 生成下载任务并交给 {@link PluginDownloadManager}
 */
public class PluginUpdateManager {
	/**
	 * Single shared instance created lazily by getInstance; each construction registers
	 * installReceiver, so a second instance would register another receiver.
	 */
	public static PluginUpdateManager instance;
	/**
	 * 当前正在检查的插件
	 */
	public HashSet<String> pendingIds = new HashSet<String>();
	/**
	 * 需要升级的任务
	 */
	public ConcurrentHashMap<String, PluginInfo> downloadTasks = new ConcurrentHashMap<String, PluginInfo>();
	/**
	 * 本地已安装的插件版本号
	 */
	public ConcurrentHashMap<String, Double> installedVersions = new ConcurrentHashMap<String, Double>();
	/**
	 * 请求失败时按已安装处理的错误码
	 */
	public static int RETRY_CODE = 1;
	/**
	 * 当前版本为最新版本
	 */
	public static int MAX_VERSION = Integer.MAX_VALUE;

	public static PluginUpdateManager getInstance() {
		if (instance == null) {
			synchronized (PluginUpdateManager.class) {
				if (instance == null) {
					instance = new PluginUpdateManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 插件安装成功广播：记录版本并删除下载任务
	 */
	public ActionObservable.ActionReceiver installReceiver = new ActionObservable.ActionReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without extras are ignored, and only the install action changes state even
			// though the filter also includes the download action.
			if (intent.getExtras() == null) {
				return;
			}
			if ("action_plugin_install".equalsIgnoreCase(intent.getAction())) {
				String pluginId = intent.getExtras().getString("pluginId");
				// Storing MAX_VERSION ranks the plugin above any requested version, so a later
				// checkUpdate without needDownload returns at once with an install broadcast;
				// refreshInstalledVersions later overwrites it with the real version.
				installedVersions.put(pluginId, new Double(MAX_VERSION));
				downloadTasks.remove(pluginId);
			}
		}
	};

	public PluginUpdateManager() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_plugin_install");
		intentFilter.addAction("action_plugin_download");
		ActionManager.registerBroadcastReceiver(installReceiver, intentFilter);
	}

	/**
	 * 检查插件是否需要更新，需要时生成下载任务
	 * 
	 * @param pluginId
	 */
	public void checkUpdate(final String pluginId, final Double pluginVersion,
			boolean needDownload) {
		if (STR.isEmpty(pluginId)) {
			return;
		}
		// The cache is loaded lazily on first use; when nothing is installed it is reloaded on
		// every call.
		if (installedVersions.size() == 0) {
			refreshInstalledVersions();
		}
		// Only a strictly higher installed version short-circuits when needDownload is false.
		// Example: installed 3.0 and requested 2.0 broadcasts install; installed 2.0 and requested
		// 2.0 goes on to the task and server checks.
		Double installedVersion = installedVersions.get(pluginId);
		// 不强制下载且本地版本较高时，直接视为已安装
		if (!needDownload && installedVersion != null && installedVersion > pluginVersion) {
			broadcastInstall(pluginId, pluginVersion);
			return;
		}

		// 已经构造好的下载任务，直接执行
		if (downloadTasks.containsKey(pluginId)) {
			// A task built by an earlier check or sync is reused instead of asking the server
			// again.
			applyUpdate(pluginId);
			return;
		}
		// 过滤重复的检查更新
		if (pendingIds.contains(pluginId)) {
			return;
		}
		// pendingIds keeps concurrent requests for the same id from overlapping; both callbacks
		// remove the id so a later check can retry.
		pendingIds.add(pluginId);

		// 重新请求任务
		JsonRequest<PluginInfo> request = new JsonRequest<PluginInfo>() {
			@Override
			public PluginInfo parse(String json) throws JSONException {
				// buildTask throws for an id containing a path separator or for a non-numeric
				// version.
				return buildTask(new JSONObject(json));
			}
		};
		request.setCallback(new RequestCallback<PluginInfo>() {

			@Override
			public void onSuccess(RequestResult<PluginInfo> result) {
				PluginInfo task = result.data;
				Double maxVersion = task == null ? null : PluginManager.getDefaultPlugin()
						.get(task.pluginId);
				// A task is accepted only if its version beats the currently loaded plugin and,
				// when the host ships a default copy, that default too; otherwise listeners are
				// told the requested version is installed. Example: loaded 2.0, default 3.0, task
				// 2.5 is rejected.
				if (task != null
						&& PluginManager.getPluginVersion(task.pluginId) < task.version
						&& (maxVersion == null || task.version > maxVersion)) {
					downloadTasks.put(task.pluginId, task);
					applyUpdate(task.pluginId);
				} else {
					broadcastInstall(pluginId, pluginVersion);
				}
				pendingIds.remove(pluginId);
			}

			@Override
			public void onFail(int reason, String message) {
				// RETRY_CODE failures count as success with the requested version; other failures
				// send a failure info broadcast whose noPlugin is true for any reason other than
				// 0.
				if (reason == RETRY_CODE) {
					broadcastInstall(pluginId, pluginVersion);
				} else {
					Intent intent = new Intent("action_plugin_info");
					intent.putExtra("actionSuccess", false);
					intent.putExtra("pluginId", pluginId);
					intent.putExtra("noPlugin", reason != 0);
					ActionManager.sendBroadcast(intent);
				}
				pendingIds.remove(pluginId);
			}
		});
		// The loaded version is cast to int, so 3.7 is sent as plugin_version=3.
		final String url = URL.URL_CLIENT_PLUGIN + "?plugin_id=" + pluginId
				+ "&plugin_version=" + (int) PluginManager.getPluginVersion(pluginId)
				+ "&refresh=" + 1 + "&package="
				+ ContextUtils.getContext().getPackageName();

		request.getUrlString(URL.appendURLParam(url));
	}

	/**
	 * 清除，不进行后续的下载处理
	 * 
	 * @param pluginId
	 */
	public void clearPlugin(String pluginId) {
		// Records the loaded version and drops the pending id and any queued task, so the next
		// checkUpdate starts fresh; the failure broadcast lets listeners stop waiting for this
		// plugin.
		installedVersions.put(pluginId,
				PluginManager.getPluginVersion(pluginId));
		pendingIds.remove(pluginId);
		downloadTasks.remove(pluginId);

		Intent intent = new Intent("action_plugin_info");
		intent.putExtra("actionSuccess", false);
		intent.putExtra("pluginId", pluginId);
		ActionManager.sendBroadcast(intent);
	}

	/**
	 * 执行沉默下载
	 * 
	 * @param pluginId
	 */
	private void applyUpdate(String pluginId) {
		// Does nothing for an id without a task or for a task whose download status is 1.
		PluginInfo task = downloadTasks.get(pluginId);
		if (task == null || task.downloadInfo.downloadStatus == 1) {
			return;
		}
		// The task is registered with the download manager first, so both outcomes at the end can
		// address it: removal after success, or a start otherwise.
		PluginDownloadManager.getInstance().addTask(task);
		String filePath = task.getFilePath();

		boolean isSuccess = false;
		// -1 stands for no installed copy and no default copy, so any real manifest version
		// compares above it.
		final Double CURRENT_INSTALLED = -1.0;
		final Double CURRENT_DEFAULT = -1.0;
		Double lastVersionInFile = CURRENT_INSTALLED;
		Double defaultVersion = CURRENT_DEFAULT;
		if (PluginManager.getInstalledPlugin().containsKey(task.pluginId)) {
			lastVersionInFile = PluginManager.getInstalledPlugin()
					.get(task.pluginId).getVersion();
		}

		if (PluginManager.getDefaultPlugin().containsKey(task.pluginId)) {
			defaultVersion = PluginManager.getDefaultPlugin().get(
					task.pluginId);
		}

		// Only a file already present is checked and installed here; without one the code falls
		// through and, unless an equal or newer version already exists, starts the download.
		if (FILE.isExist(filePath)) {
			// In diff mode the downloaded file is a patch: it is applied to the installed APK to
			// produce the full package at the zip path, and the patch is deleted right away.
			if (!TextUtils.isEmpty(task.extra.get(DownloadExtra.KEY_DIFF_UPDATE))) { // 增量更新模式
				PatchUtil.patch(PluginUtil.getAPKPath(task.pluginId), // 生成zip
						PluginUtil.getZipPath(task.pluginId), filePath);
				FILE.deleteFileSafe(new File(task.getFilePath()));
				// If patching produced no package, or the package manager cannot read it, the task
				// is restarted as a full download and this call ends without touching the download
				// manager again.
				if (!FILE.isExist(PluginUtil.getZipPath(task.pluginId))) {
					DownloadScheduler.restartAsFullDownload(task);
					return;
				}
				PackageInfo archiveInfo = ContextUtils.getContext()
						.getPackageManager().getPackageArchiveInfo(
								PluginUtil.getZipPath(task.pluginId),
								PackageManager.GET_META_DATA);
				if (archiveInfo == null || archiveInfo.applicationInfo == null) {
					FILE.deleteFileSafe(new File(PluginUtil
							.getZipPath(task.pluginId)));
					DownloadScheduler.restartAsFullDownload(task);
					return;
				}
				InstallablePlugin plugin = (InstallablePlugin) app.plugin2.PluginLauncher
						.getPlugin(task.pluginId);
				Plug_Manifest manifest = plugin.getManifest();
				double newVersionInFile = manifest != null ? manifest
						.getVersion() : 0;
				// The file is installed only if its manifest version reaches the task version and
				// beats both the default and the installed version; a missing manifest counts as
				// 0. Example: task 5.0, default 3.0, installed 4.0: a file at 5.0 installs, a file
				// at 4.5 is deleted.
				if (newVersionInFile >= task.version
						&& newVersionInFile > defaultVersion
						&& newVersionInFile > lastVersionInFile) {
					isSuccess = true;
					PluginInstaller.getInstance().install(plugin, task);
				} else {
					FILE.deleteFileSafe(new File(filePath));
				}
			} else {
				// Full-package mode skips patching and archive validation and checks the
				// downloaded file's manifest directly.
				InstallablePlugin plugin = (InstallablePlugin) app.plugin2.PluginLauncher
						.getPlugin(task.pluginId);
				Plug_Manifest manifest = plugin.getManifest();
				double newVersionInFile = manifest != null ? manifest
						.getVersion() : 0;
				if (newVersionInFile >= task.version
						&& newVersionInFile > defaultVersion
						&& newVersionInFile > lastVersionInFile) {
					isSuccess = true;
					PluginInstaller.getInstance().install(plugin, task);
				} else {
					FILE.deleteFileSafe(new File(filePath));
				}
			}
		}

		// When the server version is no newer than what is installed or bundled, the plugin is
		// reported installed with the installed version, which is -1.0 if only the default copy
		// qualifies, and the task counts as done.
		if (task.version <= lastVersionInFile || task.version <= defaultVersion) {
			broadcastInstall(pluginId, lastVersionInFile);
			isSuccess = true;
		}
		// Success removes the task and its file from the download manager; otherwise the download
		// is started by its file path name.
		if (isSuccess) {
			PluginDownloadManager.getInstance().removeTaskById(
					task.getFilePath(), true);
		} else {
			PluginDownloadManager.getInstance().startTask(
					task.downloadInfo.filePathName);
		}
	}

	/**
	 * 刷新本地版本信息
	 */
	private void refreshInstalledVersions() {
		// Copies manifest versions into installedVersions, skipping null manifests; entries are
		// only added or overwritten, never removed, so ids no longer installed keep their old
		// values.
		ConcurrentHashMap<String, Plug_Manifest> installedPlugins = PluginManager
				.getInstalledPlugin();
		if (installedPlugins != null) {
			Set<String> set = installedPlugins.keySet();
			for (String key : set) {
				Plug_Manifest p = installedPlugins.get(key);
				if (p != null) {
					double v = p.getVersion();
					installedVersions.put(key, v);
				}
			}
		}
	}

	/**
	 * 生成插件下载任务信息
	 * */
	private PluginInfo buildTask(JSONObject source) {
		// The id comes from "type" and is used to build file paths and a directory, so ids
		// containing / or \ or equal to . or .. are rejected before anything is created.
		String pluginId = source.optString("type");
		if (pluginId.indexOf('/') >= 0 || pluginId.indexOf('\\') >= 0
				|| ".".equals(pluginId) || "..".equals(pluginId)) {
			throw new IllegalArgumentException("invalid plugin id: " + pluginId);
		}
		String version = source.optString("version");
		// downloadType defaults to "1" and is copied unchanged into the task extras.
		String downloadType = source.optString("downloadType", "1");
		String url = source.optString("downloadUrl", "");
		DownloadExtra extra = new DownloadExtra();
		extra.put("downloadtype", downloadType);

		String fileName = PluginUtil.getZipPath(pluginId);
		String diffUrl = source.optString("diffUrl", "");
		// A non-empty diffUrl switches the task to a patch download: the patch URL becomes the
		// download URL, the full URL is kept under updateURL, the file goes to the diff zip path,
		// and KEY_DIFF_UPDATE selects the patch branch in applyUpdate.
		if (!TextUtils.isEmpty(diffUrl)) { // 增量更新
			extra.put("updateURL", url);
			fileName = PluginUtil.getDiffZipPath(pluginId);
			url = diffUrl;
			extra.put(DownloadExtra.KEY_DIFF_UPDATE, "true");
		}
		FILE.createDir(PluginUtil.getPlugDir(pluginId));

		// Double.valueOf throws NumberFormatException for a missing or non-numeric version, which
		// aborts building the task.
		PluginInfo info = new PluginInfo(
				PluginInfo.TYPE_PLUGIN_UPDATE, fileName, 0, url, "",
				pluginId, "", "", "", "", Double.valueOf(version).doubleValue(), "",
				true, extra);

		info.silent = true;
		return info;
	}

	/**
	 * 广播插件安装消息
	 * 
	 * @param pluginId
	 * @param version
	 */
	private void broadcastInstall(String pluginId, double version) {
		// installReceiver in this class reacts to this same action by marking the plugin installed
		// with MAX_VERSION, whatever version is sent here.
		Intent intent = new Intent("action_plugin_install");
		intent.putExtra("pluginId", pluginId);
		intent.putExtra("pluginVersion", version);
		intent.putExtra("actionSuccess", true);
		ActionManager.sendBroadcast(intent);
	}

	/**
	 * Sends one failure broadcast per requested plugin, with noPlugin false; used when the bulk
	 * sync fails as a whole.
	 */
	private void broadcastInfo(HashMap<String, Double> forceUpdateVersions) {
		Iterator iterator = forceUpdateVersions.keySet().iterator();
		while (iterator.hasNext()) {
			String pluginId = (String) iterator.next();
			Intent intent = new Intent("action_plugin_info");
			intent.putExtra("actionSuccess", false);
			intent.putExtra("pluginId", pluginId);
			intent.putExtra("noPlugin", false);
			ActionManager.sendBroadcast(intent);
		}
	}

	private byte[] buildRequestBody(HashMap<String, Double> forceUpdateVersions) {
		// Returns null for a null or empty map, which makes syncTaskConfig skip the request.
		if (forceUpdateVersions == null || forceUpdateVersions.size() <= 0) {
			return null;
		}
		JSONObject requestObj = new JSONObject();
		JSONObject subObj = null;
		JSONArray jsonArray = new JSONArray();
		Set<String> keys = forceUpdateVersions.keySet();
		for (String key : keys) {
			subObj = new JSONObject();
			try {
				subObj.put("id", key);
				subObj.put("version", forceUpdateVersions.get(key));
			} catch (JSONException e) {
				LOG.E("log", e.getMessage());
			}
			jsonArray.put(subObj);
		}
		try {
			// The body is form-style text whose data field holds the JSON; example: one entry "a"
			// at 2.5 yields tasks=17&versions=0&data={"17":[{"id":"a","version":2.5}]}.
			requestObj.put(17 + "", jsonArray);
			String contentString = "tasks=17&versions=0&data="
					+ requestObj.toString();
			return contentString.getBytes("UTF-8");
		} catch (Exception e) {
			LOG.E("log", e.getMessage());
		}
		return null;
	}

	public HashMap<String, Double> getForceUpdateVersions() {
		HashMap<String, Double> map = new HashMap<String, Double>();
		ArrayList<String> plugins = null;
		try {
			// The config plugin is loaded and its static getForceUpdatePlugins is called by
			// reflection; any failure leaves the list null, so no installed plugin is added.
			boolean loadSuccess = PluginManager
					.loadDiffPlugin("pluginwebdiff_config_shortstory");
			if (loadSuccess) {
				ClassLoader classLoader = ContextUtils.getContext()
						.getClassLoader();
				Class<?> config = classLoader
						.loadClass("com.torbedor.iReader.plugin.config.PluginConfig");
				Method method = config
						.getDeclaredMethod("getForceUpdatePlugins");
				plugins = (ArrayList<String>) method.invoke(null);
			}
		} catch (Exception e) {
			LOG.E("log", e.getMessage());
		}
		Set<String> keys = installedVersions.keySet();
		for (String key : keys) {
			if (plugins != null && plugins.contains(key)) {
				map.put(key, installedVersions.get(key));
			}
		}
		// The search and bookdetail plugins are always requested, at 0.0 when not already listed,
		// so the result is never empty.
		if (!map.containsKey("pluginwebdiff_search_shortstory")) {
			map.put("pluginwebdiff_search_shortstory", 0.0);
		}
		if (!map.containsKey("pluginwebdiff_bookdetail_shortstory")) {
			map.put("pluginwebdiff_bookdetail_shortstory", 0.0);
		}
		return map;
	}

	public boolean hasVersionAtLeast(String pluginId, double minVersion) {
		// Unknown plugins report false; after an install broadcast the stored MAX_VERSION makes
		// any threshold pass.
		Double version = installedVersions.get(pluginId);
		return version != null && version >= minVersion;
	}

	public void syncTaskConfig() {
		// Refreshing first makes the request carry the current installed versions.
		refreshInstalledVersions();
		final HashMap<String, Double> forceUpdateVersions = getForceUpdateVersions();
		byte[] requestBody = buildRequestBody(forceUpdateVersions);
		if (requestBody == null) {
			return;
		}
		HttpChannel channel = new HttpChannel();
		channel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int eventType,
					Object obj) {
				// 6：收到数据；0：按失败处理
				if (eventType == AbsHttpChannel.EVENT_ON_FINISH_BYTES) {
					// The response is decoded as UTF-8 JSON whose data array holds objects, each
					// with its own data field listing task objects.
					try {
						String dataString = new String((byte[]) obj, "UTF-8");
						JSONObject json = new JSONObject(dataString);
						JSONArray arr = json.optJSONArray("data");
						int len = arr == null ? 0 : arr.length();
						JSONObject subObj = null;
						JSONArray subArr = null;
						String type = "type";
						String version = "version";
						for (int i = 0; i < len; i++) {
							subObj = arr.getJSONObject(i);
							// Each inner data value is read as a string and parsed again into an
							// array.
							subArr = new JSONArray(subObj.optString("data"));
							for (int k = 0; k < subArr.length(); k++) {
								JSONObject subSubJsonObj = subArr
										.optJSONObject(k);
								PluginInfo task = buildTask(subArr
										.optJSONObject(k));
								// Each listed version is saved under its plugin id even when the
								// task is then rejected; acceptance uses the same rule as
								// checkUpdate.
								SPHelper.getInstance().setString(
										subSubJsonObj.getString(type),
										subSubJsonObj.getString(version));
								Double maxVersion = PluginManager
										.getDefaultPlugin()
										.get(task.pluginId);
								if (task != null
										&& PluginManager
												.getPluginVersion(task.pluginId) < task.version
										&& (maxVersion == null || task.version > maxVersion)) {
									downloadTasks.put(task.pluginId, task);
									applyUpdate(task.pluginId);
								}
							}
						}

						// Requested plugins that got no download task and have a known installed
						// version are reported installed; the 0.0 entries for plugins not
						// installed get no broadcast here.
						Iterator iterator = forceUpdateVersions.keySet()
								.iterator();
						while (iterator.hasNext()) {
							String pluginId = (String) iterator.next();
							if (!downloadTasks.containsKey(pluginId)
									&& installedVersions.get(pluginId) != null) {
								broadcastInstall(pluginId,
										installedVersions.get(pluginId));
							}
						}
					} catch (Exception e) {
						// Any parsing or task error aborts the rest and reports failure for every
						// requested plugin, even ones already handled above; event types other
						// than finish and error are ignored.
						LOG.E("log", e.getMessage());
						broadcastInfo(forceUpdateVersions);
					}
				} else if (eventType == AbsHttpChannel.EVENT_ON_ERROR) {
					broadcastInfo(forceUpdateVersions);
				}
			}
		});
		// The package name goes in as a query parameter, empty when unavailable, and the body is
		// sent with getUrlByteArray.
		StringBuilder URLString = new StringBuilder(URL.URL_BASE_PHP
				+ "/message/taskConfigure");
		String pak = ContextUtils.getContext().getPackageName();
		if (pak != null) {
			URLString.append("?package=" + pak);
		} else {
			URLString.append("?package=");
		}
		channel.getUrlByteArray(URL.appendURLParam(URLString.toString()),
				requestBody);

	}
}
