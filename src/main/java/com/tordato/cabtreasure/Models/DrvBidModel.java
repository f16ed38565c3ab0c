/*
 * Carries a driver's bid on a job: job and driver ids, the driver's and the job's price, route,
 * zone, vehicle, device type and app version, all strings left null until set.
 */
package com.tordato.cabtreasure.Models;

public class DrvBidModel {
    public String JobId;
    public String DriverNo;
    public String DriverId;
    public String DriverPrice;
    public String JobPrice;
    public String Pickup;
    public String JobZoneId;
    public String JobZoneName;
    public String DropOff;
    public String JobVehicle;
    public String DeviceType;
    public String PickupDateTime;
    public String AppVersion;
}
