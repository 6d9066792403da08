/*
 * Captures the generic type List<Recording> so Gson can rebuild recording lists.
 */
package net.soltalia.horn.audio;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class RecordingListType extends TypeToken<List<Recording>> { }
