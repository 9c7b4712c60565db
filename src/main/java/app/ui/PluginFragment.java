package app.ui;

import androidx.fragment.app.Fragment;

/**
 * 插件的主界面 Fragment，加载完成后通过 PluginLoadListener.onLoaded 交给宿主。
 */
public class PluginFragment extends Fragment {
}
