/*
 * Integer codes for job states, held as mutable static fields; the values are not consecutive.
 */
package com.tordato.cabtreasure;

public class JobStatus {
    public static int CLEAR = 2;
    public static int ACCEPT = 4;
    public static int ONROUTE = 5;
    public static int ARRIVED = 6;
    public static int POB = 7;
    public static int STC = 8;
    public static int NOSHOW = 10;
    public static int NOPICKUP = 13;
}
