package com.sumup.merchant.Network.rpcEvents;

/**
 * The payment server's reply to a receipt request.
 */
public class rpcEventRequestReceipt extends rpcEvent {
}
