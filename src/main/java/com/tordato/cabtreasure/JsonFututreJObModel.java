/*
 * Holds the fields of one job record as plain get/set pairs, with no logic or validation. Many
 * text fields start as empty strings, but alarmtime, newpicktime, duejob, via, regid, journey,
 * payment and special start as null. The int fields start at 0 and IsExtra starts as "0". The
 * pickup time can be held twice, as a Date in PTime and as text in pickupdate, and nothing here
 * keeps the two in step.
 */
package com.tordato.cabtreasure;

import java.util.Date;

public class JsonFututreJObModel {
	/**
	 * @return the pTime
	 */
	public Date getPTime() {
		// Returns null until setPTime is called.
		return PTime;
	}
	/**
	 * @param pTime the pTime to set
	 */
	public void setPTime(Date pTime) {
		PTime = pTime;
	}
	private Date PTime;

	/**
	 * Empty by default, so callers get "" rather than null when no baby seats were set.
	 */
	private String BabySeats = "";
	
	/**
	 * @return the babySeats
	 */
	public String getBabySeats() {
		return BabySeats;
	}
	/**
	 * @param babySeats the babySeats to set
	 */
	public void setBabySeats(String babySeats) {
		this.BabySeats = babySeats;
	}
	
	
	private String alarmtime;
	
	/**
	 * Returns null until set, unlike the empty-string defaults of most text fields here.
	 */
	public String getalarmtime() {
		return alarmtime;
	}
	public void setalarmtime(String alartime) {
		this.alarmtime = alartime;
	}
	
	private String newpicktime;

	public String getnewpicktime() {
		return newpicktime;
	}
	public void setnewpicktime(String newpicktime) {
		this.newpicktime = newpicktime;
	}
	
	private String  duejob;

	public String getduejob() {
		return duejob;
	}
	public void setduejob(String duejob) {
		this.duejob = duejob;
	}
	
	
	/**
	 * Defaults to 0 when no order number was set.
	 */
	private int orderno;

	public int getorderno() {
		return orderno;
	}
	public void setorderno(int order) {
		this.orderno = order;
	}
	
	private String via;
	public String getVia() {
		return via;
	}
	public void setVia(String via) {
		this.via = via;
	}
	
	/**
	 * Defaults to 0; setRow stores the given value unchanged.
	 */
	private int row;
	public int getRow() {
		return row;
	}
	public void setRow(int roww) {
		this.row= roww;
	}
	
	
	//isaccepted
	private String isaccepted;
	
	//IsEXTRA
	public String IsExtra = "0";
	/**
	 * IsExtra is also public, so this getter and direct field access read the same value, "0" by
	 * default.
	 */
	public String getIsExtra() {
		return IsExtra;
	}
	public void setIsExtra(String isExtra) {
		IsExtra = isExtra;
	}
	
	/**
	 * Starts at 0, the same as the int default.
	 */
	private int offer = 0;
	
	
	
	
	
	public int getOffer() {
		return offer;
	}
	public void setOffer(int offer) {
		this.offer = offer;
	}

	/**
	 * Defaults to 0 until setStatus is called.
	 */
	private int status;
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	private String job_Id = "";

	public String getJob_Id() {
		return job_Id;
	}
	public void setJob_Id(String job_Id) {
		this.job_Id = job_Id;
	}

	private String regid;
	
	

	public String getRegid() {
		return regid;
	}
	public void setRegid(String regid) {
		this.regid = regid;
	}
	private String pikup = "";

	public String getPikup() {
		return pikup;
	}
	public void setPikup(String pikup) {
		this.pikup = pikup;
	}
	private String dest = "";

	public String getDest() {
		return dest;
	}
	public void setDest(String dest) {
		this.dest = dest;
	}

	/**
	 * Text form of the pickup date, stored independently of PTime.
	 */
	private String pickupdate = "";

	public String getPickupdate() {
		return pickupdate;
	}
	public void setPickupdate(String pickupdate) {
		this.pickupdate = pickupdate;
	}

	private String cust = "";

	public String getCust() {
		return cust;
	}
	public void setCust(String cust) {
		this.cust = cust;
	}

	private String mob = "";

	public String getMob() {
		return mob;
	}
	public void setMob(String mob) {
		this.mob = mob;
	}

	private String fare = "";

	public String getFare() {
		return fare;
	}
	public void setFare(String fare) {
		this.fare = fare;
	}

	private String vehicle = "";

	public String getVehicle() {
		return vehicle;
	}
	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

	private String account = "";

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}

	private String lug = "";

	public String getLug() {
		return lug;
	}
	public void setLug(String lis) {
		this.lug = lis;
	}

	private String passengers = "";

	public String getPassengers() {
		return passengers;
	}
	public void setPassengers(String passengers) {
		this.passengers = passengers;
	}

	/**
	 * Null until set, like payment and special below.
	 */
	private String journey;

	public String getJourney() {
		return journey;
	}
	public void setJourney(String journey) {
		this.journey = journey;
	}

	private String payment;

	public String getPayment() {
		return payment;
	}
	public void setPayment(String payment) {
		this.payment = payment;
	}

	private String special;

	public String getSpecial() {
		return special;
	}
	public void setSpecial(String special) {
		this.special = special;
	}
	
	/**
	 * Empty by default, so an unset value reads as "" rather than null.
	 */
	private String showFares = "";

    public String getShowFares() {
        return showFares;
    }
    public void setShowFares(String showFares) {
        this.showFares = showFares;
    }
}
