package com.paypal.paypalretailsdk.ui.errors.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.paypal.paypalretailsdk.R;

/**
 * ScanErrorView - Scan Error User Interface Builder<p>
 * <p>This is shown when a scan for card readers fails.</p>
 */

public class ScanErrorView extends FrameLayout implements ScanErrorContract.View {

    private ScanErrorContract.Presenter mPresenter;
    private Context mContext;
    private FrameLayout mContainerFrameLayout;
    private LinearLayout mInteractionContainerLayout;
    private LinearLayout mButtonsContainer;
    private Button mCancel;
    private Button mTryAgain;


    /**
     * Creates an instance of this class.
     * @param context the context of the view contains {@link Context}
     * @param presenter the instance of {@link ScanErrorPresenter} class
     */
    public ScanErrorView(Context context, ScanErrorPresenter presenter) {
        // mContext is set before initLayout, which inflates from it.
        super(context);
        mContext = context;
        // The presenter must be assigned before the listeners bound in initLayout can be clicked.
        setPresenter(presenter);
        initLayout();
    }

    /**
     * Sets the presenter
     */
    @Override
    public void setPresenter(ScanErrorContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Initiates the layout
     */
    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, then attached through addView below.
        mContainerFrameLayout = (FrameLayout) inflater.inflate(R.layout.layout_scan_error, null);

        // container_interaction must exist in layout_scan_error; initButtons adds the buttons to
        // it.
        mInteractionContainerLayout = mContainerFrameLayout.findViewById(R.id.container_interaction);
        initButtons(inflater);
        addView(mContainerFrameLayout);
        addClickListeners();
    }

    /**
     * Initiates interaction button layout
     * @param inflater for {@link LayoutInflater}
     */
    private void initButtons(LayoutInflater inflater) {
        // The same primary and tertiary button layout as the connect error screen: secondary is
        // Cancel and primary is Try Again.
        mButtonsContainer = (LinearLayout)inflater.inflate(R.layout.layout_buttons_primary_n_tertiary, null);
        mCancel = mButtonsContainer.findViewById(R.id.button_secondary);
        mTryAgain = mButtonsContainer.findViewById(R.id.button_primary);

        mInteractionContainerLayout.addView(mButtonsContainer);
        mCancel.setText(R.string.sdk_cancel);
        mTryAgain.setText(R.string.sdk_try_again);
    }

    /**
     * Binds onClick listeners with buttons
     */
    private void addClickListeners() {
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.cancelClicked();
            }
        });
        mTryAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Try Again starts a new scan through the presenter rather than repeating a
                // connection.
                mPresenter.scanForMoreReaders();
            }
        });
    }



}
