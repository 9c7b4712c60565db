/*
 * Callback for a page being shown, hidden, or having its tab clicked.
 */
package com.torbedor.base;

import android.os.Bundle;

public interface OnLifeChangeListener {

  void onShow(Bundle bundle);

  void onHide(Bundle bundle);

  void onTabClick(boolean isRefresh, Bundle bundle);
}
