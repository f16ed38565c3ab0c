/*
 * Groups driver device settings as public String fields with no methods, so callers read and write
 * them directly. Flags and numbers alike are kept as text, and any conversion is left to the code
 * that uses them.
 */
package com.tordato.cabtreasure;

public class DriverPDASettings {
	public String DrvId;
	public String DrvNo;
	public String Ip;
	public String DrvName;
	public String BiddingType;
	public String Courier;
	public String ShowNavigation;

	public String EnableCallCustomer;
	public String GPSInterval;
	public String AccWaitingMins;
	public String ShowCompletedJobs;

	public String EnableBidding;
	public String ShowJobasAlert;
	public String SoundOnZoneChange;
	public String ZoneInterval;
	/**
	 * Fields given an initializer start as that text; the others, like most of this class, stay
	 * null until assigned, so readers must allow for null.
	 */
	public String showDestAfterPob = "";

	public String EnablePriceBid;
	public String ShowCustomerNo;
	public String EnableAutoRotate;
	public String EnableOptMeter;

	public String EnableLogoutAuth;
	public String ShowPlotOnOffer;
	public String DisablePanic;

	public String DisableAlarm;
	public String EnableLogoutOnRejectJob;
	public String HidePickupAndDest;
	public String MessageStayOnScreen;

	public String DrvWaitingMins;
	public String EnableIgnoreArrive;
	public String EnableFareMeter;
	public String FareMeterType;
	public String EnableFlagDown;
	public String NavigationType;
	public String EnableChangePayment = "";
	public String DisableRejectJob;

	/**
	 * Several feature flags default to the string "0" rather than null, so comparing them before
	 * any load gives a defined value.
	 */
	public String EnableBidOnPlots = "0";
	public String EnableJobExtraCharges;
	public String ShowFaresOnExtraCharges;
	public String MeterVoice;
	public String DisableRank;
	public String DisableJobAuth;
	public String isRingback = "0";
	/**
	 * These connection details start empty rather than null.
	 */
	public String drvConHost = "";
	public String drvConusername = "";
	public String drvConPass = "";
	public String drvConPort = "";
	/**
	 * Defaults to the pound sign until another symbol is stored.
	 */
	public String CurrencySymbol = "£";
	public String FontSize;
	public String ShowSpecialReqOnFront;

	public String ShowPlots;

	public String EnableJ15Jobs;
	public String JobTimeout;
	public String EnableRecoverJob;
	public String DisableMeterForAccJob;

	public String LogoutOnOverShift;
	public String DisableBreak;
	public String DisableFareOnAccJob;
	public String OnBreakDur;

	public String DisableChangeDest;
	public String DisableSTC;
	public String DisableBase;
	public String DisableNoPickup;
	public String ShowAlertOnJobLate;
	public String ShowPlotInFlagDownJob = "0";

	public String EnableCompanyCars;
	public String DisableChangeJobPlot;
	public String ManualFares;
	public String EnableMeterWaitingCharges;

	public String EnableMeterExtraCharges = "0";
	public String EnableDriverConnect = "0";
	public String EnableAddStopAfterPOB = "0";
	public String VehType;
}
