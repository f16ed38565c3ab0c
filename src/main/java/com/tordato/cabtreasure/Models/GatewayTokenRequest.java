/*
 * Groups client credentials, identifier, driver info, request mode and payment type as strings for
 * a token request.
 */
package com.tordato.cabtreasure.Models;

public class GatewayTokenRequest {
    public  String Client_ID;
    public  String Client_Secret;
    public  String ClientIdentifier;
    public  String DriverInfo;
    public  String RequestMode;
    public  String PaymentType;
}
