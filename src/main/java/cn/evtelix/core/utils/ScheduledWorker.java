package cn.evtelix.core.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 周期任务（用户心跳）：构造后按周期在后台线程执行，cancel 后停止。
 */
public class ScheduledWorker {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public ScheduledWorker(Runnable task, long periodMillis) {
        executor.scheduleAtFixedRate(task, 0, periodMillis, TimeUnit.MILLISECONDS);
    }

    public void cancel() {
        executor.shutdownNow();
    }
}
