/*
 * Plain mutable holder: every field is set and read through its accessor with no checks, and
 * string fields that are never set stay null.
 */
package com.tordato.cabtreasure;

/**
 * One row of the completed jobs table. The job id accessors are spelled SetJobId/GetJobId.
 */
public class JobSchmeModel {
    private int ID;
    /**
     * Fare and ShowFares are kept as text, so any arithmetic needs the caller to parse them first.
     */
    private String Time, Pick, Destination, Fare, JobId, TransactionId, ShowFares;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getPick() {
        return Pick;
    }

    public void setPick(String pick) {
        Pick = pick;
    }

    public String getDestination() {
        return Destination;
    }

    public void setDestination(String destination) {
        Destination = destination;
    }

    public String getFare() {
        return Fare;
    }

    public void setFare(String fare) {
        Fare = fare;
    }

    /**
     * This accessor pair is capitalised, unlike the others, so code or tools that look for
     * getJobId or setJobId will not find it.
     */
    public String GetJobId() {
        return JobId;
    }

    public void SetJobId(String jobId) {
        JobId = jobId;
    }

    public String getTransactionId() {
        return TransactionId;
    }

    public void setTransactionId(String transactionId) {
        TransactionId = transactionId;
    }

    public String getShowFares() {
        return ShowFares;
    }

    public void setShowFares(String showFares) {
        ShowFares = showFares;
    }
}
