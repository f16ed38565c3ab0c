/*
 * Shows the full details of the job held in CommonObjects.objCurrentJob on a read-only screen,
 * with a back button that closes it. onCreate binds every view, then fills texts and sets row
 * visibility from the job's fields, the shared preferences and CommonObjects flags. Later steps
 * can hide rows that earlier steps showed: ShowSummary or HideSummary runs first, then empty
 * parking, waiting and agent-fee rows and the account-job setting hide rows again. It also sums
 * the fare parts, each read by parseFare, into a two-decimal total. Pickup, destination and
 * baby-seat strings use "<<<" as a separator, and via points use "*".
 */
package com.tordato.cabtreasure;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreDetails extends BackBaseActivity {

    ImageView up, down, back;
    TextView modelabel;
    TextView cust_edit, via_edit,journey_edit,Baby_Seat,Baby_Seatt;
    TextView fare_edit, journey_head;
    TextView account_edit,txtMob;
    TextView passengers_edit,
            lug_edit;
    TextView special_edit, pikup_det, dest_det, pickupdate_edit;
    TextView special_head ;
    TextView Veh_name, vehicle_edit;
    TextView payment_edit, luglabel, passenglabel, custlabel, custnolabel, destlabel, farelabel, pickuplabel, accountlabel, pickuptimelabel;
    LinearLayout dest_lyt, rowacc,mobrow, lyt_Via, viaDetail;
    /**
     * Summary flag of the job, "" when the job returns null; only "1" shows the charges block.
     */
    String Summary;
    /**
     * Show-fares flag; it stays null if reading it throws, and then the Summary flag alone
     * decides.
     */
    String showfares;
    TextView mFares, Parking, Waiting, Totalfares, Agentfess;
    LinearLayout ChargesLayOut,Lyt_Special,Lyt_JobFare;
    /**
     * Fare parts start at 0.0, so a missing or blank part adds nothing to the total in Add.
     */
    Double Addfair = 0.0;
    Double Addagentfees = 0.0;
    Double Addparking = 0.0;
    Double Addwaiting = 0.0;
    Double Add = 0.0;
    private SharedPreferences sp;
    /**
     * Raw via string of the job; onCreate formats it for display and then puts the raw value back,
     * so the HideViaPoint check tests the original text.
     */
    private String via;
    private TextView chargelabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moredetails);

        sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        up = (ImageView) findViewById(R.id.up);
        down = (ImageView) findViewById(R.id.down);
        pikup_det = (TextView) findViewById(R.id.pickupdetail);
        dest_det = (TextView) findViewById(R.id.Destinationdetail);
        pickupdate_edit = (TextView) findViewById(R.id.pikuptime);
        cust_edit = (TextView) findViewById(R.id.cus_name);
        fare_edit = (TextView) findViewById(R.id.fare_amount);
        account_edit = (TextView) findViewById(R.id.acc_id);
        special_head = (TextView) findViewById(R.id.special_head);
        special_edit = (TextView) findViewById(R.id.special);
        passengers_edit = (TextView) findViewById(R.id.pasengers_no);
        back = (ImageView) findViewById(R.id.moredetailback);
        txtMob = (TextView) findViewById(R.id.txtMobNo);
        payment_edit = (TextView) findViewById(R.id.payment_text);
        dest_lyt = (LinearLayout) findViewById(R.id.dest_lyt);
        passenglabel = (TextView) findViewById(R.id.passengerslabel);
        luglabel = (TextView) findViewById(R.id.luglabel);
        lug_edit = (TextView) findViewById(R.id.lug_qty);
        modelabel = (TextView) findViewById(R.id.modelabel);

        journey_head = (TextView) findViewById(R.id.txtjourneyhead);
        journey_edit = (TextView) findViewById(R.id.txtJourney);
        rowacc = (LinearLayout) findViewById(R.id.rowacc);
        mobrow = (LinearLayout) findViewById(R.id.modrow);
        Lyt_JobFare = (LinearLayout) findViewById(R.id.Lyt_JobFare2);
        ChargesLayOut = (LinearLayout) findViewById(R.id.ChargesLayout);
        try {
            showfares = CommonObjects.objCurrentJob.getShowfares();
        }catch (Exception ex) {}
        via_edit = (TextView) findViewById(R.id.ViaDetails);
        lyt_Via = (LinearLayout) findViewById(R.id.tblViaHeading);
        viaDetail = (LinearLayout) findViewById(R.id.tblViaDetails);

        custlabel = (TextView) findViewById(R.id.custlabel);
        custnolabel = (TextView) findViewById(R.id.custnolabel);
        accountlabel = (TextView) findViewById(R.id.accountslabel);
        pickuptimelabel = (TextView) findViewById(R.id.pickuptmelabel);
        pickuplabel = (TextView) findViewById(R.id.pickuppointlabel);
        destlabel = (TextView) findViewById(R.id.destinationlabel);
        farelabel = (TextView) findViewById(R.id.farelabel);
        // Label shows the stored currency symbol, or the escaped default when none is saved; the
        // charges label below does the same.
        farelabel.setText("Fares(" + sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3") + "):");
        chargelabel = (TextView) findViewById(R.id.chargelabel);
        chargelabel.setText("Charges ("+sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3")+")");

        Baby_Seat = (TextView) findViewById(R.id.Baby_Seat);
        Baby_Seatt = (TextView) findViewById(R.id.Baby_Seatt);
        Lyt_Special = (LinearLayout) findViewById(R.id.Lyt_Special);
        mFares = (TextView) findViewById(R.id.DriverFares);
        Parking = (TextView) findViewById(R.id.ParkingFares);
        Waiting = (TextView) findViewById(R.id.WaitingFares);
        Totalfares = (TextView) findViewById(R.id.Total_Fares);
        Agentfess = (TextView) findViewById(R.id.Total_Agent);

        // Kept as "" rather than null so the equals checks below cannot fail on a null summary.
        Summary = CommonObjects.objCurrentJob.getSummery() != null ? CommonObjects.objCurrentJob.getSummery() : "";

        SharedPreferences sharedpreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        try {
            // With showDestAfterPob set to "1", the destination row is hidden until the job
            // reaches STC or POB status; any exception here is printed and the rest of onCreate
            // goes on.
            if (sharedpreference.getString(SharedPreferencesObj.showDestAfterPob, "0").equals("1")) {
                if (CommonObjects.objCurrentJob != null &&
                        CommonObjects.objCurrentJob.getStatus() != JobStatus.STC &&
                        CommonObjects.objCurrentJob.getStatus() != JobStatus.POB) {
                    dest_lyt.setVisibility(View.GONE);

                    if (CommonObjects.objCurrentJob.getAccount() != null && !CommonObjects.objCurrentJob.getAccount().equals(""))
                        if (CommonObjects.objCurrentJob.getAccount().equals(" ")) {
                        }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SharedPreferencesObj objSpObj = new SharedPreferencesObj(MoreDetails.this);

        // A showfares value of "0" wins over the summary flag; otherwise only Summary "1" shows
        // the fare row, driver fare and charge rows. Example: showfares null and Summary "1" shows
        // them, while showfares "0" and Summary "1" hides them.
        if(showfares != null && showfares.equals("0")){
            Lyt_JobFare.setVisibility(View.GONE);
            mFares.setVisibility(View.GONE);
            HideSummary();
        }else
        if(Summary.equals("1")){
            Lyt_JobFare.setVisibility(View.VISIBLE);
            mFares.setVisibility(View.VISIBLE);
            ShowSummary();
        }else{
            Lyt_JobFare.setVisibility(View.GONE);
            mFares.setVisibility(View.GONE);
            HideSummary();
        }
        // Hide Special Instruction depending on the DisplaySpecialInstruction setting
        if(objSpObj.GetSPFALSE(SharedPreferencesObj.DisplaySpecialInstruction)){
            Lyt_Special.setVisibility(View.GONE);
        }else{
            Lyt_Special.setVisibility(View.VISIBLE);
        }
        //Show Mob No. if Notification Setting is On
        if(CommonObjects.getCustmob().equals("1")){
            mobrow.setVisibility(View.VISIBLE);
            txtMob.setText(CommonObjects.objCurrentJob.getMob());

        }else{
            mobrow.setVisibility(View.GONE);
        }
        // An empty special instruction leaves the heading and text with their layout visibility; a
        // non-empty one makes both visible.
        if (CommonObjects.objCurrentJob.getSpecial().equals("")) {
        } else {
            special_head.setVisibility(View.VISIBLE);
            special_edit.setVisibility(View.VISIBLE);
            special_edit.setText(CommonObjects.objCurrentJob.getSpecial());
        }
        // Account values of "" or a single space count as no account and hide the account row.
        if (CommonObjects.objCurrentJob.getAccount().equals("")|| CommonObjects.objCurrentJob.getAccount().equals(" ")) {
            rowacc.setVisibility(View.GONE);
        }

        journey_edit.setText(CommonObjects.objCurrentJob.getJourney());
        txtMob.setText(CommonObjects.objCurrentJob.getMob());

        // Only the text before the first "<<<" is shown; for example "12 High St<<<extra" displays
        // "12 High St".
        if (CommonObjects.objCurrentJob.getPikup().contains("<<<")) {
            List<String> pcikup = new ArrayList<String>(
                    Arrays.asList(CommonObjects.objCurrentJob.getPikup().split("<<<")));
            pikup_det.setText(pcikup.get(0));
        } else {
            pikup_det.setText(CommonObjects.objCurrentJob.getPikup());
        }

        // The destination uses the same "<<<" rule as the pickup and shows only its first part.
        if (CommonObjects.objCurrentJob.getDest().contains("<<<")) {
            List<String> dest = new ArrayList<String>(
                    Arrays.asList(CommonObjects.objCurrentJob.getDest().split("<<<")));
            dest_det.setText(dest.get(0));
        } else {
            dest_det.setText(CommonObjects.objCurrentJob.getDest());
        }

        payment_edit.setText(CommonObjects.objCurrentJob.getPayment());
        pickupdate_edit.setText(CommonObjects.objCurrentJob.getPickupdate());
        cust_edit.setText(CommonObjects.objCurrentJob.getCust());

        fare_edit.setText(CommonObjects.objCurrentJob.getFare());
        account_edit.setText(CommonObjects.objCurrentJob.getAccount());
        // Special text is set again here whether or not it was empty, so an empty value just
        // clears the view.
        special_edit.setText(CommonObjects.objCurrentJob.getSpecial());
        passengers_edit.setText(CommonObjects.objCurrentJob.getPassengers());
        mFares.setText(CommonObjects.objCurrentJob.getDriverFares());
        Parking.setText(CommonObjects.objCurrentJob.getParking());
        Waiting.setText(CommonObjects.objCurrentJob.getWaiting());
        Agentfess.setText(CommonObjects.objCurrentJob.getAgentfess());
        lug_edit.setText(CommonObjects.objCurrentJob.getLug());
        via = CommonObjects.objCurrentJob.getVia();
        // Via points are stored separated by "*" and shown one per line with a leading space:
        // "A*B*C" becomes " A\nB\nC". Leading empty parts are skipped, because a part is appended
        // after a newline only once via is no longer empty.
        if (!via.equals("") ) {

            // The star is escaped because split takes a regular expression, where "*" is a
            // metacharacter.
            List<String> textList = Arrays.asList(via.split("\\*"));

            via="";
            for(int i = 0;i<textList.size();i++) {
                if (via.equals("")) {
                    via = textList.get(i);
                } else {
                    via = via + "\n" + textList.get(i);
                }
            }

            lyt_Via.setVisibility(View.VISIBLE);

            viaDetail.setVisibility(View.VISIBLE);

            findViewById(R.id.tblViaHeading).setVisibility(View.VISIBLE);
            via_edit.setText( " "+ via);
            // Restores the raw value so later checks see the job's own via string, not the
            // formatted one.
            via = CommonObjects.objCurrentJob.getVia();

        }

        // Blank or null fare parts stay at 0.0, and a value that is not a number counts as 0.0.
        try {
            // The catch around this block ignores exceptions, so a failure at any step here leaves
            // every later step of the block undone.
            if (CommonObjects.objCurrentJob.getDriverFares() != null && CommonObjects.objCurrentJob.getDriverFares().trim().length() > 0) {
                Addfair = parseFare(CommonObjects.objCurrentJob.getDriverFares().trim());
            }
            if (CommonObjects.objCurrentJob.getAgentfess() != null && CommonObjects.objCurrentJob.getAgentfess().trim().length() > 0){
                Addagentfees = parseFare(CommonObjects.objCurrentJob.getAgentfess().trim());
            }
            if (CommonObjects.objCurrentJob.getParking() != null && CommonObjects.objCurrentJob.getParking().trim().length() > 0){
                Addparking = parseFare(CommonObjects.objCurrentJob.getParking().trim());
            }
            if (CommonObjects.objCurrentJob.getWaiting() != null && CommonObjects.objCurrentJob.getWaiting().trim().length() > 0){
                Addwaiting = parseFare(CommonObjects.objCurrentJob.getWaiting().trim());
            }
            // When HideFareOnAccountJobs is set, agent fees are left out of the total. Example:
            // driver 10, agent 2, parking 1.5 and waiting 0 give 13.5, shown as "13.50", or
            // "11.50" with the setting on.
            if(objSpObj.GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs)){
                Add = Addfair + Addparking + Addwaiting;
            } else {
                Add = Addfair + Addagentfees + Addparking + Addwaiting;
            }
            // The pattern always shows two decimals, so a total of 7 displays as "7.00".
            DecimalFormat df = new DecimalFormat("0.00");
            Totalfares.setText(df.format(Add));

            // These checks run after ShowSummary, so a fare part whose text is empty still has its
            // row hidden even when the summary is shown.
            if (Parking.getText().toString().equals("")) {
                LinearLayout lyt = ((LinearLayout) findViewById(R.id.ParkingLayout));
                lyt.setVisibility(View.GONE);
            }
            if (Waiting.getText().toString().equals("")) {
                LinearLayout waiting = ((LinearLayout) findViewById(R.id.waitingLayout1));
                waiting.setVisibility(View.GONE);
            }
            if (Agentfess.getText().equals("")) {
                LinearLayout total = ((LinearLayout) findViewById(R.id.totatLayout1));
                total.setVisibility(View.GONE);
            }if(objSpObj.GetNotificationSetting(SharedPreferencesObj.HideViaPoint)){
                if(via.equals("")) {
                    lyt_Via.setVisibility(View.GONE);
                } else {
                    lyt_Via.setVisibility(View.VISIBLE);
                }
            } else{
                lyt_Via.setVisibility(View.GONE);
            }

            // Job fares
            if(objSpObj.GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs)){
                LinearLayout FaresLayout = ((LinearLayout) findViewById(R.id.totatLayout1));
                FaresLayout.setVisibility(View.GONE);
                LinearLayout AccountLayout = ((LinearLayout) findViewById(R.id.rowacc));
                AccountLayout.setVisibility(View.GONE);

            }

        }catch (Exception ex)
        {

        }

        // Baby seats are split on "<<<": the first part goes to Baby_Seat and the second to
        // Baby_Seatt. "2<<<1" fills both. "2<<<" splits into one part because Java drops trailing
        // empty strings, so the second row is hidden. Text without "<<<", or null, hides the whole
        // baby-seat block.
        if(CommonObjects.objCurrentJob.getBabySeats() != null
                && CommonObjects.objCurrentJob.getBabySeats().contains("<<<"))
        {
            String s[] = CommonObjects.objCurrentJob.getBabySeats().split("<<<");
            Baby_Seat.setText(s.length > 0 ? s[0] : "");

            if(s.length>1){
                if(s[1].equals("")){
                    View lin = findViewById(R.id.lytBaby_Seatt);
                    lin.setVisibility(View.GONE);
                }
                Baby_Seatt.setText(s[1]);
            }else{
                View lin = findViewById(R.id.lytBaby_Seatt);
                lin.setVisibility(View.GONE);
            }

        }else{
            View lin = findViewById(R.id.LYTBaby_Seat);
            lin.setVisibility(View.GONE);
        }


        up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        // Back closes the screen without changing the job.
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Makes the six charge and total layouts visible; HideSummary hides the same six, and onCreate
     * calls exactly one of the two.
     */
    private void ShowSummary(){
        LinearLayout lyt = ((LinearLayout)findViewById(R.id.ChargesLayout));
        lyt.setVisibility(View.VISIBLE);
        lyt = ((LinearLayout)findViewById(R.id.DriverChargesLayout));
        lyt.setVisibility(View.VISIBLE);
        lyt = ((LinearLayout)findViewById(R.id.ParkingLayout));
        lyt.setVisibility(View.VISIBLE);
        lyt = ((LinearLayout)findViewById(R.id.waitingLayout1));
        lyt.setVisibility(View.VISIBLE);
        lyt = ((LinearLayout)findViewById(R.id.totatLayout1));
        lyt.setVisibility(View.VISIBLE);
        lyt = ((LinearLayout)findViewById(R.id.totatLayout));
        lyt.setVisibility(View.VISIBLE);

    }
    private  void HideSummary(){
        LinearLayout lyt = ((LinearLayout)findViewById(R.id.ChargesLayout));
        lyt.setVisibility(View.GONE);
        lyt = ((LinearLayout)findViewById(R.id.DriverChargesLayout));
        lyt.setVisibility(View.GONE);
        lyt = ((LinearLayout)findViewById(R.id.ParkingLayout));
        lyt.setVisibility(View.GONE);
        lyt = ((LinearLayout)findViewById(R.id.waitingLayout1));
        lyt.setVisibility(View.GONE);
        lyt = ((LinearLayout)findViewById(R.id.totatLayout1));
        lyt.setVisibility(View.GONE);
        lyt = ((LinearLayout)findViewById(R.id.totatLayout));
        lyt.setVisibility(View.GONE);
    }

    /**
     * Turns a trimmed fare string into a number and returns 0.0 when it is not a valid number. For
     * example "12.5" gives 12.5, while "£12" or "12,50" give 0.0. Callers pass only non-null,
     * non-blank strings.
     */
    private Double parseFare(String value) {
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException ex) {
            return 0.0;
        }
    }
}
