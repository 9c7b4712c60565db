/*
 * Callback for an OAID lookup: success carries the lower-cased maker name as the provider together
 * with the OAID, and failure carries the exception.
 */
package com.torbedor.iReader.app.identity.oaid.utils;

/**
 * Answer of OAIDFactory: the provider's name and its OAID, or the reason none could be read.
 */
public interface IGetter {
    void onOAIDGetComplete(String nameProvider, String oaid);

    void onOAIDGetError(Exception error);
}
