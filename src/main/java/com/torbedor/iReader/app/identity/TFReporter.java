/*
 * Logs one message at info level, under the module's report tag with "TF" appended.
 */
package com.torbedor.iReader.app.identity;

import com.torbedor.utils.LOG;

/**
 * Milestones of the identity module (e.g. the OAID was obtained), written to the app log under the
 * module's report tag.
 */
public class TFReporter {

    public static void report(String msg) {
        LOG.I(IdentityInitHelper.TAG_MSG_REPORT + "TF", msg);
    }
}
