package com.sumup.merchant.Network.rpcEvents;

/**
 * A reply of the payment server to an API call.
 */
public class rpcEvent {
}
