/*
 * Mutable holder for one current journey's fields, set and read only through getter and setter
 * pairs; no method combines or checks values. The constructor gives most text fields an empty
 * string, so callers reading them get "" rather than null. The fields via, regid, journey, payment
 * and special start as null, and the int fields start at 0.
 */
package com.tordato.cabtreasure;

public class CurrentJourneyModel{

	private int Row;
	private int orderno;
	private String pikup;
	private String job_Id;
	private int Status;
	private String Dest;
	private String Pickupdate;
	private String Cust;
	private String Mob;
	private String Fare;
	private String Vehicle;
	private String regid;
	private String Account;
	private String Lug;
	private String Passengers;
	private String via;
	private String journey;
	private String payment;
	private String special;
	private int offer;
	/**
	 * This field is public as well as exposed through getIsExtra and setIsExtra, so it can be
	 * changed either way; it holds a text flag that starts as "0".
	 */
	public String IsExtra;

	/**
	 * offer is set to 0 explicitly, which matches the int default that orderno, Row and Status
	 * keep.
	 */
	public CurrentJourneyModel() {
		pikup = "";
		job_Id = "";
		Dest = "";
		Pickupdate = "";
		Cust = "";
		Mob = "";
		Fare = "";
		Vehicle = "";
		Account = "";
		Lug = "";
		Passengers = "";
		offer = 0;
		IsExtra = "0";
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
		return Row;
	}

	public void setRow(int row) {
		Row = row;
	}

	public String getIsExtra() {
		return IsExtra;
	}

	/**
	 * Any string is accepted here, including null; nothing keeps the "0" form the constructor
	 * sets.
	 */
	public void setIsExtra(String isExtra) {
		IsExtra = isExtra;
	}

	public int getOffer() {
		return offer;
	}

	/**
	 * The offer value is stored as given, with no range check.
	 */
	public void setOffer(int offer) {
		this.offer = offer;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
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
		return Dest;
	}

	public void setDest(String dest) {
		Dest = dest;
	}

	public String getPickupdate() {
		return Pickupdate;
	}

	public void setPickupdate(String pickupdate) {
		Pickupdate = pickupdate;
	}

	public String getCust() {
		return Cust;
	}

	public void setCust(String cust) {
		Cust = cust;
	}

	public String getMob() {
		return Mob;
	}

	public void setMob(String mob) {
		Mob = mob;
	}

	public String getFare() {
		return Fare;
	}

	public void setFare(String fare) {
		Fare = fare;
	}

	public String getVehicle() {
		return Vehicle;
	}

	public void setVehicle(String vehicle) {
		Vehicle = vehicle;
	}

	public String getAccount() {
		return Account;
	}

	public void setAccount(String account) {
		Account = account;
	}

	public String getLug() {
		return Lug;
	}

	public void setLug(String lug) {
		Lug = lug;
	}

	public String getPassengers() {
		return Passengers;
	}

	public void setPassengers(String passengers) {
		Passengers = passengers;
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
