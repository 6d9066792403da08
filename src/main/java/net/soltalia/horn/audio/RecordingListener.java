/*
 * Callbacks that a Recorder posts to the main looper around a take.
 */
package net.soltalia.horn.audio;

/**
 * Recorder events, called on the main thread.
 */
public interface RecordingListener {

    void onStarted();

    void onStopped();

    void onUpdate();
}
