/*
 * Carries a job status update from a driver: job and driver ids, position, status strings and a
 * breakdown of charges and distance as floats.
 */
package com.tordato.cabtreasure.Models;

public class JobAction {
    public String JobId;
    public double Latitude;
    public double Longitude;
    public String DrvId;
    public String TransId;
    public String DStatus;
    public String JStatus;
    /**
     * Payment type, driver number and drop-off start empty, not null, while every float charge
     * starts at 0.
     */
    public String PaymentType = "";
    public String Passengers;
    public String DrvNo = "";
    public String Dropoff = "";
    public float Miles;
    public float Fares;
    public float ParkingCharges;
    public float WaitingCharges;
    public float BookingFee;
    public float ExtraDropCharges;
    public float TotalFares;
    public float TotalMeterExtra;
    public String ExtrasDetail;
    public String WaitingTime;
    public String IsMeter;
}
