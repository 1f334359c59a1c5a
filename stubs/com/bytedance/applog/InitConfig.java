// Stand-in for ByteDance AppLog's InitConfig: app id, channel and switches for AppLog.init.
package com.bytedance.applog;

/**
 * Only the logger is read back here; the other values appear only in toString, which AppLog.init
 * records.
 */
public class InitConfig {
    private final String appId;
    private final String channel;
    private int uriConfig;
    private ILogger logger;
    private boolean enablePlay;
    private boolean abEnable;
    private boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) { this.uriConfig = uriConfig; }
    public void setLogger(ILogger logger) { this.logger = logger; }
    public void setEnablePlay(boolean enablePlay) { this.enablePlay = enablePlay; }
    public void setAbEnable(boolean abEnable) { this.abEnable = abEnable; }
    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }

    public ILogger getLogger() { return logger; }

    @Override
    public String toString() {
        return "InitConfig{aid=" + appId + ", channel=" + channel + ", uriConfig=" + uriConfig + ", enablePlay="
                + enablePlay + ", abEnable=" + abEnable + ", autoStart=" + autoStart + "}";
    }
}
