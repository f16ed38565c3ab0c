/*
 * Holds one plot row. Its strings are shown by the plot adapters, the int j0 decides which rows
 * PlotsBidAdapter highlights, and selectedPos is written by the scroll-down button in PlotsAlert.
 * Fields are plain values with getters and setters and no checks, so a string field that is never
 * set stays null and an int field stays 0.
 */
package com.tordato.cabtreasure;

public class PlotsModel {

	private String plots;
	private String jobs;
	private String drv;
	private String fifteenj;
    private String thirtyj;
    private String jobDetails;
    private int selectedPos;
    private String plotId;
    private int j0;

	public void setJ0(int j0){
		this.j0=j0;
	}
	public int getJ0(){
		return j0;
	}

	public int getSelectedPos() {
		return selectedPos;
	}

	public void setSelectedPos(int selectedPos) {
		this.selectedPos = selectedPos;
	}

	public String getPlots() {
		return plots;
	}

	public void setPlots(String plots) {

		this.plots = plots;
	}

	public String getJobs() {
		return jobs;
	}

	public void setJobs(String jobs) {

		this.jobs = jobs;
	}

	public String getDrv() {
		return drv;
	}

	public void setDrv(String drv) {

		this.drv = drv;
	}
	

	
	public String getfifteenj() {
		return fifteenj;
	}

	public void setfifteenj(String fifteenj) {

		this.fifteenj = fifteenj;
	}

    // 30 Joblist
    public String getthirtyj() {
        return thirtyj;
    }

    public void setthirtyj(String thirtyj) {

        this.thirtyj = thirtyj;
    }

    public String getPlotId() {
        return plotId;
    }

    public void setPlotId(String plotId) {
        this.plotId = plotId;
    }

    public String getJobDetails() {
        return jobDetails;
    }

    public void setJobDetails(String jobDetails) {
        this.jobDetails = jobDetails;
    }
}
