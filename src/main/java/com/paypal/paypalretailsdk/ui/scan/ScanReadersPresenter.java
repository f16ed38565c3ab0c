/*
 * Runs the reader scan screen as a Fragment that is also its own presenter. newInstance stores the
 * scan options and the result callback in static fields, onAttach keeps the host activity, and
 * onCreateView builds the ScanReadersView wired back to this object. onStart registers three
 * observers on the options and shows the spinner. Each observer moves onto the UI thread before it
 * touches the view or the host. Found readers are added to the list, the end of a scan either
 * offers refresh or moves to an error screen, and a connection result either closes the screen
 * with done or moves to a connection error screen; onDestroy removes the observers.
 */
package com.paypal.paypalretailsdk.ui.scan;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.paypal.paypalretailsdk.CardReaderScanAndDiscoverOptions;
import com.paypal.paypalretailsdk.DiscoveredCardReader;
import com.paypal.paypalretailsdk.R;
import com.paypal.paypalretailsdk.RetailSDK;
import com.paypal.paypalretailsdk.RetailSDKException;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;

import java.util.ArrayList;
import java.util.List;

public class ScanReadersPresenter extends Fragment implements ScanReadersContract.Presenter {
    /**
     * The list is static, so every instance shares it; onStart replaces it with a new list and
     * onDestroy empties it.
     */
    public static List<DiscoveredCardReader> mDiscoveredReaders;

    /**
     * These are set by newInstance and read later by the observers and dismissActivity. Because
     * they are static, a later newInstance call overwrites them for any instance still on screen.
     */
    public static OnScanResult mScanCallBack;
    public static CardReaderScanAndDiscoverOptions mScanOptions;

    private ScanReadersView mView;
    private final String LOG_TAG = ScanReadersPresenter.class.getSimpleName();
    private DeviceConnectionActivity mParentActivity;
    private Context mContext;

    public DiscoveredCardReader mSelectedCardReaderFromList;

    public interface OnScanResult {
        void doAction(String scanMode);
    }

    public ScanReadersPresenter() {
    }

    /**
     * The options and callback go into static fields rather than fragment arguments, so this must
     * be called before the fragment starts for onStart to see them.
     */
    public static ScanReadersPresenter newInstance(CardReaderScanAndDiscoverOptions scanOptions, OnScanResult pos) {
        mScanOptions = scanOptions;
        mScanCallBack = pos;
        ScanReadersPresenter scanReadersPresenter = new ScanReadersPresenter();
        return scanReadersPresenter;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host must be a DeviceConnectionActivity, or this cast throws ClassCastException.
        mParentActivity = (DeviceConnectionActivity)context;
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Each call builds a fresh view with no rows; readers found earlier remain only in
        // mDiscoveredReaders.
        mView = new ScanReadersView(mParentActivity, this);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without scan options there is nothing to observe, so scanning falls back to the device
        // manager, which opens the scan with its own options, and this screen closes.
        if (mScanOptions != null) {
            // Each start begins with an empty list and drops the readers kept from a previous
            // start.
            mDiscoveredReaders = new ArrayList<>();
            mScanOptions.addOnCardReaderDiscoveredObserver(onCardReaderDiscoveredObserver);
            mScanOptions.addOnScanCompleteObserver(onScanCompleteObserver);
            mScanOptions.addOnConnectionStatusObserver(connectionStatusObserver);
            mScanOptions.onAddedObserver();
            scanForDevices();
        } else {
            RetailSDK.getDeviceManager().searchAndConnectWithoutCallback();
            mParentActivity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void scanForDevices() {
        mView.showScanInProgress();
    }

    @Override
    public void redoScan() {
        // Logs the refresh tap, then closes this screen and asks the device manager to search
        // again, the same path onStart takes when no options were given.
        RetailSDK.getTrackingRouter().logEvent(getResources().getString(R.string.READER_FIND_REFRESH_CLICKED), null);
        mParentActivity.finish();
        RetailSDK.getDeviceManager().searchAndConnectWithoutCallback();
    }

    @Override
    public Drawable getDrawableForImage(String imgId) {
        Resources resources = getResources();
        String packageName = mContext.getPackageName();
        // getIdentifier returns 0 when the app package has no drawable with that name.
        int drawableResId = resources.getIdentifier(imgId, "drawable", packageName);
        return ResourcesCompat.getDrawable(resources, drawableResId, null);
    }

    @Override
    public void connectToReader(DiscoveredCardReader cardReader) {
        RetailSDK.getTrackingRouter().logEvent(getResources().getString(R.string.READER_FIND_CONNECT_CLICKED), null);
        // The chosen reader is kept so that a failed connection can report which reader the user
        // picked.
        mSelectedCardReaderFromList = cardReader;
        mScanOptions.connectToCardReader(cardReader.getReaderId());
    }

    @Override
    public void dismissActivity(ScanMode scanMode) {
        // The callback is optional. The screen closes whether or not one was set, after the
        // callback has been told cancel or done.
        if(mScanCallBack != null){
            mScanCallBack.doAction(scanMode.toString());
        }
        mParentActivity.finish();
    }
//------CallBacks------------------------
    private CardReaderScanAndDiscoverOptions.OnCardReaderDiscoveredObserver onCardReaderDiscoveredObserver = new CardReaderScanAndDiscoverOptions.OnCardReaderDiscoveredObserver() {
        @Override
        public void onCardReaderDiscovered(DiscoveredCardReader discoveredCardReader) {
            // The list and the view are updated on the UI thread, and a null reader is dropped.
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (discoveredCardReader != null) {
                        mDiscoveredReaders.add(discoveredCardReader);
                        mView.onPaymentDeviceFound(discoveredCardReader);
                    }
                }});
        }
    };

    private CardReaderScanAndDiscoverOptions.OnScanCompleteObserver onScanCompleteObserver = new CardReaderScanAndDiscoverOptions.OnScanCompleteObserver() {
        @Override
        public void onScanComplete(RetailSDKException exception) {
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mView.showScanComplete();
                    mView.activateRefresh();
                    if(exception != null){
                        // Error code "8" only shows the bluetooth_disabled toast and leaves this
                        // screen in place. Any other error hands the options and callback to the
                        // host and swaps in the no-device screen.
                        if(exception.getCode().equalsIgnoreCase("8")){
                            Toast.makeText(mContext, R.string.bluetooth_disabled, Toast.LENGTH_LONG).show();
                        } else {
                            DeviceConnectionActivity.setScanErrorJsInterfaces(mScanOptions, mScanCallBack);
                            mParentActivity.replacePresenter("SCAN_NO_DEVICE_FOUND", null);
                        }
                    }
                }
            });

        }
    };

    private CardReaderScanAndDiscoverOptions.OnConnectionStatusObserver connectionStatusObserver = new CardReaderScanAndDiscoverOptions.OnConnectionStatusObserver() {
        @Override
        public void onConnectionStatus(RetailSDKException exception, DiscoveredCardReader connectedDevice) {
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(exception == null) {
                        // dismiss scan
                        mParentActivity.finish();
                        // On success the screen closes first, and then the callback, if one is
                        // set, receives done.
                        if (mScanCallBack != null) {
                            mScanCallBack.doAction(ScanMode.done.toString());
                        }
                    } else if (mSelectedCardReaderFromList != null) {
                        Bundle params = new Bundle();
                        params.putString("DEVICE_NAME", mSelectedCardReaderFromList.getReaderId());
                        params.putString("DEVICE_DESCRIPTION", mSelectedCardReaderFromList.getReaderDescription());
                        params.putString("DEV_IMAGE_ID", mSelectedCardReaderFromList.getReaderImgId());
                        DeviceConnectionActivity.setScanErrorJsInterfaces(mScanOptions, mScanCallBack);
                        mParentActivity.replacePresenter("SCAN_CONNECT_ERROR", params);
                    }
                }
            });
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // no observers were registered when started without scan options
        if (mScanOptions != null) {
            mScanOptions.removeOnCardReaderDiscoveredObserver(onCardReaderDiscoveredObserver);
            mScanOptions.removeOnScanCompleteObserver(onScanCompleteObserver);
            mScanOptions.removeOnConnectionStatusObserver(connectionStatusObserver);
        }
        // The list stays null if no instance has reached onStart with scan options.
        if (mDiscoveredReaders != null) {
            mDiscoveredReaders.clear();
        }
    }

}
