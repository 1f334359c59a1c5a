package cn.evtelix.support;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs a job at a fixed rate. {@link #cancel()} stops every job; the worker can be scheduled again
 * afterwards (a new pool is made on the next {@link #invokeAtFixedRate}).
 */
public class ScheduledWorker {

    private final int poolSize;
    private ScheduledExecutorService executor;

    public ScheduledWorker(int poolSize) {
        this.poolSize = Math.max(poolSize, 1);
    }

    /** Runs runnable after initialDelay, then every period (both in unit), until {@link #cancel()}. */
    public synchronized void invokeAtFixedRate(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        if (executor == null || executor.isShutdown()) {
            executor = new ScheduledThreadPoolExecutor(poolSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "evtelix-scheduled");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        executor.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }

    /** Stops the scheduled jobs (a run in progress is interrupted). */
    public synchronized void cancel() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
