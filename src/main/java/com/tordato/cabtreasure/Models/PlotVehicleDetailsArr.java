/*
 * Declares an empty class with no fields or methods.
 */
package com.tordato.cabtreasure.Models;

public class PlotVehicleDetailsArr {
}
