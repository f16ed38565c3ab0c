/*
 * Map of API call parameters, holding one string value per key.
 */
package com.sumup.merchant.serverdriven.model;

import java.util.HashMap;

/**
 * Parameters of an API call.
 */
public class Params extends HashMap<Params.Key, String> {

    public enum Key {
        TRANSACTION_CODE,
        CUSTOMER_EMAIL_ADDRESS,
        CUSTOMER_MOBILE_PHONE
    }
}
