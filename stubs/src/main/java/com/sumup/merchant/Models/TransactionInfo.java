// Stand-in for the SumUp merchant API's transaction details (com.sumup.merchant.Models, not
// served by any registry here): code, amount, currency and title of a checkout.
package com.sumup.merchant.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes code, amount, currency and title to a Parcel, and CREATOR reads them back in that same
 * order.
 */
public class TransactionInfo implements Parcelable {

    private final String transactionCode;
    private final String amount;
    private final String currency;
    private final String title;

    public TransactionInfo(String transactionCode, String amount, String currency, String title) {
        this.transactionCode = transactionCode;
        this.amount = amount;
        this.currency = currency;
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(transactionCode);
        out.writeString(amount);
        out.writeString(currency);
        out.writeString(title);
    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel in) {
            return new TransactionInfo(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            return new TransactionInfo[size];
        }
    };
}
