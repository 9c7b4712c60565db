/*
 * Chooses how to read the OAID from the lower-cased manufacturer name. A system class is called
 * through reflection, a content provider is queried for its "value" column, or a provider call
 * returns a Bundle. Every failure is routed to getter.onOAIDGetError, so a caller only has to
 * handle the two callback paths. This covers an unknown maker, a missing class or provider, an
 * empty result and any thrown exception. The work runs synchronously on the calling thread, so it
 * waits for the content resolver's answer.
 */
package com.torbedor.iReader.app.identity.oaid.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Reads the OAID straight from the phone maker's identifier service, without the MSA SDK. Makers
 * whose service is a content provider or a system class are read here; for any other maker, or when
 * the service is missing or gives nothing, onOAIDGetError is called. The answer comes back before
 * create returns.
 */
public class OAIDFactory {

    public static void create(Context context, IGetter getter) {
        // A null manufacturer becomes "", which reaches the default branch and is reported as
        // UnsupportedOperationException. Locale.ROOT keeps the lowercasing independent of the
        // device language.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        try {
            String oaid;
            switch (maker) {
                case "xiaomi":
                case "redmi":
                case "blackshark":
                    // The class is looked up by reflection, so this file needs no compile-time
                    // dependency on it. On a device without the class, ClassNotFoundException is
                    // caught below and reported through onOAIDGetError.
                    Class<?> provider = Class.forName("com.android.id.impl.IdProviderImpl");
                    Method getOAID = provider.getMethod("getOAID", Context.class);
                    oaid = (String) getOAID.invoke(provider.newInstance(), context);
                    break;
                case "vivo":
                    oaid = queryValue(context.getContentResolver(), Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), null);
                    break;
                case "meizu":
                    // This provider gets "oaid" as a selection argument with no selection, while
                    // the other query branch passes no arguments at all.
                    oaid = queryValue(context.getContentResolver(), Uri.parse("content://com.meizu.flyme.openidsdk/"), new String[]{"oaid"});
                    break;
                case "nubia":
                    Bundle result = context.getContentResolver().call(Uri.parse("content://cn.nubia.identity/identity"), "getOAID", null, null);
                    // Only a Bundle whose "code" is 0 counts. A missing code defaults to -1, and a
                    // null Bundle also yields null, so both lead to the empty check below.
                    oaid = result != null && result.getInt("code", -1) == 0 ? result.getString("id") : null;
                    break;
                default:
                    throw new UnsupportedOperationException("no identifier service known for maker '" + maker + "'");
            }
            // This catches both null and "" from every branch, so onOAIDGetComplete only ever
            // receives a non-empty value.
            if (TextUtils.isEmpty(oaid)) {
                throw new IllegalStateException(maker + " identifier service gave no OAID");
            }
            getter.onOAIDGetComplete(maker, oaid);
        } catch (Exception e) {
            getter.onOAIDGetError(e);
        }
    }

    /**
     * Returns the "value" column of the first row. It returns null when the cursor is null or
     * empty, or when the column is absent. Try-with-resources closes the cursor and skips the
     * close for a null resource.
     */
    private static String queryValue(ContentResolver resolver, Uri uri, String[] selectionArgs) {
        try (Cursor cursor = resolver.query(uri, null, null, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("value");
                return index >= 0 ? cursor.getString(index) : null;
            }
            return null;
        }
    }
}
