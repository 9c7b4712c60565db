/*
 * A Fragment subclass whose only addition is the key constant KEY_IS_LOAD.
 */
package com.torbedor.plugin;

import androidx.fragment.app.Fragment;

public class WebFragment extends Fragment {

    public static final String KEY_IS_LOAD = "isload";

}
