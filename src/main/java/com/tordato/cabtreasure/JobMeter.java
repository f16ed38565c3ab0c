/*
 * A plain mutable holder of one job's meter readings (position, miles, fares, waiting time, speed
 * and charges) plus driver, vehicle and company identifiers, with no behaviour of its own.
 */
package com.tordato.cabtreasure;

public class JobMeter {
	public String IsWaiting;
	public Double lg, lt;
	/**
	 * The waiting and speed counters start at zero. The other numbers use Java defaults, and the
	 * boxed coordinates start as null.
	 */
	public int WaitingTime = 0;
	public String DriverNo;
	public String PickupDateTime;
	public float WaitingCharges;
	public String VehicleType;
	public String JobID;
	public float Miles;
	public float Fares;
	public float WaitingSpeed = 0L;
	public int SpeedSecs = 0;
	public String Speed;
	public String CompanyId;
	public String SubCompanyId;
}
