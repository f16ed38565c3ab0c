/*
 * Holds one booking's details as public string fields, covering pickup, destination, passengers,
 * luggage, fares and payment. Some fields start as empty strings or "0" so reading them gives a
 * value and not null.
 */
package com.tordato.cabtreasure.Models;

public class BookingInfo {
    public String DriverFares = "";
    public String AgentFees = "";
    public String ShowSummary = "";
    public String pickupCoordinates = "";
    public String destinationCoordinates = "";

    /**
     * Fields from here on without an initial value stay null until assigned.
     */
    public String JobId;
    public  String Did;
    public  String Account;
    public  String Cust;
    public  String Mob;
    public  String Pickup;
    public  String PickupDateTime;
    public  String Destination;
    public  String Via;
    public  String Vehicle;
    public  String Extra;
    public  String Parking = "";
    public  String Journey;
    public  String Passengers;
    public  String Lug;
    public  String Special;
    public  String Payment;
    public String BabySeats;
    public  String Fare;
    public  String Waiting = "";
    public  String ShowFares;

    public String CompanyId = "0";
    public String SubCompanyId = "0";
    public String QuotedPrice = "0";
}
