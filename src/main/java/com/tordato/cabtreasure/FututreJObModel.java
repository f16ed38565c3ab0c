/*
 * Holds one job as plain fields with getters and setters and no logic. FutureMoreDetails fills it
 * from cursor columns and reads it back to fill its views. The adapter reads the pickup date, the
 * new pick time, the alarm flag and the job id. Some string fields start as "" while others start
 * null, so callers that call methods on a value rely on it having been set.
 */
package com.tordato.cabtreasure;

import java.util.Date;

public class FututreJObModel {
    /**
     * Pickup and destination may carry extra text after "<<<", which FutureMoreDetails strips
     * before display.
     */
    private String pikup = "", job_Id = "", dest = "";
    /**
     * Both default to 0 until set.
     */
    private int status, orderno;
    /**
     * Read as "dd/MM/yyyy HH:mm" by the adapter, which also collapses double spaces before parsing
     * when it saves an alarm.
     */
    private String pickupdate = "";
    /**
     * Stays null until setPTime is called.
     */
    private Date PTime;
    /**
     * Two seat values joined by "<<<"; without the delimiter, FutureMoreDetails hides the seat
     * block.
     */
    private String BabySeats = "";
    private String cust = "";
    private String mob = "";
    private String fare = "";
    private String vehicle = "";
    /**
     * A blank value, after trimming, hides the account row in FutureMoreDetails. Any other value,
     * with the hide-fare flag set, also hides the fare block.
     */
    private String account = "";
    private String lug = "";
    private String passengers = "";
    /**
     * Starts null, unlike the fields above, so code that calls methods on it needs a value from
     * setJourney first.
     */
    private String journey;
    private String payment;
    /**
     * An empty string hides the special-instructions views; null makes FutureMoreDetails fall into
     * its catch.
     */
    private String special;
    /**
     * Via stops separated by "*", which FutureMoreDetails shows one per line.
     */
    private String via;
    private String regid;
    private String isaccepted;
    private String duejob;
    /**
     * The adapter compares this with "1" to decide whether to pre-fill the reminder dialog from
     * the stored times.
     */
    private String alarmtime;
    /**
     * Parsed by the adapter with the pattern "EEE MMM d HH:mm:ss z yyyy", the same form
     * Date.toString produces.
     */
    private String newpicktime;
    private int row;
    /**
     * Public and set to "0" by default, so it can be read directly as well as through its
     * accessors.
     */
    public String IsExtra = "0";
    private int offer = 0;
    private String DriverFares = "";
    private String agentfees = "", summary = "";
    private String CompanyId = "";
    private String SubCompanyId = "";
    private String QuotedPrice = "";
    private String Waiting = "";
    private String Parking = "";
    /**
     * The value "0" hides the fare block in FutureMoreDetails; any other value shows it, unless
     * the account rule hides it first.
     */
    private String showFares = "";
    private String pickupCoordinates = "";
private String destinationCoordinates="";
    public String getWaiting() {
        return Waiting;
    }

    public void setWaiting(String waiting) {
        Waiting = waiting;
    }

    public String getParking() {
        return Parking;
    }

    public void setParking(String parking) {
        Parking = parking;
    }

    public String getDriverFares() {
        return DriverFares;
    }

    public void setDriverFares(String driverFares) {
        DriverFares = driverFares;
    }

    public Date getPTime() {
        return PTime;
    }

    public void setPTime(Date PickupTime) {
        this.PTime = PickupTime;
    }

    public String getBabySeats() {
        return BabySeats;
    }

    public void setBabySeats(String babySeats) {
        BabySeats = babySeats;
    }

    public String getalarmtime() {
        return alarmtime;
    }

    public void setalarmtime(String alarmtime) {
        this.alarmtime = alarmtime;
    }

    public String getnewpicktime() {
        return newpicktime;
    }

    public void setnewpicktime(String newpicktime) {
        this.newpicktime = newpicktime;
    }

    public String getduejob() {
        return duejob;
    }

    public void setduejob(String duejob) {
        this.duejob = duejob;
    }

    public String getpickupCoordinates() {
        return pickupCoordinates;
    }

    public void setpickupCoordinates(String pickupCoordinates) {
        this.pickupCoordinates = pickupCoordinates;
    }
    public void setdestinationCoordinates(String destinationCoordinates) {
        this.destinationCoordinates = destinationCoordinates;
    }
    public String getdestinationCoordinates() {
        return destinationCoordinates;
    }

    public int getorderno() {
        return orderno;
    }

    public void setorderno(int orderno) {
        this.orderno = orderno;
    }

    public String getVia() {
        return via;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getIsExtra() {
        return IsExtra;
    }

    public void setIsExtra(String IsExtra) {
        this.IsExtra = IsExtra;
    }

    public int getOffer() {
        return offer;
    }

    public void setOffer(int offer) {
        this.offer = offer;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getJob_Id() {
        return job_Id;
    }

    public void setJob_Id(String job_Id) {
        this.job_Id = job_Id;
    }

    public String getRegid() {
        return regid;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }

    public String getPikup() {
        return pikup;
    }

    public void setPikup(String pikup) {
        this.pikup = pikup;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getPickupdate() {
        return pickupdate;
    }

    public void setPickupdate(String pickupdate) {
        this.pickupdate = pickupdate;
    }

    public String getCust() {
        return cust;
    }

    public void setCust(String cust) {
        this.cust = cust;
    }

    public String getMob() {
        return mob;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLug() {
        return lug;
    }

    public void setLug(String lug) {
        this.lug = lug;
    }

    public String getPassengers() {
        return passengers;
    }

    public void setPassengers(String passengers) {
        this.passengers = passengers;
    }

    public String getJourney() {
        return journey;
    }

    public void setJourney(String journey) {
        this.journey = journey;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public String getShowFares() {
        return showFares;
    }

    public void setShowFares(String showFares) {
        this.showFares = showFares;
    }

    public void setAgentfees(String agentfees) {
        this.agentfees = agentfees;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public String getAgentfees() {
        return agentfees;
    }

    public String getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(String CompanyId) {
        this.CompanyId = CompanyId;
    }

    public String getSubCompanyId() {
        return SubCompanyId;
    }

    public void setSubCompanyId(String SubCompanyId) {
        this.SubCompanyId = SubCompanyId;
    }

    public String getQuotedPrice() {
        return QuotedPrice;
    }

    public void setQuotedPrice(String QuotedPrice) {
        this.QuotedPrice = QuotedPrice;
    }
}
