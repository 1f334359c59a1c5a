/*
 * Keeps one lazily created, process-wide pool of at most two daemon threads that run jobs handed
 * to execute. Jobs beyond two running ones wait in an unbounded queue, and the threads end after
 * 30 seconds idle.
 */
package cn.evtelix.support.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** One shared pool for short background jobs (storage, clean-up). */
public class ThreadManager {

    /**
     * Volatile so the double-checked read in getInstance never sees a half-built instance from
     * another thread.
     */
    private static volatile ThreadManager instance;

    private final ExecutorService executor;

    private ThreadManager() {
        // Numbers threads in creation order, so names run "-1", "-2", and climb again when idle
        // threads are replaced.
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum size are both 2 and the queue has no bound, so the pool never grows
        // past two threads and never rejects a job for lack of room.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "evtelix-worker-" + count.incrementAndGet());
                // Daemon threads do not keep the process alive, so queued jobs may not run at
                // shutdown.
                t.setDaemon(true);
                return t;
            }
        });
        // Lets even the two core threads stop after 30 idle seconds; the next execute starts a new
        // one.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    /** Runs the job on a pool thread, in the order handed in when both threads are busy. */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
