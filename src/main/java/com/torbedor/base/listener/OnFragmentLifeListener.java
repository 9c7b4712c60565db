/*
 * Lets an observer hear when a FragmentBase resumes or pauses.
 */
package com.torbedor.base.listener;

import com.torbedor.base.FragmentBase;

public interface OnFragmentLifeListener {
    void onResume(FragmentBase fragment);
    void onPause(FragmentBase fragment);

}
