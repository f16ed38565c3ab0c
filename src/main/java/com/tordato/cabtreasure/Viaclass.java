/*
 * Keeps the selected via address and the via's job and contact details in static fields, so
 * ViaPoints and the Via screen share them for the life of the process without passing them in
 * intents.
 */
package com.tordato.cabtreasure;

public class Viaclass {

    /**
     * These three start empty, while DriverNo, driverId, JobId and viaaddress start null until
     * they are set.
     */
    private static String Address = "";
    private static String Name = "";
    private static String MobileNo = "";
    private static String DriverNo,driverId,JobId;
    private static String viaaddress;

    public static String getViaaddress() {
        return viaaddress;
    }
    /**
     * Returns the stored value, so a caller can store it and assign it in one expression.
     */
    public static String setViaaddress(String viaaddress) {
        Viaclass.viaaddress = viaaddress;
        return viaaddress;
    }
    public static String getJobId() {
        return JobId;
    }

    public static void setJobId(String jobId) {
        JobId = jobId;

    }

    public static String getDriverId() {
        return driverId;
    }

    public static void setDriverId(String driverId)
    {
        Viaclass.driverId = driverId;
    }

    public static String getDriverNo() {
        return DriverNo;
    }

    public static void setDriverNo(String driverNo) {
        DriverNo = driverNo;
    }

    public static String getName() {
        return Name;
    }

    public static void setName(String name) {
        Name = name;
    }

    public static String getMobileNo() {
        return MobileNo;
    }

    public static void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public static String getAddress() {
        return Address;
    }

    public static void setAddress(String address) {
        Address = address;
    }
}
