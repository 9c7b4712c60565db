/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid, an AAR that is not served): the callback that
 * receives the identifier supplier.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
