/*
 * Handles a swipe-to-remove: it looks up the recording at the index to name it in a yes/no prompt.
 * Yes runs ConfirmDeleteCallback with the same index; no runs CancelDeleteCallback, which reloads
 * the list.
 */
package net.soltalia.horn;

import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import net.soltalia.horn.audio.Recording;
import net.soltalia.horn.utils.AlertUtils;

class RecordRemoveListener implements DragSortListView.RemoveListener {
    final RecordListFragment fragment;

    RecordRemoveListener(RecordListFragment f) {
        fragment = f;
    }

    @Override
    public void remove(final int index) {
        // Loaded only to read the name; the confirm callback loads the list again when the answer
        // comes.
        List<Recording> recordings = Recording.loadAll(fragment.getActivity());
        final Recording recording = recordings.get(index);
        AlertUtils.showConfirmDialog(fragment.getActivity(),
                fragment.getString(R.string.delete_recording_title),
                String.format(fragment.getString(R.string.delete_recording_body), recording.name),
                fragment.getString(R.string.yes),
                fragment.getString(R.string.no),
                new ConfirmDeleteCallback(this, index),
                new CancelDeleteCallback(this));
    }
}
