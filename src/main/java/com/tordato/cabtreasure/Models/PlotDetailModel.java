/*
 * Holds a plot's name and id with time, vehicle, driver and version; its strings start empty and
 * the id starts at 0.
 */
package com.tordato.cabtreasure.Models;

public class PlotDetailModel {
    public String Time = "";
    public String Vehicle = "";
    public String DriverId = "";
    public String DriverNo = "";
    public String Version = "";
    public String PlotName = "";
    public int PlotId = 0;
}
