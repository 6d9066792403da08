/*
 * Captures microphone audio on a worker thread into a WAV file, reserving the 44-byte header first
 * and filling it in once the take ends. Callers set the output path and listener, then call
 * prepare, start and stop in that order, and release when done. The static helpers map a recording
 * name to its file in the horn directory. The volatile recording flag is shared between the
 * caller's thread and the worker: stop clears it, the worker's loop ends, and the header is
 * written before onStopped is posted.
 */
package net.soltalia.horn.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.soltalia.horn.config.Constants;
import net.soltalia.horn.utils.Logger;

/**
 * Records the microphone into a WAV file: a 44-byte header, then 16-bit PCM mono at 44100 Hz, as
 * RecordingTrack plays it back. Listener calls come on the main thread.
 */
public class Recorder {

    private static Logger log = new Logger(Constants.LOG_LEVEL, Constants.LOG_TAG, "Recorder");

    public static final int SAMPLE_RATE = 44100;

    /**
     * Every listener call is posted through this handler, so the worker thread never calls the
     * listener directly.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String output;
    private RecordingListener listener;
    private AudioRecord audioRecord;
    private byte[] buffer;
    private Thread thread;
    /**
     * Volatile because stop writes it on the caller's thread while the worker's loop reads it.
     */
    private volatile boolean recording = false;

    public static Recorder create(Context context) {
        return new Recorder();
    }

    private static File directory() {
        return new File(Environment.getExternalStorageDirectory(), "horn");
    }

    /** The path of the named recording's file. */
    public static String getOutputFile(String name) {
        return new File(directory(), name + ".wav").getAbsolutePath();
    }

    public static boolean exists(String name) {
        return new File(getOutputFile(name)).exists();
    }

    public static void delete(String name) {
        new File(getOutputFile(name)).delete();
    }

    public static void ensureDirectory() {
        directory().mkdirs();
    }

    /** Renames the take saved under one name to another. */
    public static void register(String from, String to) {
        new File(getOutputFile(from)).renameTo(new File(getOutputFile(to)));
    }

    public void setOutput(String path) {
        output = path;
    }

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    public void prepare() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Each read fills at most this many bytes, the platform's minimum for 44100 Hz mono 16-bit
        // input.
        buffer = new byte[bufferSize];
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    public void start() {
        audioRecord.startRecording();
        // Must be true before the worker starts, or its loop would end at once and write an empty
        // take.
        recording = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStarted();
            }
        });
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        });
        thread.start();
    }

    /** Ends the take; onStopped follows once the file is complete. A second stop does nothing. */
    public void stop() {
        if (!recording) return;
        recording = false;
        // Stopping the AudioRecord lets a blocked read return so the worker sees the cleared flag;
        // join then waits until the header is written and onStopped has been posted.
        audioRecord.stop();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void release() {
        audioRecord.release();
    }

    private void record() {
        try {
            RandomAccessFile file = new RandomAccessFile(output, "rw");
            // Truncates any earlier take at this path, since rw mode alone keeps old bytes past
            // the new end.
            file.setLength(0);
            // Zeros reserve the header's 44 bytes; the sample data starts right after them.
            file.write(new byte[44]);
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // Zero or a negative error code writes nothing and posts no update.
                if (read > 0) {
                    file.write(buffer, 0, read);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpdate();
                        }
                    });
                }
            }
            file.seek(0);
            // The data length is everything written after the header: two 1000-byte reads give a
            // 2044-byte file and 2000 here.
            file.write(wavHeader(file.length() - 44));
            file.close();
        } catch (IOException e) {
            log.error("record", output, e);
        }
        // Posted even when writing failed, so the listener always learns that the take is over.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStopped();
            }
        });
    }

    /**
     * Fields are little-endian. For 2000 data bytes the RIFF size is 2036 (the data plus the 36
     * header bytes after that field), the byte rate is 88200 (44100 samples of 2 bytes) and the
     * block align is 2, with format 1, one channel and 16 bits.
     */
    static byte[] wavHeader(long dataLength) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (dataLength + 36)).put("WAVEfmt ".getBytes());
        header.putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2);
        header.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt((int) dataLength);
        return header.array();
    }
}
