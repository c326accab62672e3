/*
 * Runs Runnables on one lazily created, process-wide thread pool sized from the CPU count, e.g. 5
 * core and 13 maximum threads on a 4-core device.
 */
package com.tortarel.JustErp.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncUtil {

    public final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static volatile ExecutorService threadPool;
    private final static int CORE_POOL_SIZE = 1 + CPU_COUNT;
    private final static int MAX_POOL_SIZE = 1 + CPU_COUNT * 3;

    static ExecutorService getThreadPool() {
        if (threadPool == null) {
            synchronized (AsyncUtil.class) {
                if (threadPool == null) {
                    // Double-checked locking on the volatile field makes concurrent first callers
                    // build only one pool; threads above the core count end after 60 idle seconds.
                    threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                }
            }
        }
        return threadPool;
    }

    public static void runOnBackground(Runnable runnable) {
        getThreadPool().execute(runnable);
    }
}
