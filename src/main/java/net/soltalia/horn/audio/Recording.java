/*
 * Describes a saved recording and keeps the whole list as one Gson JSON string under the
 * preference key "recordings". loadAll and saveAll convert between that string and a list, with
 * RecordingListType carrying the element type. removeAt and move change a list in memory only, so
 * their changes persist only after a later saveAll.
 */
package net.soltalia.horn.audio;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.soltalia.horn.config.Constants;
import net.soltalia.horn.utils.Logger;
import net.soltalia.horn.utils.PrefsUtils;

public class Recording {

    private static Logger log = new Logger(Constants.LOG_LEVEL, Constants.LOG_TAG, "Recording");

    // The stored JSON uses the keys "a", "b" and "c"
    @SerializedName("b")
    public String name;
    @SerializedName("a")
    public int sampleRate;
    @SerializedName("c")
    public long durationMillis;

    /**
     * Returns a new empty list when nothing has been stored yet.
     */
    public static List<Recording> loadAll(Context context){

        String jsonString = PrefsUtils.getString(context, "recordings", null);

        if(jsonString != null){
            Gson gson = new Gson();
            return gson.fromJson(jsonString, new RecordingListType().getType());
        }
        else {
            return new ArrayList<Recording>();
        }

    }

    public static void saveAll(Context context, List<Recording> recordings){

        Gson gson = new Gson();
        String jsonString = gson.toJson(recordings);
        PrefsUtils.putString(context, "recordings", jsonString);
        log.info("saveAll", jsonString);
    }

    public static void removeAt(List<Recording> recordings, int position){
        recordings.remove(position);
    }

    /**
     * The target index counts positions after the removal, so moving index 0 to 2 in A, B, C gives
     * B, C, A.
     */
    public static void move(List<Recording> recordings, int fromPosition, int toPosition){

        Recording r = recordings.get(fromPosition);
        recordings.remove(fromPosition);
        recordings.add(toPosition, r);

    }
}
