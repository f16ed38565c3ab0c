/*
 * Builds one row of the card reader list by inflating a row layout into this LinearLayout and
 * keeping handles to its image, labels and spinner. The adapter in ScanReadersView fills in the
 * ID, name and image and toggles the in-use label. A tap on a row puts it into the connecting
 * state through switchConnectionProgressBar and showConnectingStatusText.
 */
package com.paypal.paypalretailsdk.ui.scan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paypal.paypalretailsdk.R;

public class CardReaderListViewItem extends LinearLayout {
    private Context mContext;
    private View mContainerView;
    private TextView mCardReaderID;
    private TextView mCardReaderName;
    private ImageView mImageView;
    private ProgressBar mProgressSpinner;
    private TextView mCardReaderConnectingStatus;
    private TextView mCardReaderInUse;

    public CardReaderListViewItem(Context context) {
        super(context);
        mContext = context;
        initLayout();
    }

    private void initLayout() {
        // The layout is inflated with no parent and then added as the only child, so it sits
        // inside this LinearLayout instead of replacing it. Every findViewById below looks inside
        // that inflated view.
        mContainerView = LayoutInflater.from(mContext).inflate(R.layout.layout_listitem_card_reader, null);
        mImageView = (ImageView) mContainerView.findViewById(R.id.image_card_reader);
        mCardReaderID = (TextView) mContainerView.findViewById(R.id.card_reader_id);
        mCardReaderName = (TextView) mContainerView.findViewById(R.id.card_reader_name);
        mProgressSpinner = (ProgressBar) mContainerView.findViewById(R.id.progress_spinner);
        mCardReaderConnectingStatus = (TextView) mContainerView.findViewById(R.id.card_reader_connecting);
        mCardReaderInUse = (TextView) mContainerView.findViewById(R.id.card_reader_in_use);
        addView(mContainerView);
    }

    public void switchConnectionProgressBar(boolean isConnecting) {
        // The reader image and the spinner are always shown one at a time: true shows the spinner
        // and hides the image, and false does the reverse.
        mImageView.setVisibility(isConnecting ? View.GONE : View.VISIBLE );
        mProgressSpinner.setVisibility(isConnecting ? View.VISIBLE : View.GONE);
    }

    public void setCardReaderImage(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    public void setCardReaderID(String id) {
        mCardReaderID.setText(id);
    }

    public void setCardReaderName(String name) {
        mCardReaderName.setText(name);
    }

    public void showReaderInUseText() {
        mCardReaderInUse.setVisibility(View.VISIBLE);
    }

    public void hideReaderInUseText() {
        mCardReaderInUse.setVisibility(View.GONE);
    }

    public void showConnectingStatusText() {
        mCardReaderConnectingStatus.setVisibility(View.VISIBLE);
        // The connecting label and the in-use label are kept apart, so showing the first also
        // hides the second.
        hideReaderInUseText();
    }
}
