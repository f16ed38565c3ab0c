/*
 * Holds the fields of one job as a mutable bean: text values such as pickup, destination,
 * customer, fare and payment, plus integer status, offer, order number and row. Every field is
 * reached through a plain getter and setter with no checks or conversion, so whatever a caller
 * stores is returned unchanged. The no-argument constructor sets a subset of the strings to empty,
 * which decides which getters can return null on a fresh object.
 */
package com.tordato.cabtreasure;

public class DetailInfo {
	/**
	 * Of this group, regid, journey, payment and special are not set by the constructor and stay
	 * null until a setter runs; the rest start as empty strings.
	 */
	private String pikup, dest, pickupdate, cust, mob, fare, vehicle, account,
			lug, passengers,
			regid, journey, payment, job_Id, special;
	/**
	 * Integer fields default to 0; only offer is also assigned explicitly in the constructor.
	 */
	private int status, offer, orderno, row;
	private String via, duejob;
	/**
	 * These, like via and duejob, have no constructor default and read back as null until set.
	 */
	private String alarmtime,newpicktime;
	public String getBabySeats() {
		return BabySeats;
	}

	public void setBabySeats(String babySeats) {
		BabySeats = babySeats;
	}

	/**
	 * Declared after its accessors but still starts empty, because the constructor assigns it.
	 */
	private String BabySeats;
	public DetailInfo() {
		pikup = "";
		job_Id = "";
		dest = "";
		pickupdate = "";
		cust = "";
		BabySeats = "";
		mob = "";
		fare = "";
		vehicle = "";
		account = "";
		lug = "";
		passengers = "";
		offer = 0;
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

	/**
	 * Public and preset to the string "0", so it can be read or written directly as well as
	 * through its accessors.
	 */
	public String IsExtra = "0";

	public String getIsExtra() {
		return IsExtra;
	}

	public void setIsExtra(String isExtra) {
		IsExtra = isExtra;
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
}
