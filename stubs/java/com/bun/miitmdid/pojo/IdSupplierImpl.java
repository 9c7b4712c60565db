/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid, an AAR that is not served): the supplier the SDK
 * hands out when no vendor service answered. It holds no identifier, so getOAID() is "".
 */
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

public class IdSupplierImpl implements IdSupplier {

    @Override
    public String getOAID() {
        return "";
    }
}
