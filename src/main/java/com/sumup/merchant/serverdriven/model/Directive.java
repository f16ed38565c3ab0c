package com.sumup.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * What a server-driven action does: here, the API call it makes.
 */
public class Directive implements Serializable {

    public enum Api {
        TRIANGLE
    }

    public enum Method {
        REQUEST_RECEIPT
    }

    private Api mApi;
    private Method mMethod;

    public static Directive createForApiCall(Api api, Method method) {
        Directive directive = new Directive();
        directive.mApi = api;
        directive.mMethod = method;
        return directive;
    }
}
