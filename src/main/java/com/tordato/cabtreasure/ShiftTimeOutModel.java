/*
 * Holds one shift row for ShiftTimeOut: a name and two times, taken from comma-separated fields 0,
 * 1 and 2 of a saved shift entry and displayed by its adapter.
 */
package com.tordato.cabtreasure;

class ShiftTimeOutModel {
	private String Shiftjobs;
	private String Toshiftjobs;
	private String Fromshiftjobs;

	public String getShiftjobs() {
		return Shiftjobs;
	}

	public void setShiftjobs(String shiftjobs) {
		Shiftjobs = shiftjobs;
	}
	
	public String getToshiftjobs() {
		return Toshiftjobs;
	}

	public void setToshiftjobs(String toshiftjobs) {
		Toshiftjobs = toshiftjobs;
	}
	 public String getFromshiftjobs() {
		return Fromshiftjobs;
	}

	public void setFromshiftjobs(String fromshiftjobs) {
		Fromshiftjobs = fromshiftjobs;
	}
	
	
}
