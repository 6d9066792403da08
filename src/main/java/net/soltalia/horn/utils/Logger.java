/*
 * Prefixes each message with the class and method names and sends it to the matching
 * android.util.Log level, or drops it when disabled.
 */
package net.soltalia.horn.utils;

import android.util.Log;

/**
 * Writes "Class.method: message" to android.util.Log under one tag, while logging is enabled.
 */
public class Logger {

    private final boolean enabled;
    private final String tag;
    private final String className;

    public Logger(boolean enabled, String tag, String className) {
        this.enabled = enabled;
        this.tag = tag;
        this.className = className;
    }

    private String format(String method, String message) {
        // For class Recorder, method record and message /a/b.wav this gives "Recorder.record:
        // /a/b.wav".
        return String.format("%s.%s: %s", className, method, message);
    }

    public void debug(String method, String message) {
        // The message is formatted only when logging is on.
        if (enabled) Log.d(tag, format(method, message));
    }

    public void info(String method, String message) {
        if (enabled) Log.i(tag, format(method, message));
    }

    public void warn(String method, String message) {
        if (enabled) Log.w(tag, format(method, message));
    }

    public void error(String method, String message, Throwable e) {
        if (enabled) Log.e(tag, format(method, message), e);
    }
}
