package com.paypal.paypalretailsdk.ui.errors.connectafterscan;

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

/**
 * ScanConnectErrorView - Scan and Connect Error User Interface Builder<p>
 * <p>This view is shown when connecting to a scanned card reader fails.</p>
 */

public class ScanConnectErrorView extends FrameLayout implements ScanConnectErrorContract.View {

    private ScanConnectErrorContract.Presenter mPresenter;
    private Context mContext;
    private FrameLayout mContainerFrameLayout;
    private LinearLayout mInteractionContainerLayout;
    private LinearLayout mButtonsContainer;
    private Button mCancel;
    private Button mConnectAgain;
    private LinearLayout mCardReaderDetailsLayout;
    private TextView mCardReaderId;
    private ImageView mCardReaderImage;
    private TextView mCardReaderName;

    /**
     * Creates an instance of this class.
     * @param context the context of the view contains {@link Context}
     * @param presenter the instance of {@link ScanConnectErrorPresenter} class
     */
    public ScanConnectErrorView(Context context, ScanConnectErrorPresenter presenter) {
        // The presenter must be set before initLayout, because the click listeners bound there
        // call it.
        super(context);
        mContext = context;
        setPresenter(presenter);
        initLayout();
    }

    /**
     * Sets the presenter
     */
    @Override
    public void setPresenter(ScanConnectErrorContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Initiates the layout
     */
    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent, so layout params from the root of the XML are dropped; the view
        // is added to this frame afterwards.
        mContainerFrameLayout = (FrameLayout) inflater.inflate(R.layout.layout_scan_connect_error, null);

        // The reader id, image and name views are found inside the details layout, so they must be
        // children of card_reader_details in the layout file.
        mCardReaderDetailsLayout = mContainerFrameLayout.findViewById(R.id.card_reader_details);
        mCardReaderImage = mCardReaderDetailsLayout.findViewById(R.id.image_card_reader);
        mCardReaderId = mCardReaderDetailsLayout.findViewById(R.id.card_reader_id);
        mCardReaderName = mCardReaderDetailsLayout.findViewById(R.id.card_reader_name);

        mInteractionContainerLayout = mContainerFrameLayout.findViewById(R.id.container_interaction);
        initButtons(inflater);
        addView(mContainerFrameLayout);
        addClickListeners();
    }

    /**
     * Initiates button layout
     * @param inflater {@link LayoutInflater}
     */
    private void initButtons(LayoutInflater inflater) {
        // The shared button layout is reused; here its secondary button becomes Cancel and its
        // primary button becomes Try Again.
        mButtonsContainer= (LinearLayout)inflater.inflate(R.layout.layout_buttons_primary_n_tertiary, null);
        mCancel= mButtonsContainer.findViewById(R.id.button_secondary);
        mConnectAgain= mButtonsContainer.findViewById(R.id.button_primary);

        // Buttons go into container_interaction, so that id must exist in
        // layout_scan_connect_error or this throws a NullPointerException.
        mInteractionContainerLayout.addView(mButtonsContainer);
        mCancel.setText(R.string.sdk_cancel);
        mConnectAgain.setText(R.string.sdk_try_again);
    }

    /**
     * Binds onClick listeners with buttons
     */
    private void addClickListeners() {
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports cancellation and finishes the activity through the presenter.
                mPresenter.cancelClicked();
            }
        });
        mConnectAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Try Again asks the presenter to swap in the retry screen with the same reader
                // details.
                mPresenter.retryConnection();
            }
        });
    }

    /**
     * Sets the card reader id
     *
     * @param cardReaderId the id to be set
     */
    @Override
    public void setCardReaderId(String cardReaderId) {
        // setText accepts null and shows empty text, which happens when "DEVICE_NAME" is absent
        // from the arguments.
        mCardReaderId.setText(cardReaderId);

    }

    /**
     * Sets the card reader name
     *
     * @param name the name to be set
     */
    @Override
    public void setCardReaderName(String name) {
        mCardReaderName.setText(name);

    }

    /**
     * Sets the card reader image
     * @param image the image to be set
     */
    @Override
    public void setCardReaderImage(Drawable image) {
        mCardReaderImage.setImageDrawable(image);
    }
}
