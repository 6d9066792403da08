/*
 * Answer "yes" to a delete prompt: it drops the recording at the swiped position from the stored
 * list, saves the list, deletes the sound under its name and reloads the view.
 */
package net.soltalia.horn;

import java.util.List;

import net.soltalia.horn.audio.Recorder;
import net.soltalia.horn.audio.Recording;
import net.soltalia.horn.utils.DialogCallback;

class ConfirmDeleteCallback extends DialogCallback
 {
     final RecordRemoveListener owner;
    private final int position;

     ConfirmDeleteCallback(RecordRemoveListener owner, int index) {
         this.owner = owner;
        this.position = index;
    }

    @Override
    public void onChoice() {
        RecordListFragment.log.debug("_listview.setDropListener", "Remove");
        List<Recording> recordings = Recording.loadAll(owner.fragment.getActivity());
        // Read before the removal so the name is still at hand for Recorder.delete.
        Recording recording = recordings.get(this.position);
        Recording.removeAt(recordings, this.position);
        Recording.saveAll(owner.fragment.appContext(), recordings);
        Recorder.delete(recording.name);
        owner.fragment.reload(null);
    }
}
