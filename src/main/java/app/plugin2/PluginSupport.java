/*
 * Reports plugin-framework support: isSupported returns a constant true.
 */
package app.plugin2;

/**
 用于判断是不是支持插件模式
 */
public class PluginSupport {

	/** 
	 是否支持插件框架
	 */
	public static boolean isSupported() {
	    return true;
	}
}
