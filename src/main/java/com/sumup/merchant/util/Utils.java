/*
 * Email check: null fails, otherwise the whole string must match Android's email pattern.
 */
package com.sumup.merchant.util;

import android.util.Patterns;

public class Utils {

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
