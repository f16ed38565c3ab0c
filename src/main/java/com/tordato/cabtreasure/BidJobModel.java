/*
 * Mutable holder for one bid entry, with plain getters and setters over its fields and no
 * validation.
 */
package com.tordato.cabtreasure;

public class BidJobModel {

	/**
	 * The is-prefixed fields hold Strings, not booleans, and are read back through isZonevisible,
	 * isPickupvisible, isDropvisible and isFarevisible; they stay null until set.
	 */
	private String pickAddress, dropaddress,  pickdatetime, isZone, ispickaddress, isdropaddress, isfare, jobid;
	private String zoneid;
	/**
	 * Defaults to 0 until setSelectedPos is called.
	 */
	private  int selectedPos;
	private  String zonename;
	/**
	 * Defaults to 0; BidAdapter prints it as the row's job count.
	 */
	private int jobs;
	/**
	 * Separate from isfare, which holds the fare's visibility value rather than the fare itself.
	 */
	private String fare;
	private String vehiclename;


	public String getvehiclename() {
		return vehiclename;
	}

	public void setvehiclename(String vehiclename) {
		this.vehiclename = vehiclename;
	}

	public int getjobs() {
		return jobs;
	}

	public void setjobs(int jobs) {
		this.jobs = jobs;
	}

	public String getfare() {
		return fare;
	}

	public void setfare(String fare) {
		this.fare = fare;
	}

	public  int getSelectedPos() {
		return selectedPos;
	}

	public  String getJobid() {
		return jobid;
	}

	public void setJobid(String jobid) {
		this.jobid = jobid;
	}

	/**
	 * Backed by the field pickAddress, although the accessor names use a lowercase a.
	 */
	public String getPickaddress() {
		return pickAddress;
	}

	public void setPickaddress(String pickaddress) {
		this.pickAddress = pickaddress;
	}

	public String getdropaddress() {
		return dropaddress;
	}

	public void setdropaddress(String dropaddress) {
		this.dropaddress = dropaddress;
	}

	public String getPickdateTime() {
		return pickdatetime;
	}

	public void setPickdateTime(String pickdatetime) {
		this.pickdatetime = pickdatetime;
	}

	/**
	 * BidAdapter shows this zone id together with the zone name in each row.
	 */
	public String getZoneid() {
		return zoneid;
	}

	public void setZoneid(String zoneid) {
		this.zoneid = zoneid;
	}

	public String getZonename() {
		return zonename;
	}

	public void setZonename(String zonename) {
		this.zonename = zonename;
	}

	public String isZonevisible() {
		return isZone;
	}

	public void setZonevisible(String isZone) {
		this.isZone = isZone;
	}

	public String isPickupvisible() {
		return ispickaddress;
	}

	public void setPickupvisible(String ispickaddress) {
		this.ispickaddress = ispickaddress;
	}

	public String isDropvisible() {
		return isdropaddress;
	}

	public void setDropVisible(String isdropaddress) {
		this.isdropaddress = isdropaddress;
	}

	public String isFarevisible() {
		return isfare;
	}

	public void setFarevisible(String isfare) {
		this.isfare = isfare;
	}


	public void setSelectedPos(int selectedPos) {
		this.selectedPos = selectedPos;
	}
}
