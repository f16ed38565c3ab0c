package com.paypal.paypalretailsdk.ui.errors.connectafterscan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.paypal.paypalretailsdk.CardReaderScanAndDiscoverOptions;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersContract;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersPresenter;

/**
 * ScanConnectErrorPresenter - Scan and Connect Error Presenter
 *
 * <p>Implements ScanConnectErrorContract.Presenter interface, cancels or retries the connection based on user interaction.</p>
 * <p>This presenter is shown when connecting to a scanned card reader fails.</p>
 */
public class ScanConnectErrorPresenter extends Fragment implements ScanConnectErrorContract.Presenter {

    private ScanConnectErrorView mView;
    private DeviceConnectionActivity mParentActivity;
    private Context mContext;
    /**
     * Static rather than per-instance, so every instance shares the last options passed to
     * newInstance; they are not kept in the fragment arguments and do not survive process
     * recreation.
     */
    public static CardReaderScanAndDiscoverOptions mScanOptions;
    /**
     * Static like mScanOptions; cancelClicked checks it for null before reporting, and nothing in
     * this class clears it.
     */
    public static ScanReadersPresenter.OnScanResult mScanCallBack;

    /**
     * Creates an instance of this class.
     * @param scanOptions option for scan {@link CardReaderScanAndDiscoverOptions}
     * @param callback callback for scan {@link ScanReadersPresenter.OnScanResult}
     * @param bundle bundle contains the device name, device description and device image id
     *
     * @return instance of this {@link ScanConnectErrorPresenter} class.
     */
    public static ScanConnectErrorPresenter newInstance(CardReaderScanAndDiscoverOptions scanOptions,
                                                        ScanReadersPresenter.OnScanResult callback,
                                                        Bundle bundle) {

        ScanConnectErrorPresenter scanConnectErrorFragment = new ScanConnectErrorPresenter();
        // Writes the shared statics before the fragment exists, so a second call to newInstance
        // replaces the options and callback seen by any earlier instance.
        mScanOptions = scanOptions;
        mScanCallBack = callback;
        // The bundle must carry "DEVICE_NAME", "DEVICE_DESCRIPTION" and "DEV_IMAGE_ID";
        // decorateCardReaderInfo and retryConnection read them from here.
        scanConnectErrorFragment.setArguments(bundle);
        return scanConnectErrorFragment;
    }

    /**
     * Called when a fragment is first attached to its activity. onCreate(Bundle) will be called after this.
     * @param activity The {@link DeviceConnectionActivity} hosting container.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a DeviceConnectionActivity; the
        // drawable lookup and presenter replacement both depend on it.
        mParentActivity = (DeviceConnectionActivity)activity;
        mContext = activity;

    }

    /**
     * Creates and returns the view hierarchy associated with the fragment.
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container If non-null, this is the parent view that the fragment's UI should be attached to.
     * The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state
     *                          as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on onAttach having already run, since the view is built with mParentActivity as
        // its context.
        mView = new ScanConnectErrorView(mParentActivity, this);
        decorateCardReaderInfo();
        return mView;
    }

    /**
     * Called when the Fragment is visible to the user.
     * This is generally tied to Activity.onStart of the containing Activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Decorates user interface with the device name, device image and device description
     */
    private void decorateCardReaderInfo() {
        // getArguments() is null when the fragment was made without newInstance, so this line
        // throws in that case; missing keys instead yield null text.
        mView.setCardReaderId(getArguments().getString("DEVICE_NAME"));
        // The image key is resolved to a drawable by the parent activity, not looked up as a
        // resource here.
        mView.setCardReaderImage(mParentActivity.getDrawableFromText(getArguments().getString("DEV_IMAGE_ID")));
        mView.setCardReaderName(getArguments().getString("DEVICE_DESCRIPTION"));
    }

    /**
     * Called when the Fragment is visible to the user and actively running. This is generally
     * tied to Activity.onResume of the containing Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when the Fragment is no longer started. This is generally
     * tied to Activity.onStop of the containing Activity's lifecycle.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called when the fragment is no longer in use. This is called after onStop() and before onDetach().
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dismiss parent activity
     */
    @Override
    public void dismissActivity(){
        mParentActivity.finish();
    }

    /**
     * Reports the cancellation through the scan callback and finishes the parent activity
     */
    @Override
    public void cancelClicked() {
        if(null != mScanCallBack) {
            // Tells the scan caller the flow was cancelled before the activity closes, so the
            // caller is not left waiting for a result.
            mScanCallBack.doAction(ScanReadersContract.Presenter.ScanMode.cancel.toString());
        }
        mParentActivity.finish();

    }

    /**
     * Replaces the current presenter with the retry-connection presenter, passing on the
     * existing scanned reader information
     */
    @Override
    public void retryConnection() {

        // Copies only the three reader keys into a fresh bundle; the scan options and callback
        // stay in the statics and are not passed on.
        Bundle bundle = new Bundle();
        bundle.putString("DEVICE_NAME", getArguments().getString("DEVICE_NAME"));
        bundle.putString("DEVICE_DESCRIPTION", getArguments().getString("DEVICE_DESCRIPTION"));
        bundle.putString("DEV_IMAGE_ID",  getArguments().getString("DEV_IMAGE_ID"));
        // Hands control to the activity under the "SCAN_RETRY_CONNECTION_AFTER_ERROR" key; this
        // fragment does not itself retry.
        mParentActivity.replacePresenter("SCAN_RETRY_CONNECTION_AFTER_ERROR", bundle);
    }
}
