/*
 * An empty Fragment subclass that adds nothing to androidx Fragment.
 */
package com.torbedor.plugin;

import androidx.fragment.app.Fragment;

public class LoadPluginFragment extends Fragment {

}
