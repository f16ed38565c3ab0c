/*
 * Groups driver, job, pickup time, job type and vehicle with an array of vehicle strings.
 */
package com.tordato.cabtreasure.Models;

public class MeterType {
    public String driverid;
    public String jobid;
    public String driverno;
    public String pickupdatetime;
    public String jobtype;
    public String drivervehicle;
    public String[] vehiclelist;
}
