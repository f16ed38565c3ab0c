/*
 * Plain holder with a single public field, driverid.
 */
package com.tordato.cabtreasure;

public class Updatesetting {
    public String driverid;
}
