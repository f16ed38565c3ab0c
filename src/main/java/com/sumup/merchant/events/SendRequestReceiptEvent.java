/*
 * Bundles what a receipt request needs into one bus message that never changes after construction:
 * the Directive naming the API call, its Params, and the handler whose onSuccess gets the typed
 * rpcEventRequestReceipt reply and whose onError gets any rpcEvent.
 */
package com.sumup.merchant.events;

import com.sumup.merchant.Network.rpcEvents.rpcEventRequestReceipt;
import com.sumup.merchant.helpers.RpcEventProgressHelper;
import com.sumup.merchant.serverdriven.model.Directive;
import com.sumup.merchant.serverdriven.model.Params;

/**
 * Asks (over the bus) for a receipt to be sent; the answer goes to the handler.
 */
public class SendRequestReceiptEvent {
    private final Directive mDirective;
    private final RpcEventProgressHelper.ResponseProgressHandler<rpcEventRequestReceipt> mHandler;
    /**
     * Keyed by Params.Key, e.g. CUSTOMER_EMAIL_ADDRESS mapped to the address string.
     */
    private final Params mParams;

    public SendRequestReceiptEvent(Directive directive,
                                   RpcEventProgressHelper.ResponseProgressHandler<rpcEventRequestReceipt> handler,
                                   Params params) {
        mDirective = directive;
        mHandler = handler;
        mParams = params;
    }

    public RpcEventProgressHelper.ResponseProgressHandler<rpcEventRequestReceipt> getHandler() {
        return mHandler;
    }

    public Params getParams() {
        return mParams;
    }
}
