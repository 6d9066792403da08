/*
 * Lists the saved recordings in a drag-sortable list on top of a generic list base class, which
 * calls back here to load the items, bind each row and get layout ids. Dragging reorders and
 * swiping removes through RecordDropListener and RecordRemoveListener, which both write the stored
 * list and call reload. The menu opens RecordDialogFragment to add a recording, and a banner ad is
 * shown on resume unless ads are switched off or the no-ads purchase is owned.
 */
package net.soltalia.horn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import net.soltalia.horn.audio.Recording;
import net.soltalia.horn.config.Constants;
import net.soltalia.horn.utils.BaseListFragment;
import net.soltalia.horn.utils.Logger;
import net.soltalia.horn.utils.billing.InAppBillingHelper;

public class RecordListFragment extends BaseListFragment<Recording> {

    /**
     * Shared with the drop and delete helpers, which log through it.
     */
    static Logger log = new Logger(Constants.LOG_LEVEL, Constants.LOG_TAG, "FragmentListRecord");

    /**
     * Set in onViewCreated, so initListListeners can only run after that.
     */
    private DragSortListView listView;

    private void showAddRecordingDialog() {
        log.debug("onOptionsItemSelected", "Add Recording");
        RecordDialogFragment fragment = new RecordDialogFragment();
        fragment.setListener(this);
        fragment.show(getFragmentManager(), "");
    }

    private void initListListeners() {
        listView.setDropListener(new RecordDropListener(this));
        listView.setRemoveListener(new RecordRemoveListener(this));
    }

    @Override
    protected List<Recording> loadItems(Bundle savedInstanceState) {
        return Recording.loadAll(getActivity());
    }

    @Override
    protected void onLoadError(Exception e) {
        log.error("onExceptionRaised", "", e);
    }

    @Override
    protected void onLoadFinished(boolean noItems) {

    }

    @Override
    protected boolean bindView(View listItem, Recording item) {
        final TextView rowTitle = (TextView) listItem.findViewById(R.id.row_title);
        final TextView rowDescription = (TextView) listItem.findViewById(R.id.row_description);
        rowTitle.setText(item.name);
        // The duration is in milliseconds, so this shows whole seconds, e.g. 12500 shows 12.
        rowDescription.setText(String.format(getString(R.string.recording_item_description), item.durationMillis / 1000));

        return true;
    }

    @Override
    protected void onItemClicked(Recording item) {
    }

    /**
     * Resource ids handed to the base class for the page, each row and the row's view.
     */
    @Override
    protected int layoutResId() {
        return R.layout.fragment_list_record;
    }

    @Override
    protected int itemLayoutResId() {
        return R.layout.listitem_recording;
    }

    @Override
    protected int itemViewId() {
        return R.id.listitem;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        log.debug("onCreateOptionsMenu", "");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_list_record, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.debug("onCreateView", "");

        // The base class builds the view; setHasOptionsMenu makes the system call
        // onCreateOptionsMenu here so the add action appears.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add_recording:
                showAddRecordingDialog();
                break;

            default:
                log.debug("onOptionsItemSelected", "DEFAULT");

                // Any other item closes the activity.
                getActivity().finish();
                break;
        }

        // Returns true for every item, so the selection is always treated as handled here.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Banner only when ads are enabled in Constants and the no-ads product is not owned; the
        // check runs on each resume, so a purchase takes effect when the screen returns.
        final LinearLayout adLayout = (LinearLayout) getActivity().findViewById(R.id.DetailAdMobLayout);
        if (Constants.SHOW_BANNER_ADS && !InAppBillingHelper.isSkuOwned(getActivity(), Constants.NO_ADS_SKU)) {
            log.debug("onViewCreated", "NP");
            final AdView v = new AdView(getActivity());
            v.setAdUnitId(Constants.BANNER_AD_UNIT_ID);
            v.setAdSize(AdSize.SMART_BANNER);
            // Old banners are cleared first, so resuming three times still leaves one ad view in
            // the layout.
            adLayout.removeAllViews();
            adLayout.addView(v);
            v.loadAd(new AdRequest.Builder().build());
            adLayout.setVisibility(View.VISIBLE);
        } else {
            log.debug("onViewCreated", "P");
            adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must hold a DragSortListView in the list slot, or this cast fails.
        listView = (DragSortListView) getListView();

        initListListeners();

        // An intent extra of true opens the record dialog as soon as the list shows; a missing
        // extra counts as false.
        if(getActivity().getIntent().getBooleanExtra("SHOW_RECORD_DIALOG", false)) {
            showAddRecordingDialog();
        }
    }

}
