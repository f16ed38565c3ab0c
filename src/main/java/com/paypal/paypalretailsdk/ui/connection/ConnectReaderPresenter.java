/*
 * Fragment presenter for the dialog that offers to reconnect to the last used card reader. It
 * builds a ConnectReaderView and fills it from either its arguments Bundle or the shared
 * DeviceConnectorOptions. newInstance stores the options and result callback in static fields, so
 * every instance reads the most recently supplied ones. On resume it picks one of three displays:
 * already connected, auto-connect in progress, or the plain prompt. A connection attempt registers
 * an observer on the options, and the result is handled on the UI thread, either closing the
 * activity through the view or swapping the host activity to its connection error presenter with
 * the reader's details.
 */
package com.paypal.paypalretailsdk.ui.connection;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.paypal.paypalretailsdk.DeviceConnectorOptions;
import com.paypal.paypalretailsdk.PaymentDevice;
import com.paypal.paypalretailsdk.RetailSDKException;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;

public class ConnectReaderPresenter extends Fragment implements ConnectReaderContract.Presenter {

    /**
     * Static, so shared by all instances and overwritten by each newInstance call; dismissActivity
     * reports the dismiss mode's string to it only when it is set.
     */
    public static OnActivityResult mCallback;
    public static DeviceConnectorOptions mOptions;

    private Context mContext;
    private ConnectReaderView mView;

    private DeviceConnectionActivity mParentActivity;

    /**
     * The Bundle becomes the fragment arguments read in onResume, while the options and callback
     * go to the static fields instead of the arguments.
     */
    public static ConnectReaderPresenter newInstance(DeviceConnectorOptions options, OnActivityResult callback, Bundle args) {
        ConnectReaderPresenter fragment = new ConnectReaderPresenter();
        fragment.setArguments(args);
        mCallback = callback;
        mOptions = options;
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The cast means the host must be a DeviceConnectionActivity, or attachment fails with a
        // ClassCastException; dismissActivity, goToScannerView and the observer all act through
        // this reference.
        mParentActivity = (DeviceConnectionActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only builds the view; its contents are filled in onResume, which runs after this.
        mView = new ConnectReaderView(mParentActivity, this);

        return mView;
    }

    /**
     * Shows the reader details, starts connecting, then swaps the buttons row for the progress
     * row.
     */
    private void decorateViewForAutoConnect(){
        decorateView();
        attemptConnectionToLastKnownDevice();
        mView.showProgress();
    }

    private void decorateViewAfterSuccessfulConnection(){
        // Reads the same keys that the connection observer writes into the error Bundle.
        String deviceDescription = getArguments().getString("DEVICE_DESCRIPTION"); // get device description
        String deviceId = getArguments().getString("DEVICE_NAME"); // get device ID
        String drawableString = getArguments().getString("DEV_IMAGE_ID");

        mView.setCardReaderName(deviceDescription);
        mView.setCardReaderId(deviceId);
        mView.setCardReaderImage(getDrawableFromName(drawableString));
        // In the view this dismisses with done mode rather than showing a success layout.
        mView.setupViewForSuccessfulConnection();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Options come only from newInstance; if none were given, the activity is closed as
        // cancelled before anything reads them.
        if(mOptions == null){
            // something might have gone wrong
            dismissActivity(DismissMode.cancel);
            return;
        }

        // CONNECTED wins over CONNECTION_ACTION; getBoolean yields false when the key is missing.
        // If CONNECTED is false and the action is not ACTION_CONNECT, nothing is decorated and the
        // view keeps its layout defaults.
        if(getArguments() != null){
            boolean alreadyConnected = getArguments().getBoolean("CONNECTED");
            String action = getArguments().getString("CONNECTION_ACTION");
            if(alreadyConnected){
                decorateViewAfterSuccessfulConnection();
            } else if("ACTION_CONNECT".equals(action)) {
                decorateViewForAutoConnect();
            }
        } else {
            decorateView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private Drawable getDrawableFromName(String drawableName){
        Resources res = getResources();
        // getIdentifier looks the name up among drawables in this app's package and returns 0 when
        // none matches.
        int resourceID = res.getIdentifier(drawableName , "drawable", mContext.getPackageName());
        return ResourcesCompat.getDrawable(res,resourceID , null);
    }

    private void decorateView() {
        mView.setCardReaderImage(getDrawableFromName(mOptions.getReaderImgId()));
        mView.setCardReaderId(mOptions.getReaderId());
        mView.setCardReaderName(mOptions.getReaderDescription());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // The guard matters because onResume may already have closed the activity with no options.
        if (mOptions != null) {
            mOptions.removeOnConnectionResultObserver(onConnectionResultObserver);
        }

        super.onDestroy();
    }

    @Override
    public void attemptConnectionToLastKnownDevice() {
        // Registered before the connect call, so a result reported during that call still reaches
        // the observer.
        mOptions.addOnConnectionResultObserver(onConnectionResultObserver);
        mOptions.connectToLastReader();
    }

    @Override
    public void dismissActivity(DismissMode result) {
        if(mCallback != null) {
            mCallback.doAction(result.toString());
        }
        // finish closes the host activity whether or not a callback was set.
        mParentActivity.finish();
    }

    @Override
    public void goToScannerView() {
        // Asks the host activity to swap in its scan presenter, with no arguments.
        mParentActivity.replacePresenter("SCAN", null);
    }

    public interface OnActivityResult {
        void doAction(String action);
    }

    /**
     * Handling is posted to the UI thread before it touches the view or the activity.
     */
    private DeviceConnectorOptions.OnConnectionResultObserver onConnectionResultObserver = new DeviceConnectorOptions.OnConnectionResultObserver() {
        @Override
        public void onConnectionResult(RetailSDKException retailSDKException, PaymentDevice paymentDevice) {
            mParentActivity.runOnUiThread((new Runnable() {
                @Override
                public void run() {
                    if(retailSDKException == null) {
                        mView.setupViewForSuccessfulConnection();
                    } else {
                        // On failure, the reader's id, description and image name are copied from
                        // the options under the same keys decorateViewAfterSuccessfulConnection
                        // reads, then handed to the CONNECTION_ERROR presenter.
                        Bundle args = new Bundle();
                        args.putString("DEVICE_NAME", mOptions.getReaderId());
                        args.putString("DEVICE_DESCRIPTION", mOptions.getReaderDescription());
                        args.putString("DEV_IMAGE_ID", mOptions.getReaderImgId());

                        mParentActivity.replacePresenter("CONNECTION_ERROR", args);
                    }
                }
            }));
        }
    };
}
