/*
 * Keeps a single order, created when the class loads and returned by Instance(), exposing the
 * customer's phone number.
 */
package com.sumup.merchant.Models;

/**
 * The order being paid.
 */
public class OrderModel {
    private static final OrderModel sInstance = new OrderModel();
    private String mCustomerPhone;

    public static OrderModel Instance() {
        return sInstance;
    }

    public String getCustomerPhone() {
        return mCustomerPhone;
    }
}
