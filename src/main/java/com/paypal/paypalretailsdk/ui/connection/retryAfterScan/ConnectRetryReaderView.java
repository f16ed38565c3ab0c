/*
 * View for the dialog shown while connecting after a scan. It inflates the same dialog layout as
 * the reconnect view, hides the title, and places a progress row in the interaction container with
 * no buttons row. The only input is the close icon, which dismisses through the presenter in
 * cancel mode, and the setters fill in the reader image, name and id.
 */
package com.paypal.paypalretailsdk.ui.connection.retryAfterScan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.paypalretailsdk.R;

public class ConnectRetryReaderView extends FrameLayout implements ConnectRetryReaderContract.View {

    private Context mContext;

    private ConnectRetryReaderContract.Presenter mPresenter;

    private FrameLayout mContainerFrameLayout;

    private TextView mCardReaderId;
    private TextView mCardReaderName;
    private TextView mTitleView;
    private ImageView mCardReaderImage;
    private ImageView mCancelDialogImage;

    private LinearLayout mProgressWithDialog;
    private LinearLayout mInteractionContainerLayout;

    public ConnectRetryReaderView(Context context, ConnectRetryReaderContract.Presenter presenter) {
        super(context);

        mContext = context;

        this.setPresenter(presenter);

        initLayout();
    }

    @Override
    public void setPresenter(ConnectRetryReaderContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    private void initLayout(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent; addView at the end of initLayout attaches it to this
        // FrameLayout.
        mContainerFrameLayout = (FrameLayout) inflater.inflate(R.layout.layout_dialog_connect_reader, null);
        mTitleView = (TextView) mContainerFrameLayout.findViewById(R.id.dialog_title);
        mCardReaderId = (TextView) mContainerFrameLayout.findViewById(R.id.device_id);
        mCardReaderName = (TextView) mContainerFrameLayout.findViewById(R.id.device_name);
        mCardReaderImage = (ImageView) mContainerFrameLayout.findViewById(R.id.image_reader);
        mCancelDialogImage = (ImageView) mContainerFrameLayout.findViewById(R.id.image_x);
        mInteractionContainerLayout = (LinearLayout) mContainerFrameLayout.findViewById(R.id.container_interaction);

        // no title in this dialog, so hide it
        mTitleView.setVisibility(GONE);

        // The progress row is never hidden, since this view has no buttons row to switch to.
        initProgressView(inflater); // initialize progress bar

        initButtons();

        addView(mContainerFrameLayout);
    }

    private void initButtons(){
        mCancelDialogImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // No tracking event is logged here, unlike the reconnect view's close icon.
                mPresenter.dismissActivity(ConnectRetryReaderContract.Presenter.DismissMode.cancel);
            }
        });
    }

    private void initProgressView(LayoutInflater inflater){
        mProgressWithDialog = (LinearLayout) inflater.inflate(R.layout.layout_progress_with_label, null);

        mInteractionContainerLayout.addView(mProgressWithDialog);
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
}
