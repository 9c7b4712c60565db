/*
 * Routes in-process broadcasts through one static ActionObservable. Receivers register with an
 * IntentFilter, and sendBroadcast passes each intent to the observable together with the context
 * from ContextUtils.
 */
package com.torbedor.utils.action;

import android.content.Intent;
import android.content.IntentFilter;

import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.idea.ActionObservable;

/**
 * The app's in-process broadcast bus (plugin download/install progress, account events).
 */
public class ActionManager {
    /**
     * Shared by every caller, so receivers must unregister to be released.
     */
    private static final ActionObservable sObservable = new ActionObservable();

    public static void registerBroadcastReceiver(ActionObservable.ActionReceiver receiver, IntentFilter filter) {
        sObservable.register(receiver, filter);
    }

    public static void unregisterBroadcastReceiver(ActionObservable.ActionReceiver receiver) {
        sObservable.unregister(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        sObservable.dispatch(ContextUtils.getContext(), intent);
    }
}
