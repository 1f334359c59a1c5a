/*
 * Adds nothing; the constructor only forwards poolSize to the parent class.
 */
package cn.evtelix.core.utils;

/**
 * 周期任务（用户心跳），即 cn.evtelix.support.ScheduledWorker：cancel 后停止。
 */
public class ScheduledWorker extends cn.evtelix.support.ScheduledWorker {

    public ScheduledWorker(int poolSize) {
        super(poolSize);
    }
}
