/*
 * Contract that a module plugin's main class implements, so the host can ask it which class opens
 * a given page.
 */
package com.torbedor.plugin.module.idriver;

/**
 * 模块插件的入口：把页面名映射为要打开的类名。
 */
public interface IModule {

    String getEnterName(String pageName);
}
