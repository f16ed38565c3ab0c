/*
 * Pairs a job and driver with a name, mobile number and address, each starting empty.
 */
package com.tordato.cabtreasure.Models;

public class JobDetails {
    public String JobId;
    public String DriverNo;
    public String driverId;

    public String Name = "";
    public String MobileNo = "";
    public String Address = "";
}
