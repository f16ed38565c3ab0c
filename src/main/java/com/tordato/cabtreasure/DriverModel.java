/*
 * Holds four driver text values behind plain getters and setters; each starts as an empty string,
 * so getters return null only if a setter stores null.
 */
package com.tordato.cabtreasure;

public class DriverModel {
	private String Drvavtionid = "";
	private String DrvNo = "";
	private String DrvName = "";
	private String DrvVeh = "";

	public String getDrvavtionid() {
		return Drvavtionid;
	}

	public void setDrvavtionid(String drvavtionid) {
		Drvavtionid = drvavtionid;
	}

	public String getDrvNo() {
		return DrvNo;
	}

	public void setDrvNo(String drvNo) {
		DrvNo = drvNo;
	}

	public String getDrvName() {
		return DrvName;
	}

	public void setDrvName(String drvName) {
		DrvName = drvName;
	}

	public String getDrvVeh() {
		return DrvVeh;
	}

	public void setDrvVeh(String drvVeh) {
		DrvVeh = drvVeh;
	}

}
