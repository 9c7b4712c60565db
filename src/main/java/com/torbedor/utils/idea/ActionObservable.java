/*
 * Keeps a list of receiver and filter pairs guarded by the instance lock. register and unregister
 * change the list; dispatch picks the matching receivers under the lock and calls them after
 * releasing it.
 */
package com.torbedor.utils.idea;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts: receivers registered with a filter get every sent intent whose action the
 * filter names, on the sender's thread, in registration order.
 */
public class ActionObservable {

    /**
     * A receiver for in-process broadcasts; onReceive gets the app context and the intent.
     */
    public static abstract class ActionReceiver extends BroadcastReceiver {
    }

    private static class Entry {
        final ActionReceiver receiver;
        final IntentFilter filter;

        Entry(ActionReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private final List<Entry> mEntries = new ArrayList<>();

    public synchronized void register(ActionReceiver receiver, IntentFilter filter) {
        // Nulls are ignored; the same pair registered twice is stored twice.
        if (receiver == null || filter == null) {
            return;
        }
        mEntries.add(new Entry(receiver, filter));
    }

    /**
     * Removes every registration of the receiver.
     */
    public synchronized void unregister(ActionReceiver receiver) {
        // Walks backwards so a removal never shifts an unchecked entry into the current index;
        // receivers are matched by identity.
        for (int i = mEntries.size() - 1; i >= 0; i--) {
            if (mEntries.get(i).receiver == receiver) {
                mEntries.remove(i);
            }
        }
    }

    /**
     * Delivers the intent to each matching receiver; returns how many got it.
     */
    public int dispatch(android.content.Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return 0;
        }
        // Targets are collected under the lock and called outside it, so onReceive may register or
        // unregister without disturbing this loop or blocking other threads.
        List<ActionReceiver> targets = new ArrayList<>();
        synchronized (this) {
            for (Entry entry : mEntries) {
                // A receiver matched by two entries is called once and counted once.
                if (entry.filter.hasAction(intent.getAction()) && !targets.contains(entry.receiver)) {
                    targets.add(entry.receiver);
                }
            }
        }
        for (ActionReceiver receiver : targets) {
            receiver.onReceive(context, intent);
        }
        return targets.size();
    }
}
