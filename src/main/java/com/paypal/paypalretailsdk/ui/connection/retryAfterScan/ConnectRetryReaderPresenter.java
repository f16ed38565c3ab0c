/*
 * Fragment presenter for the dialog shown while connecting to a reader picked from a scan. Like
 * the reconnect presenter, newInstance keeps the scan options and scan callback in static fields
 * shared by all instances, and the arguments Bundle carries the reader's id, description and image
 * name. The connection starts as soon as the view is built. A status observer registered between
 * onStart and onStop either finishes the activity as done or hands the same reader details to the
 * host's scan connect error presenter.
 */
package com.paypal.paypalretailsdk.ui.connection.retryAfterScan;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.paypal.paypalretailsdk.CardReaderScanAndDiscoverOptions;
import com.paypal.paypalretailsdk.DiscoveredCardReader;
import com.paypal.paypalretailsdk.RetailSDKException;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersPresenter;

public class ConnectRetryReaderPresenter extends Fragment implements ConnectRetryReaderContract.Presenter {

    public static ScanReadersPresenter.OnScanResult mCallback;
    public static CardReaderScanAndDiscoverOptions mOptions;

    private ConnectRetryReaderView mView;

    private DeviceConnectionActivity mParentActivity;

    public static ConnectRetryReaderPresenter newInstance(CardReaderScanAndDiscoverOptions options, ScanReadersPresenter.OnScanResult callback, Bundle args) {
        ConnectRetryReaderPresenter fragment = new ConnectRetryReaderPresenter();
        fragment.setArguments(args);
        mCallback = callback;
        mOptions = options;
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The cast requires the host to be a DeviceConnectionActivity; drawables, finishing and
        // presenter swaps all go through it.
        mParentActivity = (DeviceConnectionActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        mView = new ConnectRetryReaderView(mParentActivity, this);

        decorateView();

        // The connection starts during view creation, so a recreated view also starts a new
        // connection; arguments with DEVICE_NAME must be present.
        String readerId = getArguments().getString("DEVICE_NAME");
        mOptions.connectToCardReader(readerId);

        return mView;
    }

    private void decorateView() {
        mView.setCardReaderId(getArguments().getString("DEVICE_NAME"));
        String drawableString = getArguments().getString("DEV_IMAGE_ID");
        // Image lookup goes through the host activity's helper.
        mView.setCardReaderImage(mParentActivity.getDrawableFromText(drawableString));
        mView.setCardReaderName(getArguments().getString("DEVICE_DESCRIPTION"));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added on every start and removed again in onStop.
        mOptions.addOnConnectionStatusObserver(onConnectionStatusObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the add in onStart, so status reported while stopped is not handled here.
        mOptions.removeOnConnectionStatusObserver(onConnectionStatusObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mOptions.removeOnConnectionStatusObserver(onConnectionStatusObserver);
    }

    @Override
    public void dismissActivity(DismissMode result) {
        if (mCallback != null) {
            mCallback.doAction(result.toString());
        }
        // finish closes the host activity whether or not a callback was set.
        mParentActivity.finish();
    }

    private CardReaderScanAndDiscoverOptions.OnConnectionStatusObserver onConnectionStatusObserver = new CardReaderScanAndDiscoverOptions.OnConnectionStatusObserver() {
        @Override
        public void onConnectionStatus(RetailSDKException retailSDKException, final DiscoveredCardReader discoveredCardReader) {
            // Handling is posted to the UI thread before it touches the activity or fragment
            // arguments.
            mParentActivity.runOnUiThread((new Runnable() {
                @Override
                public void run() {
                    if (retailSDKException == null) {
                        dismissActivity(DismissMode.done);
                    } else {
                        final Bundle args = new Bundle();
                        // Copies the reader details from this fragment's own arguments, so the
                        // error presenter shows the same reader.
                        args.putString("DEVICE_NAME", getArguments().getString("DEVICE_NAME"));
                        args.putString("DEVICE_DESCRIPTION", getArguments().getString("DEVICE_DESCRIPTION"));
                        args.putString("DEV_IMAGE_ID", getArguments().getString("DEV_IMAGE_ID"));

                        // The static options and callback are handed to the activity before the
                        // error presenter is swapped in.
                        DeviceConnectionActivity.setScanErrorJsInterfaces(mOptions, mCallback);
                        mParentActivity.replacePresenter("SCAN_CONNECT_ERROR", args);
                    }
                }
            }));
        }
    };


}
