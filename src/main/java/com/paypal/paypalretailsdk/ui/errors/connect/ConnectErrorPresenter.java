/*
 * Shows the failed card reader connection screen inside a DeviceConnectionActivity and handles the
 * user's two choices. newInstance stores the options and result callback in static fields and puts
 * the reader details in the fragment arguments. onCreateView builds a ConnectErrorView and fills
 * it from those arguments. The view reports button taps back through the presenter interface:
 * cancel reports a cancel result and finishes the activity, while try again asks the activity to
 * replace this screen with the reader connection screen for the same reader.
 */
package com.paypal.paypalretailsdk.ui.errors.connect;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.paypal.paypalretailsdk.DeviceConnectorOptions;
import com.paypal.paypalretailsdk.R;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;
import com.paypal.paypalretailsdk.ui.connection.ConnectReaderContract;
import com.paypal.paypalretailsdk.ui.connection.ConnectReaderPresenter;

public class ConnectErrorPresenter extends Fragment implements ConnectErrorContract.Presenter {
    /**
     * Static, so every instance shares the callback and options from the most recent newInstance
     * call.
     */
    public static ConnectReaderPresenter.OnActivityResult mCallback;
    public static DeviceConnectorOptions mOptions;
    private ConnectErrorView mView;
    private DeviceConnectionActivity mParentActivity;

    public static ConnectErrorPresenter newInstance(DeviceConnectorOptions deviceConnectorOptions,
                                                    ConnectReaderPresenter.OnActivityResult callback, Bundle args) {
        ConnectErrorPresenter fragment = new ConnectErrorPresenter();
        mCallback = callback;
        mOptions = deviceConnectorOptions;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DeviceConnectionActivity; any other activity makes this cast throw
        // ClassCastException.
        mParentActivity = (DeviceConnectionActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // mParentActivity is set in onAttach, which runs before onCreateView, so it is available
        // here.
        mView = new ConnectErrorView(mParentActivity, this);
        decorateCardReaderInfo();
        return mView;
    }

    private void decorateCardReaderInfo() {
        // Reads the same keys that tryConnectingAgain writes; if newInstance was given a null
        // Bundle, getArguments returns null and these calls throw.
        mView.setCardReaderId(getArguments().getString("DEVICE_NAME"));
        mView.setCardReaderImage(mParentActivity.getDrawableFromText(getArguments().getString("DEV_IMAGE_ID")));
        mView.setCardReaderName(getArguments().getString("DEVICE_DESCRIPTION"));
    }

    @Override
    public void onStart() {
        super.onStart();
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void cancelClicked() {
        // The callback is optional; without it the activity still finishes.
        if (mCallback != null) {
            mCallback.doAction(ConnectReaderContract.Presenter.DismissMode.cancel.toString());
        }
        mParentActivity.finish();
    }

    @Override
    public void tryConnectingAgain() {
        // Without stored options there is no reader to retry, so the user sees a short toast and
        // the activity closes.
        if (mOptions == null) {
            Toast.makeText(mParentActivity, mParentActivity.getString(R.string.sdk_label_cannot_connect),
                    Toast.LENGTH_SHORT).show();
            dismissActivity();
            return;
        }
        // Uses the keys decorateCardReaderInfo reads, plus CONNECTION_ACTION, so the connect
        // screen receives the reader taken from the stored options.
        Bundle args = new Bundle();
        args.putString("CONNECTION_ACTION", "ACTION_CONNECT");
        args.putString("DEVICE_NAME", mOptions.getReaderId());
        args.putString("DEVICE_DESCRIPTION", mOptions.getReaderDescription());
        args.putString("DEV_IMAGE_ID", mOptions.getReaderImgId());
        mParentActivity.replacePresenter("CONNECT_READER", args);
    }

    @Override
    public void dismissActivity() {
        mParentActivity.finish();
    }

}
