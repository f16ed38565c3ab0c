/*
 * Process-wide static state shared across the app: feature switches held as strings, session and
 * driver details, the last known position, the active job, and three progress dialogs with helpers
 * to show and hide them. Nothing is synchronized or saved, so values last only as long as the
 * process. The general dialog gets a 10-second automatic dismissal built from hideProgressTask,
 * handlerMesg and the handler field; the auth and pay dialogs stay up until their hide method
 * runs.
 */
package com.tordato.cabtreasure;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommonObjects {
	
	/**
	 * Public flag with no accessor; starts false.
	 */
	public static Boolean AccountChargesToBeUpdatedOnServer=false;
	
	public static String isFareMeterManuallyStopped="isFareMeterManuallyStopped";//to know if Fare Meter manually stopped 

	public static String Appverison="50.86";
	private static String gpsinterval;
	
	/**
	 * Has no default, unlike its neighbours, so getEnableBidding returns null until
	 * setEnableBidding runs.
	 */
	public static String EnableBidding;
	/**
	 * Each public switch can be assigned directly as well as through its setter, which only stores
	 * the value.
	 */
	public static String EnableMeterVoice="1";
	public static String EnableMeterWaitingCharges="0";
	public static String TF_On_ex_charges="0";
	public static String EnableRecoverJob="1";
	public static String disablepanic="0";
	public static String drivers_Navigation_Settings="5";
	public static String FlagDown="0";
	public static String HideMessage="0";
	public static String DisableDriverRank="0";
	public static String enableJ15j30jobs="1";
	public static String DisableChangePlots="0";
	public static String ShowJobPlot_JobOffer="1";
	public static String Logout_Authorization="0";
	public static String Ignore_POB="0";
	public static String Optionalfare_meter="0";
	public static String AccountJobmeter="0";
	public static String IsCourierJob="0";
	public static String CallCustomer="1";
   
	/**
	 * setBytes stores the caller's array and getBytes returns that same array, so changes through
	 * either reference are shared.
	 */
	public static byte [] bytes;
	
	// Dismisses the progress dialog once the timeout posted in showProgress elapses
	static Runnable hideProgressTask = new Runnable() 
    {
        public void run() 
        {
           // Dismissal goes through handlerMesg rather than happening here; handleMessage ignores
           // the what value.
           Message msg = new Message(); 
                   msg.what = 1; 
                   handlerMesg.sendMessage(msg); 
        }        
    };
    
    /**
     * Built with the no-argument Handler constructor during class initialization, so it is bound
     * to the Looper of whichever thread first loads CommonObjects.
     */
    static Handler handlerMesg = new Handler() 
    {
        @Override 
        public void handleMessage(Message msg) 
        { 
                super.handleMessage(msg); 
                
                try
                {
                	// Only a showing dialog triggers cleanup: pending hides are removed and
                	// handler is nulled, so the next showProgress creates a fresh one. Any
                	// exception in this block, including from a null handler, is swallowed.
                	if (progress!=null && progress.isShowing())
                    {
	                	progress.dismiss();
	                    handler.removeCallbacks(hideProgressTask);
	                    handler=null;
                    }
                }
                catch(Exception ex)
                {
                	
                }
        }
    };
	
    /**
     * setisautorotation and getisautorotation wrap this public field, which can also be written
     * directly.
     */
    public static int isautorotation=0;
    
	public static int AutoWaitingSecs=-5;

	private static String isbid="0";
	private static String isnavigation="";
	private static String isextra="";
	private static String iscomp_job="";
	private static String isplots="";
	public static Boolean waitingcheck = false;
	private static String issound="";
	private static String ismessage="";
	private static String hascompany="";
	private static String logintime="";
	private static String hideadd="";
	private static String logoutreject="";
	private static String autorefresh="";
	private static String jobtimeout="0";
	private static String vehicleno="";
	public static Boolean checkpob=false;
	public static Boolean logout=false;
	public static int isauth=0;
	public static int isauthlogout=0;
	private static String custmob="";
	public static int ConnectionCounter = 0;
	public static String Trow="";
	private static String faresmiles="";
	private static String serverIp="";
	private static String FareType="";
	/**
	 * Both lists start null and are never given a default here.
	 */
	public static List<String> groupjobs;
	/**
	 * Only this dialog has a timeout; progressAuth and progressPay stay up until hideProgressAuth
	 * or hideProgressPay.
	 */
	public static ProgressDialog progress;
	public static ProgressDialog progressAuth;
	public static ProgressDialog progressPay;
	 
	public static float batteryPercentage = 0;
	public static long waittimer=0;
	public static long prevwaittimer=0;
	public static Calendar waitingtimestarts;
	public static Handler handler;
	
    
	private static String driverId="";
	private static String WebDisPatchUrl="";
	private static String ClientName="";
	
	
	private static String driverNo="";
	
	/**
	 * Last known position and speed; both coordinates start at 0.0.
	 */
	public static double lng;
    public static double lat;
    public static float speed=0;
    
	private static String driverName="";
	public static SignalRService signalRService=null;
	private static String driverpass="";
	private static String driverVeh="";
	public static List<FututreJObModel> ListofFutureJobDueAlert= null;
	/**
	 * Null means no active job: CommonJobMethods.checkfoj checks this, and ClearJOb resets it
	 * after archiving.
	 */
	public static JobModel objCurrentJob = null;
	public static final int REDIRECTED_SERVERPORT = 1101;
	
	public static String getServerIp() {
		return serverIp;
	}
	public static byte[] getBytes() {
		return bytes;
	}
	public static void setBytes(byte[] bytes) {
		CommonObjects.bytes = bytes;
	}
	public static void setFareType(String faretype) {
		FareType = faretype;
	}
	public static String getFareType() {
		return FareType;
	}
	public static void setisautorotation(int isorientation) {
		isautorotation = isorientation;
	}
	public static int getisautorotation() {
		return isautorotation;
	}
	public static void setEnableMeterWaitingCharges(String enablewaitingcharges) {
		EnableMeterWaitingCharges = enablewaitingcharges;
	}
	public static String getEnableMeterWaitingCharges() {
		return EnableMeterWaitingCharges;
	}
	public static void setEnableRecoverJob(String recoverjob) {
		EnableRecoverJob = recoverjob;
	}
	public static String getEnableRecoverJob() {
		
		return EnableRecoverJob;
	}

	public static void setCallCustomer(String value) {
		CallCustomer = value;
	}
	public static String getCallCustomer() {
		
		return CallCustomer;
	}

	public static void setTF_On_ex_charges(String value) {
		TF_On_ex_charges = value;
	}
	public static String getTF_On_ex_charges() {
		
		return TF_On_ex_charges;
	}
	public static void setCourierJob(String Courierjob) {
		IsCourierJob = Courierjob;
	}
	public static String getCourierJob() {
		
		return IsCourierJob;
	}
	
	public static void setAccountJobmeter(String action) {
		AccountJobmeter = action;
	}
	public static String getAccountJobmeter() {
		
		return AccountJobmeter;
	}

	public static void setOptionalfare_meter(String mode) {
		Optionalfare_meter = mode;
	}
	public static String getOptionalfare_meter() {
		
		return Optionalfare_meter;
	}
	public static void setEnableBidding(String bidvalue) {
		EnableBidding = bidvalue;
	}
	public static String getEnableBidding() {
		
		return EnableBidding;
	}
	public static void setShowJobPlot_JobOffer(String jobplot) {
		ShowJobPlot_JobOffer = jobplot;
	}
	public static String getShowJobPlot_JobOffer() {
		
		return ShowJobPlot_JobOffer;
	}
	public static void setIgnore_POB(String action) {
		Ignore_POB = action;
	}
	public static String getIgnore_POB() {

		return Ignore_POB;
	}
	public static void setisauthlogout(int isauth) {
		isauthlogout = isauth;
	}
	public static int getisauthlogout() {
		return isauthlogout;
	}
	public static void setLogout_Authorization(String logoutresrict) {
		Logout_Authorization = logoutresrict;
	}
	public static String getLogout_Authorization() {
		
		return Logout_Authorization;
	}
	
	public static void setServerIp(String serverip) {
		serverIp = serverip;
	}

	public static String getenableJ15j30jobs() {
		return enableJ15j30jobs;
	}
	public static void setenableJ15j30jobs(String value) {
		enableJ15j30jobs = value;
	}
	
	public static String getDisableDriverRank() {
		return DisableDriverRank;
	}
	public static void setDisableDriverRank(String driverstatus) {
		DisableDriverRank = driverstatus;
	}
	
	public static String getdisablepanic() {
		return disablepanic;
	}
	
	public static void setdisablepanic(String panic) {
		disablepanic = panic;
	}
	
	public static String getDisableChangePlots() {
		return DisableChangePlots;
	}
	
	public static void setDisableChangePlots(String Plots) {
		DisableChangePlots = Plots;
	}
	
	public static String getEnableMeterVoice() {
		return EnableMeterVoice;
	}
	
	public static void setEnableMeterVoice(String meter) {
		EnableMeterVoice = meter;
	}
	
	public static String getHideMEssage() {
		return HideMessage;
	}
	
	public static void setHideMessage(String Mesg) {
		HideMessage = Mesg;
	}
	
	public static String getflagDown() {
		return FlagDown;
	}
	
	public static void setFlag_Down(String flagstatus) {
		FlagDown = flagstatus;
	}
	
	public static String getdrivers_Navigation_Settings() {
		return drivers_Navigation_Settings;
	}
	public static void setdrivers_Navigation_Settings(String navigation_Settings) {
		drivers_Navigation_Settings = navigation_Settings;
	}
	
	
	
	
	
	public static String getHideadd() {
		return hideadd;
	}
	
	public static void setHideadd(String add) {
		hideadd = add;
	}
	
	public static String getLogoutreject() {
		return logoutreject;
	}
	public static void setLogoutreject(String reject) {
		logoutreject = reject;
	}
	public static String getCustmob() {
		return custmob;
	}
	public static void setCustmob(String mob) {
		custmob = mob;
	}
	public static String getFaresmiles() {
		return faresmiles;
	}
	public static void setFaresmiles(String smiles) {
		faresmiles = smiles;
	}
	public static String getVehicleno() {
		return vehicleno;
	}
	public static void setVehicleno(String veh) {
		vehicleno = veh;
	}
	public static String getHascompany() {
		return hascompany;
	}
	public static void setHascompany(String company) {
		hascompany = company;
	}
	public static String getIssound() {
		return issound;
	}
	public static void setIssound(String sound) {
		issound = sound;
	}
	public static String getIsmessage() {
		return ismessage;
	}
	public static void setIsmessage(String message) {
		ismessage = message;
	}
	public static String getlogintime() {
		return logintime;
	}
	public static void setlogintime(String ltime) {
		logintime = ltime;
	}
	public static String getAutorefresh() {
		return autorefresh;
	}
	public static void setAutorefresh(String refresh) {
		autorefresh = refresh;
	}
	public static String getJobtimeout() {
		return jobtimeout;
	}
	public static void setJobtimeout(String timeout) {
		jobtimeout = timeout;
	}
	public static String getIsnavigation() {
		return isnavigation;
	}
	public static void setIsnavigation(String navigation) {
		isnavigation = navigation;
	}
	public static String getIsplots() {
		return isplots;
	}
	public static void setIsplots(String plots) {
		isplots = plots;
	}
	public static String getIscomp_job() {
		return iscomp_job;
	}
	public static void setIscomp_job(String comp_job) {
		iscomp_job = comp_job;
	}
	public static String getIsbid(){
		return isbid;
	}
	public static void setIsbid(String bid) {
		isbid = bid;
	}
	public static String getIsextra() {
		return isextra;
	}
	public static void setIsextra(String extra) {
		isextra = extra;
	}
	
	public static String getDriverNo() {
		return driverNo;
	}
	public static void setDriverNo(String driverno) {
		driverNo = driverno;
	}
	
	public static String getDriverName() {
		return driverName;
	}
	public static void setDriverName(String driverna) {
		driverName = driverna;
	}
	public static String getDriverVeh() {
		return driverVeh;
	}
	public static void setDriverVeh(String driverveh) {
		driverVeh = driverveh;
	}
	public static String getDriverId() {
		return driverId;
	}
	/**
	 * Writes the same field as setServerIp, so either setter has the same effect.
	 */
	public static void setserverIp(String serverip) {
		serverIp = serverip;
	}
	/**
	 * Returns null until setGpsinterval runs, since gpsinterval has no initializer.
	 */
	public static String getGpsinterval() {
		return gpsinterval;
	}
	public static void setGpsinterval(String ginterval) {
		gpsinterval = ginterval;
	}
	public static String getDriverpass() {
		return driverpass;
	}
	public static void setDriverpass(String passin) {
		driverpass = passin;
	}
	public static void setDriverId(String id) {
		driverId = id;
	}
	
	/**
	 * Removes any hide still pending from an earlier call, so the new dialog gets the full 10000
	 * ms before hideProgressTask fires. The calling thread needs a Looper, because new Handler()
	 * requires one; the posted task then runs on that thread.
	 */
	public static void showProgress(Context ctx,String msg) {
		if(handler!=null)
			handler.removeCallbacks(hideProgressTask);
		progress = ProgressDialog.show(ctx, null, msg, true);
		handler =new Handler();
		handler.postDelayed(hideProgressTask, 10000);
	}
	
	public static void showProgressAuth(Context ctx,String msg) {
		progressAuth = ProgressDialog.show(ctx, null, msg, true); 
	}
	public static void showProgressPay(Context ctx,String msg) {
		progressPay = ProgressDialog.show(ctx, null, msg, true); 
	}
	/**
	 * Changes the pay dialog's title only while it is showing; otherwise the call does nothing.
	 */
	public static void setTitle(String msg)
	{
		if(progressPay!=null && progressPay.isShowing())
			progressPay.setTitle(msg);
	}
	
	/**
	 * The reference is kept after dismiss, so setTitle relies on isShowing to skip a dismissed
	 * dialog.
	 */
	public static void hideProgressPay() {
		if(progressPay!=null)
			progressPay.dismiss();
	}
	/**
	 * Leaves any pending hide task in place; when it fires, handlerMesg finds the dialog not
	 * showing and does nothing.
	 */
	public static void hideProgress() {
		if(progress!=null)
			progress.dismiss();
	}
	
	public static void hideProgressAuth() {
		if(progressAuth!=null)
			progressAuth.dismiss();
	}
	
	/**
	 * Whole days counted in 24-hour blocks and truncated toward zero: 47 hours gives 1, and toDate
	 * 36 hours before fromDate gives -1. A null date gives 0. Because elapsed milliseconds are
	 * divided, a 23-hour span across a clock change counts as 0.
	 */
	public static int getDaysDifference(Date fromDate,Date toDate)
	{
	    if(fromDate==null||toDate==null)
	        return 0;
	    return (int)( (toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));
	}
}
