/*
 * Holds one job's details, mostly as strings, with plain getters and setters that store and return
 * values unchanged. A public static listofFoj slot is shared by all callers. Most string fields
 * start as "". The id and price fields CompanyId, SubCompanyId and QuotedPrice start as "0".
 * journey, payment, special, via and regid have no initial value, so their getters return null
 * until set. Numeric fields start at 0 until set. ViapointActivity reads the destination through
 * getDest for its last navigation row.
 */
package com.tordato.cabtreasure;

public class fojModel {
	/**
	 * Static, so there is one slot for the whole process rather than one per job.
	 */
	public static fojModel listofFoj;
	/**
	 * journey, payment, special and via are not initialised, unlike their neighbours, and read
	 * back as null until set.
	 */
	private String pikup = "", job_Id = "", dest = "", pickupdate = "", cust = "",
			journey, payment, mob = "", special, fare = "", vehicle = "",
			account = "", lug = "", BabySeats = "", passengers = "",
			via;
	/**
	 * orderno has no initial value and, as an int field, reads as 0 until setorderno is called.
	 */
	private int offer = 0, orderno;
	/**
	 * The company ids and quoted price default to the string "0", not "", so a caller checking for
	 * an unset value must compare against "0".
	 */
	private String agent = "", summary = "", CompanyId = "0",SubCompanyId="0",QuotedPrice="0";
	private int row;

	private Object agentfees = "";

	private String DriverFares = "";
	private String regid;
	private String Waiting = "";
	private String Parking = "";
	private String pickupCoordinates = "";

	private String destinationCoordinates = "";
	private String showFares = "";
	public String getDriverFares() {
		return DriverFares;
	}

	public void setDriverFares(String driverFares) {
		DriverFares = driverFares;
	}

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


	public void setdestinationCoordinates(String destinationCoordinates) {
		this.destinationCoordinates = destinationCoordinates;
	}
	public String getpickupCoordinates() {
		return pickupCoordinates;
	}

	public void setpickupCoordinates(String pickupCoordinates) {
		this.pickupCoordinates = pickupCoordinates;
	}

	public String getdestinationCoordinates() {
		return destinationCoordinates;
	}

	public String getBabySeats() {
		return BabySeats;
	}

	public void setBabySeats(String babySeats) {
		BabySeats = babySeats;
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
	public void setRow(int i){
		this.row = i;
	}

	/**
	 * Public and defaulting to "0", so it can be read or changed directly as well as through the
	 * accessors.
	 */
	public String IsExtra = "0";

	public String getIsExtra() {

		return IsExtra;
	}

	public void setIsExtra(String isExtra) {

		this.IsExtra = isExtra;
	}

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

	/**
	 * ViapointActivity appends this value as the final navigation option.
	 */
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
	
	public void setAgent(String agent){
		this.agent=agent;
	}
	
	
	public void setSummary(String summary){
		this.summary=summary;
	}
	public String getSummary(){
		return summary;
	}
	
	/**
	 * Returns the string stored by setAgent.
	 */
	public String getAgentfees(){
		
		return agent;
	}

	public String getCompanyId() {
		return CompanyId;
	}

	public void setCompanyId(String companyId) {
		CompanyId = companyId;
	}

	public String getSubCompanyId() {
		return SubCompanyId;
	}

	public void setSubCompanyId(String subCompanyId) {
		SubCompanyId = subCompanyId;
	}

	public String getQuotedPrice() {
		return QuotedPrice;
	}

	public void setQuotedPrice(String quotedPrice) {
		QuotedPrice = quotedPrice;
	}
	
}
