// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): the native methods given to the SDK's script.
package com.paypal.paypalretailsdk;

import com.paypal.manticore.ManticoreEngine;

class NativeInterface {

    private static final NativeInterface instance = new NativeInterface();

    static NativeInterface getInstance() {
        return instance;
    }

    /** A reader's id in the log: its name and address. */
    static String buildDevId(String name, String address) {
        return name + " (" + address + ")";
    }

    /** The stand-in's script calls no native method, so there is nothing to give it. */
    void register(ManticoreEngine engine) {
    }
}
