// Stand-in for the SDK's network service that passes receipt requests to the payment server and
// the server that e-mails or texts the receipt: each SendRequestReceiptEvent on the bus it is
// registered with is checked and its receipt put in the outbox.
package com.sumup.merchant.Network;

import android.text.TextUtils;

import com.sumup.merchant.Network.rpcEvents.rpcEvent;
import com.sumup.merchant.Network.rpcEvents.rpcEventRequestReceipt;
import com.sumup.merchant.events.SendRequestReceiptEvent;
import com.sumup.merchant.serverdriven.model.Params;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ReceiptService {
    /** Receipts sent, each with its transaction code and recipients. */
    public final List<Params> mOutbox = new ArrayList<>();

    @Subscribe
    public void onSendRequestReceipt(SendRequestReceiptEvent event) {
        Params params = event.getParams();
        if (TextUtils.isEmpty(params.get(Params.Key.TRANSACTION_CODE))
                || (TextUtils.isEmpty(params.get(Params.Key.CUSTOMER_EMAIL_ADDRESS))
                && TextUtils.isEmpty(params.get(Params.Key.CUSTOMER_MOBILE_PHONE)))) {
            event.getHandler().onError(new rpcEvent());
        } else {
            mOutbox.add(params);
            event.getHandler().onSuccess(new rpcEventRequestReceipt());
        }
    }
}
