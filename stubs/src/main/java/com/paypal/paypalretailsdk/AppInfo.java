// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts the taxi app calls, not
// served by any registry here): the app that uses the SDK.
package com.paypal.paypalretailsdk;

public class AppInfo {

    final String name;
    final String version;
    final String build;

    public AppInfo(String name, String version, String build) {
        this.name = name;
        this.version = version;
        this.build = build;
    }
}
