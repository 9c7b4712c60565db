/*
 * Holds a plugin's name and cached path info, maps known names to plugin type constants, and
 * declares the version, name, update, availability, integrity and uninstall operations that
 * subclasses implement.
 */
package app.plugin2;

import android.text.TextUtils;

import com.torbedor.plugin.plugin.PluginUtil;

/**
 * 插件基类
 */
public abstract class PluginBase
{
	/** 默认插件版本 */
    public static final double DEFAULT_VERSION = 0.0D;
	/** 插件名称 */
	public String pluginName;

	public PluginBase(String name)
	{
		this.pluginName = name;
	}

	/** 缓存的插件路径信息 */
	public String cachedPath = "";

	public String getPluginPath()
	{
		// The path info is fetched once and reused; an empty result is not cached, so the next
		// call fetches it again.
		return TextUtils.isEmpty(cachedPath) ? cachedPath = PluginUtil.getPathInfo(pluginName) : cachedPath;
	}

	/**
	 * 获取插件的类型
	 * 
	 * @return 1:pdf插件 2:tts插件 3:词典插件 4:office插件 5:web插件 -1:其他
	 */
	public int getPluginType()
	{
		// Exact names are checked before the "pluginweb" prefix, so "pluginwebdiff_pdf" is
		// reported as PDF, not web.
		if ("pluginwebdiff_pdf".equals(pluginName))
		{
			return PluginUtil.PLUGIN_PDF;
		} else if ("plugin_tts".equals(pluginName))
		{
			return PluginUtil.PLUGIN_TTS;
		} else if ("plugin_dict2".equals(pluginName))
		{
			return PluginUtil.PLUGIN_DICT;
		} else if ("plugin_office".equals(pluginName))
		{
			return PluginUtil.PLUGIN_OFFICE;
		} else if (!TextUtils.isEmpty(pluginName) && pluginName.startsWith("pluginweb"))
		{
			return PluginUtil.PLUGIN_WEB;
		} else
		{
			return -1;
		}
	}


	/** 取得插件的版本号 */
	public abstract double getVersion();

	/** 取得插件名字，用于显示 */
	public abstract String getName();

	/** 是否需要更新插件 */
	public abstract boolean needsUpdate(double minVersion);

	/** 插件是否可用 */
	public abstract boolean isAvailable();

	/** 插件是否完好 */
	public abstract boolean isIntact(double minVersion, boolean checkMD5);


	/** @return true if uninstall success */
	public abstract boolean uninstall();
}
