/*
 * Bean for one vehicle number, which starts as an empty string rather than null.
 */
package com.tordato.cabtreasure;

public class VehiclesModel {

    private String vehNo = "";

    public String getVehNo() {
        return vehNo;
    }

    public void setVehNo(String vehNo) {
        this.vehNo = vehNo;
    }
}
