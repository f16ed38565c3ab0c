/*
 * Carries a driver's arrival update for a job: ids, position, drop-off, and job and driver status
 * strings.
 */
package com.tordato.cabtreasure.Models;

public class JobArriveAction {
    public  String JobId;
    public  double Latitude;
    public  double Longitude;
    public  String Dropoff;
    public  String DStatus;
    public  String JStatus;
    public  String DrvId;
    public  String DrvNo;
}
