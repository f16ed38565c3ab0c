/*
 * Holds one job's details as plain get/set pairs with no logic. Unlike JsonFututreJObModel, it
 * carries extra and Did and has no Date, alarm, order, row, status or offer fields. Most text
 * fields default to "", while journey, payment, special, extra, via and Did stay null until set.
 */
package com.tordato.cabtreasure;

public class JsonModel {

	private String job_Id = "";

	public String getJob_Id() {
		return job_Id;
	}
	public void setJob_Id(String job_Id) {
		this.job_Id = job_Id;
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
	
	private String pickupdate = "";

	/**
	 * The pickup date is held only as text here; there is no Date form.
	 */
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
	 * Null until setExtra is called.
	 */
	private String extra;

	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	private String via;
	public String getVia() {
		return via;
	}
	public void setVia(String via) {
		this.via = via;
	}
	
	/**
	 * Stored as given by setDid, null until then.
	 */
	private String Did;
	public String getDid() {
		return Did;
	}
	public void setDid(String did) {
		this.Did = did;
	}

	/**
	 * Empty by default, so an unset value reads as "" rather than null.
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

    /**
     * Empty by default, like most text fields in this class.
     */
    private String showFares = "";

    public String getShowFares() {
        return showFares;
    }
    public void setShowFares(String showFares) {
        this.showFares = showFares;
    }
}
