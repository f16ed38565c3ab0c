/*
 * Carries a bid request: job ids, drop-off, status and message, plus the sender's app version,
 * position, device type and driver number.
 */
package com.tordato.cabtreasure.Models;

public class RequestBidModel {
    public int JobId;
    public int AllocatedJobId;
    public String Dropoff;
    public String Status;
    public int CurrentJobId;
    public String Message;

    public String version;
    public double Latitude;
    public double Longitude;
    public String DeviceType;
    public String DrvNo;
}
