/*
 * Mutable holder of setup settings in which each setter returns this, so calls chain. setup reads
 * the log level, server URL, pairing URL and QA-logs flag. Unset fields keep their defaults: INFO,
 * null strings and false.
 */
package com.apptimize;

public class ApptimizeOptions {
    public enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }

    /**
     * INFO applies unless setLogLevel is called; setup copies the value into Logger.level.
     */
    private LogLevel logLevel = LogLevel.INFO;
    private String deviceName;
    private String serverUrl;
    /**
     * When this stays null, setup passes true as the message handler's last argument.
     */
    private String pairingUrl;
    private boolean enableQALogs;

    public LogLevel getLogLevel() {
        return this.logLevel;
    }

    public ApptimizeOptions setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public String getServerUrl() {
        return this.serverUrl;
    }

    public ApptimizeOptions setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public String getPairingUrl() {
        return this.pairingUrl;
    }

    public ApptimizeOptions setPairingUrl(String pairingUrl) {
        this.pairingUrl = pairingUrl;
        return this;
    }

    public boolean isQALogsEnabled() {
        return this.enableQALogs;
    }

    public ApptimizeOptions setQALogsEnabled(boolean enableQALogs) {
        this.enableQALogs = enableQALogs;
        return this;
    }
}
