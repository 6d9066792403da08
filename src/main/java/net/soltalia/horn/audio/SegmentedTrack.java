/*
 * Builds a track from up to three raw resources, a start, a middle and an end, where -1 marks a
 * missing part. openStream picks the resource from the stream index and the segment flag. For
 * Horn1 stopped during the second middle, indexes 0 to 2 give start, middle, middle, then index 3
 * gives the end and index 4 gives null.
 */
package net.soltalia.horn.audio;

import android.content.Context;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

public class SegmentedTrack extends SoundTrack {

    /**
     * Keeps the end resource from being opened more than once; index 0 with a start resource
     * resets it.
     */
    private boolean endStarted = false;

    private int startRes;
    private int middleRes;
    private int endRes;

    public SegmentedTrack(Context context, String name, int startRes, int middleRes, int endRes, int sampleRate, int audioFormat, int channelConfig, boolean singleFile) {
        super(context, name, sampleRate, audioFormat, channelConfig, singleFile);

        this.startRes = startRes;
        this.middleRes = middleRes;
        this.endRes = endRes;
    }

    @Override
    protected DataInputStream openStream(int streamIndex) {

        // Open Begin sound here

        DataInputStream stream = null;

        if(streamIndex == 0 && startRes > -1) {
            endStarted = false;
            stream = openResource(context, startRes);
        }
        else if((streamIndex > 0 || (startRes == -1 && streamIndex == 0)) && isSegmentActive() == true) {
            stream = openResource(context, middleRes);
        }
        else if(streamIndex > 0 && isSegmentActive() == false && endStarted == false && endRes > -1) {
            // Open End sound here
            endStarted = true;
            stream = openResource(context, endRes);
        }

        return stream;
    }

    @Override
    public void createRingtone() {

        // Only the parts that exist are merged, in start, middle, end order.
        List<Integer> resources = new ArrayList<Integer>();
        if(startRes >= 0) resources.add(startRes);
        if(middleRes >= 0) resources.add(middleRes);
        if(endRes >= 0) resources.add(endRes);

        int[] resArray = new int[resources.size()];

        for(int i = 0; i < resources.size(); i++) {
            resArray[i] = resources.get(i);
        }

        if (RingtoneUtils.mergeWavResourcesToRingtone(context, resArray, name))
            RingtoneUtils.registerRingtone(context, name, "audio/x-wav");
    }

    @Override
    public void deleteRingtone() {
        RingtoneUtils.deleteRingtone(context, name);
    }
}
