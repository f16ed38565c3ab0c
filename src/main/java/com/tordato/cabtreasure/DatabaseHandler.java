/*
 * Stores the driver app's local data. One SQLiteOpenHelper owns a SQLite database holding
 * settings, fare bands, inbox and template messages, errors, drivers, vehicles, and completed,
 * future, FOJ and group jobs; the job in progress is kept in SharedPreferences under the same
 * column-name strings. Most methods open the database with getWritableDatabase, run one insert,
 * update, delete or query, and close the connection before returning. Readers copy rows into model
 * objects, often by column position, so the column order in the CREATE statements is part of the
 * contract. Several readers write straight into CommonObjects fields, and getinfo must run before
 * updateSettings because it fills CommonObjects.Trow, the admin row id that updateSettings
 * targets.
 */
package com.tordato.cabtreasure;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fresh installs get every table from onCreate. Existing databases with a lower stored version
 * only get the four coordinate columns from onUpgrade, because onUpgrade has no other schema step.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 7;
    // Database Name
    private static final String DATABASE_NAME = "cabinfo";

    // Table names
    private static final String TABLE_FARES = "fares";
    private static final String TABLE_ADMIN = "admininfo";
    /**
     * onCreate still creates this table and updatemiles writes to it. The job in progress itself
     * is stored in SharedPreferences by addCurrentJobs and read back by getcurrentjob, not from
     * this table.
     */
    private static final String TABLE_CURR_JOBS = "current";
    /**
     * Holds the jobs of a group booking. getgroupcurrentjob filters its rows by the GroupName
     * column, and DeleteGROUPJOBRow and deletegroupjobTable remove rows by job id or all at once.
     */
    private static final String GROUPJOBTABEl = "groupJobTabel";
    private static final String TABLE_NOTIFICATION = "notification";
    private static final String TABLE_ADDRESSTABEL = "addresstabel";
    private static final String TABLE_DRIVERS = "drivers";
    private static final String TABLE_ERRORS = "errorstable";
    private static final String TABLE_VEHICLE = "vehicle";
    private static final String TABLE_COMPLETED_JOBS = "jobs";
    private static final String TABLE_INBOX = "info";
    private static final String TABLE_MESSAGE = "message";
    private static final String TABLE_FUTUREJOB = "FutureJobTabel";
    /**
     * A second job table whose columns carry their own foj_ prefix. addfojJobs fills it,
     * getfojjobs lists it, and gethasFOJ and IsJobExist check it for rows.
     */
    private static final String TABLE_FOJ = "foj";
    private static final String DRIVER_LISENCE = "driverlisence";
    private static final String TABLE_COMPANY = "companyinfo";

    /**
     * Used to build SharedPreferencesObj instances. These hold the current job, the last
     * transaction id, the server address and the manual-fare flag outside the database.
     */
    Context context;

    // Table column names
    private static final String KEY_ADDRESSLAT = "addreslat";
    private static final String KEY_ADDRESSADD = "address";
    private static final String KEY_ADDRESSLON = "addreslon";
    private static final String KEY_ADDRESSID = "addresid";
    /**
     * Row id column of the admin table. getinfo copies column 0 into CommonObjects.Trow, and
     * updateSettings matches this column against that value.
     */
    private static final String KEY_ROWID = "_id";
    private static final String KEY_DRVID = "_drid";
    private static final String KEY_VEHID = "_vehid";
    /**
     * Public and used in two ways. It is the admin column that getinfo reads at index 1, and it is
     * the SharedPreferences key under which addAdmin writes the server IP. KEY_COMPANYSERVERIP has
     * the same string, so the company table reuses the name.
     */
    public static final String KEY_SERVER = "_serverip";
    private static final String KEY_INSTANCE = "instance_no";
    private static final String KEY_PORT = "port_no";
    private static final String KEY_DRIVERID = "_driver";
    private static final String KEY_DRIVER_NO = "_driverno";
    private static final String KEY_DRIVER_Name = "_drivername";
    private static final String KEY_DRIVER_Veh = "driverVeh";
    private static final String KEY_DRIVER_pass = "_driverpas";
    private static final String KEY_GPS = "gps_interval";
    private static final String KEY_EXTRA = "is_extra";
    private static final String KEY_ISJOB = "is_job";
    private static final String KEY_ISBID = "is_bid";
    private static final String KEY_ISPLOTS = "is_plot";
    private static final String KEY_ISNAVI = "is_navi";
    private static final String KEY_JOBTIME = "is_jobtime";
    private static final String KEY_ISSOUND = "issound";
    private static final String KEY_ISMSG = "ismsg";
    private static final String KEY_HASCOMPANY = "has_comp";
    private static final String KEY_AUTO = "auto";
    private static final String KEY_VEHICLENO = "veh_no";
    private static final String KEY_VEHNO = "_vehno";
    private static final String KEY_FAREMETER = "fare_meter";
    private static final String KEY_MOB = "cust_mob";
    private static final String KEY_HIDE = "hide_add";
    private static final String KEY_LOGOUT = "logout_rej";
    private static final String KEY_DEVICEID = "deviceid";
    private static final String KEY_TIME = "time";
    public static final String KEY_Driver_Parking = "Parking";
    private static final String KEY_MSG = "msg";
    private static final String KEY_ERROR = "errorstring";
    private static final String KEY_INBOXID = "_inboxid";
    /**
     * Same "_id" string as KEY_ROWID. It is used only as the key column of the company table.
     */
    private static final String KEY_COMPANYROWID = "_id";
    private static final String KEY_CompanyId = "CompanyId";
    private static final String KEY_SubCompanyId = "SubCompanyId";
    private static final String KEY_COMPANYSERVERIP = "_serverip";
    public static final String KEY_COMPANYClientName = "_WebServerClient";
    public static final String KEY_COMPANYWEBSERVERURL = "_WebServerUrl";
    private static final String KEY_FONTSIZE = "fontsize";
    private static final String KEY_SETTINGNAVIGATION = "NavigationSetting";
    private static final String KEY_FLAGDOWN = "FlagDown";
    private static final String KEY_MESSAGETEXT = "msgtzxt";
    private static final String KEY_MESSAGETEXTID = "msgtzxtid";
    /**
     * This string and KEY_Driver_Parking name columns in the group, FOJ and future-job tables, and
     * they are also SharedPreferences keys for the current job's waiting and parking charges.
     * updateWaiting and updateParking write through them.
     */
    public static final String KEY_Driver_Waiting = "Waiting";
    private static final String KEY_MESSAGEID = "msgid";
    private static final String KEY_HIDEMESSAGE = "HideMessage";
    private static final String KEY_ENABLEMETERVOIVE = "EnableMeterVoice";
    private static final String KEY_DISABLECHANGEPLOTS = "DisableChangePlots ";
    private static final String KEY_DISABLEPANICcBUTTON = "DisablePanicButton";
    private static final String KEY_DISABLEDRIVERANK = "DisableDriverRank";
    private static final String KEY_ENABLEJ15J30JOBS = "enableJ15_J30_jobs";
    private static final String KEY_IGNORWARRIVEACTION = "IgnoreArriveAction";
    private static final String KEY_ENABLEBIDDING = "EnableBidding";
    private static final String KEY_lOGOUTAUTHORIZATION = "logout_Authorization";
    private static final String KEY_SHOW_FARES = "show_fares";

    private static final String KEY_FARETYPE = "faretype";
    private static final String KEY_ACCOUNTJOBMETER = "AccountJobmeter";
    /**
     * Same string as KEY_Driver_Fares, so either constant addresses the same DriverFares column
     * and the same SharedPreferences entry. updateFares writes the fare through this one as well
     * as through KEY_FARES.
     */
    private static final String KEY_DrivFares = "DriverFares";
    private static final String KEY_DrivWaiting = "DriverWaiting";
    private static final String KEY_DrivParking = "DriverParking";

    private static final String KEY_OPTIONALFAREMETER = "Optionalfare_meter";
    private static final String KEY_COURIERJOB = "Courierjob";
    private static final String KEY_FLIGHT_DEPARTURE_DATETIME = "FlightDepartureDateTime";

    private static final String KEY_TFARES_ON_ECHARGES = "tfonexcharges";
    private static final String KEY_CALLCUSTOMER = "CallCustomer";
    private static final String KEY_ENABLERECOVERJOB = "EnableRecoverJob";
    private static final String KEY_SHOWMETERWAITINGCHARGES = "MeterWaitingCharges";

    // Current job
    private static final String KEY_CURRID = "_currid";
    /**
     * The current-job constants serve three roles: SharedPreferences keys in addCurrentJobs and
     * getcurrentjob, and column names in the group and current-job tables. Their order in
     * CREATE_GroupJOBS_TABLE fixes the indexes that getgroupcurrentjob reads by position.
     */
    private static final String KEY_PICKUPPOINT = "curr_timejob";
    private static final String KEY_PICKUPTIME = "curr_dest";
    private static final String KEY_DESTINATION = "curr_pick";
    public static final String KEY_FARES = "curr_fare";
    private static final String KEY_CUSTOMERNAME = "curr_cust";
    private static final String KEY_CUSTOMERNO = "curr_mob";
    private static final String KEY_ACCOUNTS = "curr_acc";
    private static final String KEY_JODID = "currjob_id";

    private static final String KEY_PAYMENTMODE = "curr_pay";
    private static final String KEY_JOURNEY = "curr_jour";
    private static final String KEY_PASSENGERS = "curr_pass";
    private static final String KEY_LUGGAGE = "curr_lug";
    private static final String KEY_SPECIAL = "curr_spec";
    private static final String KEY_STATUS = "curr_status";
    private static final String KEY_VEICLE = "curr_vehicle1";
    private static final String KEY_BABYSEAT = "jobbabyseat";

    private static final String KEY_TIMEWEEK = "timeweek";
    /**
     * Same "QuotedPrice" string as KEY_FJQuotedPrice and KEY_FOJQuotedPrice. Each job table gets
     * its own column under that name, and the current job stores the value as a preference with
     * this key.
     */
    private static final String KEY_QuotedPrice = "QuotedPrice";
    private static final String KEY_VIA = "curr_via1";
    private static final String KEY_TRANSACTIONID = "transactionId";
    private static final String KEY_CARDTRANSACTIONDATE = "card_transaction_date";
    private static final String KEY_CARDTRANSACTIONID = "card_transaction_id";
    private static final String KEY_JOBCODE = "job_code";
    private static final String KEY_JOBTYPE = "job_type";
    private static final String KEY_MILAGE = "milage";

    /**
     * Peak and off-peak window bounds are INTEGER columns. getvehiclefare reads them at indexes 7,
     * 8, 12 and 13 and splits its comparisons into values below 1000 and values at or above 1000.
     */
    private static final String KEY_OFFPEAKFROMTIME = "f_offpeakfromtime";
    private static final String KEY_OFFPEAKTOTIME = "f_offpeaktotime";
    private static final String KEY_OFFPEAKRATE = "f_offpeakrate";
    private static final String KEY_OFFPEAKSTARTRATE = "f_offpeakstartrate";
    private static final String KEY_OFFPEAKRATEUPTOMILES = "f_offpeakrateupto";
    private static final String KEY_PEAKFROMTIME = "f_peakfromtime";
    private static final String KEY_PEAKTOTIME = "f_peaktotime";
    private static final String KEY_PEAKRATE = "f_peakrate";
    private static final String KEY_PEAKSTARTRATE = "f_peakstartrate";
    private static final String KEY_PEAKRATEUPTOMILES = "f_peakrateupto";
    /**
     * Flat-rate band columns. addfaremeter fills only these plus the vehicle name and leaves the
     * peak columns null. That null is how getvehiclefare tells a flat row from a timed one.
     */
    private static final String KEY_FROMMILES = "f_from";
    private static final String KEY_TOMILES = "f_to";
    private static final String KEY_RATE = "f_rate";
    public static final String KEY_Driver_Fares = "DriverFares";

    /**
     * Coordinate columns of the future-job table. onCreate declares them, and onUpgrade adds them
     * with default '0' to databases made before they existed. Readers look them up by name.
     */
    public static final String KEY_Pre_Pick_Coord = "KEY_Pre_Pick_Coord";
    public static final String KEY_Pre_Dest_Coord = "KEY_Pre_Dest_Coord";
    /**
     * Used only as SharedPreferences keys for the current job's pickup and destination
     * coordinates. The first addCurrentJobs overload and Update_TABLE_CURR_JOBS write them, and
     * getcurrentjob reads them.
     */
    private static final String KEY_Curr_Pick_Coord = "KEY_Curr_Pick_Coord";
    private static final String KEY_Curr_Dest_Coord = "KEY_Curr_Dest_Coord";
    /**
     * Coordinate columns of the FOJ table. onUpgrade adds them the same way as the future-job
     * pair, in its own try block.
     */
    private static final String KEY_Foj_Pick_Coord = "KEY_Foj_Pick_Coord";
    private static final String KEY_Foj_Dest_Coord = "KEY_Foj_Dest_Coord";

    private static final String KEY_STARTRATE = "f_startrate";
    private static final String KEY_STARTRATEUPTOMILES = "f_upto";
    private static final String KEY_VEHNAME = "f_vehname";

    /**
     * Job id column of the completed-jobs table. updateTransaction, updateTransactionLater and the
     * four-argument getTransactionId match rows on it, and a job id recorded twice is updated in
     * every copy.
     */
    private static final String KEY_JOBID = "jobid";

    private static final String KEY_DATETIME = "edate";
    private static final String KEY_ERRORID = "_errid";
    private static final String KEY_DRVNO = "drno";
    private static final String KEY_DRVNAME = "drvname";
    private static final String KEY_DRVVEH = "drvveh";
    private static final String KEY_DRVACTIONID = "_actiondrid";

    // for completed jobs
    private static final String KEY_COMPID = "_compid";
    /**
     * addCompJobs writes completed-job timestamps into KEY_TIMEWEEK as "yyyy/MM/dd HH:mm" text.
     * The period reports compare that text with cut-off strings; the order comes out right because
     * the format starts with the year and every part is zero-padded.
     */
    private static final String KEY_TIMEJOB = "timejob";
    private static final String KEY_PICK = "pick";
    private static final String KEY_DEST = "dest";
    private static final String KEY_FARE = "fare";
    /**
     * Holds CommonObjects.getDriverId() at insert time. Every completed-job report except
     * getPaidJobs filters on it, so jobs of other drivers logged in on the same device stay out of
     * the lists and totals.
     */
    private static final String KEY_DriverLoginID = "loginid";

    // for future jobs
    private static final String KEY_FJQuotedPrice = "QuotedPrice";
    private static final String KEY_FJCompanyId = "CompanyId";
    private static final String KEY_FJSubCompanyId = "SubCompanyId";
    private static final String KEY_FJID = "_fjid";
    private static final String KEY_FJFARES = "FJ_fare";
    private static final String KEY_FJSHOWFARES = "Fj_showfares";
    private static final String KEY_FJPICKUPPOINT = "FJ_pickup";
    private static final String KEY_FJPICKUPTIME = "FJ_pickuptime";
    private static final String KEY_FJDESTINATION = "FJ_dest";
    private static final String KEY_FJCUSTOMERNAME = "FJ_cust";
    private static final String KEY_FJCUSTOMERNO = "FJ_mob";
    private static final String KEY_FJACCOUNTS = "FJ_acc";
    private static final String KEY_FJPAYMENTMODE = "FJ_pay";
    private static final String KEY_FJJOURNEY = "FJ_jour";
    private static final String KEY_FJPASSENGERS = "FJ_pass";
    private static final String KEY_FJLUGGAGE = "FJ_lug";
    private static final String KEY_FJSPECIAL = "FJ_spec";
    private static final String KEY_FJSTATUS = "FJ_status";

    private static final String KEY_FJJODID = "FJjob_id";
    private static final String KEY_FJVEICLE = "FJ_vehicle";
    private static final String KEY_FJVIA = "FJ_via";
    private static final String KEY_FJMILAGE = "FJ_milage";
    private static final String KEY_FJORDERNO = "Fj_orderno";
    /**
     * addFUTUREJOBS sets this to the insertion time as "yyyy/MM/dd HH:mm". getFUTUREJOBS with
     * "list" compares against it.
     */
    private static final String KEY_FJTIMEWEEK = "Fj_timeminute";
    private static final String KEY_FJDUEJOBSTATUS = "Fj_duestatus";
    /**
     * Starts as "0" on insert. updateFUTUREJOB replaces it together with the new pick time.
     */
    private static final String KEY_FJISALARM = "Fj_alarmtime";
    /**
     * The due-alert scans parse this with the pattern "EEE MMM d HH:mm:ss z yyyy" in Locale.US.
     * Only values in that form take part; a row that fails to parse is skipped without stopping
     * the scan.
     */
    private static final String KEY_FJNEWPICKTIME = "Fj_newpicktime";
    // for FOJ
    private static final String KEY_FOJID = "_fojid";
    private static final String KEY_FOJQuotedPrice = "QuotedPrice";
    private static final String KEY_FOJCompanyId = "CompanyId";
    private static final String KEY_FOJSubCompanyId = "SubCompanyId";
    private static final String KEY_FOJJODID = "fojjob_id";
    private static final String KEY_FOJPICKUPPOINT = "foj_pickup";
    private static final String KEY_FOJPICKUPTIME = "foj_pickuptime";
    private static final String KEY_FOJDESTINATION = "foj_dest";
    private static final String KEY_FOJCUSTOMERNAME = "foj_cust";
    private static final String KEY_FOJCUSTOMERNO = "foj_mob";
    private static final String KEY_FOJACCOUNTS = "foj_acc";
    private static final String KEY_FOJPAYMENTMODE = "foj_pay";
    private static final String KEY_FOJJOURNEY = "foj_jour";
    private static final String KEY_FOJPASSENGERS = "foj_pass";
    private static final String KEY_FOJLUGGAGE = "foj_lug";
    private static final String KEY_FOJSPECIAL = "foj_spec";
    private static final String KEY_FOJSTATUS = "foj_status";
    private static final String KEY_FOJVEICLE = "foj_vehicle";
    private static final String KEY_FOJVIA = "foj_via";
    private static final String KEY_FOJORDERNO = "foj_orderno";
    private static final String KEY_FOJMILAGE = "foj_milage";
    private static final String KEY_FOJFARES = "foj_fare";
    private static final String KEY_FOJBABYSEAT = "babyseats";
    private static final String KEY_FOJTIMEWEEK = "foj_timeminute";
    private static final String KEY_FOJSHOWFARES = "showfares";
    // driver licence expiry
    private static final String KEY_DRIVERID_LISENCE = "driverid";
    private static final String KEY_ID_LISENCE = "lisenceid";
    private static final String KEY_MOTEXPIRY_LISENCE = "motexpiry";
    private static final String KEY_MOT2EXPIRY_LISENCE = "mot2expiry";
    private static final String KEY_PHCVEHICLEEXPIRY_LISENCE = "PHCVEHICLEEXPIRY";
    private static final String KEY_INSURANCEXPIRY_LISENCE = "insurancexpiry";
    private static final String KEY_PHCDRIVEREXPIRY_LISENCE = "phcdriverexpiry";
    private static final String KEY_LICENSEEXPIRY_LISENCE = "licenseexpiry";

    // notifications
    private static final String KEY_NOTIFICATIONID = "notificationid";
    private static final String KEY_NOTIFICATIONTEXT = "notificationtxt";
    private static final String KEY_NOTIFICATIONSTRING = "notificationstring";
    private static final String KEY_NOTIFICATIONTIME = "notificationtime";
    private static final String KEY_NOTIFICATIONTYPE = "notificationtype";
    private static final String KEY_NOTIFICATIONUPDATEDVALUES = "notificationupdatedvalues";

    /**
     * NoOfChild and GroupName sit at indexes 19 and 20 of the group table. The driver fare,
     * waiting and parking columns follow at 21 to 23, and getgroupcurrentjob reads all of them by
     * those positions.
     */
    private static final String KEY_NoOFCHILD = "NoOfChild";
    private static final String KEY_GROUPNAME = "GroupName";
    private static final String KEY_FARESID = "_faresid";

    /**
     * Kept as a field rather than a local, like the message, address, group and current-job
     * statements. Only onCreate executes it.
     */
    String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + TABLE_NOTIFICATION + "("
            + KEY_NOTIFICATIONID + " INTEGER PRIMARY KEY," + KEY_NOTIFICATIONTEXT + " TEXT,"
            + KEY_NOTIFICATIONSTRING + " TEXT," + KEY_NOTIFICATIONTIME + " TEXT,"
            + KEY_NOTIFICATIONTYPE + " TEXT," + KEY_NOTIFICATIONUPDATEDVALUES + " TEXT" + ")";

    String mydate;
    String result;
    /**
     * vm, dm, vname, vmarr and dmarr are scratch fields that getvehicle, getvehicles and getdrvs
     * replace on every call. Each call returns a newly built object, so a result handed out
     * earlier is not changed by a later call.
     */
    VehiclesModel vm;
    DriverModel dm;
    ArrayList<String> vname;
    /**
     * Shared SharedPreferencesObj. Most current-job methods build a fresh instance each time,
     * while updateFares, updateWaiting, updateParking and updateFaresOnly create one only when the
     * field is still null.
     */
    SharedPreferencesObj spObj;
    ArrayList<String> vmarr;
    ArrayList<String> dmarr;
    String CREATE_MESSAGE_TABLE = "CREATE TABLE " + TABLE_MESSAGE + "("
            + KEY_MESSAGEID + " INTEGER PRIMARY KEY," + KEY_MESSAGETEXT + " TEXT," + KEY_MESSAGETEXTID + " TEXT" + ")";

    String CREATE_ADDRESS_TABLE = "CREATE TABLE " + TABLE_ADDRESSTABEL + "("
            + KEY_ADDRESSID + " INTEGER PRIMARY KEY," + KEY_ADDRESSLAT + " TEXT," + KEY_ADDRESSLON
            + " TEXT," + KEY_ADDRESSADD + " TEXT" + ")";

    /**
     * Group table layout: index 0 row id, then pickup, destination, pickup time, customer, mobile,
     * account, payment, journey, passengers, luggage, fare, special, status, job id, vehicle, via,
     * milage, flight time, child count, group name and the three driver charge columns.
     */
    String CREATE_GroupJOBS_TABLE = "CREATE TABLE " + GROUPJOBTABEl + "("
            + KEY_CURRID + " INTEGER PRIMARY KEY," + KEY_PICKUPPOINT + " TEXT," + KEY_DESTINATION +
            " TEXT," + KEY_PICKUPTIME + " TEXT," + KEY_CUSTOMERNAME + " TEXT," + KEY_CUSTOMERNO
            + " TEXT," + KEY_ACCOUNTS + " TEXT," + KEY_PAYMENTMODE + " TEXT," + KEY_JOURNEY + " TEXT,"
            + KEY_PASSENGERS + " TEXT," + KEY_LUGGAGE + " TEXT," + KEY_FARES + " TEXT," + KEY_SPECIAL
            + " TEXT," + KEY_STATUS + " TEXT," + KEY_JODID + " TEXT," + KEY_VEICLE + " TEXT," +
            KEY_VIA + " TEXT," + KEY_MILAGE + " TEXT," + KEY_FLIGHT_DEPARTURE_DATETIME +
            " TEXT," + KEY_NoOFCHILD +
            " TEXT," + KEY_GROUPNAME + " TEXT," + KEY_Driver_Fares + " TEXT," + KEY_Driver_Waiting + " TEXT,"
            + KEY_Driver_Parking + " TEXT )";

    /**
     * The current-jobs table that onCreate creates. The job in progress lives in
     * SharedPreferences, and updatemiles is the only method here that writes to this table.
     */
    String CREATE_CURRENTJOBS_TABLE = "CREATE TABLE " + TABLE_CURR_JOBS + "("
            + KEY_CURRID + " INTEGER PRIMARY KEY," + KEY_PICKUPPOINT + " TEXT," + KEY_DESTINATION +
            " TEXT," + KEY_PICKUPTIME + " TEXT," + KEY_CUSTOMERNAME + " TEXT," + KEY_CUSTOMERNO
            + " TEXT," + KEY_ACCOUNTS + " TEXT," + KEY_PAYMENTMODE + " TEXT," + KEY_JOURNEY + " TEXT,"
            + KEY_PASSENGERS + " TEXT," + KEY_LUGGAGE + " TEXT," + KEY_FARES + " TEXT," + KEY_SPECIAL
            + " TEXT," + KEY_STATUS + " TEXT," + KEY_JODID + " TEXT," + KEY_VEICLE + " TEXT," +
            KEY_VIA + " TEXT," + KEY_MILAGE + " TEXT," + KEY_FLIGHT_DEPARTURE_DATETIME + " TEXT," + KEY_NoOFCHILD +
            " TEXT," + KEY_GROUPNAME + " TEXT," + KEY_BABYSEAT + " TEXT," + KEY_SHOW_FARES + " TEXT," + KEY_TRANSACTIONID + " TEXT," + KEY_CARDTRANSACTIONDATE + " TEXT," +
            KEY_JOBCODE + " TEXT," + KEY_JOBTYPE + " TEXT," + KEY_Driver_Fares + " TEXT," +
            KEY_Driver_Waiting + " TEXT," + KEY_Driver_Parking + " TEXT, AgentFees TEXT, ShowSummary TEXT, " +
            KEY_CompanyId + " TEXT," +
            KEY_SubCompanyId + " TEXT ," +
            KEY_QuotedPrice + " TEXT )";

    /**
     * Only records the context. SQLiteOpenHelper opens or creates the database on the first
     * getWritableDatabase or getReadableDatabase call, and onCreate or onUpgrade runs at that
     * point.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs once, when the database file does not exist yet. The admin table keeps one TEXT
        // column per setting, and getinfo reads them back by position, so a new setting must be
        // appended after MeterWaitingCharges to keep indexes 0 to 45 where getinfo expects them.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_ADMIN + "("
                + KEY_ROWID + " INTEGER PRIMARY KEY," + KEY_SERVER + " TEXT," + KEY_INSTANCE +
                " TEXT," + KEY_PORT + " TEXT," + KEY_DRIVERID + " TEXT," + KEY_DRIVER_NO + " TEXT," +
                KEY_DRIVER_Name + " TEXT," + KEY_DRIVER_Veh + " TEXT," + KEY_DRIVER_pass + " TEXT," +
                KEY_GPS + " TEXT," + KEY_EXTRA + " TEXT," + KEY_ISJOB + " TEXT,"
                + KEY_ISBID + " TEXT," + KEY_ISPLOTS + " TEXT," + KEY_ISNAVI + " TEXT," + KEY_JOBTIME + " TEXT," +
                KEY_AUTO + " TEXT," + KEY_ISSOUND + " TEXT," + KEY_ISMSG + " TEXT," + KEY_HASCOMPANY + " TEXT," +
                KEY_VEHICLENO + " TEXT," + KEY_FAREMETER + " TEXT," +
                KEY_MOB + " TEXT," + KEY_HIDE + " TEXT," + KEY_LOGOUT + " TEXT," + KEY_DEVICEID + " TEXT," +
                KEY_FONTSIZE + " TEXT," + KEY_SETTINGNAVIGATION + " TEXT," + KEY_FLAGDOWN + " TEXT," + KEY_HIDEMESSAGE + " TEXT," +
                KEY_ENABLEMETERVOIVE + " TEXT," + KEY_DISABLECHANGEPLOTS + " TEXT," + KEY_DISABLEPANICcBUTTON + " TEXT," + KEY_DISABLEDRIVERANK + " TEXT," + KEY_ENABLEJ15J30JOBS + " TEXT," +
                KEY_IGNORWARRIVEACTION + " TEXT," + KEY_lOGOUTAUTHORIZATION + " TEXT," + KEY_ENABLEBIDDING + " TEXT," + KEY_FARETYPE + " TEXT," + KEY_ACCOUNTJOBMETER + " TEXT," +
                KEY_OPTIONALFAREMETER + " TEXT," + KEY_COURIERJOB + " TEXT," + KEY_TFARES_ON_ECHARGES + " TEXT," +
                KEY_CALLCUSTOMER + " TEXT," + KEY_ENABLERECOVERJOB + " TEXT," + KEY_SHOWMETERWAITINGCHARGES + " TEXT" + ")";

        // Inbox messages with an integer key, the message text and a time string. getAllmesages
        // pages them by key, newest first.
        String CREATE_INBOX_TABLE = "CREATE TABLE " + TABLE_INBOX + "("
                + KEY_INBOXID + " INTEGER PRIMARY KEY," + KEY_MSG + " TEXT," + KEY_TIME + " TEXT" + ")";

        // timeweek is declared DateTime but receives "yyyy/MM/dd HH:mm" text from addCompJobs.
        // That text does not look like a number, so SQLite keeps it as text, and the date cut-offs
        // in the reports compare as strings.
        String CREATE_COMPLETED_JOBS_TABLE = "CREATE TABLE " + TABLE_COMPLETED_JOBS + "("
                + KEY_COMPID + " INTEGER PRIMARY KEY," + KEY_TIMEJOB + " TEXT," + KEY_PICK +
                " TEXT," + KEY_DEST + " TEXT," + KEY_FARE + " TEXT," + KEY_TIMEWEEK + " DateTime,"
                + KEY_DriverLoginID + " TEXT," + KEY_JOBID + " TEXT," + KEY_TRANSACTIONID + " TEXT,"
                + KEY_BABYSEAT + " TEXT," + KEY_SHOW_FARES + " TEXT," + KEY_PAYMENTMODE + " TEXT" + ")";

        // Error log rows. adderrors appends them, geterrors joins them into one string, and
        // clearerrors or deleteErrTable empties the table.
        String CREATE_ERROR_TABLE = "CREATE TABLE " + TABLE_ERRORS + "("
                + KEY_ERRORID + " INTEGER PRIMARY KEY," + KEY_DATETIME + " TEXT," + KEY_ERROR +
                " TEXT" + ")";

        // Driver list rows. adddrvs fills them, getdrvs joins each into one dash-separated string,
        // and deleteDrvTable clears them.
        String CREATE_DRIVERS_TABLE = "CREATE TABLE " + TABLE_DRIVERS + "("
                + KEY_DRVID + " INTEGER PRIMARY KEY," + KEY_DRVACTIONID + " TEXT," + KEY_DRVNO +
                " TEXT," + KEY_DRVNAME + " TEXT," + KEY_DRVVEH + " TEXT" + ")";

        // Vehicle numbers only. addveh appends, getvehicles lists and deletevehTable clears.
        String CREATE_VEHICLE_TABLE = "CREATE TABLE " + TABLE_VEHICLE + "("
                + KEY_VEHID + " INTEGER PRIMARY KEY," + KEY_VEHNO + " TEXT" + ")";

        // Fare bands per vehicle. Indexes 1 to 6 hold the vehicle name, band start, band end,
        // rate, start rate and its limit; 7 to 11 hold the peak window and rates; 12 to 16 hold
        // the off-peak window and rates. getvehiclefare depends on these positions.
        String CREATE_FARES_TABLE = "CREATE TABLE " + TABLE_FARES + "("
                + KEY_FARESID + " INTEGER PRIMARY KEY," + KEY_VEHNAME + " TEXT," + KEY_FROMMILES +
                " TEXT," + KEY_TOMILES + " TEXT," + KEY_RATE +
                " TEXT," + KEY_STARTRATE + " TEXT," + KEY_STARTRATEUPTOMILES + " TEXT," +
                KEY_PEAKFROMTIME + " INTEGER," + KEY_PEAKTOTIME + " INTEGER," +
                KEY_PEAKRATE + " TEXT," + KEY_PEAKSTARTRATE + " TEXT," + KEY_PEAKRATEUPTOMILES + " TEXT," +
                KEY_OFFPEAKFROMTIME + " INTEGER," + KEY_OFFPEAKTOTIME + " INTEGER," +
                KEY_OFFPEAKRATE + " TEXT," + KEY_OFFPEAKSTARTRATE + " TEXT," + KEY_OFFPEAKRATEUPTOMILES + " TEXT" +
                ")";

        // One document row per driver. The six date columns follow the driver id at indexes 2 to
        // 7, in the order that getAlllisenceexpiry checks them.
        String CREATE_DRIVER_LISENCE_TABLE = "CREATE TABLE " + DRIVER_LISENCE + "("
                + KEY_ID_LISENCE + " INTEGER PRIMARY KEY," + KEY_DRIVERID_LISENCE + " TEXT," + KEY_MOTEXPIRY_LISENCE +
                " TEXT," + KEY_MOT2EXPIRY_LISENCE + " TEXT," + KEY_PHCVEHICLEEXPIRY_LISENCE + " TEXT," +
                KEY_INSURANCEXPIRY_LISENCE + " TEXT," + KEY_PHCDRIVEREXPIRY_LISENCE + " TEXT," + KEY_LICENSEEXPIRY_LISENCE +
                " TEXT" + ")";

        // FOJ table; its column order gives the indexes that getfojjobs reads by position. The
        // coordinate columns come last, which matches where onUpgrade appends them on older
        // databases.
        String CREATE_FOJ_TABLE_JOBS_TABLE = "CREATE TABLE " + TABLE_FOJ + "("
                + KEY_FOJID + " INTEGER PRIMARY KEY," + KEY_FOJPICKUPPOINT + " TEXT," + KEY_FOJDESTINATION +
                " TEXT," + KEY_FOJPICKUPTIME + " TEXT," + KEY_FOJCUSTOMERNAME + " TEXT," + KEY_FOJCUSTOMERNO
                + " TEXT," + KEY_FOJACCOUNTS + " TEXT," + KEY_FOJPAYMENTMODE + " TEXT," + KEY_FOJJOURNEY +
                " TEXT," + KEY_FOJPASSENGERS + " TEXT," + KEY_FOJLUGGAGE + " TEXT," + KEY_FOJFARES + " TEXT," +
                KEY_FOJSPECIAL + " TEXT," + KEY_FOJSTATUS + " TEXT," + KEY_FOJJODID + " TEXT," + KEY_FOJVEICLE + " TEXT," + KEY_FOJORDERNO + " TEXT," + KEY_FOJVIA + " TEXT," + KEY_FOJMILAGE + " TEXT," + KEY_FOJTIMEWEEK + " DateTime ," + KEY_FOJBABYSEAT + " TEXT," + KEY_FOJSHOWFARES + " TEXT," + KEY_DrivFares + " TEXT," +
                KEY_Driver_Waiting + " TEXT," + KEY_Driver_Parking + " TEXT, AgentFees TEXT, ShowSummary TEXT ," + KEY_FOJCompanyId + " TEXT ," +
                KEY_FOJSubCompanyId + " TEXT ," + KEY_FOJQuotedPrice + " TEXT ," + KEY_Foj_Pick_Coord + " TEXT ," + KEY_Foj_Dest_Coord + " TEXT " + ")";

        // Future-job table. KEY_BABYSEAT is shared with the current-job constants, and the
        // coordinate columns come last, matching where onUpgrade appends them.
        String CREATE_FUTURE_COMPLETED_JOBS_TABLE = "CREATE TABLE " + TABLE_FUTUREJOB + "("
                + KEY_FJID + " INTEGER PRIMARY KEY," + KEY_FJPICKUPPOINT + " TEXT," + KEY_FJDESTINATION +
                " TEXT," + KEY_FJPICKUPTIME + " TEXT," + KEY_FJCUSTOMERNAME + " TEXT," + KEY_FJCUSTOMERNO
                + " TEXT," + KEY_FJACCOUNTS + " TEXT," + KEY_FJPAYMENTMODE + " TEXT," + KEY_FJJOURNEY +
                " TEXT," + KEY_FJPASSENGERS + " TEXT," + KEY_FJLUGGAGE + " TEXT," + KEY_FJFARES + " TEXT," +
                KEY_FJSPECIAL + " TEXT," + KEY_FJSTATUS + " TEXT," +
                KEY_FJJODID + " TEXT," + KEY_FJVEICLE + " TEXT," + KEY_FJORDERNO + " TEXT," + KEY_FJVIA + " TEXT," + KEY_FJMILAGE + " TEXT," + KEY_FJTIMEWEEK + " DateTime," +
                KEY_FJDUEJOBSTATUS + " TEXT," + KEY_FJISALARM + " TEXT," + KEY_FJNEWPICKTIME + " DateTime," + KEY_BABYSEAT + " TEXT," + KEY_FJSHOWFARES + " TEXT," + KEY_DrivFares + " TEXT," +
                KEY_Driver_Waiting + " TEXT," + KEY_Driver_Parking + " TEXT, AgentFees TEXT, ShowSummary TEXT, " + KEY_FJCompanyId + " TEXT ," +
                KEY_FJSubCompanyId + " TEXT ," + KEY_FJQuotedPrice + " TEXT ," + KEY_Pre_Pick_Coord + " TEXT ," + KEY_Pre_Dest_Coord + " TEXT " + ")";

        // Only an id and a server address. getcompanyinfo returns the address from the last row it
        // reads.
        String CREATE_COMPANY_TABLE = "CREATE TABLE " + TABLE_COMPANY + "("
                + KEY_COMPANYROWID + " INTEGER PRIMARY KEY," + KEY_COMPANYSERVERIP + " TEXT"
                + ")";

        // No table references another, so the order of creation does not matter. SQLiteOpenHelper
        // runs onCreate inside a transaction, so a failing statement leaves no partial schema
        // behind.
        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_INBOX_TABLE);
        db.execSQL(CREATE_COMPLETED_JOBS_TABLE);
        db.execSQL(CREATE_CURRENTJOBS_TABLE);
        db.execSQL(CREATE_ERROR_TABLE);
        db.execSQL(CREATE_DRIVERS_TABLE);
        db.execSQL(CREATE_VEHICLE_TABLE);
        db.execSQL(CREATE_FARES_TABLE);
        db.execSQL(CREATE_DRIVER_LISENCE_TABLE);
        db.execSQL(CREATE_FOJ_TABLE_JOBS_TABLE);
        db.execSQL(CREATE_GroupJOBS_TABLE);
        db.execSQL(CREATE_FUTURE_COMPLETED_JOBS_TABLE);
        db.execSQL(CREATE_ADDRESS_TABLE);
        db.execSQL(CREATE_MESSAGE_TABLE);
        db.execSQL(CREATE_NOTIFICATION_TABLE);
        db.execSQL(CREATE_COMPANY_TABLE);
    }

    /**
     * Inserts a new company row on each call instead of replacing one. Repeated calls add rows,
     * and getcompanyinfo then returns the last one it reads.
     */
    void addcompanyinfo(String serverip) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_COMPANYSERVERIP, serverip);
        db.insert(TABLE_COMPANY, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Walks every company row, logging its id, and keeps column 1 of the last row. Returns null
     * when the table is empty or when the query throws.
     */
    public String getcompanyinfo() {
        String ipcompany = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String selectQuery = "SELECT * FROM " + TABLE_COMPANY;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Log.i("tag", cursor.getString(0));
                    ipcompany = cursor.getString(1);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return ipcompany;
    }

    /**
     * Probes by selecting the column from at most one row. The result is true when that select
     * throws, meaning the column or table could not be read, and false when it runs. An empty
     * table still counts as readable and gives false.
     */
    boolean ifcolumnexist(String tabel, String collumn, SQLiteDatabase db) {
        boolean hasError;
        try {
            db.rawQuery("select " + collumn + " from " + tabel + " limit 1", null).moveToFirst();
            hasError = false;
        } catch (Exception e) {
            e.printStackTrace();
            hasError = true;
        }
        return hasError;
    }

    // Upgrading database: adds the coordinate columns to the future and FOJ tables
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each pair of ALTERs sits in its own try block, so a failure on the future-job table,
        // such as a column that already exists, does not stop the FOJ columns from being added.
        // Within a pair, a failing first ALTER skips the second.
        String ALTER_STATEMENT = "ALTER TABLE " + TABLE_FUTUREJOB + "  ADD COLUMN " + KEY_Pre_Pick_Coord + " TEXT default '" + "0" + "'";
        try {
            db.execSQL(ALTER_STATEMENT);
            db.execSQL("ALTER TABLE " + TABLE_FUTUREJOB + "  ADD COLUMN " + KEY_Pre_Dest_Coord + " TEXT default '" + "0" + "'");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Existing FOJ rows receive the text '0' in both new coordinate columns, so getfojjobs
        // then reads that value for them rather than null.
        try {
            db.execSQL("ALTER TABLE " + TABLE_FOJ + "  ADD COLUMN " + KEY_Foj_Pick_Coord + " TEXT default '" + "0" + "'");
            db.execSQL("ALTER TABLE " + TABLE_FOJ + "  ADD COLUMN " + KEY_Foj_Dest_Coord + " TEXT default '" + "0" + "'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a template text together with the caller's id. Later deletes and renames match on the
     * text, not the id, so two templates with the same text are removed or renamed together.
     */
    void addmsgtemplate(String msg, String msgid) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGETEXT, msg);
        values.put(KEY_MESSAGETEXTID, msgid);
        // Inserting Row
        db.insert(TABLE_MESSAGE, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Returns the number of rows deleted. That is 0 when nothing matched or when the delete threw,
     * since the exception is swallowed. Every row with exactly this text is removed.
     */
    public int Delete_addmsgtemplate(String msg) {
        int t = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            t = db.delete(TABLE_MESSAGE, KEY_MESSAGETEXT + " =? ", new String[]{String.valueOf(msg)});
        } catch (Exception e) {

        }

        db.close();
        return t;
    }

    /**
     * Matches on the old text, as Delete_addmsgtemplate does; a renamed template keeps its id.
     */
    public void update_addmsgtemplate(String msg, String oldmsg) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_MESSAGETEXT, msg);
            // Every row whose text equals oldmsg is renamed. If no row matches, the table is left
            // as it was.
            db.update(TABLE_MESSAGE, values, KEY_MESSAGETEXT + " = ?", new String[]{oldmsg});
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the template texts from column 1 in table order and logs each row id. An empty table
     * gives an empty list; null comes back only if the query itself throws.
     */
    public List<String> getmsglist() {
        List<String> templates = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String selectQuery = "SELECT * FROM " + TABLE_MESSAGE;
            Cursor cursor = db.rawQuery(selectQuery, null);
            templates = new ArrayList<String>();
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Log.i("tag", cursor.getString(0));
                    templates.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return templates;
    }

    /**
     * Caches a geocoded address. The doubles are stored in TEXT columns, and getlatlon reads them
     * back with getDouble, which converts the stored text to a number.
     */
    void addaddress(String address, double lat, double lon) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ADDRESSLAT, lat);
        values.put(KEY_ADDRESSLON, lon);
        values.put(KEY_ADDRESSADD, address);
        // Inserting Row
        db.insert(TABLE_ADDRESSTABEL, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Inserts one notification row with the five given strings. Nothing is checked or
     * deduplicated, so the same notification passed twice gives two rows.
     */
    void addNotification(String notificationText, String notificationString, String notificationTime, String notificationType, String notificationupdatedvalues) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NOTIFICATIONTIME, notificationTime);
        values.put(KEY_NOTIFICATIONSTRING, notificationString);
        values.put(KEY_NOTIFICATIONTEXT, notificationText);
        values.put(KEY_NOTIFICATIONTYPE, notificationType);
        values.put(KEY_NOTIFICATIONUPDATEDVALUES, notificationupdatedvalues);
        // Inserting Row
        db.insert(TABLE_NOTIFICATION, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Matches with LIKE, so the argument works as a pattern; without % or _ it matches the whole
     * text, ignoring ASCII case as SQLite LIKE does. Returns {lat, lon} from the last matching
     * row, {0.0, 0.0} when nothing matches, or null if the query throws before the array is made.
     */
    public double[] getlatlon(String Address) {
        double latlon[] = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_ADDRESSTABEL + " WHERE address like ?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(Address)});
            latlon = new double[2];
            if (cursor.moveToFirst()) {
                do {
                    latlon[0] = cursor.getDouble(1);
                    latlon[1] = cursor.getDouble(2);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return latlon;
    }

    /**
     * Adds a flat-rate band for a vehicle and leaves the peak and off-peak columns null.
     * getvehiclefare sees the null in column 7 and uses the rate, start rate and limit from
     * columns 4 to 6.
     */
    void addfaremeter(String vehname, String localfrommiles, String localtomiles, String localrate, String localstartrate, String localUpto) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_VEHNAME, vehname);
        values.put(KEY_FROMMILES, localfrommiles);
        values.put(KEY_TOMILES, localtomiles);
        values.put(KEY_RATE, localrate);
        values.put(KEY_STARTRATE, localstartrate);
        values.put(KEY_STARTRATEUPTOMILES, localUpto);
        // Inserting Row
        db.insert(TABLE_FARES, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Inserts one future job. The alarm flag always starts at "0", and the timeweek column gets
     * the insertion time that getFUTUREJOBS("list") later filters on. Any exception, including one
     * from opening the database, is printed and the job is not stored.
     */
    void addFUTUREJOBS(String pickup, String destin, String pickuptime, String customer, String mobile, String acc, String payment, String journey, String persons, String laguage, String
            fares, String special, int status, String jobid, String veh, int ordernoinfo, String Originfo, String via, String milage, String DueStatus, String NewPickTimeAlarm, String babyseat, String showfares, String DrivFares, String DriWaiting, String
                               DriParking, String agentFees, String ShowSummaryOnEcharges, String CompanyId, String subCompanyId, String quotedPrice, String pickUpCoordinates, String destinationCoordinates) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_FJPICKUPPOINT, pickup);
            values.put(KEY_FJDESTINATION, destin);
            values.put(KEY_FJPICKUPTIME, pickuptime);
            values.put(KEY_FJCUSTOMERNAME, customer);
            values.put(KEY_FJCUSTOMERNO, mobile);
            values.put(KEY_FJACCOUNTS, acc);
            values.put(KEY_FJPAYMENTMODE, payment);
            values.put(KEY_FJJOURNEY, journey);
            values.put(KEY_Pre_Pick_Coord, pickUpCoordinates);
            values.put(KEY_Pre_Dest_Coord, destinationCoordinates);
            values.put(KEY_FJPASSENGERS, persons);
            values.put(KEY_FJLUGGAGE, laguage);
            values.put(KEY_FJFARES, fares);
            values.put(KEY_FJSPECIAL, special);
            values.put(KEY_FJSTATUS, status);
            values.put(KEY_FJJODID, jobid);
            values.put(KEY_FJVEICLE, veh);
            values.put(KEY_FJORDERNO, ordernoinfo);
            values.put(KEY_FJVIA, via);
            values.put(KEY_FJMILAGE, milage);
            values.put(KEY_FJDUEJOBSTATUS, DueStatus);
            // "0" marks an alarm not yet set. Only updateFUTUREJOB changes it afterwards.
            values.put(KEY_FJISALARM, "0");
            values.put(KEY_FJNEWPICKTIME, NewPickTimeAlarm);
            values.put(KEY_BABYSEAT, babyseat);
            values.put(KEY_FJSHOWFARES, showfares);
            values.put(KEY_DrivFares, DrivFares);
            values.put(KEY_Driver_Waiting, DriWaiting);
            values.put(KEY_Driver_Parking, DriParking);
            values.put("AgentFees", agentFees);
            values.put("ShowSummary", ShowSummaryOnEcharges);
            values.put(KEY_FJCompanyId, CompanyId);
            values.put(KEY_FJSubCompanyId, subCompanyId);
            values.put(KEY_FJQuotedPrice, quotedPrice);

            // Insertion time as "yyyy/MM/dd HH:mm" in the default locale and time zone.
            // getFUTUREJOBS builds its cut-off with the same pattern, so the two texts compare
            // character by character.
            values.put(KEY_FJTIMEWEEK, new SimpleDateFormat("yyyy/MM/dd HH:mm").format(Calendar.getInstance().getTime()));
            db.insert(TABLE_FUTUREJOB, null, values);
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the editable details of every future row with this job id. Status, order number,
     * milage, due status, alarm flag, new pick time, insertion time, show fares, company ids and
     * quoted price keep their stored values. A job id with no row changes nothing.
     */
    public void Update_TABLE_FUTURE_JOBS(String
                                                 jobid, String pickup, String destin, String pickuptime, String customer, String mobile, String fares, String veh, String acc, String journey, String payment, String special, String via, String persons, String laguage, String babyseat, String DrivFares, String DriWaiting, String DriParking, String agentFees, String ShowSummaryOnEcharges, String pickUpCoordinates, String destinationCoordinates) {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_FJPICKUPPOINT, pickup);
            values.put(KEY_FJDESTINATION, destin);
            values.put(KEY_FJPICKUPTIME, pickuptime);
            values.put(KEY_FJCUSTOMERNAME, customer);
            values.put(KEY_FJCUSTOMERNO, mobile);
            values.put(KEY_FJACCOUNTS, acc);
            values.put(KEY_FJPAYMENTMODE, payment);
            values.put(KEY_FJJOURNEY, journey);
            values.put(KEY_FJPASSENGERS, persons);
            values.put(KEY_FJLUGGAGE, laguage);
            values.put(KEY_FJFARES, fares);
            values.put(KEY_FJSPECIAL, special);
            values.put(KEY_FJVEICLE, veh);
            values.put(KEY_FJVIA, via);
            values.put(KEY_BABYSEAT, babyseat);
            values.put(KEY_DrivFares, DrivFares);
            values.put(KEY_Driver_Waiting, DriWaiting);
            values.put(KEY_Driver_Parking, DriParking);
            values.put("AgentFees", agentFees);
            values.put("ShowSummary", ShowSummaryOnEcharges);
            values.put(KEY_Pre_Pick_Coord, pickUpCoordinates);
            values.put(KEY_Pre_Dest_Coord, destinationCoordinates);
            db.update(TABLE_FUTUREJOB, values, KEY_FJJODID + " = ?", new String[]{String.valueOf(jobid)});
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns future jobs whose due status is exactly "Today"; the comparison is case-sensitive.
     * Fields are read by column position, except baby seats, which is looked up by name.
     */
    public List<FututreJObModel> gettodaysjob() {
        List<FututreJObModel> todaysjobs = new ArrayList<FututreJObModel>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_FUTUREJOB + " WHERE " + KEY_FJDUEJOBSTATUS + "  = 'Today'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                FututreJObModel fjm = new FututreJObModel();
                fjm.setPikup(cursor.getString(1));
                fjm.setDest(cursor.getString(2));
                fjm.setPickupdate(cursor.getString(3));
                fjm.setCust(cursor.getString(4));
                fjm.setMob(cursor.getString(5));
                fjm.setAccount(cursor.getString(6));
                fjm.setPayment(cursor.getString(7));
                fjm.setJourney(cursor.getString(8));
                fjm.setPassengers(cursor.getString(9));
                fjm.setLug(cursor.getString(10));
                fjm.setFare(cursor.getString(11));
                fjm.setSpecial(cursor.getString(12));
                fjm.setStatus(cursor.getInt(13));
                fjm.setJob_Id(cursor.getString(14));
                fjm.setVehicle(cursor.getString(15));
                fjm.setVia(cursor.getString(17));
                fjm.setduejob(cursor.getString(20));
                fjm.setalarmtime(cursor.getString(21));
                fjm.setnewpicktime(cursor.getString(22));
                fjm.setBabySeats(cursor.getString(cursor.getColumnIndex(KEY_BABYSEAT)));
                fjm.setShowFares(cursor.getString(23));
                todaysjobs.add(fjm);

            } while (cursor.moveToNext());
        }
        db.close();
        return todaysjobs;
    }

    /**
     * Fills CommonObjects.ListofFutureJobDueAlert instead of returning a list. The list is
     * replaced with a new, empty one first, so entries from an earlier scan never carry over. Each
     * future row's new pick time in column 22 is compared with the current minute.
     */
    public void gettodaysjobByHour(int hours) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_FUTUREJOB;
        Cursor cursor = db.rawQuery(selectQuery, null);
        CommonObjects.ListofFutureJobDueAlert = new ArrayList<FututreJObModel>();
        CommonObjects.ListofFutureJobDueAlert.clear();
        if (cursor.moveToFirst()) {
            do {
                long minute = 0;
                long hour = 0;
                long day = 0;
                // The current time is formatted to the minute and parsed back. This drops the
                // seconds, so the difference is measured from the start of the current minute.
                SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                DateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.US);
                Date date = null;
                String CurrTime = simpledateformat.format(Calendar.getInstance().getTime());
                try {
                    date = format.parse(cursor.getString(22));
                    Date curr = simpledateformat.parse(CurrTime);
                    // diff is pick time minus now in milliseconds, and it is negative once the
                    // pick time has passed. With hours = 1: a pick time 20 minutes ago gives diff
                    // -1,200,000, minute -20, hour 0, day 0, so the row is added; 20 minutes ahead
                    // gives minute 20 and is left out; 60 or more minutes ago gives hour -1 and is
                    // left out.
                    long diff = date.getTime() - curr.getTime();
                    minute = (diff / (60 * 1000) % 60);
                    hour = (diff / (hours * 60 * 60 * 1000) % 24);
                    day = (diff / (24 * 60 * 60 * 1000));
                    date.compareTo(curr);

                    // Integer division truncates toward zero. With hours = 1, this test keeps rows
                    // whose pick time passed between one and just under sixty minutes ago. A pick
                    // time less than a minute ago gives minute 0 and fails minute < 0.
                    if (day == 0 && hour > -1 && minute < 0) {
                        FututreJObModel fjm = new FututreJObModel();
                        fjm.setPikup(cursor.getString(1));
                        fjm.setDest(cursor.getString(2));
                        fjm.setPickupdate(cursor.getString(3));
                        fjm.setCust(cursor.getString(4));
                        fjm.setMob(cursor.getString(5));
                        fjm.setAccount(cursor.getString(6));
                        fjm.setPayment(cursor.getString(7));
                        fjm.setJourney(cursor.getString(8));
                        fjm.setPassengers(cursor.getString(9));
                        fjm.setLug(cursor.getString(10));
                        fjm.setFare(cursor.getString(11));
                        fjm.setSpecial(cursor.getString(12));
                        fjm.setStatus(cursor.getInt(13));
                        fjm.setJob_Id(cursor.getString(14));
                        fjm.setVehicle(cursor.getString(15));
                        fjm.setVia(cursor.getString(17));
                        fjm.setduejob(cursor.getString(20));
                        fjm.setalarmtime(cursor.getString(21));
                        fjm.setnewpicktime(cursor.getString(22));
                        fjm.setShowFares(cursor.getString(23));
                        fjm.setDriverFares(cursor.getString(25));
                        fjm.setWaiting(cursor.getString(26));
                        fjm.setParking(cursor.getString(27));

                        CommonObjects.ListofFutureJobDueAlert.add(fjm);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        db.close();
    }

    /**
     * Returns how many future rows were removed for this job id. An exception is swallowed and
     * gives 0.
     */
    public int Delete_futurejJobs(String jobid) {
        int t = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            t = db.delete(TABLE_FUTUREJOB, KEY_FJJODID + " =? ", new String[]{jobid});
        } catch (Exception e) {

        }

        db.close();
        return t;
    }

    /**
     * Empties the future-job table. Any failure is ignored and the connection is still closed.
     */
    public void Delete_allfuturejJobs() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("delete from " + TABLE_FUTUREJOB);
        } catch (Exception e) {

        }

        db.close();
    }

    /**
     * Loads a future job into CommonObjects.objCurrentJob so it can be started, replacing any
     * current job object. Returns "yes" when a row was found and "no" otherwise; on "no",
     * objCurrentJob is left untouched. With several rows for the id, the last one wins.
     */
    public String getFuturejobbyid(String id) {
        String found = "no";
        String selectQuery = "SELECT  * FROM " + TABLE_FUTUREJOB + " WHERE " + KEY_FJJODID + "  = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    CommonObjects.objCurrentJob = new JobModel();
                    CommonObjects.objCurrentJob.setPikup(cursor.getString(1));
                    CommonObjects.objCurrentJob.setDest(cursor.getString(2));
                    CommonObjects.objCurrentJob.setPickupdate(cursor.getString(3));
                    CommonObjects.objCurrentJob.setCust(cursor.getString(4));
                    CommonObjects.objCurrentJob.setMob(cursor.getString(5));
                    CommonObjects.objCurrentJob.setAccount(cursor.getString(6));
                    CommonObjects.objCurrentJob.setPayment(cursor.getString(7));
                    CommonObjects.objCurrentJob.setJourney(cursor.getString(8));
                    CommonObjects.objCurrentJob.setPassengers(cursor.getString(9));
                    CommonObjects.objCurrentJob.setLug(cursor.getString(10));
                    CommonObjects.objCurrentJob.setFare(cursor.getString(11));
                    CommonObjects.objCurrentJob.setSpecial(cursor.getString(12));
                    CommonObjects.objCurrentJob.setStatus(cursor.getInt(13));
                    CommonObjects.objCurrentJob.setJob_Id(cursor.getString(14));
                    CommonObjects.objCurrentJob.setVehicle(cursor.getString(15));
                    CommonObjects.objCurrentJob.setVia(cursor.getString(17));
                    CommonObjects.objCurrentJob.setBabySeats(cursor.getString(cursor.getColumnIndex(KEY_BABYSEAT)));
                    CommonObjects.objCurrentJob.setBabySeats(cursor.getString(cursor.getColumnIndex(KEY_FJSHOWFARES)));
                    CommonObjects.objCurrentJob.setShowfares(cursor.getString(23));
                    CommonObjects.objCurrentJob.setpickupCoordinates(cursor.getString(cursor.getColumnIndex(KEY_Pre_Pick_Coord)));
                    CommonObjects.objCurrentJob.setdestinationCoordinates(cursor.getString(cursor.getColumnIndex(KEY_Pre_Dest_Coord)));

                    CommonObjects.objCurrentJob.setDriverFares(cursor.getString(cursor.getColumnIndex(KEY_Driver_Fares)));
                    CommonObjects.objCurrentJob.setWaiting(cursor.getString(cursor.getColumnIndex(KEY_Driver_Waiting)));
                    CommonObjects.objCurrentJob.setParking(cursor.getString(cursor.getColumnIndex(KEY_Driver_Parking)));
                    CommonObjects.objCurrentJob.setAgentfess(cursor.getString(cursor.getColumnIndex("AgentFees")));
                    CommonObjects.objCurrentJob.setSummery(cursor.getString(cursor.getColumnIndex("ShowSummary")));
                    CommonObjects.objCurrentJob.setCompanyId(cursor.getString(cursor.getColumnIndex(KEY_FJCompanyId)));
                    CommonObjects.objCurrentJob.setSubCompanyId(cursor.getString(cursor.getColumnIndex(KEY_FJSubCompanyId)));
                    CommonObjects.objCurrentJob.setQuotedPrice(cursor.getString(cursor.getColumnIndex(KEY_FJQuotedPrice)));

                    // Status is forced to 0 whatever the stored future status, and the waiting
                    // counters and flag restart. The job therefore begins as a fresh current job
                    // with no carried-over waiting time.
                    CommonObjects.objCurrentJob.setStatus(0);
                    CommonObjects.waittimer = 0;
                    CommonObjects.prevwaittimer = 0;
                    CommonObjects.waitingcheck = false;
                    found = "yes";
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return found;
    }

    /**
     * Returns a model for the job id, or an empty model when no row matches or the read throws; it
     * never returns null. Callers tell "not found" apart by the empty fields.
     */
    public FututreJObModel getFutureJobs(String id) {
        FututreJObModel fjm = new FututreJObModel();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_FUTUREJOB + "  WHERE " + KEY_FJJODID + "  = ?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                do {
                    fjm.setPikup(cursor.getString(1));
                    fjm.setDest(cursor.getString(2));
                    fjm.setPickupdate(cursor.getString(3));
                    fjm.setCust(cursor.getString(4));
                    fjm.setMob(cursor.getString(5));
                    fjm.setAccount(cursor.getString(6));
                    fjm.setPayment(cursor.getString(7));
                    fjm.setJourney(cursor.getString(8));
                    fjm.setPassengers(cursor.getString(9));
                    fjm.setLug(cursor.getString(10));
                    fjm.setFare(cursor.getString(11));
                    fjm.setSpecial(cursor.getString(12));
                    fjm.setStatus(cursor.getInt(13));
                    fjm.setJob_Id(cursor.getString(14));
                    fjm.setVehicle(cursor.getString(15));
                    fjm.setVia(cursor.getString(17));
                    fjm.setduejob(cursor.getString(20));
                    fjm.setalarmtime(cursor.getString(21));
                    fjm.setnewpicktime(cursor.getString(22));
                    fjm.setBabySeats(cursor.getString(23));
                    fjm.setShowFares(cursor.getString(23));
                    fjm.setDriverFares(cursor.getString(25));
                    fjm.setWaiting(cursor.getString(26));
                    fjm.setParking(cursor.getString(27));

                    // Coordinates are looked up by name, so they are found whether the columns
                    // came from onCreate or were appended by onUpgrade.
                    fjm.setpickupCoordinates(cursor.getString(cursor.getColumnIndex(KEY_Pre_Pick_Coord)));
                    fjm.setdestinationCoordinates(cursor.getString(cursor.getColumnIndex(KEY_Pre_Dest_Coord)));
                    fjm.setDriverFares(cursor.getString(cursor.getColumnIndex(KEY_DrivFares)));
                    fjm.setWaiting(cursor.getString(cursor.getColumnIndex(KEY_Driver_Waiting)));
                    fjm.setParking(cursor.getString(cursor.getColumnIndex(KEY_Driver_Parking)));
                    fjm.setAgentfees(cursor.getString(cursor.getColumnIndex("AgentFees")));
                    fjm.setSummary(cursor.getString(cursor.getColumnIndex("ShowSummary")));
                } while (cursor.moveToNext());
            }
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fjm;
    }

    /**
     * Sets the alarm flag and the replacement pick time for a job id. The due-alert scans parse
     * the new pick time with a pattern matching Date.toString output, so it must be stored in that
     * form for those scans to see the row.
     */
    public void updateFUTUREJOB(String alarm, String newpick, String id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_FJISALARM, alarm);
            values.put(KEY_FJNEWPICKTIME, newpick);
            db.update(TABLE_FUTUREJOB, values, KEY_FJJODID + "=?", new String[]{String.valueOf(id)});
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "list" is a mode switch: it returns rows whose insertion stamp is no earlier than 30 minutes
     * before now. Any other value is taken as a job id. Example: called at 10:45, the cut-off is
     * that day's 10:15 stamp, so a job inserted at 10:20 is included and one inserted at 10:05 is
     * not.
     */
    public List<FututreJObModel> getFUTUREJOBS(String id) {

        List<FututreJObModel> todaysjobs = new ArrayList<FututreJObModel>();
        String selectQuery = "";
        String selectArg;
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Calendar c1 = Calendar.getInstance();
        c1.setTime(c1.getTime());
        // Setting the time to itself leaves the calendar unchanged; only the 30-minute subtraction
        // shapes the cut-off.
        c1.add(Calendar.MINUTE, -30);
        String now = simpledateformat.format(c1.getTime());
        if (id.equals("list")) {
            selectQuery = "SELECT  * FROM " + TABLE_FUTUREJOB + " WHERE " + KEY_FJTIMEWEEK + "  >= ?";
            selectArg = now;
        } else {
            selectQuery = "SELECT  * FROM " + TABLE_FUTUREJOB + " WHERE " + KEY_FJJODID + "  = ?";
            selectArg = id;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{selectArg});

        if (cursor.moveToFirst()) {
            do {
                FututreJObModel fjm = new FututreJObModel();
                fjm.setPikup(cursor.getString(1));
                fjm.setDest(cursor.getString(2));
                fjm.setPickupdate(cursor.getString(3));
                fjm.setCust(cursor.getString(4));
                fjm.setMob(cursor.getString(5));
                fjm.setAccount(cursor.getString(6));
                fjm.setPayment(cursor.getString(7));
                fjm.setJourney(cursor.getString(8));
                fjm.setPassengers(cursor.getString(9));
                fjm.setLug(cursor.getString(10));
                fjm.setFare(cursor.getString(11));
                fjm.setSpecial(cursor.getString(12));
                fjm.setStatus(cursor.getInt(13));
                fjm.setJob_Id(cursor.getString(14));
                fjm.setVehicle(cursor.getString(15));
                fjm.setVia(cursor.getString(17));
                fjm.setduejob(cursor.getString(20));

                // Show fares is read from index 24, the Fj_showfares column. The later fields are
                // looked up by name.
                fjm.setShowFares(cursor.getString(24));
                fjm.setDriverFares(cursor.getString(cursor.getColumnIndex(KEY_DrivFares)));
                fjm.setWaiting(cursor.getString(cursor.getColumnIndex(KEY_Driver_Waiting)));
                fjm.setParking(cursor.getString(cursor.getColumnIndex(KEY_Driver_Parking)));
                fjm.setAgentfees(cursor.getString(cursor.getColumnIndex("AgentFees")));
                fjm.setSummary(cursor.getString(cursor.getColumnIndex("ShowSummary")));
                fjm.setpickupCoordinates(cursor.getString(cursor.getColumnIndex(KEY_Pre_Pick_Coord)));
                fjm.setdestinationCoordinates(cursor.getString(cursor.getColumnIndex(KEY_Pre_Dest_Coord)));
                todaysjobs.add(fjm);

            } while (cursor.moveToNext());
        }
        db.close();
        return todaysjobs;
    }

    /**
     * Peak and off-peak windows are stored as INTEGER. getvehiclefare compares them against its
     * peakoffpeakTime argument.
     */
    void addPeakOffPeakfaremeter(String vehname, String localfrommiles, String localtomiles, String localrate, String localstartrate, String localUpto, int peakfromtime,
                                 int peaktotime, String peakrate, String peakstartrate, String peakrateupto, int offpeakfromtime, int offpeaktotime, String offpeakrate,
                                 String offpeakstartrate, String offpeakrateupto) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_VEHNAME, vehname);

        values.put(KEY_FROMMILES, localfrommiles);
        values.put(KEY_TOMILES, localtomiles);
        values.put(KEY_RATE, localrate);
        values.put(KEY_STARTRATE, localstartrate);
        values.put(KEY_STARTRATEUPTOMILES, localUpto);
        // Window bounds go in as ints into INTEGER columns, so getvehiclefare can read them with
        // getInt and compare them as numbers instead of text.
        values.put(KEY_PEAKFROMTIME, peakfromtime);
        values.put(KEY_PEAKTOTIME, peaktotime);
        values.put(KEY_PEAKRATE, peakrate);
        values.put(KEY_PEAKSTARTRATE, peakstartrate);
        values.put(KEY_PEAKRATEUPTOMILES, peakrateupto);
        values.put(KEY_OFFPEAKFROMTIME, offpeakfromtime);
        values.put(KEY_OFFPEAKTOTIME, offpeaktotime);
        values.put(KEY_OFFPEAKRATE, offpeakrate);
        values.put(KEY_OFFPEAKSTARTRATE, offpeakstartrate);
        values.put(KEY_OFFPEAKRATEUPTOMILES, offpeakrateupto);

        // Inserting Row
        db.insert(TABLE_FARES, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Inserts a new admin row on each call without clearing old ones. getinfo walks all rows and
     * ends on the last one, and deleteadmininfo empties the table when only the new row should
     * count.
     */
    void addAdmin(String serverip, String instance_no, String port_no, String driverid, String driverno, String drivername, String drivervehicle, String driverpass,
                  String gpsintval, String is_extra, String is_job, String is_bid, String is_plots, String is_navi, String is_jobtime,
                  String auto, String issound, String ismsg, String hasComp, String vehenonum,
                  String faremeter, String customermobilenumber, String hideaddress, String logoutreject, String device_id, String fontsize, String Navigation,
                  String FlagDown, String HideMessage, String EnableMeterVoice, String DisableChangePlots, String DisablePanicButton, String DisableDriverRank, String EnableJ15OrJ30Jobs, String logout_Authorization, String IgnoreArriveAction, String EnableBidding, String FareType, String OptionalfareMeter, String AccountJobMeter, String CourierJob, String TfaresOnExCharges, String CallCustomer, String EnableRecoverJob, String MeterWaitingCharges, String isManualFareEnable) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SERVER, serverip);
        values.put(KEY_INSTANCE, instance_no);
        values.put(KEY_PORT, port_no);
        values.put(KEY_DRIVERID, driverid);
        values.put(KEY_DRIVER_NO, driverno);
        values.put(KEY_DRIVER_Name, drivername);
        values.put(KEY_DRIVER_Veh, drivervehicle);
        values.put(KEY_DRIVER_pass, driverpass);
        values.put(KEY_GPS, gpsintval);
        values.put(KEY_EXTRA, is_extra);
        values.put(KEY_ISJOB, is_job);
        values.put(KEY_ISBID, is_bid);
        values.put(KEY_ISPLOTS, is_plots);
        values.put(KEY_ISNAVI, is_navi);
        values.put(KEY_JOBTIME, is_jobtime);
        values.put(KEY_AUTO, auto);
        values.put(KEY_ISSOUND, issound);
        values.put(KEY_ISMSG, ismsg);
        values.put(KEY_HASCOMPANY, hasComp);
        values.put(KEY_VEHICLENO, vehenonum);
        values.put(KEY_FAREMETER, faremeter);
        values.put(KEY_MOB, customermobilenumber);
        values.put(KEY_HIDE, hideaddress);
        values.put(KEY_LOGOUT, logoutreject);
        values.put(KEY_DEVICEID, device_id);
        values.put(KEY_FONTSIZE, fontsize);
        values.put(KEY_SETTINGNAVIGATION, Navigation);
        values.put(KEY_FLAGDOWN, FlagDown);
        values.put(KEY_HIDEMESSAGE, HideMessage);
        values.put(KEY_ENABLEMETERVOIVE, EnableMeterVoice);
        values.put(KEY_DISABLECHANGEPLOTS, DisableChangePlots);
        values.put(KEY_DISABLEPANICcBUTTON, DisablePanicButton);
        values.put(KEY_DISABLEDRIVERANK, DisableDriverRank);
        values.put(KEY_ENABLEJ15J30JOBS, EnableJ15OrJ30Jobs);
        values.put(KEY_lOGOUTAUTHORIZATION, logout_Authorization);
        values.put(KEY_IGNORWARRIVEACTION, IgnoreArriveAction);
        values.put(KEY_ENABLEBIDDING, EnableBidding);
        values.put(KEY_FARETYPE, FareType);
        values.put(KEY_OPTIONALFAREMETER, OptionalfareMeter);
        values.put(KEY_ACCOUNTJOBMETER, AccountJobMeter);
        values.put(KEY_COURIERJOB, CourierJob);
        values.put(KEY_TFARES_ON_ECHARGES, TfaresOnExCharges);
        values.put(KEY_CALLCUSTOMER, CallCustomer);
        values.put(KEY_ENABLERECOVERJOB, EnableRecoverJob);
        values.put(KEY_SHOWMETERWAITINGCHARGES, MeterWaitingCharges);

        // The manual-fare flag is kept in SharedPreferences rather than in a column, so getinfo
        // does not restore it; it is read back through SharedPreferencesObj.
        spObj = new SharedPreferencesObj(context);
        spObj.setValue(SharedPreferencesObj.isManualFareEnable, isManualFareEnable);

        db.insert(TABLE_ADMIN, null, values);
        db.close(); // Closing database connection
        // The server address is also copied into SharedPreferences under KEY_SERVER after the
        // insert. A failure there is ignored and does not undo the inserted row.
        try {
            SharedPreferencesObj sp = new SharedPreferencesObj(context);
            sp.setValue(KEY_SERVER, serverip);
        } catch (Exception e) {

        }
    }

    /**
     * Appends one error row. Any exception is printed and the row is dropped, so writing to the
     * log never throws to the caller.
     */
    void adderrors(String datetime, String msg) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_DATETIME, datetime);
            values.put(KEY_ERROR, msg);
            db.insert(TABLE_ERRORS, null, values);
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one driver row. adddrvs does not deduplicate, so deleteDrvTable is what clears an
     * old list before it is reloaded.
     */
    void adddrvs(String autoid, String drno, String drvname, String drvveh) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_DRVACTIONID, autoid);
            values.put(KEY_DRVNO, drno);
            values.put(KEY_DRVNAME, drvname);
            values.put(KEY_DRVVEH, drvveh);
            // Inserting Row
            db.insert(TABLE_DRIVERS, null, values);
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void addveh(String vehno) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_VEHNO, vehno);
            db.insert(TABLE_VEHICLE, null, values);
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends an inbox message. getAllmesages shows only the newest 15, but older rows stay until
     * Delete_Contact removes them.
     */
    void addMsg(String msg, String time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_MSG, msg);
        values.put(KEY_TIME, time);
        db.insert(TABLE_INBOX, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Records a finished job for the logged-in driver with an empty transaction id and no payment
     * mode. It appears in getALLCompJobs and the period totals, but not in the cash, account or
     * paid lists, which filter on payment mode.
     */
    public void addCompJobs(String timejob, String pick, String dest, String fare, String jobid, String showfares) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TIMEJOB, timejob);
        values.put(KEY_PICK, pick);
        values.put(KEY_DEST, dest);
        values.put(KEY_FARE, fare);
        values.put(KEY_JOBID, jobid);
        values.put(KEY_TRANSACTIONID, "");
        values.put(KEY_SHOW_FARES, showfares);
        values.put(KEY_TIMEWEEK, new SimpleDateFormat("yyyy/MM/dd HH:mm").format(Calendar.getInstance().getTime()));
        values.put(KEY_DriverLoginID, CommonObjects.getDriverId());

        // The empty nullColumnHack matters only for an empty ContentValues, and this insert always
        // has several values.
        db.insert(TABLE_COMPLETED_JOBS, "", values);
        db.close(); // Closing database connection
    }

    /**
     * Same as the six-argument form but also stores the transaction id and payment mode. The
     * payment string decides which filtered list shows the row: "Cash", "Account" or "Bank
     * Account", or "Credit Card" and "Credit Card(PAID)".
     */
    public void addCompJobs(String timejob, String pick, String dest, String fare, String jobid, String showfares, String transid, String payment) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TIMEJOB, timejob);
        values.put(KEY_PICK, pick);
        values.put(KEY_DEST, dest);
        values.put(KEY_FARE, fare);
        values.put(KEY_JOBID, jobid);
        values.put(KEY_TRANSACTIONID, transid);
        values.put(KEY_SHOW_FARES, showfares);
        values.put(KEY_PAYMENTMODE, payment);
        values.put(KEY_TIMEWEEK, new SimpleDateFormat("yyyy/MM/dd HH:mm").format(Calendar.getInstance().getTime()));
        values.put(KEY_DriverLoginID, CommonObjects.getDriverId());

        db.insert(TABLE_COMPLETED_JOBS, "", values);
        db.close(); // Closing database connection
    }

    /**
     * Holds the job in progress in SharedPreferences, one entry per field keyed by the column-name
     * constants, rather than as a table row. getcurrentjob rebuilds CommonObjects.objCurrentJob
     * from these keys. This overload stores the coordinates but not the job code or type.
     */
    public void addCurrentJobs(String pickup, String destin, String picktime, String customer, String mob, String acc, String pay, String journey, String persons, String laguage,
                               String fare, String spec, int status, String jobid, String vehicle, String via, String milage, String babyseat, String showfares, String jobcode, String DriFares, String DriWaiting, String DriParking, String agentFees, String ShowSummaryOnEcharges, String CompanyId, String SubCompanyId, String QuotedPrice, String PickUpCoordinates, String DestinationCoordinates) {
        spObj = new SharedPreferencesObj(context);

        spObj.setValue(KEY_PICKUPPOINT, pickup);
        spObj.setValue(KEY_DESTINATION, destin);
        spObj.setValue(KEY_PICKUPTIME, picktime);
        spObj.setValue(KEY_Curr_Pick_Coord, PickUpCoordinates);
        spObj.setValue(KEY_Curr_Dest_Coord, DestinationCoordinates);
        spObj.setValue(KEY_CUSTOMERNAME, customer);
        spObj.setValue(KEY_CUSTOMERNO, mob);
        spObj.setValue(KEY_ACCOUNTS, acc);
        spObj.setValue(KEY_PAYMENTMODE, pay);
        spObj.setValue(KEY_JOURNEY, journey);
        spObj.setValue(KEY_PASSENGERS, persons);
        spObj.setValue(KEY_LUGGAGE, laguage);
        spObj.setValue(KEY_FARES, fare);
        spObj.setValue(KEY_SPECIAL, spec);
        // Status is stored as decimal text. getcurrentjob parses it back with Integer.parseInt, so
        // it must stay numeric.
        spObj.setValue(KEY_STATUS, String.valueOf(status));
        spObj.setValue(KEY_JODID, jobid);
        spObj.setValue(KEY_VEICLE, vehicle);
        spObj.setValue(KEY_VIA, via);
        spObj.setValue(KEY_BABYSEAT, babyseat);
        spObj.setValue(KEY_SHOW_FARES, showfares);
        spObj.setValue(KEY_DrivFares, DriFares);
        spObj.setValue(KEY_Driver_Waiting, DriWaiting);
        spObj.setValue(KEY_Driver_Parking, DriParking);
        spObj.setValue("AgentFees", agentFees);
        spObj.setValue("ShowSummary", ShowSummaryOnEcharges);
        spObj.setValue(KEY_CompanyId, CompanyId);
        spObj.setValue(KEY_SubCompanyId, SubCompanyId);
        spObj.setValue(KEY_QuotedPrice, QuotedPrice);
    }

    /**
     * Writes the new amount to both the fare key and the driver-fares key, keeping the two in
     * step. updateFaresOnly changes only the fare key.
     */
    public void updateFares(String Fares) {
        if (spObj == null) {
            spObj = new SharedPreferencesObj(context);
        }
        spObj.setValue(KEY_FARES, Fares);
        spObj.setValue(KEY_DrivFares, Fares);
    }

    /**
     * Changes only the stored waiting charge. The preference object is created on first use and
     * reused afterwards.
     */
    public void updateWaiting(String Waiting) {
        if (spObj == null) {
            spObj = new SharedPreferencesObj(context);
        }
        spObj.setValue(KEY_Driver_Waiting, Waiting);
    }

    public void updateParking(String Parking) {
        if (spObj == null) {
            spObj = new SharedPreferencesObj(context);
        }
        spObj.setValue(KEY_Driver_Parking, Parking);
    }

    /**
     * Variant that also stores the job code and the job type (as decimal text) but no coordinates,
     * so any coordinate keys already in preferences are left as they are. Any exception is
     * printed, and keys written before it stay written.
     */
    public void addCurrentJobs(String pickup, String destin, String picktime, String customer, String mob, String acc, String pay, String journey, String persons, String laguage,
                               String fare, String spec, int status, String jobid, String vehicle, String via, String milage, String babyseat, String showfares, String jobcode, int jobtype, String DriFares, String DriWaiting, String DriParking, String agentFees, String ShowSummaryOnEcharges, String CompanyId, String SubCompanyId, String QuotedPrice) {
        try {
            spObj = new SharedPreferencesObj(context);

            spObj.setValue(KEY_PICKUPPOINT, pickup);
            spObj.setValue(KEY_DESTINATION, destin);
            spObj.setValue(KEY_PICKUPTIME, picktime);
            spObj.setValue(KEY_CUSTOMERNAME, customer);
            spObj.setValue(KEY_CUSTOMERNO, mob);
            spObj.setValue(KEY_ACCOUNTS, acc);
            spObj.setValue(KEY_PAYMENTMODE, pay);
            spObj.setValue(KEY_JOURNEY, journey);
            spObj.setValue(KEY_PASSENGERS, persons);
            spObj.setValue(KEY_LUGGAGE, laguage);
            spObj.setValue(KEY_FARES, fare);
            spObj.setValue(KEY_SPECIAL, spec);
            spObj.setValue(KEY_STATUS, String.valueOf(status));
            spObj.setValue(KEY_JODID, jobid);
            spObj.setValue(KEY_VEICLE, vehicle);
            spObj.setValue(KEY_VIA, via);
            spObj.setValue(KEY_BABYSEAT, babyseat);
            spObj.setValue(KEY_SHOW_FARES, showfares);
            spObj.setValue(KEY_JOBCODE, jobcode);
            spObj.setValue(KEY_JOBTYPE, String.valueOf(jobtype));
            spObj.setValue(KEY_DrivFares, DriFares);
            spObj.setValue(KEY_Driver_Waiting, DriWaiting);
            spObj.setValue(KEY_Driver_Parking, DriParking);
            spObj.setValue("AgentFees", agentFees);
            spObj.setValue("ShowSummary", ShowSummaryOnEcharges);
            spObj.setValue(KEY_CompanyId, CompanyId);
            spObj.setValue(KEY_SubCompanyId, SubCompanyId);
            spObj.setValue(KEY_QuotedPrice, QuotedPrice);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the stored passenger count of the single current job held in preferences. Other
     * fields are not touched.
     */
    public void updateNumberOfPassengers(String numberOfPassenger, String JobId) {
        try {
            spObj = new SharedPreferencesObj(context);
            spObj.setValue(KEY_PASSENGERS, numberOfPassenger);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one FOJ row with the insertion time in foj_timeminute. Exceptions are printed and
     * the row is not stored.
     */
    void addfojJobs(String pickup, String destin, String picktime, String customer, String mob, String acc, String pay, String journey, String persons, String laguage,
                    String fare, String spec, int status, String jobid, String vehicle, int orderno, String via, String milage, String babyseat, String showfares, String drfares, String drwaiting, String drparking, String agentFees, String ShowSummaryOnEcharges, String CompanyId, String SubCompanyId, String QuotedPrice, String PickUpCoordinates, String DestinationCoordinates) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_FOJPICKUPPOINT, pickup);
            values.put(KEY_FOJDESTINATION, destin);
            values.put(KEY_FOJPICKUPTIME, picktime);
            values.put(KEY_FOJCUSTOMERNAME, customer);
            values.put(KEY_FOJCUSTOMERNO, mob);
            values.put(KEY_FOJACCOUNTS, acc);
            values.put(KEY_FOJPAYMENTMODE, pay);
            values.put(KEY_FOJJOURNEY, journey);
            values.put(KEY_FOJPASSENGERS, persons);
            values.put(KEY_FOJLUGGAGE, laguage);
            values.put(KEY_FOJFARES, fare);
            values.put(KEY_FOJSPECIAL, spec);
            values.put(KEY_Foj_Pick_Coord, PickUpCoordinates);
            values.put(KEY_Foj_Dest_Coord, DestinationCoordinates);
            values.put(KEY_FOJSTATUS, status);
            values.put(KEY_FOJJODID, jobid);
            values.put(KEY_FOJVEICLE, vehicle);
            values.put(KEY_FOJORDERNO, orderno);
            values.put(KEY_FOJVIA, via);
            values.put(KEY_FOJMILAGE, milage);
            values.put(KEY_FOJBABYSEAT, babyseat);
            values.put(KEY_FOJSHOWFARES, showfares);
            values.put(KEY_DrivFares, drfares);
            values.put(KEY_Driver_Waiting, drwaiting);
            values.put(KEY_Driver_Parking, drparking);
            values.put("AgentFees", agentFees);
            values.put("ShowSummary", ShowSummaryOnEcharges);
            values.put(KEY_FOJCompanyId, CompanyId);
            values.put(KEY_FOJSubCompanyId, SubCompanyId);
            values.put(KEY_FOJQuotedPrice, QuotedPrice);
            values.put(KEY_FOJTIMEWEEK, new SimpleDateFormat("yyyy/MM/dd HH:mm").format(Calendar.getInstance().getTime()));
            db.insert(TABLE_FOJ, null, values);
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the FOJ table has at least one row. The query only has to reach its first row to
     * decide.
     */
    public boolean gethasFOJ() {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_FOJ, null);

        boolean hasrows = cursor.moveToFirst();

        db.close();
        return hasrows;
    }

    /**
     * Removes every FOJ row with this job id. Unlike Delete_futurejJobs it neither returns a count
     * nor catches exceptions.
     */
    public void Delete_fojJobs(String jobid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FOJ, KEY_FOJJODID + " =? ", new String[]{jobid});
        db.close();
    }

    /**
     * Returns every FOJ row in table order. The early fields are read by position and the later
     * ones by name, and an empty table gives an empty list.
     */
    public List<fojModel> getfojjobs() {
        List<fojModel> foj = new ArrayList<fojModel>();
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Calendar c1 = Calendar.getInstance();
        c1.setTime(c1.getTime());
        c1.add(Calendar.MINUTE, -30);
        simpledateformat.format(c1.getTime());
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_FOJ;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                fojModel fm = new fojModel();
                fm.setPikup(cursor.getString(1));
                fm.setDest(cursor.getString(2));
                fm.setPickupdate(cursor.getString(3));
                fm.setCust(cursor.getString(4));
                fm.setMob(cursor.getString(5));
                fm.setAccount(cursor.getString(6));
                fm.setPayment(cursor.getString(7));
                fm.setJourney(cursor.getString(8));
                fm.setPassengers(cursor.getString(9));
                fm.setLug(cursor.getString(10));
                fm.setFare(cursor.getString(11));
                fm.setSpecial(cursor.getString(12));
                fm.setStatus(cursor.getInt(13));
                fm.setJob_Id(cursor.getString(14));
                fm.setVehicle(cursor.getString(15));
                fm.setVia(cursor.getString(17));
                fm.setBabySeats(cursor.getString(cursor.getColumnIndex(KEY_FOJBABYSEAT)));
                fm.setShowFares(cursor.getString(21));
                fm.setDriverFares(cursor.getString(cursor.getColumnIndex(KEY_DrivFares)));
                fm.setWaiting(cursor.getString(cursor.getColumnIndex(KEY_Driver_Waiting)));
                fm.setParking(cursor.getString(cursor.getColumnIndex(KEY_Driver_Parking)));
                fm.setAgent(cursor.getString(cursor.getColumnIndex("AgentFees")));
                fm.setSummary(cursor.getString(cursor.getColumnIndex("ShowSummary")));
                fm.setCompanyId(cursor.getString(cursor.getColumnIndex(KEY_FOJCompanyId)));
                fm.setSubCompanyId(cursor.getString(cursor.getColumnIndex(KEY_FOJSubCompanyId)));
                fm.setQuotedPrice(cursor.getString(cursor.getColumnIndex(KEY_FOJQuotedPrice)));
                fm.setpickupCoordinates(cursor.getString(cursor.getColumnIndex(KEY_Foj_Pick_Coord)));
                fm.setdestinationCoordinates(cursor.getString(cursor.getColumnIndex(KEY_Foj_Dest_Coord)));
                foj.add(fm);
            } while (cursor.moveToNext());
        }
        db.close();
        return foj;
    }

    /**
     * Lists the distinct vehicle names from the fare table and swaps the driver's own vehicle into
     * slot 0. Example: ["A","B","C"] with driver vehicle "C" gives ["C","B","A"], a swap rather
     * than a shift. Returns null if the query fails.
     */
    public String[] getvehicle() {
        String listVeh[];
        int selectedID;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT distinct f_vehname FROM " + TABLE_FARES, null);
            vname = new ArrayList<String>();
            while (cursor.moveToNext()) {
                vname.add(cursor.getString(0));
            }
            db.close();
            listVeh = new String[vname.size()];
            selectedID = -1;
        } catch (Exception e) {
            return null;
        }
        try {
            for (int i = 0; i < vname.size(); i++) {
                listVeh[i] = vname.get(i);
                // equals is called on the stored name, so a null driver vehicle never matches and
                // the order stays as queried.
                if (listVeh[i].equals(CommonObjects.getDriverVeh())) {
                    selectedID = i;
                }
            }
            // move the driver's own vehicle to the top of the list
            if (selectedID != -1 && listVeh.length > 1 && selectedID > 0) {
                String top = listVeh[selectedID];
                String prev = listVeh[0];
                listVeh[0] = top;
                listVeh[selectedID] = prev;
            }
        } catch (Exception e) {

        }
        return listVeh;
    }

    /**
     * Joins the error rows as "id) datetime message" lines, one per row and at most 1000 rows.
     * Returns an empty string when there are none.
     */
    public String geterrors() {
        String errors = "";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_ERRORS + " " + " DESC  LIMIT 1000", null);
        int n = cursor.getColumnIndex(KEY_ERRORID);
        int m = cursor.getColumnIndex(KEY_DATETIME);
        int l = cursor.getColumnIndex(KEY_ERROR);
        for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor.moveToNext()) {
            errors += cursor.getString(n) + ") " + cursor.getString(m) + " " + cursor.getString(l) + "\n";
        }

        db.close();

        return errors;
    }

    /**
     * Empties the error table and returns an empty string, the same value geterrors gives for an
     * empty table.
     */
    public String clearerrors() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE   FROM " + TABLE_ERRORS);
        db.close();

        return "";
    }

    /**
     * Vehicle numbers in table order, each passed through a VehiclesModel on its way into a new
     * list.
     */
    public ArrayList<String> getvehicles() {

        String[] vcol = {KEY_VEHID, KEY_VEHNO};
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor2 = db.query(TABLE_VEHICLE, vcol, null, null, null, null, null);
        int c2 = cursor2.getColumnIndex(KEY_VEHNO);
        vmarr = new ArrayList<String>();
        vmarr.clear();
        for (cursor2.moveToFirst(); cursor2.isAfterLast() == false; cursor2.moveToNext()) {
            vm = new VehiclesModel();
            vm.setVehNo(cursor2.getString(c2));
            vmarr.add(vm.getVehNo());
        }

        db.close();
        return vmarr;
    }

    /**
     * Turns each driver into one "actionid-no-name-vehicle" string. A part that itself contains
     * "-" makes the joined string ambiguous when it is split again.
     */
    public ArrayList<String> getdrvs() {

        String[] dcol = {KEY_DRVID, KEY_DRVACTIONID, KEY_DRVNO, KEY_DRVNAME, KEY_DRVVEH};
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor1 = db.query(TABLE_DRIVERS, dcol, null, null, null, null, null);
        int d1 = cursor1.getColumnIndex(KEY_DRVACTIONID);
        int d2 = cursor1.getColumnIndex(KEY_DRVNO);
        int d3 = cursor1.getColumnIndex(KEY_DRVNAME);
        int d4 = cursor1.getColumnIndex(KEY_DRVVEH);
        dmarr = new ArrayList<String>();
        dmarr.clear();
        for (cursor1.moveToFirst(); cursor1.isAfterLast() == false; cursor1.moveToNext()) {

            dm = new DriverModel();
            dm.setDrvavtionid(cursor1.getString(d1));
            dm.setDrvNo(cursor1.getString(d2));
            dm.setDrvName(cursor1.getString(d3));
            dm.setDrvVeh(cursor1.getString(d4));
            dmarr.add(dm.getDrvavtionid() + "-" + dm.getDrvNo() + "-" + dm.getDrvName() + "-" + dm.getDrvVeh());

        }

        db.close();
        return dmarr;
    }

    /**
     * Copies the admin row into CommonObjects field by field, by the column positions of
     * CREATE_CONTACTS_TABLE, and returns the server IP. With several rows the last one wins; with
     * none the result is "" and CommonObjects keeps its old values.
     */
    public String getinfo() {
        String allvalues = "";
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_ADMIN;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Row id kept for updateSettings, which updates this row only.
                CommonObjects.Trow = cursor.getString(0);
                CommonObjects.setServerIp(cursor.getString(1));
                CommonObjects.setDriverId(cursor.getString(4));
                CommonObjects.setDriverNo(cursor.getString(5));
                CommonObjects.setDriverName(cursor.getString(6));
                CommonObjects.setDriverVeh(cursor.getString(7));
                CommonObjects.setDriverpass(cursor.getString(8));
                CommonObjects.setGpsinterval(cursor.getString(9));
                CommonObjects.setIsextra(cursor.getString(10));
                CommonObjects.setIscomp_job(cursor.getString(11));
                CommonObjects.setIsbid(cursor.getString(12));
                CommonObjects.setIsplots(cursor.getString(13));
                CommonObjects.setIsnavigation(cursor.getString(14));
                CommonObjects.setJobtimeout(cursor.getString(15));
                // Auto refresh is read by name; in the admin layout it is the same column as index
                // 16. The positional reads around it assume that layout.
                CommonObjects.setAutorefresh(cursor.getString(cursor.getColumnIndex(KEY_AUTO)));
                CommonObjects.setIssound(cursor.getString(17));
                CommonObjects.setIsmessage(cursor.getString(18));
                CommonObjects.setHascompany(cursor.getString(19));
                CommonObjects.setVehicleno(cursor.getString(20));
                CommonObjects.setFaresmiles(cursor.getString(21));
                CommonObjects.setCustmob(cursor.getString(22));
                CommonObjects.setHideadd(cursor.getString(23));
                CommonObjects.setLogoutreject(cursor.getString(24));
                // Index 25 is the device id column. Index 26, font size, is not copied.
                JobModel.setRegid(cursor.getString(25));
                CommonObjects.setdrivers_Navigation_Settings(cursor.getString(27));
                CommonObjects.setFlag_Down(cursor.getString(28));
                CommonObjects.setHideMessage(cursor.getString(29));
                CommonObjects.setEnableMeterVoice(cursor.getString(30));
                CommonObjects.setDisableChangePlots(cursor.getString(31));
                CommonObjects.setdisablepanic(cursor.getString(32));
                CommonObjects.setDisableDriverRank(cursor.getString(33));
                CommonObjects.setenableJ15j30jobs(cursor.getString(34));
                CommonObjects.setIgnore_POB(cursor.getString(35));
                CommonObjects.setLogout_Authorization(cursor.getString(36));
                CommonObjects.setEnableBidding(cursor.getString(37));
                CommonObjects.setFareType(cursor.getString(38));
                CommonObjects.setAccountJobmeter(cursor.getString(39));
                CommonObjects.setOptionalfare_meter(cursor.getString(40));
                CommonObjects.setCourierJob(cursor.getString(41));
                CommonObjects.setTF_On_ex_charges(cursor.getString(42));
                CommonObjects.setCallCustomer(cursor.getString(43));
                CommonObjects.setEnableRecoverJob(cursor.getString(44));
                CommonObjects.setEnableMeterWaitingCharges(cursor.getString(45));

                allvalues = CommonObjects.getServerIp();

            } while (cursor.moveToNext());
        }
        db.close();
        return allvalues;
    }

    /**
     * Updates the row whose id equals CommonObjects.Trow, so getinfo must have run first.
     * Otherwise the update matches no row, or a row from an earlier getinfo call.
     */
    public void updateSettings(String Navigation, String HideMessage) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_HIDEMESSAGE, HideMessage);
            values.put(KEY_SETTINGNAVIGATION, Navigation);
            db.update(TABLE_ADMIN, values, KEY_ROWID + "=?", new String[]{String.valueOf(CommonObjects.Trow)});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads no columns. It returns the server IP already held in CommonObjects when the admin
     * table has a row, and "" when the table is empty.
     */
    public String getdriverinfo() {
        String allvalues = "";
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_ADMIN;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                allvalues = CommonObjects.getServerIp();

            } while (cursor.moveToNext());
        }
        db.close();
        return allvalues;
    }

    /**
     * Removes every error row. It does the same as clearerrors but through delete() and returns
     * nothing.
     */
    public void deleteErrTable() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_ERRORS, null, null);
        db.close();
    }

    public void deleteDrvTable() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_DRIVERS, null, null);
        db.close();
    }

    public void deletevehTable() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_VEHICLE, null, null);
        db.close();
    }

    /**
     * Newest 15 inbox messages, highest id first. Each row becomes a MessageModel holding id, text
     * and time.
     */
    public List<MessageModel> getAllmesages() {
        List<MessageModel> allmsgs = new ArrayList<MessageModel>();
        String selectQuery = "SELECT  * FROM " + TABLE_INBOX + " ORDER BY " + KEY_INBOXID + " DESC  LIMIT 15";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                MessageModel msg = new MessageModel();
                msg.setID(cursor.getInt(0));
                msg.setMsg(cursor.getString(1));
                msg.setTime(cursor.getString(2));
                allmsgs.add(msg);
            } while (cursor.moveToNext());
        }
        db.close();
        return allmsgs;
    }

    /**
     * Reads the current driver's document rows. For each of the six expiry columns, it copies the
     * stored date onto a DocumentModel only when getDaysDifference(stored, today) lies between 1
     * and 3.
     */
    public List<DocumentModel> getAlllisenceexpiry() {
        ArrayList<DocumentModel> allpass = new ArrayList<DocumentModel>();
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd");
        Calendar c1 = Calendar.getInstance();
        String Today = simpledateformat.format(c1.getTime());
        String selectQuery = "SELECT  * FROM " + DRIVER_LISENCE + "  WHERE " + KEY_DRIVERID_LISENCE + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(CommonObjects.getDriverId())});
        if (cursor.moveToFirst()) {
            do {
                DocumentModel pass = new DocumentModel();
                int id = cursor.getInt(0);
                String driver = cursor.getString(1);
                int finalVar = getDaysDifference(cursor.getString(2), Today);

                if (finalVar > 0 && finalVar <= 3) {
                    pass.setMOTEXPIRY_LISENCE(cursor.getString(2));
                }

                int finalVar2 = getDaysDifference(cursor.getString(3), Today);
                if (finalVar2 > 0 && finalVar2 <= 3) {
                    pass.setMOT2EXPIRY_LISENCE(cursor.getString(3));
                }
                int finalVar3 = getDaysDifference(cursor.getString(4), Today);
                if (finalVar3 > 0 && finalVar3 <= 3) {
                    pass.setPHCVEHICLEEXPIRY_LISENCE(cursor.getString(4));
                }

                int finalVar4 = getDaysDifference(cursor.getString(5), Today);
                if (finalVar4 > 0 && finalVar4 <= 3) {
                    pass.setINSURANCEXPIRY_LISENCE(cursor.getString(5));
                }

                int finalVar5 = getDaysDifference(cursor.getString(6), Today);
                if (finalVar5 > 0 && finalVar5 <= 3) {
                    pass.setPHCDRIVEREXPIRY_LISENCE(cursor.getString(6));
                }

                int finalVar6 = getDaysDifference(cursor.getString(7), Today);
                if (finalVar6 > 0 && finalVar6 <= 3) {
                    pass.setLICENSEEXPIRY_LISENCE(cursor.getString(7));
                }
            } while (cursor.moveToNext());
        }
        db.close();
        return allpass;
    }

    /**
     * Newest 50 completed jobs of the logged-in driver. ORDER BY on the year-first timestamp text
     * puts the newest first.
     */
    public List<JobSchmeModel> getALLCompJobs() {
        List<JobSchmeModel> job = new ArrayList<JobSchmeModel>();
        String selectQuery = "SELECT  * FROM " + TABLE_COMPLETED_JOBS + "  WHERE " + KEY_DriverLoginID + " = ?"
                + " ORDER BY " + KEY_TIMEWEEK + " DESC LIMIT 50";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(CommonObjects.getDriverId())});
        if (cursor.moveToFirst()) {
            do {
                JobSchmeModel completedJob = new JobSchmeModel();
                completedJob.setID(cursor.getInt(cursor.getColumnIndex(KEY_COMPID)));
                completedJob.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIMEJOB)));
                completedJob.setPick(cursor.getString(cursor.getColumnIndex(KEY_PICK)));
                completedJob.setDestination(cursor.getString(cursor.getColumnIndex(KEY_DEST)));
                completedJob.setFare(cursor.getString(cursor.getColumnIndex(KEY_FARE)));
                completedJob.SetJobId(cursor.getString(cursor.getColumnIndex(KEY_JOBID)));
                completedJob.setTransactionId(cursor.getString(cursor.getColumnIndex(KEY_TRANSACTIONID)));
                completedJob.setShowFares(cursor.getString(cursor.getColumnIndex(KEY_SHOW_FARES)));
                job.add(completedJob);
            } while (cursor.moveToNext());
        }
        db.close();
        return job;
    }

    /**
     * Same as getALLCompJobs, but only rows whose payment mode is exactly "Cash". Rows from the
     * six-argument addCompJobs have a null payment mode and never match.
     */
    public List<JobSchmeModel> getALLCashCompJobs() {
        List<JobSchmeModel> job = new ArrayList<JobSchmeModel>();
        String selectQuery = "SELECT  * FROM " + TABLE_COMPLETED_JOBS + "  WHERE " + KEY_DriverLoginID + " = ?"
                + " AND " + KEY_PAYMENTMODE + "='Cash'" + " ORDER BY " + KEY_TIMEWEEK + " DESC LIMIT 50";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(CommonObjects.getDriverId())});
        if (cursor.moveToFirst()) {
            do {
                JobSchmeModel completedJob = new JobSchmeModel();
                completedJob.setID(cursor.getInt(cursor.getColumnIndex(KEY_COMPID)));
                completedJob.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIMEJOB)));
                completedJob.setPick(cursor.getString(cursor.getColumnIndex(KEY_PICK)));
                completedJob.setDestination(cursor.getString(cursor.getColumnIndex(KEY_DEST)));
                completedJob.setFare(cursor.getString(cursor.getColumnIndex(KEY_FARE)));
                completedJob.SetJobId(cursor.getString(cursor.getColumnIndex(KEY_JOBID)));
                completedJob.setTransactionId(cursor.getString(cursor.getColumnIndex(KEY_TRANSACTIONID)));
                completedJob.setShowFares(cursor.getString(cursor.getColumnIndex(KEY_SHOW_FARES)));
                job.add(completedJob);
            } while (cursor.moveToNext());
        }
        db.close();
        return job;
    }

    /**
     * Account jobs: rows whose payment mode is "Account" or "Bank Account", the newest 50 for the
     * logged-in driver.
     */
    public List<JobSchmeModel> getALLAccCompJobs() {
        List<JobSchmeModel> job = new ArrayList<JobSchmeModel>();
        String selectQuery = "SELECT  * FROM " + TABLE_COMPLETED_JOBS + "  WHERE " + KEY_DriverLoginID + " = ?"
                + " AND (" + KEY_PAYMENTMODE + "='Account' OR " + KEY_PAYMENTMODE + " = 'Bank Account')" + " ORDER BY " + KEY_TIMEWEEK + " DESC LIMIT 50";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(CommonObjects.getDriverId())});
        if (cursor.moveToFirst()) {
            do {
                JobSchmeModel completedJob = new JobSchmeModel();
                completedJob.setID(cursor.getInt(cursor.getColumnIndex(KEY_COMPID)));
                completedJob.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIMEJOB)));
                completedJob.setPick(cursor.getString(cursor.getColumnIndex(KEY_PICK)));
                completedJob.setDestination(cursor.getString(cursor.getColumnIndex(KEY_DEST)));
                completedJob.setFare(cursor.getString(cursor.getColumnIndex(KEY_FARE)));
                completedJob.SetJobId(cursor.getString(cursor.getColumnIndex(KEY_JOBID)));
                completedJob.setTransactionId(cursor.getString(cursor.getColumnIndex(KEY_TRANSACTIONID)));
                completedJob.setShowFares(cursor.getString(cursor.getColumnIndex(KEY_SHOW_FARES)));
                job.add(completedJob);
            } while (cursor.moveToNext());
        }
        db.close();
        return job;
    }

    /**
     * Returns "count> total" for this driver's jobs stamped on or after the day seven days ago.
     * The cut-off is a bare "yyyy/MM/dd"; a stored "yyyy/MM/dd HH:mm" with the same date is
     * longer, so it compares greater and that whole day is included. Example: 3 jobs of 10, 12.5
     * and 20 give "3> 42.5".
     */
    public String weeklytotaljobsdone() {
        String summ = null;
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd");
        Calendar c = Calendar.getInstance();
        c.setTime(c.getTime());
        c.add(Calendar.DAY_OF_YEAR, -7);
        String datefo = simpledateformat.format(c.getTime());
        // The aggregate query always returns exactly one row, so summ is set. IFNULL turns the
        // null SUM over zero rows into 0.0, which gives "0> 0.0".
        String selectQuery = "SELECT COUNT(*),IFNULL(SUM(fare),0.0)  FROM " + TABLE_COMPLETED_JOBS + " WHERE " + KEY_TIMEWEEK + "  > ? AND " + KEY_DriverLoginID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{datefo, String.valueOf(CommonObjects.getDriverId())});
        while (cursor.moveToNext()) {
            summ = cursor.getString(0) + "> " + cursor.getString(1);
        }
        cursor.close();
        db.close();
        return summ;
    }

    /**
     * Detail rows behind weeklytotaljobsdone, using the same seven-day cut-off and driver filter.
     * Job id and show fares are not copied here.
     */
    public List<JobSchmeModel> getweeklyjobsdetail() {

        List<JobSchmeModel> job = new ArrayList<JobSchmeModel>();
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd");
        Calendar c = Calendar.getInstance();
        c.setTime(c.getTime());
        c.add(Calendar.DAY_OF_YEAR, -7);
        String datefo = simpledateformat.format(c.getTime());
        String selectQuery = "SELECT  * FROM " + TABLE_COMPLETED_JOBS + " WHERE " + KEY_TIMEWEEK + "  > ? AND " + KEY_DriverLoginID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{datefo, String.valueOf(CommonObjects.getDriverId())});
        if (cursor.moveToFirst()) {
            do {
                JobSchmeModel completedJob = new JobSchmeModel();
                completedJob.setID(cursor.getInt(cursor.getColumnIndex(KEY_COMPID)));
                completedJob.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIMEJOB)));
                completedJob.setPick(cursor.getString(cursor.getColumnIndex(KEY_PICK)));
                completedJob.setDestination(cursor.getString(cursor.getColumnIndex(KEY_DEST)));
                completedJob.setFare(cursor.getString(cursor.getColumnIndex(KEY_FARE)));
                completedJob.setTransactionId(cursor.getString(cursor.getColumnIndex(KEY_TRANSACTIONID)));
                job.add(completedJob);

            } while (cursor.moveToNext());
        }
        db.close();
        return job;
    }

    /**
     * Same as weeklytotaljobsdone with today's date as the cut-off, so it covers jobs stamped
     * today. Adding 0 days leaves the calendar unchanged.
     */
    public String totaldailyjobs() {
        String summary = null;
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd");
        Calendar c = Calendar.getInstance();
        c.setTime(c.getTime());
        c.add(Calendar.DAY_OF_YEAR, 0);
        String datefo = simpledateformat.format(c.getTime());
        String selectQuery = "SELECT COUNT(*),IFNULL(SUM(fare),0.0)  FROM " + TABLE_COMPLETED_JOBS + " WHERE " + KEY_TIMEWEEK + "  > ? AND " + KEY_DriverLoginID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{datefo, String.valueOf(CommonObjects.getDriverId())});
        while (cursor.moveToNext()) {
            summary = cursor.getString(0) + "> " + cursor.getString(1);
        }
        cursor.close();
        db.close();
        return summary;
    }

    /**
     * Detail rows behind totaldailyjobs, using the same today cut-off and driver filter.
     */
    public List<JobSchmeModel> getdailyjobdetails() {

        List<JobSchmeModel> job = new ArrayList<JobSchmeModel>();

        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd");
        Calendar c = Calendar.getInstance();
        c.setTime(c.getTime());
        c.add(Calendar.DAY_OF_YEAR, 0);
        String datefo = simpledateformat.format(c.getTime());
        String selectQuery = "SELECT  * FROM " + TABLE_COMPLETED_JOBS + " WHERE " + KEY_TIMEWEEK + "  > ? AND " + KEY_DriverLoginID + " = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{datefo, String.valueOf(CommonObjects.getDriverId())});
        if (cursor.moveToFirst()) {
            do {
                JobSchmeModel completedJob = new JobSchmeModel();
                completedJob.setID(cursor.getInt(cursor.getColumnIndex(KEY_COMPID)));
                completedJob.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIMEJOB)));
                completedJob.setPick(cursor.getString(cursor.getColumnIndex(KEY_PICK)));
                completedJob.setDestination(cursor.getString(cursor.getColumnIndex(KEY_DEST)));
                completedJob.setFare(cursor.getString(cursor.getColumnIndex(KEY_FARE)));
                completedJob.setTransactionId(cursor.getString(cursor.getColumnIndex(KEY_TRANSACTIONID)));
                job.add(completedJob);
            } while (cursor.moveToNext());
        }
        db.close();
        return job;
    }

    /**
     * logintime must use the "yyyy/MM/dd HH:mm" pattern of the stored stamps for this text
     * comparison to count jobs since login. A job stamped in the login minute itself is left out
     * by the strict >.
     */
    public String totaljobsaearnafterlogin(String logintime) {
        String summar = null;
        String selectQuery = "SELECT COUNT(*),IFNULL(SUM(fare),0.0)  FROM " + TABLE_COMPLETED_JOBS + " WHERE " + KEY_TIMEWEEK + "  > ? AND " + KEY_DriverLoginID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(logintime), String.valueOf(CommonObjects.getDriverId())});
        while (cursor.moveToNext()) {
            summar = cursor.getString(0) + "> " + cursor.getString(1);
        }
        cursor.close();
        db.close();
        return summar;
    }

    /**
     * Detail rows behind totaljobsaearnafterlogin. time follows the same pattern rule and the same
     * strict > cut-off.
     */
    public List<JobSchmeModel> getshiftjobs(String time) {

        List<JobSchmeModel> job = new ArrayList<JobSchmeModel>();
        String selectQuery = "SELECT  * FROM " + TABLE_COMPLETED_JOBS + " WHERE " + KEY_TIMEWEEK + "  > ? AND " + KEY_DriverLoginID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(time), String.valueOf(CommonObjects.getDriverId())});
        if (cursor.moveToFirst()) {
            do {
                JobSchmeModel completedJob = new JobSchmeModel();
                completedJob.setID(cursor.getInt(cursor.getColumnIndex(KEY_COMPID)));
                completedJob.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIMEJOB)));
                completedJob.setPick(cursor.getString(cursor.getColumnIndex(KEY_PICK)));
                completedJob.setDestination(cursor.getString(cursor.getColumnIndex(KEY_DEST)));
                completedJob.setFare(cursor.getString(cursor.getColumnIndex(KEY_FARE)));
                completedJob.setTransactionId(cursor.getString(cursor.getColumnIndex(KEY_TRANSACTIONID)));
                job.add(completedJob);
            } while (cursor.moveToNext());
        }
        db.close();
        return job;
    }

    /**
     * Card-paid completed jobs of every driver on the device, with no limit and no ordering.
     * updateTransactionLater marks jobs "Credit Card", which brings them into this list. Returns
     * an empty list if the query throws.
     */
    public ArrayList<JobSchmeModel> getPaidJobs() {
        ArrayList<JobSchmeModel> job = new ArrayList<JobSchmeModel>();
        try {
            String selectQuery = "SELECT * FROM " + TABLE_COMPLETED_JOBS + " WHERE " + KEY_PAYMENTMODE + " = 'Credit Card(PAID)'" + " OR "
                    + KEY_PAYMENTMODE + " = 'Credit Card'";
            Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    JobSchmeModel completedJob = new JobSchmeModel();
                    completedJob.setID(cursor.getInt(cursor.getColumnIndex(KEY_COMPID)));
                    completedJob.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIMEJOB)));
                    completedJob.setPick(cursor.getString(cursor.getColumnIndex(KEY_PICK)));
                    completedJob.setDestination(cursor.getString(cursor.getColumnIndex(KEY_DEST)));
                    completedJob.setFare(cursor.getString(cursor.getColumnIndex(KEY_FARE)));
                    completedJob.SetJobId(cursor.getString(cursor.getColumnIndex(KEY_JOBID)));
                    completedJob.setTransactionId(cursor.getString(cursor.getColumnIndex(KEY_TRANSACTIONID)));
                    job.add(completedJob);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return job;
    }

    /**
     * Sets the transaction id on every completed row with this job id. Rows with other job ids are
     * untouched.
     */
    public void updateTransaction(String id, String vcode) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TRANSACTIONID, vcode);
        db.update(TABLE_COMPLETED_JOBS, values, KEY_JOBID + "=?", new String[]{id});
        db.close(); // Closing database connection
    }

    /**
     * Stores the transaction id in SharedPreferences and, when a current job object exists, on
     * that object too. The three-argument getTransactionId reads the same preference back.
     */
    public void updateTransaction(String id, String transactionDate, String cardNo, String transactionId) {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            spObj = new SharedPreferencesObj(context);
            spObj.setValue(KEY_TRANSACTIONID, transactionId);
            db.close(); // Closing database connection

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (CommonObjects.objCurrentJob != null) {

            CommonObjects.objCurrentJob.setTransactionId(transactionId);
        }
    }

    /**
     * Returns the transaction id stored in preferences, or "" when none is stored, and copies it
     * onto the current job when one exists.
     */
    public String getTransactionId(String table, String column, String id) {
        String vcode = "";
        String selectQuery = "SELECT  * FROM " + table + " WHERE " + column + "=" + "'" + id + "'";
        spObj = new SharedPreferencesObj(context);

        vcode = spObj.getValue(KEY_TRANSACTIONID);
        if (vcode == null) {
            vcode = "";
        }
        if (CommonObjects.objCurrentJob != null) {
            CommonObjects.objCurrentJob.setTransactionId(vcode);
        }

        return vcode;
    }

    /**
     * Reads the transaction id column from the last row of the given table whose column equals id.
     * A database passed in by the caller stays open; one opened here is closed. Returns "" when no
     * row matches, the value is null, or the read fails.
     */
    public String getTransactionId(SQLiteDatabase db, String table, String column, String id) {
        String vcode = "";
        boolean openDb = false;
        String selectQuery = "SELECT  * FROM " + table + " WHERE " + column + "=?";

        if (db == null) {
            db = this.getWritableDatabase();
            openDb = true;
        }
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
            // moveToLast followed by moveToNext ends the loop after one pass, so only the last
            // matching row is read.
            if (cursor.moveToLast()) {
                do {
                    vcode = cursor.getString(cursor.getColumnIndex(KEY_TRANSACTIONID));
                } while (cursor.moveToNext());
            } else {
                vcode = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (openDb) {
            db.close();
        }
        if (vcode == null) {
            vcode = "";
        }
        return vcode;
    }

    /**
     * Rebuilds CommonObjects.objCurrentJob from preferences when a job id is stored; with no job
     * id, objCurrentJob is left as it was. The status entry must then hold integer text, since
     * parseInt is not guarded here.
     */
    public void getcurrentjob() {
        spObj = new SharedPreferencesObj(context);

        if (spObj.getValue(KEY_JODID) != null) {
            CommonObjects.objCurrentJob = new JobModel();
            CommonObjects.objCurrentJob.setdestinationCoordinates(spObj.getValue(KEY_Curr_Dest_Coord));
            CommonObjects.objCurrentJob.setpickupCoordinates(spObj.getValue(KEY_Curr_Pick_Coord));
            CommonObjects.objCurrentJob.setPikup(spObj.getValue(KEY_PICKUPPOINT));
            CommonObjects.objCurrentJob.setDest(spObj.getValue(KEY_DESTINATION));
            CommonObjects.objCurrentJob.setPickupdate(spObj.getValue(KEY_PICKUPTIME));
            CommonObjects.objCurrentJob.setCust(spObj.getValue(KEY_CUSTOMERNAME));
            CommonObjects.objCurrentJob.setMob(spObj.getValue(KEY_CUSTOMERNO));
            CommonObjects.objCurrentJob.setAccount(spObj.getValue(KEY_ACCOUNTS));
            CommonObjects.objCurrentJob.setPayment(spObj.getValue(KEY_PAYMENTMODE));
            CommonObjects.objCurrentJob.setJourney(spObj.getValue(KEY_JOURNEY));
            CommonObjects.objCurrentJob.setPassengers(spObj.getValue(KEY_PASSENGERS));
            CommonObjects.objCurrentJob.setLug(spObj.getValue(KEY_LUGGAGE));
            CommonObjects.objCurrentJob.setFare(spObj.getValue(KEY_FARES));
            CommonObjects.objCurrentJob.setSpecial(spObj.getValue(KEY_SPECIAL));
            CommonObjects.objCurrentJob.setStatus(Integer.parseInt(spObj.getValue(KEY_STATUS)));
            CommonObjects.objCurrentJob.setJob_Id(spObj.getValue(KEY_JODID));
            CommonObjects.objCurrentJob.setVehicle(spObj.getValue(KEY_VEICLE));
            CommonObjects.objCurrentJob.setVia(spObj.getValue(KEY_VIA));
            CommonObjects.objCurrentJob.setGroupName(spObj.getValue(KEY_GROUPNAME));
            CommonObjects.objCurrentJob.setDriverFares(spObj.getValue(KEY_DrivFares));
            CommonObjects.objCurrentJob.setWaiting(spObj.getValue(KEY_Driver_Waiting));
            CommonObjects.objCurrentJob.setParking(spObj.getValue(KEY_Driver_Parking));
            CommonObjects.objCurrentJob.setAgentfess(spObj.getValue("AgentFees"));
            CommonObjects.objCurrentJob.setSummery(spObj.getValue("ShowSummary"));
            CommonObjects.objCurrentJob.setFlightDepartureDateTime(spObj.getValue(KEY_FLIGHT_DEPARTURE_DATETIME));
            CommonObjects.objCurrentJob.setNoOfChild(spObj.getValue(KEY_NoOFCHILD));
            CommonObjects.objCurrentJob.setBabySeats(spObj.getValue(KEY_BABYSEAT));
            CommonObjects.objCurrentJob.setShowfares(spObj.getValue(KEY_SHOW_FARES));
            CommonObjects.objCurrentJob.setCompanyId(spObj.getValue(KEY_CompanyId));
            CommonObjects.objCurrentJob.setSubCompanyId(spObj.getValue(KEY_SubCompanyId));
            CommonObjects.objCurrentJob.setQuotedPrice(spObj.getValue(KEY_QuotedPrice));
        }
    }

    /**
     * Same rebuild, but keyed on the presence of the pickup entry instead of the job id. Any
     * exception, such as one from a missing status, is printed instead of thrown.
     */
    public void getcurrentjob(int islaterjob) {
        try {
            spObj = new SharedPreferencesObj(context);

            if (spObj.getValue(KEY_PICKUPPOINT) != null) {
                CommonObjects.objCurrentJob = new JobModel();
                CommonObjects.objCurrentJob.setdestinationCoordinates(spObj.getValue(KEY_Curr_Dest_Coord));
                CommonObjects.objCurrentJob.setpickupCoordinates(spObj.getValue(KEY_Curr_Pick_Coord));
                CommonObjects.objCurrentJob.setPikup(spObj.getValue(KEY_PICKUPPOINT));
                CommonObjects.objCurrentJob.setDest(spObj.getValue(KEY_DESTINATION));
                CommonObjects.objCurrentJob.setPickupdate(spObj.getValue(KEY_PICKUPTIME));
                CommonObjects.objCurrentJob.setCust(spObj.getValue(KEY_CUSTOMERNAME));
                CommonObjects.objCurrentJob.setMob(spObj.getValue(KEY_CUSTOMERNO));
                CommonObjects.objCurrentJob.setAccount(spObj.getValue(KEY_ACCOUNTS));
                CommonObjects.objCurrentJob.setPayment(spObj.getValue(KEY_PAYMENTMODE));
                CommonObjects.objCurrentJob.setJourney(spObj.getValue(KEY_JOURNEY));
                CommonObjects.objCurrentJob.setPassengers(spObj.getValue(KEY_PASSENGERS));
                CommonObjects.objCurrentJob.setLug(spObj.getValue(KEY_LUGGAGE));
                CommonObjects.objCurrentJob.setFare(spObj.getValue(KEY_FARES));
                CommonObjects.objCurrentJob.setSpecial(spObj.getValue(KEY_SPECIAL));
                CommonObjects.objCurrentJob.setStatus(Integer.parseInt(spObj.getValue(KEY_STATUS)));
                CommonObjects.objCurrentJob.setJob_Id(spObj.getValue(KEY_JODID));
                CommonObjects.objCurrentJob.setVehicle(spObj.getValue(KEY_VEICLE));
                CommonObjects.objCurrentJob.setVia(spObj.getValue(KEY_VIA));
                CommonObjects.objCurrentJob.setGroupName(spObj.getValue(KEY_GROUPNAME));
                CommonObjects.objCurrentJob.setDriverFares(spObj.getValue(KEY_DrivFares));
                CommonObjects.objCurrentJob.setWaiting(spObj.getValue(KEY_Driver_Waiting));
                CommonObjects.objCurrentJob.setParking(spObj.getValue(KEY_Driver_Parking));
                CommonObjects.objCurrentJob.setAgentfess(spObj.getValue("AgentFees"));
                CommonObjects.objCurrentJob.setSummery(spObj.getValue("ShowSummary"));
                CommonObjects.objCurrentJob.setFlightDepartureDateTime(spObj.getValue(KEY_FLIGHT_DEPARTURE_DATETIME));
                CommonObjects.objCurrentJob.setNoOfChild(spObj.getValue(KEY_NoOFCHILD));
                CommonObjects.objCurrentJob.setBabySeats(spObj.getValue(KEY_BABYSEAT));
                CommonObjects.objCurrentJob.setShowfares(spObj.getValue(KEY_SHOW_FARES));
                CommonObjects.objCurrentJob.setCompanyId(spObj.getValue(KEY_CompanyId));
                CommonObjects.objCurrentJob.setSubCompanyId(spObj.getValue(KEY_SubCompanyId));
                CommonObjects.objCurrentJob.setQuotedPrice(spObj.getValue(KEY_QuotedPrice));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the current job's preference entries, so getcurrentjob finds no job id afterwards and
     * leaves objCurrentJob alone.
     */
    public void deleteCurrTable() {
        spObj = new SharedPreferencesObj(context);
        spObj.removeValue(KEY_PICKUPPOINT);
        spObj.removeValue(KEY_DESTINATION);
        spObj.removeValue(KEY_PICKUPTIME);
        spObj.removeValue(KEY_CUSTOMERNAME);
        spObj.removeValue(KEY_CUSTOMERNO);
        spObj.removeValue(KEY_ACCOUNTS);
        spObj.removeValue(KEY_PAYMENTMODE);
        spObj.removeValue(KEY_JOURNEY);
        spObj.removeValue(KEY_PASSENGERS);
        spObj.removeValue(KEY_LUGGAGE);
        spObj.removeValue(KEY_FARES);
        spObj.getValue(KEY_SPECIAL);
        spObj.removeValue(KEY_STATUS);
        spObj.removeValue(KEY_JODID);
        spObj.removeValue(KEY_VEICLE);
        spObj.removeValue(KEY_VIA);
        spObj.removeValue(KEY_GROUPNAME);
        spObj.removeValue(KEY_DrivFares);
        spObj.removeValue(KEY_Driver_Waiting);
        spObj.removeValue(KEY_Driver_Parking);
        spObj.removeValue("AgentFees");
        spObj.removeValue("ShowSummary");
        spObj.removeValue(KEY_FLIGHT_DEPARTURE_DATETIME);
        spObj.removeValue(KEY_NoOFCHILD);
        spObj.removeValue(KEY_BABYSEAT);
        spObj.removeValue(KEY_SHOW_FARES);
        spObj.removeValue(KEY_CompanyId);
        spObj.removeValue(KEY_SubCompanyId);
        spObj.removeValue(KEY_QuotedPrice);
    }

    /**
     * Removes every fare band. getvehicle and getvehiclefare then return empty results until bands
     * are added again.
     */
    public void deleteFareTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FARES, null, null);
        db.close();
    }

    /**
     * Removes every admin row. A following addAdmin then leaves a single row for getinfo to read.
     */
    public void deleteadmininfo() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ADMIN, null, null);
        db.close();
    }

    /**
     * Changes only the stored status of the current job. getcurrentjob parses it as an integer.
     */
    public void updateContact(int status) {
        try {
            spObj = new SharedPreferencesObj(context);
            spObj.setValue(KEY_STATUS, String.valueOf(status));
            ContentValues values = new ContentValues();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the stored destination of the current job held in preferences.
     */
    public void updatecurrjobdest(String dest) {
        try {
            spObj = new SharedPreferencesObj(context);
            spObj.setValue(KEY_DESTINATION, dest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatecurrjobPayment(String payment) {
        try {
            spObj = new SharedPreferencesObj(context);
            spObj.setValue(KEY_PAYMENTMODE, payment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateCurrentjob_vehicle(String veh) {
        try {
            spObj = new SharedPreferencesObj(context);
            spObj.setValue(KEY_VEICLE, veh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the milage to the current-jobs table row matching the current job id. If
     * objCurrentJob is null, the NullPointerException is caught and nothing is written.
     */
    public void updatemiles(String miles) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_MILAGE, miles);
            db.update(TABLE_CURR_JOBS, values, KEY_JODID + "=?", new String[]{String.valueOf(CommonObjects.objCurrentJob.getJob_Id())});
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no where clause, so every admin row gets the new driver id, number, name and vehicle.
     */
    public void updadriverid(String driverid, String driverno, String drivername, String vehicle) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_DRIVERID, driverid);
            values.put(KEY_DRIVER_NO, driverno);
            values.put(KEY_DRIVER_Name, drivername);
            values.put(KEY_DRIVER_Veh, vehicle);
            db.update(TABLE_ADMIN, values, null, null);
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no where clause, so every admin row gets the new vehicle number.
     */
    public void updatevehicle(String vehicleno) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_VEHICLENO, vehicleno);
            db.update(TABLE_ADMIN, values, null, null);
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one FaresModel per fare row for the vehicle. Rows with a null column 7 take the flat
     * rates from columns 4-6; the others take peak or off-peak rates according to peakoffpeakTime.
     */
    public ArrayList<FaresModel> getvehiclefare(String vehicle, int peakoffpeakTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        // The first branch selects every column, including the peak and off-peak windows. The
        // second projects only the seven flat columns, 0 to 6.
        if (CommonObjects.getFareType() != null && CommonObjects.getFareType() != "Mileage Fares") {
            cursor = db.rawQuery("SELECT *  FROM " + TABLE_FARES + " WHERE " + KEY_VEHNAME + "=?", new String[]{String.valueOf(vehicle)});
        } else {
            cursor = db.query(TABLE_FARES
                    , new String[]{KEY_FARESID, KEY_VEHNAME, KEY_FROMMILES, KEY_TOMILES, KEY_RATE, KEY_STARTRATE, KEY_STARTRATEUPTOMILES}, KEY_VEHNAME + "=?", new String[]{vehicle}, null, null, null);
        }
        ArrayList<FaresModel> fmarr = new ArrayList<FaresModel>();
        if (cursor.moveToFirst()) {
            do {
                FaresModel fr = new FaresModel();
                fr.setVehname(cursor.getString(1));
                fr.setFrommiles(cursor.getString(2));
                fr.setTomiles(cursor.getString(3));
                // A null peak-from column marks a flat-rate row from addfaremeter. Such rows take
                // columns 4 to 6 in the else branch below.
                if (cursor.getString(7) != null) {
                    int peakfrm = cursor.getInt(7);
                    int pekto = cursor.getInt(8);
                    int offpeakfrm = cursor.getInt(12);
                    int offpeakto = cursor.getInt(13);
                    // Times below 1000 and at or above 1000 are handled separately. Example: time
                    // 830, peak 700 to 930, off-peak 930 to 700. The peak test passes because 830
                    // lies in 700..930; the off-peak test fails because 830 < 930; so the peak
                    // rates stay.
                    if (peakoffpeakTime < 1000) {
                        if (peakfrm < 1000 && pekto < 1000) {
                            if (peakoffpeakTime >= peakfrm && peakoffpeakTime <= pekto) {
                                fr.setRate(cursor.getString(9));
                                fr.setStartrate(cursor.getString(10));
                                fr.setRateupto(cursor.getString(11));
                            }
                        } else if (peakfrm < 1000 && pekto > 1000) {
                            if (peakoffpeakTime >= peakfrm && peakoffpeakTime <= pekto) {
                                fr.setRate(cursor.getString(9));
                                fr.setStartrate(cursor.getString(10));
                                fr.setRateupto(cursor.getString(11));
                            }
                        } else if (peakfrm > 1000 && pekto < 1000) {
                            if (peakoffpeakTime <= pekto) {
                                fr.setRate(cursor.getString(9));
                                fr.setStartrate(cursor.getString(10));
                                fr.setRateupto(cursor.getString(11));
                            }
                        }

                        // The off-peak checks run after the peak ones, so when both windows
                        // contain the time the off-peak rates overwrite the peak ones. When
                        // neither does, rate, start rate and limit stay unset on the model.
                        if (offpeakfrm < 1000 && offpeakto < 1000) {
                            if (peakoffpeakTime >= offpeakfrm && peakoffpeakTime <= offpeakto) {
                                fr.setRate(cursor.getString(14));
                                fr.setStartrate(cursor.getString(15));
                                fr.setRateupto(cursor.getString(16));
                            }
                        } else if (offpeakfrm < 1000 && offpeakto > 1000) {
                            if (peakoffpeakTime >= offpeakfrm && peakoffpeakTime <= offpeakto) {
                                fr.setRate(cursor.getString(14));
                                fr.setStartrate(cursor.getString(15));
                                fr.setRateupto(cursor.getString(16));
                            }
                        } else if (offpeakfrm > 1000 && offpeakto < 1000) {
                            if (peakoffpeakTime <= offpeakto) {
                                fr.setRate(cursor.getString(14));
                                fr.setStartrate(cursor.getString(15));
                                fr.setRateupto(cursor.getString(16));
                            }
                        }
                    } else if (peakoffpeakTime >= 1000) {
                        if (peakfrm < 1000 && pekto >= 1000 || peakfrm >= 1000 && pekto >= 1000) {
                            if (peakoffpeakTime >= peakfrm && peakoffpeakTime <= pekto) {
                                fr.setRate(cursor.getString(9));
                                fr.setStartrate(cursor.getString(10));
                                fr.setRateupto(cursor.getString(11));
                            } else if (offpeakfrm >= 1000 && offpeakto < 1000) {
                                if (peakoffpeakTime >= offpeakfrm) {
                                    fr.setRate(cursor.getString(14));
                                    fr.setStartrate(cursor.getString(15));
                                    fr.setRateupto(cursor.getString(16));
                                }
                            }
                        } else if (offpeakfrm < 1000 && offpeakto >= 1000 || offpeakfrm >= 1000 && offpeakto >= 1000) {
                            if (peakoffpeakTime >= offpeakfrm && peakoffpeakTime <= offpeakto) {
                                fr.setRate(cursor.getString(14));
                                fr.setStartrate(cursor.getString(15));
                                fr.setRateupto(cursor.getString(16));
                            }
                        } else if (offpeakfrm >= 1000 && offpeakto < 1000) {
                            if (peakoffpeakTime >= offpeakfrm) {
                                fr.setRate(cursor.getString(14));
                                fr.setStartrate(cursor.getString(15));
                                fr.setRateupto(cursor.getString(16));
                            }
                        }
                    }
                } else {
                    fr.setRate(cursor.getString(4));
                    fr.setStartrate(cursor.getString(5));
                    fr.setRateupto(cursor.getString(6));
                }

                fmarr.add(fr);

            } while (cursor.moveToNext());
        }
        // The list is already built, so closing the database here loses nothing the caller needs.
        db.close();
        return fmarr;
    }

    /**
     * Deletes one inbox message by its row id and logs the id.
     */
    public void Delete_Contact(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INBOX, KEY_INBOXID + " =? ", new String[]{String.valueOf(id)});
        Log.d("LOGInG VALUE2", "Value2: " + String.valueOf(id));
        db.close();
    }

    /**
     * Removes the completed jobs of every driver on the device, not just the logged-in one.
     */
    public void Resetjob() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_COMPLETED_JOBS, null, null);
        db.close();
    }

    /**
     * Overwrites the current job's details in preferences. Status, job id, show fares, job code
     * and job type keep their stored values.
     */
    public void Update_TABLE_CURR_JOBS(String timejob, String job, String address, String cust, String mobil, String price, String vele,
                                       String accnt, String journey, String payment, String special, String via, String personforjob, String luggage, String childseats, String DriFares, String DriWaiting, String DriParking, String agentFees, String ShowSummaryOnEcharges, String CompanyId, String SubCompanyId, String QuotedPrice, String PickUpCoordinates, String DestinationCoordinates) {
        try {
            spObj = new SharedPreferencesObj(context);
            spObj.setValue(KEY_PICKUPPOINT, timejob);
            spObj.setValue(KEY_DESTINATION, job);
            spObj.setValue(KEY_PICKUPTIME, address);
            spObj.setValue(KEY_CUSTOMERNAME, cust);
            spObj.setValue(KEY_CUSTOMERNO, mobil);
            spObj.setValue(KEY_FARES, price);
            spObj.setValue(KEY_Curr_Pick_Coord, PickUpCoordinates);
            spObj.setValue(KEY_Curr_Dest_Coord, DestinationCoordinates);
            spObj.setValue(KEY_ACCOUNTS, accnt);
            spObj.setValue(KEY_PAYMENTMODE, payment);
            spObj.setValue(KEY_JOURNEY, journey);
            spObj.setValue(KEY_PASSENGERS, personforjob);
            spObj.setValue(KEY_LUGGAGE, luggage);
            spObj.setValue(KEY_SPECIAL, special);
            spObj.setValue(KEY_VEICLE, vele);
            spObj.setValue(KEY_VIA, via);
            spObj.setValue(KEY_BABYSEAT, childseats);
            spObj.setValue(KEY_DrivFares, DriFares);
            spObj.setValue(KEY_Driver_Waiting, DriWaiting);
            spObj.setValue(KEY_Driver_Parking, DriParking);
            spObj.setValue("AgentFees", agentFees);
            spObj.setValue("ShowSummary", ShowSummaryOnEcharges);
            spObj.setValue(KEY_CompanyId, CompanyId);
            spObj.setValue(KEY_SubCompanyId, SubCompanyId);
            spObj.setValue(KEY_QuotedPrice, QuotedPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when no FOJ row has this job id, false when at least one does. getCount runs the query
     * to the end before the database closes.
     */
    public boolean IsJobExist(String jobid) {
        String selectQuery = "SELECT  * FROM " + TABLE_FOJ + " WHERE " + KEY_FOJJODID + "  = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(jobid)});
        boolean isEmpty = cursor.getCount() == 0;
        db.close();
        return isEmpty;
    }

    /**
     * Deletes one completed job by its row id (the _compid column), not by the job id.
     */
    public void Delete_TABLE_COMPLETED_JOBS(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_COMPLETED_JOBS, KEY_COMPID + " =? ", new String[]{String.valueOf(id)});
        Log.d("LOGInG VALUE2", "Value2: " + String.valueOf(id));
        db.close();
    }

    /**
     * Whole days from fromDate to toDate, truncated toward zero; a later fromDate gives a negative
     * count. If either string fails to parse, the result is 0. Example: two times 36 hours apart
     * give 1.
     */
    public static int getDaysDifference(String fromDate, String toDate) {
        DateFormat format = new SimpleDateFormat("yyyy/mm/dd");
        Date f = null;
        Date t = null;
        try {
            f = format.parse(fromDate);
            t = format.parse(toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (f == null || t == null)
            return 0;

        return (int) ((t.getTime() - f.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Removes every group row with this job id. Other jobs in the same group stay.
     */
    public void DeleteGROUPJOBRow(String jobId) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(GROUPJOBTABEl, KEY_JODID + " = ?", new String[]{String.valueOf(jobId)});
        db.close();
    }

    /**
     * Adds one job of the group to the group table, which getgroupcurrentjob reads back by group
     * name.
     */
    void addCurrentGroupjobJobs(String jobtime, String job1, String job2, String cust, String mobil, String accnt, String payment,
                                String journey, String persons, String luggage, String price, String special,
                                String Status, String jobid, String vele, String via, String milage,
                                String FlightDepartureDateTime, String NoOfChild, String OptionName, String DriFares, String DriWaiting, String DriParking) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PICKUPPOINT, jobtime);
        values.put(KEY_DESTINATION, job1);
        values.put(KEY_PICKUPTIME, job2);
        values.put(KEY_CUSTOMERNAME, cust);
        values.put(KEY_CUSTOMERNO, mobil);
        values.put(KEY_ACCOUNTS, accnt);
        values.put(KEY_PAYMENTMODE, payment);
        values.put(KEY_JOURNEY, journey);
        values.put(KEY_PASSENGERS, persons);
        values.put(KEY_LUGGAGE, luggage);
        values.put(KEY_FARES, price);
        values.put(KEY_SPECIAL, special);
        // Status is stored as text here. getgroupcurrentjob reads it back with getInt, which
        // converts numeric text.
        values.put(KEY_STATUS, Status);
        values.put(KEY_JODID, jobid);
        values.put(KEY_VEICLE, vele);
        values.put(KEY_VIA, via);
        values.put(KEY_MILAGE, milage);
        values.put(KEY_NoOFCHILD, NoOfChild);
        values.put(KEY_GROUPNAME, OptionName);
        values.put(KEY_FLIGHT_DEPARTURE_DATETIME, FlightDepartureDateTime);
        values.put(KEY_Driver_Fares, DriFares);
        values.put(KEY_Driver_Waiting, DriWaiting);
        values.put(KEY_Driver_Parking, DriParking);
        db.insert(GROUPJOBTABEl, null, values);
        db.close();
    }

    /**
     * Empties the group table, dropping every group at once.
     */
    public void deletegroupjobTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(GROUPJOBTABEl, null, null);
        db.close();
    }

    /**
     * Returns one model per group row, carrying only column 2, the KEY_DESTINATION column, as its
     * destination. It opens the database read-only and closes both the cursor and the database.
     */
    public List<CurrentJourneyModel> getcurrentjourneyjobs() {
        List<CurrentJourneyModel> groupjobs = new ArrayList<CurrentJourneyModel>();

        CommonObjects.groupjobs.size();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + GROUPJOBTABEl;
        Cursor cursors = db.rawQuery(selectQuery, null);
        if (cursors.moveToFirst()) {
            do {
                CurrentJourneyModel jm = new CurrentJourneyModel();
                jm.setDest(cursors.getString(2));
                groupjobs.add(jm);

            } while (cursors.moveToNext());
        }

        cursors.close();
        db.close();
        return groupjobs;
    }

    /**
     * Returns future jobs whose new pick time is close to now. With hours = 1: +90 minutes gives
     * hour 1 and day 0, so the job is kept; +3 hours gives hour 3 and is dropped; -30 minutes
     * truncates to hour 0 and is kept; -61 minutes gives hour -1 and is dropped.
     */
    public List<FututreJObModel> gettodaysjobByTwoHour(int hours) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_FUTUREJOB;
        Cursor cursor = db.rawQuery(selectQuery, null);

        List<FututreJObModel> twohoursdueJobs = new ArrayList<FututreJObModel>();
        if (cursor.moveToFirst()) {
            do {
                long minute = 0;
                long hour = 0;
                long day = 0;
                SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                DateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.US);
                Date date = null;
                String CurrTime = simpledateformat.format(Calendar.getInstance().getTime());
                try {
                    date = format.parse(cursor.getString(22));
                    Date curr = simpledateformat.parse(CurrTime);
                    long diff = date.getTime() - curr.getTime();

                    minute = (diff / (60 * 1000) % 60);
                    hour = (diff / (hours * 60 * 60 * 1000) % 24);
                    // Here day also divides by hours, unlike in gettodaysjobByHour. With hours = 1
                    // the two formulas agree.
                    day = (diff / (24 * hours * 60 * 60 * 1000));
                    date.compareTo(curr);
                    if (day == 0 && hour <= 2 && hour >= 0) {
                        FututreJObModel fjm = new FututreJObModel();
                        fjm.setPikup(cursor.getString(1));
                        fjm.setDest(cursor.getString(2));
                        fjm.setPickupdate(cursor.getString(3));
                        fjm.setCust(cursor.getString(4));
                        fjm.setMob(cursor.getString(5));
                        fjm.setAccount(cursor.getString(6));
                        fjm.setPayment(cursor.getString(7));
                        fjm.setJourney(cursor.getString(8));
                        fjm.setPassengers(cursor.getString(9));
                        fjm.setLug(cursor.getString(10));
                        fjm.setFare(cursor.getString(11));
                        fjm.setSpecial(cursor.getString(12));
                        fjm.setStatus(cursor.getInt(13));
                        fjm.setJob_Id(cursor.getString(14));
                        fjm.setVehicle(cursor.getString(15));
                        fjm.setVia(cursor.getString(17));
                        fjm.setduejob(cursor.getString(20));
                        fjm.setalarmtime(cursor.getString(21));
                        fjm.setnewpicktime(cursor.getString(22));
                        fjm.setShowFares(cursor.getString(23));
                        fjm.setDriverFares(cursor.getString(25));
                        fjm.setWaiting(cursor.getString(26));
                        fjm.setParking(cursor.getString(27));
                        twohoursdueJobs.add(fjm);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        db.close();
        return twohoursdueJobs;
    }

    /**
     * Returns the jobs of one group in table order. Each field is read by its index in
     * CREATE_GroupJOBS_TABLE: via at 16, flight time 18, child count 19, group name 20, driver
     * charges 21 to 23.
     */
    public List<JobModel> getgroupcurrentjob(String groupName) {

        String selectQuery = "SELECT  * FROM " + GROUPJOBTABEl + " WHERE " + KEY_GROUPNAME + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupName)});
        List<JobModel> groupjob = new ArrayList<JobModel>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    JobModel jm = new JobModel();
                    cursor.getString(0);
                    jm.setPikup(cursor.getString(1));
                    jm.setDest(cursor.getString(2));
                    jm.setPickupdate(cursor.getString(3));
                    jm.setCust(cursor.getString(4));
                    jm.setMob(cursor.getString(5));
                    jm.setAccount(cursor.getString(6));
                    jm.setPayment(cursor.getString(7));
                    jm.setJourney(cursor.getString(8));
                    jm.setPassengers(cursor.getString(9));
                    jm.setLug(cursor.getString(10));
                    jm.setFare(cursor.getString(11));
                    jm.setSpecial(cursor.getString(12));
                    jm.setStatus(cursor.getInt(13));
                    jm.setJob_Id(cursor.getString(14));
                    jm.setVehicle(cursor.getString(15));
                    jm.setVia(cursor.getString(16));
                    jm.setFlightDepartureDateTime(cursor.getString(18));
                    jm.setNoOfChild(cursor.getString(19));
                    jm.setGroupName(cursor.getString(20));
                    jm.setDriverFares(cursor.getString(21));
                    jm.setWaiting(cursor.getString(22));
                    jm.setParking(cursor.getString(23));

                    groupjob.add(jm);
                } while (cursor.moveToNext());
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupjob;
    }

    /**
     * Returns the pickup time (column 3) of the last matching row. When the job id is absent it
     * returns the four-character string "null", not a null reference, so callers must compare with
     * equals("null").
     */
    public String GetFutureJobDateTime(String JobID) {

        String StrTime = "null";
        String selectQuery = "SELECT  * FROM " + TABLE_FUTUREJOB + " WHERE " + KEY_FJJODID + "  = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(JobID)});
        if (cursor.moveToFirst()) {
            do {
                StrTime = cursor.getString(3);
            } while (cursor.moveToNext());
        }
        db.close();
        return StrTime;
    }

    /**
     * Joins pickup and destination as "pickup<<destination". An absent job gives the text "null".
     */
    public String GetFutureJobPickupdestination(String JobID) {
        String pickupdestination = "null";
        String selectQuery = "SELECT  * FROM " + TABLE_FUTUREJOB + " WHERE " + KEY_FJJODID + "  = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(JobID)});
        if (cursor.moveToFirst()) {
            do {
                pickupdestination = cursor.getString(1) + "<<" + cursor.getString(2);
            } while (cursor.moveToNext());
        }
        db.close();
        return pickupdestination;
    }

    /**
     * FOJ counterpart of GetFutureJobDateTime: column 3 of the last matching row, or the text
     * "null" when none matches.
     */
    public String GetFojJobDateTime(String JobID) {
        String StrTime = "null";
        String selectQuery = "SELECT  * FROM " + TABLE_FOJ + " WHERE " + KEY_FOJJODID + "  = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(JobID)});
        if (cursor.moveToFirst()) {
            do {
                StrTime = cursor.getString(3);
            } while (cursor.moveToNext());
        }
        db.close();
        return StrTime;
    }

    /**
     * Rewrites the editable details of FOJ rows with this job id. Status, order number, milage,
     * show fares and the insertion stamp keep their stored values.
     */
    public void UPDATE_FOJ_TABLE(String jobid, String pickup, String destin, String
            pickuptime, String customer, String mobile, String fares, String veh, String acc, String
                                         journey, String payment, String special, String via, String persons, String laguage, String
                                         babyseat, String DrivFares, String DriWaiting, String DriParking, String agentFees, String ShowSummaryOnEcharges, String CompanyId, String SubCompanyId, String QuotedPrice, String PickUpCoordinates, String destinationCoordinates) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_FOJPICKUPPOINT, pickup);
            values.put(KEY_Foj_Pick_Coord, PickUpCoordinates);
            values.put(KEY_Foj_Dest_Coord, destinationCoordinates);
            values.put(KEY_FOJDESTINATION, destin);
            values.put(KEY_FOJPICKUPTIME, pickuptime);
            values.put(KEY_FOJCUSTOMERNAME, customer);
            values.put(KEY_FOJCUSTOMERNO, mobile);
            values.put(KEY_FOJFARES, fares);
            values.put(KEY_FOJACCOUNTS, acc);
            values.put(KEY_FOJPAYMENTMODE, payment);
            values.put(KEY_FOJJOURNEY, journey);
            values.put(KEY_FOJPASSENGERS, persons);
            values.put(KEY_FOJLUGGAGE, laguage);
            values.put(KEY_FOJSPECIAL, special);
            values.put(KEY_FOJVEICLE, veh);
            values.put(KEY_FOJVIA, via);
            values.put(KEY_FOJBABYSEAT, babyseat);
            values.put(KEY_DrivFares, DrivFares);
            values.put(KEY_Driver_Waiting, DriWaiting);
            values.put(KEY_Driver_Parking, DriParking);
            values.put("AgentFees", agentFees);
            values.put("ShowSummary", ShowSummaryOnEcharges);
            values.put(KEY_FOJCompanyId, CompanyId);
            values.put(KEY_FOJSubCompanyId, SubCompanyId);
            values.put(KEY_FOJQuotedPrice, QuotedPrice);

            db.update(TABLE_FOJ, values, KEY_FOJJODID + "=?", new String[]{jobid});
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a completed job as card-paid by job id: it sets the new fare, the transaction id and
     * payment mode "Credit Card". That moves the row out of the cash and account lists and into
     * getPaidJobs.
     */
    public void updateTransactionLater(String id, String cardNo, String jobid, String transactionId, String Jobfare) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_FARE, Jobfare);
            values.put(KEY_TRANSACTIONID, transactionId);
            values.put(KEY_PAYMENTMODE, "Credit Card");

            db.update(TABLE_COMPLETED_JOBS, values, KEY_JOBID + "=?", new String[]{jobid});
            db.close(); // Closing database connection

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the fare key. Unlike updateFares, it leaves the driver-fares key as it was.
     */
    public void updateFaresOnly(String fares) {
        if (spObj == null) {
            spObj = new SharedPreferencesObj(context);
        }
        spObj.setValue(KEY_FARES, fares);
    }
}
