/*
 * Creates one executor lazily on first use and hands the same one to every caller; submit is a
 * shortcut to it.
 */
package com.torbedor.utils.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared background pool for short jobs (installs, file writes).
 */
public class ThreadPool {
    private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());
    /**
     * volatile so that the double-checked creation below publishes a fully built executor to other
     * threads.
     */
    private static volatile ExecutorService sExecutor;

    public static ExecutorService getExecutor() {
        if (sExecutor == null) {
            synchronized (ThreadPool.class) {
                if (sExecutor == null) {
                    final AtomicInteger count = new AtomicInteger();
                    // Core and maximum sizes are equal and the queue is unbounded, so at most
                    // POOL_SIZE jobs (never fewer than two) run at once and the rest wait in
                    // order.
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "ThreadPool-" + count.incrementAndGet());
                            // Daemon threads, named ThreadPool-1, ThreadPool-2 and so on, do not
                            // keep the process alive.
                            t.setDaemon(true);
                            return t;
                        }
                    });
                    // Even core threads end after 30 idle seconds, and new ones are made when work
                    // arrives.
                    executor.allowCoreThreadTimeOut(true);
                    sExecutor = executor;
                }
            }
        }
        return sExecutor;
    }

    public static Future<?> submit(Runnable runnable) {
        return getExecutor().submit(runnable);
    }
}
