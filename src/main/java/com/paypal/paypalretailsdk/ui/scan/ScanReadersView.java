/*
 * Draws the reader scan dialog and turns taps into presenter calls. It inflates the dialog layout,
 * wires the close button to dismissActivity with cancel, and backs the ListView with an adapter
 * over mCardReaders, so onPaymentDeviceFound only has to append and notify. Tapping a row puts
 * that row into its connecting state and asks the presenter to connect. Once a scan completes, the
 * refresh button restarts the search through the presenter. The title shows how many readers have
 * been found.
 */
package com.paypal.paypalretailsdk.ui.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.paypal.paypalretailsdk.DiscoveredCardReader;
import com.paypal.paypalretailsdk.R;
import com.paypal.paypalretailsdk.RetailSDK;

import java.util.ArrayList;
import java.util.List;

public class ScanReadersView extends FrameLayout implements ScanReadersContract.View {
    private Context mContext;
    private ArrayList<String> mStaticList;
    /**
     * The adapter holds this same list object, so appending here and calling notifyDataSetChanged
     * is enough to show a new row.
     */
    private ArrayList<DiscoveredCardReader> mCardReaders;
    private ImageView mCancelDialogImage;
    private ListView mCardReaderListView;
    private FrameLayout mContainerFrameLayout;
    private ProgressBar mProgressBar;
    private ScanReadersContract.Presenter mPresenter;
    private CardReaderListAdapter mCardReaderListAdapter;
    private ImageView mRefreshImage;
    private TextView mTitleView;

    public ScanReadersView(@NonNull Context context, ScanReadersPresenter scanPresenter){
        super(context);
        mContext = context;
        setPresenter(scanPresenter);
        initLayout();
    }

    @Override
    public void setPresenter(ScanReadersContract.Presenter presenter) {
        mPresenter = presenter;
    }

    private void initLayout() {
        mContainerFrameLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_card_reader_scanner, null);
        mCancelDialogImage = (ImageView) mContainerFrameLayout.findViewById(R.id.image_x);
        mTitleView = mContainerFrameLayout.findViewById(R.id.dialog_title);
        mProgressBar = (ProgressBar) mContainerFrameLayout.findViewById(R.id.progress_spinner);
        mCardReaderListView = (ListView)mContainerFrameLayout.findViewById(R.id.listview_card_readers);
        mRefreshImage = (ImageView)mContainerFrameLayout.findViewById(R.id.scan_again);
        mCancelDialogImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RetailSDK.getTrackingRouter().logEvent(getResources().getString(R.string.READER_FIND_CLOSED), null);
                mPresenter.dismissActivity(ScanReadersContract.Presenter.ScanMode.cancel);
            }
        });
        addView(mContainerFrameLayout);
        initCardReaderList();
    }

    private void initCardReaderList() {
        mCardReaders = new ArrayList<>();

        mCardReaderListAdapter = new CardReaderListAdapter(mContext, mCardReaders);
        mCardReaderListView.setAdapter(mCardReaderListAdapter);
        mCardReaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mCardReaderListView.setOnItemClickListener(null);  // disable listener while connecting to card reader
                // getItem reads the adapter's list at the tapped position. The tapped row view is
                // passed on so that its own spinner and label can change.
                cardReaderListItemSelected((DiscoveredCardReader) mCardReaderListAdapter.getItem(i) , view);
            }
        });

        updateTitleForCardReadersFound(0);
    }

    @Override
    public void showScanInProgress() {
        mProgressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void showScanComplete() {
        mProgressBar.setVisibility(View.GONE);

    }

    @Override
    public void activateRefresh() {
        mRefreshImage.setVisibility(View.VISIBLE);
        // Each time refresh is activated, a new click listener replaces any earlier one.
        mRefreshImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner is shown and the button hidden first; then redoScan closes the
                // screen and starts a new search.
                mPresenter.scanForDevices();
                mRefreshImage.setVisibility(View.GONE);
                mPresenter.redoScan();
            }
        });
    }

    @Override
    public void deactiveRefresh() {
        mRefreshImage.setVisibility(View.GONE);
    }

    @Override
    public void showScanFailed() {

    }

    @Override
    public void onPaymentDeviceFound(DiscoveredCardReader discoveredCardReader) {
        // Duplicates are not filtered, so a reader reported twice appears in two rows.
        mCardReaders.add(discoveredCardReader);
        mCardReaderListAdapter.notifyDataSetChanged();
        // Each find updates the title; for example, the third reader passes " 3" to the title
        // format.
        updateTitleForCardReadersFound(mCardReaders.size());
    }

    private void cardReaderListItemSelected(DiscoveredCardReader discoveredCardReader, View view) {
        // Refresh is hidden while connecting. The row view can be cast because every row the
        // adapter creates is a CardReaderListViewItem.
        deactiveRefresh();
        CardReaderListViewItem crlvi = (CardReaderListViewItem) view;
        crlvi.switchConnectionProgressBar(true);
        crlvi.showConnectingStatusText();

        mPresenter.connectToReader(discoveredCardReader);
    }

    private void updateTitleForCardReadersFound(int count) {
        // A count of zero passes a single space instead of a number, so the title shows no count.
        // Otherwise the number follows a space, as in " 2" for two readers.
        mTitleView.setText(String.format(mContext.getString(R.string.sdk_dialog_title_card_reader_found), count == 0 ? " " : " " + count));
    }

    //------------------------------------ LIST ADAPTER ------------------------------------
    public class CardReaderListAdapter extends ArrayAdapter<DiscoveredCardReader> {
        private Context mContext;
        private List<DiscoveredCardReader> mDiscoveredCardReaderList;

        /**
         * Passing 0 as the resource works because getView below builds every row itself and never
         * uses the inherited layout.
         */
        public CardReaderListAdapter(@NonNull Context context, @NonNull ArrayList<DiscoveredCardReader> list) {
            super(context, 0, list);
            mContext = context;
            mDiscoveredCardReaderList = list;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View listItem = convertView;
            DiscoveredCardReader currentCardReader = getItem(position);
            boolean cardReaderConnected = currentCardReader != null && currentCardReader.getIsConnected();

            // Recycled rows are reused as they are, and a new row is built only when no old one is
            // offered.
            if (listItem == null) {
                listItem = new CardReaderListViewItem(mContext);
            }

            if (currentCardReader != null) {
                CardReaderListViewItem crlvi = (CardReaderListViewItem) listItem;
                crlvi.setCardReaderID(currentCardReader.getReaderId());
                crlvi.setCardReaderName(currentCardReader.getReaderDescription());
                crlvi.setCardReaderImage(mPresenter.getDrawableForImage(currentCardReader.getReaderImgId()));

                // Both branches set the background and the in-use label, so a recycled row does
                // not keep the color or label of the reader it showed before.
                if(cardReaderConnected) {
                    crlvi.setBackgroundColor(getResources().getColor(R.color.sdk_blue_connected_reader));
                    crlvi.showReaderInUseText();
                } else {
                    crlvi.setBackgroundColor(getResources().getColor(R.color.sdk_white));
                    crlvi.hideReaderInUseText();
                }
            }
            return (View)listItem;
        }
    }

}
