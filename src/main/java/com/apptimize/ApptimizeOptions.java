package com.apptimize;

public class ApptimizeOptions {
    public enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }

    private LogLevel logLevel = LogLevel.INFO;
    private String deviceName;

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
}
