/*
 * Android view for the reconnect dialog. It inflates the dialog layout, adds a buttons row and a
 * hidden progress row into its interaction container, and routes clicks to the presenter. It
 * starts in the connection-attempt state with connect and find-another buttons, and
 * setupViewForFailedConnection relabels the same two buttons as try again and cancel. showProgress
 * and showButtons toggle the two rows so that only one is visible. The close icon and the
 * prompt-state buttons also log tracking events through RetailSDK before calling the presenter.
 */
package com.paypal.paypalretailsdk.ui.connection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.paypalretailsdk.R;
import com.paypal.paypalretailsdk.RetailSDK;

public class ConnectReaderView extends FrameLayout implements ConnectReaderContract.View {

    private Context mContext;

    private ConnectReaderContract.Presenter mPresenter;

    private FrameLayout mContainerFrameLayout;

    private TextView mCardReaderId;
    private TextView mCardReaderName;
    private TextView mtitleView;
    private ImageView mCardReaderImage;
    private ImageView mCancelDialogImage;

    private Button mPrimaryButton;
    private Button mSecondaryButton;

    private LinearLayout mProgressWithDialog;
    private LinearLayout mButtonsContainer;
    private LinearLayout mInteractionContainerLayout;

    public ConnectReaderView(Context context, ConnectReaderContract.Presenter presenter) {
        super(context);

        mContext = context;

        this.setPresenter(presenter);

        initLayout();
    }

    @Override
    public void setPresenter(ConnectReaderContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    private void initLayout(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent; addView at the end of initLayout attaches it to this
        // FrameLayout.
        mContainerFrameLayout = (FrameLayout) inflater.inflate(R.layout.layout_dialog_connect_reader, null);
        mtitleView = (TextView) mContainerFrameLayout.findViewById(R.id.dialog_title);
        mCardReaderId = (TextView) mContainerFrameLayout.findViewById(R.id.device_id);
        mCardReaderName = (TextView) mContainerFrameLayout.findViewById(R.id.device_name);
        mCardReaderImage = (ImageView) mContainerFrameLayout.findViewById(R.id.image_reader);
        mCancelDialogImage = (ImageView) mContainerFrameLayout.findViewById(R.id.image_x);
        mInteractionContainerLayout = (LinearLayout) mContainerFrameLayout.findViewById(R.id.container_interaction);

        // The buttons row is added to the interaction container before the progress row, so it
        // comes first in that container.
        initButtons(inflater); // initialize buttons
        initProgressView(inflater); // initialize progress bar

        addView(mContainerFrameLayout);

        // Must run after initButtons, because it sets text and listeners on the buttons created
        // there.
        setupViewForConnectionAttempt();
    }

    private void initButtons(LayoutInflater inflater){
        mButtonsContainer = (LinearLayout) inflater.inflate(R.layout.layout_buttons_primary_n_tertiary, null);
        mPrimaryButton = (Button) mButtonsContainer.findViewById(R.id.button_primary);
        mSecondaryButton = (Button) mButtonsContainer.findViewById(R.id.button_secondary);

        // The buttons row starts visible; setupViewForConnectionAttempt calls showButtons as well.
        mInteractionContainerLayout.addView(mButtonsContainer);

        mCancelDialogImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the close event, then dismisses in cancel mode.
                RetailSDK.getTrackingRouter().logEvent(RetailSDK.sContext.getString(R.string.READER_ASK_CLOSED), null);
                mPresenter.dismissActivity(ConnectReaderContract.Presenter.DismissMode.cancel);
            }
        });
    }

    private void initProgressView(LayoutInflater inflater){
        mProgressWithDialog = (LinearLayout) inflater.inflate(R.layout.layout_progress_with_label, null);
        // Hidden at first; showProgress reveals it.
        mProgressWithDialog.setVisibility(GONE);

        mInteractionContainerLayout.addView(mProgressWithDialog);
    }

    @Override
    public void setupViewForConnectionAttempt() {
        mPrimaryButton.setText(R.string.sdk_label_button_connect_to_reader);
        mPrimaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RetailSDK.getTrackingRouter().logEvent(RetailSDK.sContext.getString(R.string.READER_ASK_CONNECT_CLICKED), null);
                // Starts the connection, then shows progress at once; the outcome arrives later
                // through the presenter's observer.
                mPresenter.attemptConnectionToLastKnownDevice();
                showProgress();
            }
        });

        mSecondaryButton.setText(R.string.sdk_label_button_find_another_reader);
        mSecondaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RetailSDK.getTrackingRouter().logEvent(RetailSDK.sContext.getString(R.string.READER_ASK_FIND_ANOTHER_CLICKED), null);
                // Find another reader closes the dialog in scan mode instead of swapping
                // presenters in place, so the callback receives the scan mode's string.
                mPresenter.dismissActivity(ConnectReaderContract.Presenter.DismissMode.scan);
            }
        });
        showButtons();
    }

    @Override
    public void setupViewForSuccessfulConnection() {
        // No success layout exists; success closes the dialog in done mode through the presenter.
        mPresenter.dismissActivity(ConnectReaderContract.Presenter.DismissMode.done);
    }

    @Override
    public void setupViewForFailedConnection() {
        // Reuses the two prompt buttons and replaces their listeners; unlike the prompt state,
        // these clicks log no tracking events.
        mPrimaryButton.setText(R.string.sdk_try_again);
        mPrimaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.attemptConnectionToLastKnownDevice();
                showProgress();
            }
        });

        mSecondaryButton.setText(R.string.sdk_cancel);
        mSecondaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.dismissActivity(ConnectReaderContract.Presenter.DismissMode.cancel);
            }
        });

        showButtons();
    }

    @Override
    public void setCardReaderImage(Drawable drawable) {
        mCardReaderImage.setImageDrawable(drawable);
    }

    @Override
    public void setCardReaderName(String name) {
        mCardReaderName.setText(name);
    }

    @Override
    public void setCardReaderId(String cardReaderID) {
        mCardReaderId.setText(cardReaderID);
    }

    @Override
    public void showProgress() {
        // Each toggle sets both rows, so after either call exactly one of buttons or progress is
        // visible.
        mButtonsContainer.setVisibility(GONE);
        mProgressWithDialog.setVisibility(VISIBLE);
    }

    @Override
    public void showButtons(){
        mProgressWithDialog.setVisibility(GONE);
        mButtonsContainer.setVisibility(VISIBLE);
    }
}
