package net.soltalia.horn;

import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import net.soltalia.horn.audio.Recording;

class RecordDropListener implements DragSortListView.DropListener {
    final RecordListFragment fragment;

    RecordDropListener(RecordListFragment f) {
        fragment = f;
    }

    @Override
    public void drop(int from, int to) {
        RecordListFragment.log.debug("_listview.setDropListener", "Drop");
        List<Recording> recordings = Recording.loadAll(fragment.getActivity());
        Recording.move(recordings, from, to);
        Recording.saveAll(fragment.appContext(), recordings);
        fragment.reload(null);
    }
}
