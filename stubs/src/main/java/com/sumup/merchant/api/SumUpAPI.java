// Stand-in for the SumUp merchant API (com.sumup.merchant.api, not served by any registry
// here): opens the login and checkout screens for a result. The stand-in card service declines
// every checkout unless a test sets approve.
package com.sumup.merchant.api;

import android.app.Activity;
import android.content.Intent;

public final class SumUpAPI {

    /** Whether the stand-in card service approves checkouts: false (declined) unless a test sets it. */
    public static boolean approve;

    private SumUpAPI() {
    }

    public static void openLoginActivity(Activity activity, SumUpLogin login, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SumUpLoginActivity.class)
                .putExtra(SumUpLoginActivity.EXTRA_AFFILIATE_KEY, login.affiliateKey), requestCode);
    }

    public static void checkout(Activity activity, SumUpPayment payment, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SumUpCheckoutActivity.class)
                .putExtra(SumUpCheckoutActivity.EXTRA_TOTAL, payment.total)
                .putExtra(SumUpCheckoutActivity.EXTRA_CURRENCY, payment.currency.name())
                .putExtra(SumUpCheckoutActivity.EXTRA_TITLE, payment.title)
                .putExtra(SumUpCheckoutActivity.EXTRA_SKIP_SUCCESS_SCREEN, payment.skipSuccessScreen), requestCode);
    }
}
