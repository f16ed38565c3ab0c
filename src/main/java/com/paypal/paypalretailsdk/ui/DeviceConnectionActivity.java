/*
 * Hosts the card reader scan and connect screens as fragments over a transparent layout. Callers
 * first store options and result callbacks in static fields through the set*JsInterfaces methods,
 * then start this activity with a "PRESENTER_TO_OPEN" extra. onStart reads that extra and shows
 * the scan or connect presenter. Presenters later switch screens through replacePresenter, using
 * the same static state. onDestroy clears the connect and scan state, unless the activity is
 * recreated after a configuration change, so a later launch needs fresh setter calls.
 */
package com.paypal.paypalretailsdk.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.paypal.paypalretailsdk.CardReaderScanAndDiscoverOptions;
import com.paypal.paypalretailsdk.DeviceConnectorOptions;
import com.paypal.paypalretailsdk.R;
import com.paypal.paypalretailsdk.RetailSDK;
import com.paypal.paypalretailsdk.ui.connection.ConnectReaderPresenter;
import com.paypal.paypalretailsdk.ui.connection.retryAfterScan.ConnectRetryReaderPresenter;
import com.paypal.paypalretailsdk.ui.errors.connect.ConnectErrorPresenter;
import com.paypal.paypalretailsdk.ui.errors.connectafterscan.ScanConnectErrorPresenter;
import com.paypal.paypalretailsdk.ui.errors.scan.ScanErrorPresenter;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersPresenter;

public class DeviceConnectionActivity extends FragmentActivity implements BaseController {

    private static final String LOG_TAG = "DeviceConnectionActivity";
    /**
     * These static fields are shared by the setters and every instance of the activity. Presenters
     * are built from whatever these fields hold at the moment a screen is shown, so the setters
     * must run before the activity starts.
     */
    private static DeviceConnectorOptions mCardReaderAttributesObj;
    private static CardReaderScanAndDiscoverOptions mScanReaderAttributesObj;
    private static CardReaderScanAndDiscoverOptions mScanErrorAttributesObj;
    private static ConnectReaderPresenter.OnActivityResult mConnectCallBack;
    private static ScanReadersPresenter.OnScanResult mScanCallBack;
    private static ScanReadersPresenter.OnScanResult mScanErrorCallBack;
    public DeviceConnectionActivity() {
        // Required empty public constructor
    }

    /**
     * Supplies the options and callback used by the CONNECT_READER and CONNECTION_ERROR screens.
     */
    public static void setConnectJsInterfaces(DeviceConnectorOptions attributes, ConnectReaderPresenter.OnActivityResult callBack) {
        mCardReaderAttributesObj = attributes;
        mConnectCallBack = callBack;
    }

    public static void setScanJsInterfaces(CardReaderScanAndDiscoverOptions attributes, ScanReadersPresenter.OnScanResult callBack) {
        mScanReaderAttributesObj = attributes;
        mScanCallBack = callBack;
    }

    /**
     * Supplies the options and callback used by the screens shown after a scan:
     * SCAN_RETRY_CONNECTION_AFTER_ERROR, SCAN_NO_DEVICE_FOUND and SCAN_CONNECT_ERROR.
     */
    public static void setScanErrorJsInterfaces(CardReaderScanAndDiscoverOptions attributes, ScanReadersPresenter.OnScanResult callBack) {
        mScanErrorAttributesObj = attributes;
        mScanErrorCallBack = callBack;
    }

    /**
     * Helpers that place a fragment in R.id.fragment_container of the layout set in onCreate.
     */
    static class ActivityUtils {

        /**
         * The {@code fragment} is added to the container view with id {@code R.id.fragment_container}. The operation is
         * performed by the {@code fragmentManager}.
         */
        public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                                 @Nullable Fragment fragment) {
            // A null fragment leaves the container unchanged.
            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.fragment_container, fragment);
                // This commits even after the activity state has been saved, but the change may be
                // lost if the activity is later restored.
                transaction.commitAllowingStateLoss();
            }
        }

        public static void replaceFragment(@NonNull FragmentManager fragmentManager,
                                           @Nullable Fragment fragment) {
            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Unlike add, replace removes every fragment already in the container, so only the
                // new screen remains.
                transaction.replace(R.id.fragment_container, fragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retail_sdk_activity_transparent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not only the first. The scan named by the launching intent is
        // therefore attached again each time the activity becomes visible; the connect screen only
        // when no screen is shown.
        attachPresenter(getIntent());
    }

    @Override
    public void finish() {
        super.finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only "SCAN" and "CONNECT_READER" are handled here. Any other value of the extra shows
     * nothing.
     */
    public void attachPresenter(Intent intentPayLoad) {
        String presenterToShow = intentPayLoad.getStringExtra("PRESENTER_TO_OPEN");

        // Skips the fragment transaction once the activity is closing.
        if (isFinishing()) {
            return;
        }

        switch (presenterToShow) {
            case "SCAN":
                ScanReadersPresenter scanPresenter = ScanReadersPresenter.newInstance(mScanReaderAttributesObj, mScanCallBack);
                ActivityUtils.replaceFragment(getSupportFragmentManager(), scanPresenter);
                break;
            case "CONNECT_READER":
                // A later start keeps the screen already shown rather than stacking another
                // connect screen on it.
                if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
                    break;
                }
                // Logs the connection-prompt tracking event before the connect screen is built.
                RetailSDK.getTrackingRouter().logEvent(getResources().getString(R.string.READER_CONNECTION_ASK), null);
                ConnectReaderPresenter connectPresenter = ConnectReaderPresenter.newInstance(mCardReaderAttributesObj, mConnectCallBack, null);
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), connectPresenter);
                break;
        }
    }

    @Override
    public void replacePresenter(String presenterToShow, Bundle intentPayLoad) {

        if (isFinishing()) {
            return;
        }

        switch (presenterToShow) {
            case "SCAN":
                ScanReadersPresenter scanPresenter = ScanReadersPresenter.newInstance(mScanReaderAttributesObj, mScanCallBack);
                ActivityUtils.replaceFragment(getSupportFragmentManager(), scanPresenter);
                break;
            case "SCAN_RETRY_CONNECTION_AFTER_ERROR":
                ConnectRetryReaderPresenter retryPresenter = ConnectRetryReaderPresenter.newInstance(mScanErrorAttributesObj, mScanErrorCallBack, intentPayLoad);
                ActivityUtils.replaceFragment(getSupportFragmentManager(), retryPresenter);
                break;
            case "SCAN_NO_DEVICE_FOUND":
                ScanErrorPresenter scanErrorPresenter = ScanErrorPresenter.newInstance(mScanErrorAttributesObj, mScanErrorCallBack);
                ActivityUtils.replaceFragment(getSupportFragmentManager(), scanErrorPresenter);
                break;
            case "CONNECTION_ERROR":
                ConnectErrorPresenter errorPresenter = ConnectErrorPresenter.newInstance(mCardReaderAttributesObj, mConnectCallBack, intentPayLoad);
                ActivityUtils.replaceFragment(getSupportFragmentManager(), errorPresenter);
                break;
            case "SCAN_CONNECT_ERROR":
                ScanConnectErrorPresenter scanConnectErrorPresenter = ScanConnectErrorPresenter.newInstance(mScanErrorAttributesObj, mScanErrorCallBack, intentPayLoad);
                ActivityUtils.replaceFragment(getSupportFragmentManager(), scanConnectErrorPresenter);
                break;
            case "CONNECT_READER":
                // With a null bundle, CONNECT_READER shows nothing.
                if (intentPayLoad != null) {
                    ConnectReaderPresenter connectPresenter = ConnectReaderPresenter.newInstance(mCardReaderAttributesObj, mConnectCallBack, intentPayLoad);
                    ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), connectPresenter);
                }
                break;
        }
    }


    @Override
    public Drawable getDrawableFromText(String iconName){
        Resources resources = this.getResources();
        return ResourcesCompat.getDrawable(resources, resources.getIdentifier(iconName,"drawable", this.getPackageName()), null);
    }

    @Override
    public void cleanUp() {
        mCardReaderAttributesObj = null;
        mScanReaderAttributesObj = null;
        mConnectCallBack = null;
        mScanCallBack = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static state when the activity is destroyed for good; an activity recreated
        // after a configuration change keeps using it.
        if (!isChangingConfigurations()) {
            cleanUp();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is not supported.
    }
}
