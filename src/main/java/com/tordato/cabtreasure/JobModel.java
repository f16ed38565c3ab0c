/*
 * Holds the details of one job as plain mutable fields, each read and written through a getter and
 * setter that do no checking or conversion, next to string constants that name key strings. Fares,
 * counts, flags and coordinates are all kept as strings, so any arithmetic needs the caller to
 * parse them. Some fields start as "0", others as "" and some as null, so readers must allow for
 * each of these. The one static field, regid, is shared by every instance rather than held per
 * job. No method here reads the constants, and the setters need no set order.
 */
package com.tordato.cabtreasure;

public class JobModel {

    /**
     * Key names kept as string constants; the names go by their prefix, and a few values repeat
     * under other names further down.
     */
    static final String JSON_JOB_CODE = "JobCode";
    static final String JSON_VIA = "Via";
    static final String JSON_DriverFares = "DriverFares";
    /**
     * "Parking" and "Waiting" here have the same values as JSON_parkingFares and JSON_WAITINGFares
     * below, so either pair names the same key.
     */
    static final String JSON_DriverParking = "Parking";
    static final String JSON_DriverWaiting = "Waiting";
    static final String JSON_Meter_extra = "MeterExtraCharges";

    static final String JSON_JOB_ID = "JobId";
    static final String JSON_CUST = "Cust";
    static final String JSON_PICK_UP = "Pickup";
    static final String JSON_DESTINATION = "Destination";
    static final String JSON_VEHICLE = "Vehicle";
    static final String JSON_ACCOUNT = "Account";
    static final String JSON_LUG = "Lug";
    static final String JSON_PASSENGERS = "Passengers";
    static final String JSON_JOURNEY = "Journey";
    static final String JSON_PAYMENT = "Payment";
    static final String JSON_SHOW_FARES = "ShowFares";
    static final String JSON_FARE = "Fare";
    static final String JSON_MOB = "Mob";
    static final String JSON_DID = "Did";
    static final String JSON_SPECIAL = "Special";
    static final String JSON_BABY_SEATS = "BabySeats";
    static final String JSON_PICKUP_DATE_TIME = "PickupDateTime";
    static final String JSON_EXTRA = "Extra";
    public static final String JSON_FARES = "Fares";

    public static final String JSON_SHOW_TOTAL = "ShowTotal";
    public static final String JSON_SURCHARGE_RATE = "Surcharge";
    public static final String JSON_SURCHARGE_TYPE = "SurchargeType";
    public static final String JSON_SHOW_TIP = "ShowTip";
    /**
     * Unlike most constants here these and the Show/Edit keys below are not final, so their values
     * can be reassigned at runtime for every user of the class.
     */
    public static String JSON_parkingFares="Parking";
    public static String JSON_WAITINGFares="Waiting";
    /**
     * Same value as JSON_SHOW_FARES, so the two constants name one key.
     */
    public static final String JSON_SHOW_FARE = "ShowFares";
    public static String JSON_SHOW_WAITING="ShowWaiting";
    public static String JSON_SHOW_PARKING="ShowParking";
    public static String JSON_Edit_FARES="EditFares";
    public static String JSON_Edit_PARKING="EditParking";
    public static String JSON_Edit_WAITING="EditWaiting";
    public static final String JSON_SHOW_SURCHARGE = "ShowSurcharge";


    /**
     * Key names for via, pickup and destination coordinates; the matching coordinate fields below
     * are plain strings, not number pairs.
     */
    public static final String JSON_VIA_COORDINATES = "ViaLatLng";
    public static final String JSON_pickupCoordinates = "pickupCoordinates";
    public static final String JSON_destinationCoordinates = "destinationCoordinates";
    public static final String JSON_VIA_LOCATION = "ViaLocation";
    public static final String JSON_VIA_OBJECT = "ViaCoordinates";

    /**
     * Five package-private constants in one declaration.
     */
    static final String KEY_SubCompanyId = "SubCompanyId", KEY_CompanyId = "CompanyId", KEY_QuotedPrice = "QuotedPrice", KEY_SHOWSUMMARY = "ShowSummary", KEY_AGENTFEES = "AgentFees";;

    /**
     * Text fields start as "" so getters return an empty string, not null, before any set call.
     */
    private String pikup = "";
    private String job_Id = "";
    /**
     * Defaults to 0 until setRow is called.
     */
    private int row;
    private String job_code = "";
    private String dest = "";
    /**
     * summery and TotalFares start as "0" rather than "", so a parse of an unset value gives zero.
     */
    private String summery = "0";
    private String TotalFares = "0";
    private String Parking = "";
    private String Waiting = "";

    public String getParking() {
        return Parking;
    }

    public void setParking(String parking) {
        Parking = parking;
    }

    public String getWaiting() {
        return Waiting;
    }

    public void setWaiting(String waiting) {
        Waiting = waiting;
    }

    public String getTotalFares() {
        return TotalFares;
    }

    public void setTotalFares(String totalFares) {
        TotalFares = totalFares;
    }

    /**
     * Boxed Float starting at 0.0f; setMeterExtra accepts null, after which unboxing the getter's
     * result to a float throws NullPointerException.
     */
    private Float MeterExtra = 0.0f;
    public Float getMeterExtra() {
        return MeterExtra;
    }
    public void setMeterExtra(Float meterExtra) {
        MeterExtra = meterExtra;
    }
    private String pickupdate = "";
    private String cust = "";
    private String mob = "";
    private String fare = "0";
    private String vehicle = "";
    private String account = "";
    private String lug = "";
    private String passengers = "";
    /**
     * These four have no initializer, so their getters return null until set, unlike the ""
     * defaults above.
     */
    private String journey;
    private String payment;
    private String special;
    private String DriverFares="";
    private String showfares;
    /**
     * Static, so setRegid on any instance or on the class changes the value every JobModel sees.
     */
    private static String regid;
    /**
     * offer is set to 0 and status defaults to 0; both are ints with no range check.
     */
    private int offer=0;
    private int status;
    private String pickupCoordinates = "";
    private String destinationCoordinates = "";
    private String BabySeats="";

    public String getDriverFares() {
        return DriverFares;
    }
    public void setDriverFares(String driverFares) {
        DriverFares = driverFares;
    }


    /**
     * Read and written through getAgentfess and setAgentfess.
     */
    private String Agentfess="";
    /**
     * Stored under this name but exposed through getPrevMile and setPrevMile.
     */
    private float prevDistance=0f;
    /**
     * All three ids and the quoted price start as "0", not "".
     */
    private String CompanyId="0",SubCompanyId="0",QuotedPrice="0";
    /**
     * Defaults to false until setWasForcedPob is called.
     */
    private boolean WasForcedPob;

    /**
     * Declared before its field, which Java allows; the field starts as "0".
     */
    public void setTotalCardfares(String TOTAL_CARDFARES) {
        this.TOTAL_CARDFARES = TOTAL_CARDFARES;
    }

    private  String TOTAL_CARDFARES="0";

    public String getTotalCardfares() {
        return TOTAL_CARDFARES;
    }

    public String getpickupCoordinates() {
        return pickupCoordinates;
    }

    public void setpickupCoordinates(String pickupCoordinates) {
        this.pickupCoordinates = pickupCoordinates;
    }

    public String getdestinationCoordinates() {
        return destinationCoordinates;
    }

    public void setdestinationCoordinates(String destinationCoordinates) {
        this.destinationCoordinates = destinationCoordinates;
    }

    /**
     * Starts at 0; the setter takes any int.
     */
    private int  job_type=0;

    public int getJob_type() {
        return job_type;
    }

    public void setJob_type(int job_type) {
        this.job_type = job_type;
    }

    public float getPrevMile() {
        return prevDistance;
    }

    public void setPrevMile(float prevMile) {
        prevDistance = prevMile;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * No initializer, so getTransactionId returns null until set.
     */
    private String transactionId;




    public String getBabySeats() {
        return BabySeats;
    }

    public void setBabySeats(String babySeats) {
        BabySeats = babySeats;
    }

    /**
     * Kept as a string, not a boolean, and starts as "".
     */
    private String IsFutureJob="";

    public String getIsFutureJob() {
        return this.IsFutureJob;
    }

    public void setIsFutureJob(String IsFutureJob) {
        this.IsFutureJob = IsFutureJob;
    }

    public String getFlightDepartureDateTime() {
        return this.FlightDepartureDateTime;
    }

    public void setFlightDepartureDateTime(String FlightDepartureDateTime) {
        this.FlightDepartureDateTime = FlightDepartureDateTime;
    }

    /**
     * Starts as null, as do NoOfChild and GroupName below.
     */
    private String FlightDepartureDateTime;


    public String getNoOfChild() {
        return NoOfChild;
    }

    public void setNoOfChild(String noOfChild) {
        NoOfChild = noOfChild;
    }

    private String NoOfChild;
    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    private String GroupName;

    public boolean getWasForcedPob() {
        return this.WasForcedPob;
    }

    public void setWasForcedPob(boolean wasForcedPob) {
        WasForcedPob = wasForcedPob;
    }




    public String getVia() {
        return via;
    }

    public void setVia(String via) {
        this.via = via;
    }

    /**
     * Starts as null rather than "", so callers that join or compare it must check for null.
     */
    private String  via;

    /**
     * Starts at 0, since the field has no initializer.
     */
    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getIsExtra() {
        return IsExtra;
    }
    /**
     * Public field, so code can assign it directly and skip setIsExtra; it starts as "0".
     */
    public String  IsExtra="0";
    public void setIsExtra(String isExtra) {
        IsExtra = isExtra;
    }






    public int getOffer() {return offer;}
    public void setOffer(int offer) {this.offer = offer;}
    public int getStatus() {return status;}
    public void setStatus(int status) {this.status = status;}
    public String getJob_Id() {return job_Id;}
    public void setJob_Id(String job_Id) {this.job_Id = job_Id;}
    public String getJob_code() {return job_code;}
    public void setJob_code(String job_code) {this.job_code = job_code;}
    /**
     * Static accessors for the shared regid; see the field above.
     */
    public static String getRegid() {return regid;}
    public static void setRegid(String regid) {JobModel.regid = regid;}
    public String getPikup() {return pikup;}
    public void setPikup(String pikup) {this.pikup = pikup;}
    public String getDest() {return dest;}
    public void setDest(String dest) {this.dest = dest;}




    /**
     * Pickup date and time as one unparsed string, default "".
     */
    public String getPickupdate() {return pickupdate;}
    public void setPickupdate(String pickupdate) {this.pickupdate = pickupdate;}
    public String getCust() {return cust;}
    public void setCust(String cust) {this.cust = cust;}
    public String getMob() {return mob;}
    public void setMob(String mob) {this.mob = mob;}
    /**
     * Fare starts as "0" and is stored exactly as given.
     */
    public String getFare() {  return fare;}
    public void setFare(String fare) {this.fare = fare ;}
    public String getVehicle() {return vehicle;}
    public void setVehicle(String vehicle) {this.vehicle = vehicle;}
    public String getAccount() {return account;}
    public void setAccount(String account) {this.account = account;}
    public String getLug() {return lug;}
    public void setLug(String lug) {this.lug = lug;}
    public String getPassengers() {return passengers;}
    public void setPassengers(String passengers) {this.passengers = passengers;}
    public String getJourney() {return journey;}
    public void setJourney(String journey) {this.journey = journey;}
    public String getPayment() {return payment;}
    public void setPayment(String payment) {this.payment = payment;}
    public String getSpecial() {return special;}
    public void setSpecial(String special) {this.special = special;}
    public String getShowfares() {return showfares;}
    public void setShowfares(String showfares) {this.showfares = showfares;}

    public String getAgentfess() {
        return Agentfess;
    }

    public void setAgentfess(String agentfess) {
        Agentfess = agentfess;
    }

    /**
     * Stores the summary text given; it starts as "0".
     */
    public void setSummery (String summery) {this.summery = summery;}
    public String getSummery() {return summery;}

    /**
     * Getters and setters for the company ids and quoted price, each starting at "0".
     */
    public String getCompanyId() {return CompanyId;}
    public void setCompanyId(String companyId) {CompanyId = companyId;}
    public String getSubCompanyId() {return SubCompanyId;}
    public void setSubCompanyId(String subCompanyId) {SubCompanyId = subCompanyId;}
    public String getQuotedPrice() {return QuotedPrice;}
    public void setQuotedPrice(String quotedPrice) {QuotedPrice = quotedPrice;}

}
