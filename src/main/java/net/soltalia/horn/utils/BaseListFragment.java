/*
 * Shows a list whose items a subclass loads, lays out and binds. The base class inflates the
 * screen, fills the adapter once the view exists, and turns a row click back into its item. reload
 * can be called again at any time to replace the adapter with freshly loaded items.
 */
package net.soltalia.horn.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A list screen: the subclass gives its layouts, loads its items and binds each row.
 */
public abstract class BaseListFragment<T> extends ListFragment {

    /**
     * May throw; reload then hands the exception to onLoadError and shows nothing new.
     */
    protected abstract List<T> loadItems(Bundle savedInstanceState) throws Exception;

    protected abstract void onLoadError(Exception e);

    protected abstract void onLoadFinished(boolean noItems);

    /**
     * Receives the view with itemViewId inside the row, not the row itself; the returned flag is
     * not used here.
     */
    protected abstract boolean bindView(View listItem, T item);

    protected abstract void onItemClicked(T item);

    protected abstract int layoutResId();

    protected abstract int itemLayoutResId();

    protected abstract int itemViewId();

    public Context appContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Items are first loaded here, once the layout is inflated, with the state bundle passed
        // through to loadItems.
        reload(savedInstanceState);
    }

    /**
     * Loads the items again and shows them.
     */
    public void reload(Bundle savedInstanceState) {
        List<T> items;
        try {
            items = loadItems(savedInstanceState);
        } catch (Exception e) {
            // On failure the previous adapter, if any, stays in place and onLoadFinished is not
            // called.
            onLoadError(e);
            return;
        }
        setListAdapter(new ItemAdapter(items));
        onLoadFinished(items.isEmpty());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // The adapter holds only T items, so the unchecked cast matches what ItemAdapter was
        // given.
        onItemClicked((T) list.getItemAtPosition(position));
    }

    private class ItemAdapter extends ArrayAdapter<T> {

        ItemAdapter(List<T> items) {
            // Resource 0 is never inflated by ArrayAdapter, because getView below builds every row
            // itself.
            super(getActivity(), 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are rebound rather than inflated again, so bindView must set every
            // field it uses.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(itemLayoutResId(), parent, false);
            bindView(row.findViewById(itemViewId()), getItem(position));
            return row;
        }
    }
}
