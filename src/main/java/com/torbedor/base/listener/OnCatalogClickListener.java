/*
 * Receives a catalog item click as a type string plus a bundle of extras.
 */
package com.torbedor.base.listener;

import android.os.Bundle;

public interface OnCatalogClickListener {
    void onItemClick(String clickType, Bundle bundle);
}
