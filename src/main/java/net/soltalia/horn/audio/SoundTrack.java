/*
 * Base class for playable tracks: it holds the audio format passed to AudioTrack and hands out a
 * sequence of DataInputStreams that subclasses open by index. nextStream passes an increasing
 * index to openStream, and a null result ends the sequence. beginSegment and endSegment set the
 * flag that subclasses read to choose what to open next. Only the stream opened last is kept, and
 * close releases it, so each stream is closed before the next is requested, as PlaybackTask does.
 */
package net.soltalia.horn.audio;

import android.content.Context;
import android.media.AudioFormat;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import net.soltalia.horn.R;
import net.soltalia.horn.config.Constants;
import net.soltalia.horn.utils.Logger;

/**
 * Covers the deprecated AudioFormat.CHANNEL_CONFIGURATION_MONO used by the factories.
 */
@SuppressWarnings("deprecation")
public abstract class SoundTrack {

    private static Logger log = new Logger(Constants.LOG_LEVEL, Constants.LOG_TAG, "Track");

    /**
     * Also names the ringtone file and its media title.
     */
    public String name;
    /**
     * The sample rate, encoding and channel configuration go unchanged to AudioTrack and must
     * match the PCM data that follows each stream's 44-byte header.
     */
    public int sampleRate;
    public int audioFormat;
    public int channelConfig;
    /**
     * When true, a stop ends playback right after the buffer being written. When false, the
     * current stream plays to its end and the track may still supply more streams.
     */
    public boolean singleFile;

    /**
     * Starts false. PlaybackTask sets it before the first stream and clears it on a stop.
     */
    private boolean segmentActive = false;
    /**
     * Only increases, so openStream sees 0 on the first nextStream call and higher numbers after.
     */
    private int streamIndex = 0;

    /**
     * The raw stream and its DataInputStream wrapper for the stream opened last. Opening another
     * stream replaces both without closing them.
     */
    private InputStream stream;
    private DataInputStream dataStream;

    protected Context context;

    public SoundTrack(Context context, String name, int sampleRate, int audioFormat, int channelConfig, boolean singleFile) {
        this.context = context;
        this.name = name;
        this.sampleRate = sampleRate;
        this.audioFormat = audioFormat;
        this.channelConfig = channelConfig;
        this.singleFile = singleFile;
    }

    /**
     * Segmented factories with -1 for the start and the end play only their middle resource,
     * repeating it until a stop, which ends them at once because they are single files.
     */
    public static SegmentedTrack createBass1(Context context) {
        return new SegmentedTrack(context, "Bass1", -1, R.raw.bass_1_def, -1, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    /**
     * Every other factory uses 44100 Hz, while a recording track takes its sample rate from the
     * Recording.
     */
    public static RecordingTrack createRecording(Context context, Recording r) {
        return new RecordingTrack(context, r);
    }

    public static SegmentedTrack createComment1(Context context) {
        return new SegmentedTrack(context, "Comment1", -1, R.raw.comment_1_def, -1, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    /**
     * Resource factories play their one resource a single time, or until a stop.
     */
    public static ResourceTrack createCrash1(Context context) {
        return new ResourceTrack(context, "Crash1", R.raw.crash_1_def, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    public static ResourceTrack createCrash2(Context context) {
        return new ResourceTrack(context, "Crash2", R.raw.crash_2_def, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    public static SegmentedTrack createCrowd1(Context context) {
        return new SegmentedTrack(context, "Crowd1", -1, R.raw.crowd_1_def, -1, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    public static SegmentedTrack createCrowd2(Context context) {
        return new SegmentedTrack(context, "Crowd2", -1, R.raw.crowd_2_def, -1, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    public static SegmentedTrack createCrowd3(Context context) {
        return new SegmentedTrack(context, "Crowd3", -1, R.raw.crowd_3_def, -1, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    public static ResourceTrack createCymbal1(Context context) {
        return new ResourceTrack(context, "Cymbal1", R.raw.cymbal_1_def, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    public static SegmentedTrack createDance1(Context context) {
        return new SegmentedTrack(context, "Dance1", -1, R.raw.dance_1_def, -1, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    public static ResourceTrack createGoal1(Context context) {
        return new ResourceTrack(context, "Goal1", R.raw.goal_1_def, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    /**
     * Closes the wrapper and then the raw stream; an error is logged rather than thrown.
     */
    private void closeStreams()  {

        try {
            if(dataStream != null) dataStream.close();
            if(stream != null) stream.close();
        } catch(Exception e) {
            log.error("closeStream", "", e);
        }
    }

    public static ResourceTrack createGoal2(Context context) {
        return new ResourceTrack(context, "Goal2", R.raw.goal_2_def, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    public static SegmentedTrack createGuitar1(Context context) {
        return new SegmentedTrack(context, "Guitar1", -1, R.raw.guitar_1_def, -1, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    /**
     * The Horn, Sirene and Vuvuzela factories have all three parts and singleFile false, so a stop
     * lets the current middle finish and then plays the end.
     */
    public static SegmentedTrack createHorn1(Context context) {
        return new SegmentedTrack(context, "Horn1", R.raw.horn_1_begin, R.raw.horn_1_middle, R.raw.horn_1_end, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, false);
    }

    public static SegmentedTrack createHorn2(Context context) {
        return new SegmentedTrack(context, "Horn2", R.raw.horn_2_start, R.raw.horn_2_middle, R.raw.horn_2_end, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, false);
    }

    public static SegmentedTrack createHorn3(Context context) {
        return new SegmentedTrack(context, "Horn3", R.raw.horn_3_start, R.raw.horn_3_middle, R.raw.horn_3_end, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, false);
    }

    public static ResourceTrack createKungfu1(Context context) {
        return new ResourceTrack(context, "Kungfu1", R.raw.kungfu_1_def, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    public static ResourceTrack createKungfu2(Context context) {
        return new ResourceTrack(context, "Kungfu2", R.raw.kungfu_2_def, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    public static ResourceTrack createKungfu3(Context context) {
        return new ResourceTrack(context, "Kungfu3", R.raw.kungfu_3_def, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    public static SegmentedTrack createLead1(Context context) {
        return new SegmentedTrack(context, "Lead1", -1, R.raw.lead_1_def, -1, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    public static SegmentedTrack createSirene1(Context context) {
        return new SegmentedTrack(context, "Sirene1", R.raw.sirene_1_start, R.raw.sirene_1_middle, R.raw.sirene_1_end, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, false);
    }

    public static SegmentedTrack createVuvuzela1(Context context) {
        return new SegmentedTrack(context, "Vuvuzela1", R.raw.vuvuzela_1_a_start, R.raw.vuvuzela_1_a_middle, R.raw.vuvuzela_1_a_end, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, false);
    }

    public static SegmentedTrack createVuvuzela2(Context context) {
        return new SegmentedTrack(context, "Vuvuzela2", R.raw.vuvuzela_1_b_start, R.raw.vuvuzela_1_b_middle, R.raw.vuvuzela_1_b_end, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, false);
    }

    public static SegmentedTrack createVuvuzelas1(Context context) {
        return new SegmentedTrack(context, "Vuvuzelas1", -1, R.raw.vuvuzelas_1_def, -1, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    public static SegmentedTrack createWhistle1(Context context) {
        return new SegmentedTrack(context, "Whistle1", -1, R.raw.whistle_1_def, -1, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    public static SegmentedTrack createSamba1(Context context) {
        return new SegmentedTrack(context, "Samba1", -1, R.raw.samba1, -1, 44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, true);
    }

    /**
     * Returns the stream for the given index, or null when the track has no more streams.
     */
    protected abstract DataInputStream openStream(int streamIndex);

    /**
     * Replaces the kept stream fields, so the previous stream must already be closed.
     */
    protected DataInputStream openResource(Context context, int resource) {
        stream = context.getResources().openRawResource(resource);
        dataStream = new DataInputStream(stream);
        return dataStream;
    }

    /**
     * A missing file is logged and gives null, which nextStream passes on as the end of the
     * sequence.
     */
    protected DataInputStream openFile(Context context, String file) {
        try {
            stream = new FileInputStream(file);
            dataStream = new DataInputStream(stream);
            return dataStream;
        } catch(FileNotFoundException fne) {
            log.error("openStreamFile", "", fne);
            return null;
        }
    }

    /**
     * Subclasses write the ringtone file and register it with the media store.
     */
    public abstract void createRingtone();

    public abstract void deleteRingtone();

    /**
     * SegmentedTrack reads this flag in openStream to keep repeating its middle part.
     */
    public void beginSegment() {
        segmentActive = true;
    }

    /**
     * Called by PlaybackTask on a stop; the flag stays false until the next beginSegment.
     */
    public void endSegment() {
        segmentActive = false;
    }

    /**
     * Opens by the current index before advancing it, so a null result still uses up an index.
     */
    public DataInputStream nextStream() {
        DataInputStream stream = openStream(streamIndex);
        streamIndex++;
        return stream;
    }

    /**
     * Closes the stream opened last. PlaybackTask calls it after each stream and again at the end.
     */
    public void close() {
        closeStreams();
    }

    protected boolean isSegmentActive() {
        return segmentActive;
    }

    /**
     * Checks only whether the ringtone file exists, not whether the media store has an entry for
     * it.
     */
    public boolean isRingtone() {
        boolean result = RingtoneUtils.ringtoneExists(context, name);
        log.info("isRingTone", result ? "RINGTONE" : "NOT A RINGTONE");
        return result;
    }

    /**
     * Toggles the ringtone: it creates one when no file exists and otherwise deletes it.
     */
    public void refreshRingtone(){
        if(!isRingtone()){
            createRingtone();
        }
        else {
            deleteRingtone();
        }
    }
}
