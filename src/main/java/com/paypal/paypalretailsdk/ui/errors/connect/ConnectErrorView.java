/*
 * Builds the connection error screen: it inflates the error layout, shows the reader details the
 * presenter passes in, and adds a cancel button and a try-again button. initLayout inflates the
 * outer layout, and initButtons then inflates the button row into that layout's interaction
 * container. Only after both steps does addClickListeners attach handlers, so each tap is
 * forwarded to the presenter's cancelClicked or tryConnectingAgain.
 */
package com.paypal.paypalretailsdk.ui.errors.connect;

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

public class ConnectErrorView extends FrameLayout implements ConnectErrorContract.View {
    private Context mContext;
    private ConnectErrorContract.Presenter mPresenter;
    private ImageView mCardReaderImage;
    private Button mCancel;
    private Button mConnectAgain;
    private TextView mCardReaderId;
    private TextView mCardReaderName;
    private FrameLayout mContainerFrameLayout;
    private LinearLayout mCardReaderDetailsLayout;
    private LinearLayout mInteractionContainerLayout;
    private LinearLayout mButtonsContainer;

    public ConnectErrorView(final Context context, final ConnectErrorPresenter presenter) {
        super(context);
        mContext = context;
        // The presenter is stored before the layout is built, so the click listeners added in
        // initLayout already have a target.
        setPresenter(presenter);
        initLayout();
    }

    @Override
    public void setPresenter(ConnectErrorContract.Presenter presenter) {
        mPresenter = presenter;
    }

    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent and then added to this FrameLayout below, so this view wraps the
        // inflated tree.
        mContainerFrameLayout = (FrameLayout) inflater.inflate(R.layout.layout_scan_connect_error, null);
        // card reader information views
        mCardReaderDetailsLayout = (LinearLayout) mContainerFrameLayout.findViewById(R.id.card_reader_details);
        mCardReaderImage = (ImageView) mCardReaderDetailsLayout.findViewById(R.id.image_card_reader);
        mCardReaderId = (TextView) mCardReaderDetailsLayout.findViewById(R.id.card_reader_id);
        mCardReaderName = (TextView) mCardReaderDetailsLayout.findViewById(R.id.card_reader_name);
        // inflate action buttons
        mInteractionContainerLayout = (LinearLayout) mContainerFrameLayout.findViewById(R.id.container_interaction);
        // Must run after mInteractionContainerLayout is found, since initButtons adds the button
        // row to it.
        initButtons(inflater);
        addView(mContainerFrameLayout);
        // Runs last because mCancel and mConnectAgain are only assigned in initButtons; called
        // earlier, they would still be null.
        addClickListeners();
    }

    private void initButtons(LayoutInflater inflater) {
        mButtonsContainer = (LinearLayout) inflater.inflate(R.layout.layout_buttons_primary_n_tertiary, null);
        // The layout's secondary button serves as cancel and the primary one as try again; their
        // labels are replaced below.
        mCancel = (Button) mButtonsContainer.findViewById(R.id.button_secondary);
        mConnectAgain = (Button) mButtonsContainer.findViewById(R.id.button_primary);
        mInteractionContainerLayout.addView(mButtonsContainer);
        mCancel.setText(R.string.sdk_cancel);
        mConnectAgain.setText(R.string.sdk_try_again);
    }

    private void addClickListeners() {
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.cancelClicked();
            }
        });

        mConnectAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.tryConnectingAgain();
            }
        });
    }

    @Override
    public void setCardReaderId(String id) {
        // The id is shown exactly as given; a null string leaves the TextView empty.
        mCardReaderId.setText(id);
    }

    @Override
    public void setCardReaderName(String name) {
        mCardReaderName.setText(name);
    }

    @Override
    public void setCardReaderImage(Drawable image) {
        // Receives the drawable that the presenter resolved from the DEV_IMAGE_ID argument; a null
        // drawable clears the image.
        mCardReaderImage.setImageDrawable(image);
    }
}
