package com.paypal.paypalretailsdk.ui.errors.scan;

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
 * ScanErrorPresenter - Scan Error Presenter
 *
 * <p>Implements ScanErrorContract.Presenter interface, invokes scan based on user interaction.</p>
 * <p>This is shown when a scan for card readers fails.</p>
 */
public class ScanErrorPresenter extends Fragment implements ScanErrorContract.Presenter {

    private ScanErrorView mView;
    private Context mContext;
    private DeviceConnectionActivity mParentActivity;
    /**
     * Static and shared by all instances; onDestroy resets it to null, so any instance still alive
     * afterward sees null.
     */
    public static CardReaderScanAndDiscoverOptions mScanOptions;
    public static ScanReadersPresenter.OnScanResult mScanCallBack;

    public static ScanErrorPresenter newInstance( CardReaderScanAndDiscoverOptions scanOptions,
                                                  ScanReadersPresenter.OnScanResult callback) {
        // Assigned before the instance is built; the last call to newInstance wins.
        mScanCallBack = callback;
        mScanOptions = scanOptions;
        return new ScanErrorPresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a DeviceConnectionActivity.
        mParentActivity = (DeviceConnectionActivity)activity;
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = new ScanErrorView(mParentActivity, this);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Triggered when clicked on cancel, reports the cancellation through the scan callback and finishes the parent activity.
     */
    @Override
    public void cancelClicked() {
        if(null != mScanCallBack) {
            mScanCallBack.doAction(ScanReadersContract.Presenter.ScanMode.cancel.toString());
        }
        mParentActivity.finish();
    }

    /**
     * Triggered when clicked on scan for more card reader, starts scan.
     */
    @Override
    public void scanForMoreReaders() {
        // The statics are handed to the activity before the swap because onDestroy of this
        // fragment will null them when it is replaced.
        DeviceConnectionActivity.setScanJsInterfaces(mScanOptions, mScanCallBack);
        // A null bundle is passed, so the scan screen receives no arguments from here.
        mParentActivity.replacePresenter("SCAN", null);
    }

    /**
     * Dismisses parent activity
     */
    @Override
    public void dismissActivity(){
        mParentActivity.finish();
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
        // Clearing on destroy drops the callback reference; scanForMoreReaders must therefore run
        // before this fragment is destroyed.
        mScanOptions = null;
        mScanCallBack = null;
    }
}
