/*
 * Runs a receipt screen. It decides whether printing is offered, and it prints, shares a
 * downloaded PDF, checks the typed phone number and email, and sends a receipt request over the
 * event bus. When screen data is given, it works from the receipt URLs in that data. When screen
 * data is null, it works in history mode from the transaction code alone. Print outcomes and
 * download failures arrive as EventBus events, so the view must call onViewResumed and
 * onViewPaused around its lifetime. The in-progress flag is set when a print or download starts
 * and cleared by those events or listener callbacks, and abortPrinting reads it to decide whether
 * to clear the cache.
 */
package com.sumup.merchant.presenter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sumup.android.logging.Log;
import com.sumup.merchant.CoreState;
import com.sumup.merchant.Models.OrderModel;
import com.sumup.merchant.Models.UserModel;
import com.sumup.merchant.Network.rpcEvents.rpcEvent;
import com.sumup.merchant.Network.rpcEvents.rpcEventRequestReceipt;
import com.sumup.merchant.events.SendRequestReceiptEvent;
import com.sumup.merchant.helpers.RpcEventProgressHelper;
import com.sumup.merchant.print.ReceiptDownloaderListener;
import com.sumup.merchant.print.ReceiptPrinterHelper;
import com.sumup.merchant.print.event.ReceiptImageDownloadFailedEvent;
import com.sumup.merchant.print.event.ReceiptPrintingFailedEvent;
import com.sumup.merchant.print.event.ReceiptPrintingSucceededEvent;
import com.sumup.merchant.serverdriven.model.ButtonData;
import com.sumup.merchant.serverdriven.model.Directive;
import com.sumup.merchant.serverdriven.model.Field;
import com.sumup.merchant.serverdriven.model.Params;
import com.sumup.merchant.serverdriven.model.PhoneSpec;
import com.sumup.merchant.serverdriven.model.Screen;
import com.sumup.merchant.serverdriven.model.Section;
import com.sumup.merchant.tracking.EventTracker;
import com.sumup.merchant.util.Utils;
import com.sumup.merchant.validators.PhoneNumberValidator;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReceiptPresenter {

    /**
     * The two request codes must stay distinct, because onPickContactResponse uses them to tell a
     * phone pick from an email pick.
     */
    private static final int REQUEST_CODE_PICK_EMAIL = 1;
    private static final int REQUEST_CODE_PICK_PHONE_NUMBER = 2;

    /**
     * Filled by CoreState.Instance().inject(this) in the constructor, so these fields are null
     * until that call has run.
     */
    @Inject
    UserModel mUserModel;
    @Inject
    EventTracker mTracker;

    private ReceiptUI mReceiptUI;
    private String mTransactionCode;
    /**
     * Read from the screen's supplementary info; stays null in history mode or when the screen
     * carries no receipt URLs, and setupPrinting then treats a non-history receipt as unavailable.
     */
    private Map<String, String> mTransactionReceiptUrls;
    private Screen mScreenData;
    /**
     * Starts true so that a phone-only send is allowed before any email has been typed.
     */
    private boolean mIsEmptyEmail;
    /**
     * Default request directive, replaced in the constructor by the success button's directive
     * when the screen defines that button.
     */
    private Directive mDirective;
    private PhoneSpec mPhoneSpec;
    private boolean mCanSubmitPhoneNumber;
    private boolean mCanSubmitEmail;
    /**
     * True from the start of a print or PDF download until a result event or listener callback
     * clears it.
     */
    private boolean mIsPrintingInProgress;
    private boolean mIsHistoryReceiptMode;
    /**
     * PDF kept after the first successful download, so later shares open the share sheet without
     * downloading again.
     */
    private File mReceiptFile;

    public ReceiptPresenter(@NonNull ReceiptUI receiptUI, Screen screenData, @NonNull String transactionCode) {
        // The default directive is set before the screen-data branch, so history mode, which never
        // reads a button, still has a directive to send with.
        mDirective = Directive.createForApiCall(Directive.Api.TRIANGLE, Directive.Method.REQUEST_RECEIPT);
        mIsEmptyEmail = true;
        mIsPrintingInProgress = false;
        CoreState.Instance().inject(this);
        mReceiptUI = receiptUI;
        mTransactionCode = transactionCode;

        mScreenData = screenData;
        if (mScreenData != null) {
            mTransactionReceiptUrls = mScreenData.getSuppInfo("receipt_urls", Map.class);
            mPhoneSpec = getPhoneSpec(mScreenData);
            mIsHistoryReceiptMode = false;

            ButtonData buttonData = mScreenData.getButton("send_success_receipt_button");
            if (buttonData != null) {
                mDirective = buttonData.getDirective();
            }
        } else {
            //Without screen data the receipt is handled in history receipt mode
            mIsHistoryReceiptMode = true;
        }

    }

    /**
     * Printing is offered only when all three checks pass. For example, in history mode with
     * printing enabled and a printer selected, the printing UI is shown and the image is cached by
     * transaction code, while auto-print is skipped.
     */
    public void setupPrinting(Activity ctx) {
        boolean printingEnabled = true;
        if (!CoreState.isPrintingEnabled() || mUserModel.isPrintingUnavailable()) {
            printingEnabled = false;
        }

        boolean receiptAvailable = true;
        // In history mode the receipt counts as available with no URLs; otherwise it is available
        // only when receipt URLs were found.
        if (!(mIsHistoryReceiptMode || (mTransactionReceiptUrls != null))) {
            receiptAvailable = false;
        }

        boolean printerAvailable = true;
        if (!(ReceiptPrinterHelper.isPrintingEnabled() && ReceiptPrinterHelper.isPrinterSelected())) {
            printerAvailable = false;
        }

        if (printingEnabled && receiptAvailable && printerAvailable) {
            mReceiptUI.setPrintingUI(true);

            // Auto-print runs only for a fresh receipt, and in-progress is set before printing
            // starts so that an abort during the print keeps the cache. Otherwise the receipt
            // image is cached by code or by URLs, matching the mode.
            if (ReceiptPrinterHelper.isAutoPrintingEnabled() && !mIsHistoryReceiptMode) {
                setPrintingInProgress(true);
                ReceiptPrinterHelper.printReceiptForUrls(ctx, mTransactionReceiptUrls);
                mTracker.receiptScreenEvent("print_receipt", "automatic");
            } else {
                if (mIsHistoryReceiptMode) {
                    ReceiptPrinterHelper.cacheReceiptImageForTransactionCode(ctx, mTransactionCode);
                } else {
                    ReceiptPrinterHelper.cacheReceiptImageForUrls(ctx, mTransactionReceiptUrls);
                }
            }
        } else {
            mReceiptUI.setPrintingUI(false);
        }
    }

    /**
     * The single place where the flag changes, so the flag read by abortPrinting and the UI
     * indicator always agree.
     */
    private void setPrintingInProgress(boolean isPrintingInProgress) {
        mIsPrintingInProgress = isPrintingInProgress;
        mReceiptUI.setPrintingInProgress(isPrintingInProgress);
    }

    public void printReceipt(Activity activity) {
        setPrintingInProgress(true);
        // Any croutons still on screen, such as an earlier printing error, are cleared before the
        // new attempt.
        Crouton.clearCroutonsForActivity(activity);

        if (mIsHistoryReceiptMode) {
            ReceiptPrinterHelper.printReceiptForTransactionCode(activity, mTransactionCode);
            mTracker.receiptScreenEvent("print_receipt", "historic");
        } else {
            ReceiptPrinterHelper.printReceiptForUrls(activity, mTransactionReceiptUrls);
            mTracker.receiptScreenEvent("print_receipt", "manual");
        }
    }

    public void populateFieldsFromApi(Bundle bundle) {
        UserModel.APIInformation apiInformation = mUserModel.APIInformation();
        // Stored API information takes precedence over the order's customer phone. When a
        // saved-state bundle is present and no API information exists, no field is set here.
        if (apiInformation.isApiInformationPopulated()) {
            mReceiptUI.setPhoneNumber(apiInformation.getReceiptPhoneNumber());
            mReceiptUI.setEmail(apiInformation.getReceiptEmailAddress());
        } else {
            // Only populate field with customer phone for a fresh receipt screen
            if (bundle == null) {
                String customerPhone = OrderModel.Instance().getCustomerPhone();
                if (!TextUtils.isEmpty(customerPhone)) {
                    mReceiptUI.setPhoneNumber(customerPhone);
                }
            }
        }
    }

    public void onEmailChanged(Editable editable) {
        String emailText = editable.toString();
        mIsEmptyEmail = emailText.isEmpty();
        mCanSubmitEmail = Utils.isEmailValid(emailText);
        postSendButtonState();
    }

    /**
     * Validity only colours the field; the send button needs just a non-empty number, and the
     * phone is validated again in sendReceipt.
     */
    public void onPhoneNumberChanged(Editable editable) {
        String phoneNumber = editable.toString();
        boolean isPhoneValid = PhoneNumberValidator.isPhoneValid(phoneNumber, mPhoneSpec, getCountryCode());
        mReceiptUI.setPhoneNumberColor(!isPhoneValid);

        mCanSubmitPhoneNumber = editable.length() > 0;
        postSendButtonState();
    }

    private void postSendButtonState() {
        boolean enabled = false;
        // Examples: phone "123" with an empty email enables the button; phone "123" with an
        // invalid email "abc" disables it; an empty phone with a valid email enables it through
        // the last clause.
        if ((mCanSubmitPhoneNumber && (mIsEmptyEmail || mCanSubmitEmail)) || mCanSubmitEmail) {
            enabled = true;
        }
        mReceiptUI.setSendButtonState(enabled);
    }

    public void shareReceipt() {
        // A cached PDF is reused as is. Otherwise the download shows the in-progress state until
        // one of the listener callbacks clears it.
        if (mReceiptFile != null) {
            mReceiptUI.displayShareSheet(mReceiptFile);
        } else {
            setPrintingInProgress(true);
            ReceiptDownloaderListener downloaderListener = new ReceiptDownloaderListener() {
                @Override
                public void onComplete(File file) {
                    // The file is cached before the share sheet opens, so a later share takes the
                    // first branch.
                    mReceiptFile = file;
                    setPrintingInProgress(false);
                    mReceiptUI.displayShareSheet(mReceiptFile);
                }

                @Override
                public void onError(Exception e) {
                    // Nothing is cached on failure, so the next share tries the download again.
                    setPrintingInProgress(false);
                    Log.e("Error while downloading the receipt: " + e);
                    mReceiptUI.showReceiptImageDownloadError();
                }
            };

            if (mIsHistoryReceiptMode) {
                ReceiptPrinterHelper.downloadReceiptAsPdfForTxCode(mTransactionCode, downloaderListener);
            } else {
                ReceiptPrinterHelper.downloadReceiptAsPdfForUrls(mTransactionCode, mTransactionReceiptUrls, downloaderListener);
            }
            mTracker.receiptScreenEvent("print_receipt", "automatic");
        }
    }

    public void sendReceipt(String phoneNumber, String email, boolean includePhone) {
        // An empty phone with a valid email is sent with no phone check. Otherwise the phone must
        // be valid for the country, and if it is not, the UI is asked to confirm the number,
        // showing the country code and the localised business country name.
        if (phoneNumber.isEmpty() && mCanSubmitEmail) {
            // If user didn't type in anything into phone and type in email, then it's valid
            processReceiptRequest(phoneNumber, email, includePhone);
        } else if (PhoneNumberValidator.isPhoneValidForCountry(phoneNumber, mPhoneSpec, getCountryCode())) {
            // Else normal phone validation is performed
            processReceiptRequest(phoneNumber, email, includePhone);
        } else {
            String countryCode = getCountryCode();
            mReceiptUI.showPhoneNumberConfirmationDialog(phoneNumber, countryCode, mUserModel.getLocalisedBusinessCountryName());
        }
    }

    public void processReceiptRequest(String phoneNumber, String email, boolean includePhone) {
        // The email is always sent, even when empty. The phone is sent only when includePhone is
        // set, and it is normalised with the same spec and country code that the validators use.
        mTracker.receiptScreenEvent("send_receipt");
        Params cb2Params = new Params();
        cb2Params.put(Params.Key.TRANSACTION_CODE, mTransactionCode);
        cb2Params.put(Params.Key.CUSTOMER_EMAIL_ADDRESS, email);

        if (includePhone) {
            String number = PhoneNumberValidator.normalisePhoneNumber(phoneNumber, mPhoneSpec, getCountryCode());
            cb2Params.put(Params.Key.CUSTOMER_MOBILE_PHONE, number);
        }

        // Creating the handler opens the progress dialog, so the dialog is on screen from the
        // moment the request event is posted.
        CoreState.getBus().post(new SendRequestReceiptEvent(mDirective, new ReceiptRequestResponseHandler(), cb2Params));
    }

    public void abortPrinting() {
        if (!mIsPrintingInProgress) {
            //If printing in progress then keep cache - if it's cleaned then no images to print
            //If printing not in progress then this flag is reset and cache is needed to get cleared as it's no longer needed
            ReceiptPrinterHelper.clearCache();
        }
    }

    /**
     * Interface definition for UI callbacks
     */
    public interface ReceiptUI {
        void setPhoneNumber(String phoneNumber);

        void setEmail(String email);

        void setProgressDialog(boolean isOn);

        void finishAfterSuccess();

        void showRequestError();

        /**
         * isInvalid is true when the number fails PhoneNumberValidator.isPhoneValid.
         */
        void setPhoneNumberColor(boolean isInvalid);

        void setSendButtonState(boolean enabled);

        void showPhoneNumberConfirmationDialog(String phoneNumber, String countryCode, String countryName);

        void setPrintingUI(boolean visible);

        void setPrintingInProgress(boolean isInProgress);

        void displayShareSheet(File receiptImageFile);

        void showReceiptPrintingError(ReceiptPrintingFailedEvent event);

        void showReceiptImageDownloadError();
    }


    /*
     * Response Handlers
     */
    private class ReceiptRequestResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventRequestReceipt> {
        /**
         * Each request builds a new handler, and both outcomes close the dialog that this
         * constructor opened.
         */
        public ReceiptRequestResponseHandler() {
            mReceiptUI.setProgressDialog(true);
        }

        @Override
        public void onError(rpcEvent error) {
            mReceiptUI.setProgressDialog(false);
            mReceiptUI.showRequestError();
        }

        @Override
        public void onSuccess(rpcEventRequestReceipt result) {
            mReceiptUI.setProgressDialog(false);
            mReceiptUI.finishAfterSuccess();
        }
    }

    /*
     * Utility
     */

    public void onViewResumed() {
        // Because the print result subscribers are sticky, a result posted while the view was
        // paused is delivered when this registration happens.
        CoreState.getBus().register(this);
    }

    public void onViewPaused() {
        CoreState.getBus().unregister(this);
    }

    /**
     * Returns null when the section, the phone field or its validation is missing. A null spec
     * makes getCountryCode fall back to the business country and is passed to the validators as
     * is.
     */
    private PhoneSpec getPhoneSpec(@NonNull Screen screenData) {
        Section section = screenData.getSection("receipt_input_section");
        if (section == null) {
            return null;
        }

        Field field = section.getField("phone");
        if (field == null) {
            return null;
        }

        if (field.getValidation() == null) {
            return null;
        }

        return field.getValidation().getPhoneSpec();
    }

    private String getCountryCode() {
        if (mPhoneSpec != null) {
            // The screen's phone spec takes priority, so validation, normalisation and the
            // confirmation dialog all use the same country code.
            return mPhoneSpec.getLocalCountry().getCountryCode();
        }

        // If there is no phone spec, then fall back to business country code
        return mUserModel.getBusinessCountryCode();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiptPrintingFailed(ReceiptPrintingFailedEvent event) {
        // The sticky event is removed once handled, so it is not delivered again the next time
        // this presenter registers.
        CoreState.getBus().removeStickyEvent(event);
        setPrintingInProgress(false);
        mReceiptUI.showReceiptPrintingError(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiptPrintingSucceeded(ReceiptPrintingSucceededEvent event) {
        CoreState.getBus().removeStickyEvent(event);
        setPrintingInProgress(false);
    }

    /**
     * Not sticky, so a download failure posted while the presenter is unregistered is not
     * delivered to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiptImageDownloadFailed(ReceiptImageDownloadFailedEvent event) {
        setPrintingInProgress(false);
        mReceiptUI.showReceiptImageDownloadError();
    }

    /*
     * Contact picking
     */

    public void pickPhone(Fragment context) {
        // Opens the system contact picker limited to phone entries; the request code lets
        // onPickContactResponse route the result.
        mTracker.receiptScreenEvent("pick_phone_contact");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        context.startActivityForResult(intent, REQUEST_CODE_PICK_PHONE_NUMBER);
    }

    public void pickEmail(Fragment context) {
        mTracker.receiptScreenEvent("pick_email_contact");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
        context.startActivityForResult(intent, REQUEST_CODE_PICK_EMAIL);
    }

    /**
     * Only RESULT_OK results with a data URI are read, using the first row of the returned
     * contact. Cancelled picks and unknown request codes leave the fields unchanged.
     */
    public void onPickContactResponse(Activity ctx, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_PHONE_NUMBER: {
                if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                    Uri contactData = data.getData();

                    Cursor c = ctx.getContentResolver().query(contactData, null, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        // The picked contact's number replaces the phone field as it stands.
                        String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); //phone number
                        mReceiptUI.setPhoneNumber(number);
                    }
                    // The cursor is closed even when it has no rows, since moveToFirst may fail on
                    // a non-null cursor.
                    if (c != null) {
                        c.close();
                    }
                }
                break;
            }
            case REQUEST_CODE_PICK_EMAIL: {
                if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                    Uri contactData = data.getData();

                    Cursor c = ctx.getContentResolver().query(contactData, null, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        // The picked address replaces the email field as it stands.
                        String email = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                        mReceiptUI.setEmail(email);
                    }
                    if (c != null) {
                        c.close();
                    }
                }
                break;
            }
        }
    }
}
