/*
 * Holds one vehicle type and its count of available drivers behind getters and setters, starting
 * as an empty string and 0.
 */
package com.tordato.cabtreasure.Models;

public class PlotVehicleDetails {

    private String VehicleType = "";
    private int TotalAvailableDrivers = 0;

    /**
     * Leaves those defaults in place, so an instance can be built first and filled through the
     * setters.
     */
    public PlotVehicleDetails() {
    }

    public String getVehicleType() {
        return VehicleType;
    }

    public void setVehicleType(String vehicleType) {
        VehicleType = vehicleType;
    }

    public int getTotalAvailableDrivers() {
        return TotalAvailableDrivers;
    }

    public void setTotalAvailableDrivers(int totalAvailableDrivers) {
        TotalAvailableDrivers = totalAvailableDrivers;
    }

}
