/*
 * Shows the full details of one future job, chosen by the "jobid" intent extra. onCreate stores
 * the id, then View() binds every widget and applies two preference settings: it may hide the
 * destination and via rows, and it puts the currency symbol into the fare label. SetVIews() then
 * calls getFutureJobs(), which loads the matching FutureJobTabel row into the shared objfjJob, and
 * copies its fields into the views, hiding rows whose data is blank or switched off. View() must
 * run first, because it creates objfjJob and assigns every field that SetVIews() writes to.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FutureMoreDetails extends Activity {
    TextView Veh_name, pikup_det, dest_det, pickupdate_edit, cust_edit, fare_edit, account_edit, special_edit, lug_edit, passengers_edit, payment_edit, journey_edit, via_edit;
    TextView passenglabel, luglabel, modelabel, custlabel, custnolabel, accountlabel, pickuptimelabel, pickuplabel, destlabel,journey_head,special_head;
    ImageView back;
    /**
     * Stays null when the intent has no extras at all, and becomes "" when extras exist but lack
     * "jobid".
     */
    String jobid;
    private String via;
    /**
     * Created in View(), filled in place by getFutureJobs() and read by SetVIews(), so all three
     * share this one instance.
     */
    FututreJObModel objfjJob;
    TextView txtMob, farelabel, Baby_Seat, Baby_Seatt;
    LinearLayout mobrow, rowacc, Lyt_JobFare;
    private LinearLayout viaDetail, lyt_Via;
    SharedPreferencesObj spiobj = null;

    /**
     * Must run after setContentView in onCreate, because findViewById only searches the layout
     * already set.
     */
    void View() {
        objfjJob = new FututreJObModel();
        Veh_name = (TextView) findViewById(R.id.Veh_name);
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
        passenglabel = (TextView) findViewById(R.id.passengerslabel);
        luglabel = (TextView) findViewById(R.id.luglabel);
        lug_edit = (TextView) findViewById(R.id.lug_qty);
        modelabel = (TextView) findViewById(R.id.modelabel);
        journey_head = (TextView) findViewById(R.id.txtjourneyhead);
        journey_edit = (TextView) findViewById(R.id.txtJourney);
        rowacc = (LinearLayout) findViewById(R.id.rowacc);
        mobrow = (LinearLayout) findViewById(R.id.modrow);
        via_edit = findViewById(R.id.ViaDetails);
        lyt_Via = (LinearLayout) findViewById(R.id.tblViaHeading);
        viaDetail = (LinearLayout) findViewById(R.id.tblViaDetails);
        custlabel = (TextView) findViewById(R.id.custlabel);
        custnolabel = (TextView) findViewById(R.id.custnolabel);
        accountlabel = (TextView) findViewById(R.id.accountslabel);
        pickuptimelabel = (TextView) findViewById(R.id.pickuptmelabel);
        pickuplabel = (TextView) findViewById(R.id.pickuppointlabel);
        destlabel = (TextView) findViewById(R.id.destinationlabel);
        farelabel = (TextView) findViewById(R.id.farelabel);
        Baby_Seat = (TextView) findViewById(R.id.Baby_Seat);
        Baby_Seatt = (TextView) findViewById(R.id.Baby_Seatt);
        Lyt_JobFare = (LinearLayout) findViewById(R.id.Lyt_JobFare);

        // A failure while reading preferences only skips the two settings below; every widget
        // above is already bound.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String showAfterPOB = prefs.getString(SharedPreferencesObj.showDestAfterPob, "0");

            // Only "1" hides the destination and via rows; any other value, including the default
            // "0", leaves the layout's own visibility.
            if (showAfterPOB.equals("1")) {
                findViewById(R.id.destLyt_).setVisibility(View.GONE);
                lyt_Via.setVisibility(View.GONE);
            }

            // The symbol is wrapped into the label text, so a stored "$" gives "Fares($):".
            String CSymbol = prefs.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3");

            farelabel.setText("Fares(" + CSymbol + "):");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false only when an exception is thrown. When no row matches it still returns true
     * and objfjJob keeps its initial values, several of which are null, so SetVIews() then drops
     * into its catch.
     */
    public boolean getFutureJobs() {
        boolean value = true;
        SQLiteDatabase salesDB = null;
        Cursor cursor1 = null;

        try {
            String selectQuery = "SELECT  * FROM FutureJobTabel  WHERE FJjob_id  = ?";
            DatabaseHandler db = new DatabaseHandler(this);
            salesDB = db.getWritableDatabase();
            cursor1 = salesDB.rawQuery(selectQuery, new String[]{String.valueOf(jobid)});

            // When several rows share the id, each pass overwrites the same model, so the last row
            // wins.
            if (cursor1.moveToFirst()) {
                do {

                    // Columns are read by position, so this mapping depends on the table's column
                    // order; columns 0, 16, 18 and 19 are not read.
                    objfjJob.setPikup(cursor1.getString(1));
                    objfjJob.setDest(cursor1.getString(2));
                    objfjJob.setPickupdate(cursor1.getString(3));
                    objfjJob.setCust(cursor1.getString(4));
                    objfjJob.setMob(cursor1.getString(5));
                    objfjJob.setAccount(cursor1.getString(6));
                    objfjJob.setPayment(cursor1.getString(7));
                    objfjJob.setJourney(cursor1.getString(8));
                    objfjJob.setPassengers(cursor1.getString(9));
                    objfjJob.setLug(cursor1.getString(10));
                    objfjJob.setFare(cursor1.getString(11));
                    objfjJob.setSpecial(cursor1.getString(12));
                    objfjJob.setStatus(cursor1.getInt(13));
                    objfjJob.setJob_Id(cursor1.getString(14));
                    objfjJob.setVehicle(cursor1.getString(15));
                    objfjJob.setVia(cursor1.getString(17));
                    objfjJob.setduejob(cursor1.getString(20));
                    objfjJob.setalarmtime(cursor1.getString(21));
                    objfjJob.setnewpicktime(cursor1.getString(22));
                    objfjJob.setBabySeats(cursor1.getString(23));
                    objfjJob.setShowFares(cursor1.getString(24));
                } while (cursor1.moveToNext());
            }

            // Closing happens here only on success; the catch below closes whatever is still open
            // when a step throws.
            cursor1.close();
            salesDB.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            value = false;
            if (cursor1 != null && !cursor1.isClosed()) {
                cursor1.close();
            }
            if (salesDB != null && salesDB.isOpen()) {
                salesDB.close();
            }
        }

        return value;
    }

    /**
     * Returns false when loading fails or any step throws. The catch drops the exception, so views
     * set before the failure keep their text and the rest keep the layout defaults. onCreate
     * ignores the result.
     */
    boolean SetVIews() {
        boolean value = true;

        if (getFutureJobs()) {
            try {
                Veh_name.setText(objfjJob.getVehicle());
                if (CommonObjects.getCustmob().equals("1")) {
                    mobrow.setVisibility(View.VISIBLE);
                    txtMob.setText(objfjJob.getMob());
                }
                if (!objfjJob.getSpecial().equals("")) {
                    special_head.setVisibility(View.VISIBLE);
                    special_edit.setVisibility(View.VISIBLE);
                    special_edit.setText(objfjJob.getSpecial());
                }

                spiobj = new SharedPreferencesObj(this);

                // The account row is hidden when the account is blank after trimming, or when
                // GetSPFALSE reports true for HideFareOnAccountJobs.
                if ((objfjJob.getAccount().trim().equals("")) || (spiobj != null && spiobj.GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs))) {
                    rowacc.setVisibility(View.GONE);
                }

                journey_edit.setText(objfjJob.getJourney());
                txtMob.setText(objfjJob.getMob());

                // Only the text before the first "<<<" is shown, so "1 High St<<<extra" displays
                // as "1 High St".
                if (objfjJob.getPikup().contains("<<<")) {
                    String pickupAddress = objfjJob.getPikup();

                    List<String> items = new ArrayList<String>(Arrays.asList(pickupAddress.split("<<<")));

                    pikup_det.setText(items.get(0));
                } else {
                    pikup_det.setText(objfjJob.getPikup());
                }

                if (objfjJob.getDest().contains("<<<")) {
                    String pickupAddress = objfjJob.getDest();

                    List<String> items = new ArrayList<String>(Arrays.asList(pickupAddress.split("<<<")));

                    dest_det.setText(items.get(0));
                } else {
                    dest_det.setText(objfjJob.getDest());
                }

                payment_edit.setText(objfjJob.getPayment());
                pickupdate_edit.setText(objfjJob.getPickupdate());
                cust_edit.setText(objfjJob.getCust());
                fare_edit.setText(objfjJob.getFare());
                account_edit.setText(objfjJob.getAccount());
                special_edit.setText(objfjJob.getSpecial());
                passengers_edit.setText(objfjJob.getPassengers());
                lug_edit.setText(objfjJob.getLug());

                // The fare block is hidden first for account jobs with the flag set, so account
                // "ACC1" with the flag on hides fares whatever showFares holds. Otherwise a
                // showFares value of "0" hides it, and any other value shows it.
                if ((spiobj != null && spiobj.GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs)) && (!objfjJob.getAccount().equals("") && !objfjJob.getAccount().equals(" "))) {
                    Lyt_JobFare.setVisibility(View.GONE);
                } else if (objfjJob.getShowFares().equals(0) || objfjJob.getShowFares().equals("0")) {
                    Lyt_JobFare.setVisibility(View.GONE);
                } else {
                    Lyt_JobFare.setVisibility(View.VISIBLE);
                }

                // Seat text is split on "<<<": "1<<<2" fills both rows, and "1<<<" gives a
                // one-element array because split drops trailing empty strings, so the second row
                // is hidden. Without a delimiter, or when the value is null, the whole seat block
                // is hidden.
                if ((objfjJob.getBabySeats() != null) && objfjJob.getBabySeats().contains("<<<")) {
                    String[] Seats = objfjJob.getBabySeats().split("<<<");

                    Baby_Seat.setText(Seats.length > 0 ? Seats[0] : "");

                    if (Seats.length > 1) {
                        if (Seats[1].equals("")) {
                            findViewById(R.id.lytBaby_Seatt).setVisibility(View.GONE);
                        }

                        Baby_Seatt.setText(Seats[1]);
                    } else {
                        findViewById(R.id.lytBaby_Seatt).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.LYTBaby_Seat).setVisibility(View.GONE);
                }

                // Via stops are stored separated by "*" and are shown one per line, so "A*B*C"
                // becomes "A\nB\nC" with a leading space. The via field gets its raw value back
                // afterwards.
                via = objfjJob.getVia();

                // The heading is hidden here and shown again only when there are via stops, so
                // stops appear even if View() hid this heading.
                findViewById(R.id.tblViaHeading).setVisibility(View.GONE);

                // A null via throws here and lands in the catch, leaving the via rows hidden.
                if (!via.equals("")) {
                    List<String> items = Arrays.asList(via.split("\\*"));

                    via = "";

                    for (int i = 0; i < items.size(); i++) {
                        if (via.equals("")) {
                            via = items.get(i);
                        } else {
                            via = via + "\n" + items.get(i);
                        }
                    }

                    lyt_Via.setVisibility(View.VISIBLE);
                    viaDetail.setVisibility(View.VISIBLE);
                    findViewById(R.id.tblViaHeading).setVisibility(View.VISIBLE);
                    via_edit.setText(" " + via);
                    via = objfjJob.getVia();
                }
            } catch (Exception ex) {
                value = false;
            }
        } else {
            value = false;
        }

        return value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.future_more_details);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            jobid = (String) extras.get("jobid");

            if (jobid == null) {
                jobid = "";
            }
        }

        View();
        SetVIews();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
