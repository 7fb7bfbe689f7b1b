// Stand-in for the ByteDance AppLog SDK's InitConfig (not served): holds the settings that the
// app gives before AppLog.init.
package com.bytedance.applog;

public class InitConfig {

    /** Receives the SDK's log lines. */
    public interface ILogger {
        void log(String msg, Throwable t);
    }

    /** Encrypts an outgoing batch. */
    public interface IEncryptor {
        byte[] encrypt(byte[] data, int size);
    }

    private final String aid;
    private final String channel;
    private UriConfig uriConfig;
    private boolean autoStart = true;
    private boolean logEnable;
    private ILogger logger;
    private IEncryptor encryptor;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() { return aid; }

    public String getChannel() { return channel; }

    public void setUriConfig(UriConfig config) { this.uriConfig = config; }

    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }

    public boolean isAutoStart() { return autoStart; }

    public void setImeiEnable(boolean enable) { }

    public void setGaidEnabled(boolean enable) { }

    public void setOperatorInfoEnabled(boolean enable) { }

    public void setLogEnable(boolean enable) { this.logEnable = enable; }

    public boolean isLogEnable() { return logEnable; }

    public void setLogger(ILogger logger) { this.logger = logger; }

    public void setEncryptor(IEncryptor encryptor) { this.encryptor = encryptor; }

    public void setAutoTrackEnabled(boolean enable) { }

    public void setHarmonyEnable(boolean enable) { }

    public void setAbEnable(boolean enable) { }
}
