/*
 * Shows one dispatch notification on a dialog-themed screen and picks the layout from the
 * "jobtype" extra. onCreate reads the "MEssage", "jobtype" and "update" extras and parses the
 * update text. For "job", "Deleted" and "cancelled" it fills a cancellation layout with pickup,
 * destination, date and time; for "Update" it fills a list with the changed items. View()
 * separately renders the full details of the JobModel in objfjJob and applies preference-driven
 * rules to the fare row, but only when isproblem is "job". The buttons, the back image and the
 * back key all just call finish().
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationListDetail extends Activity {

    /**
     * The activity itself, kept as a field so View() can hand a Context to the preference helpers.
     */
    Activity context = NotificationListDetail.this;
    ImageView back;
    TextView Veh_name, pikup_det, dest_det, pickupdate_edit, cust_edit, fare_edit, account_edit, special_edit,
            special_head, passengers_edit, lug_edit, txtMob, payment_edit,
            passenglabel, luglabel, modelabel, journey_head, journey_edit, custlabel, custnolabel,
            accountlabel, pickuptimelabel, pickuplabel, destlabel, farelabel, mob_edit, vehicle_edit;
    SharedPreferences sp;
    SharedPreferencesObj spiobj = null;

    LinearLayout rowacc, mobrow;
    TextView Baby_Seat, Baby_Seatt;
    LinearLayout Lyt_JobFare;



    /**
     * Gate for View(): only the exact value "job" makes it build anything, so the initial "No"
     * leaves View() doing nothing.
     */
    String isproblem = "No";

    /**
     * Job rendered by View(); it must be set before View() runs, otherwise the first getter throws
     * and the catch in View() leaves the views unfilled.
     */
    JobModel objfjJob;

    /**
     * Inflates jobnotification_detail and copies each JobModel field into it. Any exception inside
     * the try is only logged, so views after the failing step keep their layout defaults, and the
     * back image gets no click handler because that listener is attached last.
     */
    void View() {
        if (isproblem.equals("job")) {
            setContentView(R.layout.jobnotification_detail);
            if (sp == null) {
                sp = PreferenceManager.getDefaultSharedPreferences(context);
            }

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
            mobrow=(LinearLayout) findViewById(R.id.modrow);

            custlabel = (TextView) findViewById(R.id.custlabel);
            custnolabel = (TextView) findViewById(R.id.custnolabel);
            accountlabel = (TextView) findViewById(R.id.accountslabel);
            pickuptimelabel = (TextView) findViewById(R.id.pickuptmelabel);
            pickuplabel = (TextView) findViewById(R.id.pickuppointlabel);
            destlabel = (TextView) findViewById(R.id.destinationlabel);
            farelabel = (TextView) findViewById(R.id.farelabel);


            Baby_Seat=(TextView)findViewById(R.id.Baby_Seat);
            Baby_Seatt=(TextView)findViewById(R.id.Baby_Seatt  );

            Lyt_JobFare = findViewById(R.id.Lyt_JobFare);

            //-------- Getting Job Data from JobModel Object -------------
            try {
                Veh_name.setText(objfjJob.getVehicle());

                // The mobile row is made visible only when CommonObjects.getCustmob() returns
                // exactly "1"; otherwise it keeps whatever visibility the layout gives it.
                if (CommonObjects.getCustmob().equals("1")) {
                    mobrow.setVisibility(View.VISIBLE);
                    txtMob.setText(objfjJob.getMob());
                }

                // Special instructions are revealed only when non-empty; an empty value leaves the
                // heading and text as the layout sets them.
                if (!objfjJob.getSpecial().equals("")) {
                    special_head.setVisibility(View.VISIBLE);
                    special_edit.setVisibility(View.VISIBLE);
                    special_edit.setText(objfjJob.getSpecial());
                }

                // Because of trim(), an account made only of spaces also hides the account row.
                if (objfjJob.getAccount().trim().equals("")) {
                    rowacc.setVisibility(View.GONE);
                }
                journey_edit.setText(objfjJob.getJourney());
                txtMob.setText(objfjJob.getMob());

                // Only the text before the first "<<<" is shown, so for "A<<<B" the label reads
                // "A". A value without the marker is shown whole.
                if (objfjJob.getPikup().contains("<<<")) {
                    List<String> pickupdet = new ArrayList<String>(Arrays.asList(objfjJob.getPikup().split("<<<")));
                    pikup_det.setText(pickupdet.get(0));
                } else {
                    pikup_det.setText(objfjJob.getPikup());
                }
                // Same rule as pickup: the destination is shown up to the first "<<<".
                if (objfjJob.getDest().contains("<<<")) {
                    List<String> destdet = new ArrayList<String>(Arrays.asList(objfjJob.getDest().split("<<<")));
                    dest_det.setText(destdet.get(0));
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
                spiobj = new SharedPreferencesObj(context);
                // The fare row is hidden for account jobs when GetSPFALSE reports
                // HideFareOnAccountJobs as on. An account of "" or of a single space does not
                // count as an account in this check.
                if (spiobj != null && spiobj.GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs) && !objfjJob.getAccount().equals("") && !objfjJob.getAccount().equals(" ")) {
                    Lyt_JobFare.setVisibility(View.GONE);
                } else {
                    Lyt_JobFare.setVisibility(View.VISIBLE);
                }

                // This check runs after the account-fare check and sets visibility itself, but a
                // fare row hidden by that check stays hidden.
                if (spiobj.GetSPFALSE(SharedPreferencesObj.DisplaySpecialInstruction) || Lyt_JobFare.getVisibility() == View.GONE) {
                    Lyt_JobFare.setVisibility(View.GONE);
                } else {
                    Lyt_JobFare.setVisibility(View.VISIBLE);
                }

                // Baby seat text is split on "<<<" into two values, so for "1<<<2" the labels read
                // "1" and "2". For "1<<<", String.split drops the trailing empty piece, leaving
                // one element, so the second row is hidden. For "<<<" alone the array is empty,
                // which is why the first value falls back to "". A null value or one without "<<<"
                // hides the whole baby seat section.
                if (objfjJob.getBabySeats() != null && objfjJob.getBabySeats().contains("<<<")) {
                    String BbSeat[]=objfjJob.getBabySeats().split("<<<");
                    Baby_Seat.setText(BbSeat.length > 0 ? BbSeat[0] : "");
                    if (BbSeat.length>1){
                        // An empty middle piece, as in "1<<<<<<2", also hides the second row,
                        // though its text is still set.
                        if (BbSeat[1].equals("")){
                            findViewById(R.id.lytBaby_Seatt).setVisibility(View.GONE);
                        }
                        Baby_Seatt.setText(BbSeat[1]);
                    }else {
                        findViewById(R.id.lytBaby_Seatt).setVisibility(View.GONE);
                    }
                }else {
                    findViewById(R.id.LYTBaby_Seat).setVisibility(View.GONE);

                }
                back.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * The back key closes the screen the same way as the back image and the OK buttons.
     */
    @Override
    public void onBackPressed() {
        finish();
    }



    /**
     * MEssage holds the notification title and update holds the payload that each branch of
     * onCreate parses.
     */
    String MEssage,TIme,update;
    /**
     * Selects the branch in onCreate and is compared case-sensitively with "job", "Deleted",
     * "cancelled" and "Update".
     */
    String jobtype;


    /**
     * The four checks are separate ifs, but jobtype can equal at most one of the exact strings, so
     * at most one layout is set. Each check needs a non-empty MEssage. A jobtype matching none of
     * them sets no content view and leaves only the themed window.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Bundle extras = getIntent().getExtras();
        // Every type shares the dialog theme, set before super.onCreate so it applies to the
        // window; super.onCreate runs once whatever the type.
        setTheme(R.style.AlertDialogTheme);
        super.onCreate(savedInstanceState);

        try {
            if (extras != null) {
                MEssage = (String) extras.get("MEssage");
                jobtype = (String) extras.get("jobtype");
                update = (String) extras.get("update");
                // A missing message becomes "", so the branches below are skipped instead of
                // throwing.
                if(MEssage==null){
                    MEssage="";
                }

            }
            // If there were no extras, MEssage is still null here, so this comparison throws and
            // the outer catch only logs it, leaving no layout set.
            if (!MEssage.equals("") && jobtype.equals("job")) {
                try {
                    setContentView(R.layout.jobcancellednotification_detail);
                    TextView pickupdest = (TextView) findViewById(R.id.pickupdestination);
                    TextView datetime = (TextView) findViewById(R.id.datetime);
                    TextView txtTitle = (TextView) findViewById(R.id.tvmessagedialogtitle);
                    Button ok = (Button) findViewById(R.id.bmessageDialogYes);
                    // The inner try covers only the parsing, so a malformed update still leaves
                    // the views found and the OK button wired below.
                    try {
                        // update: "<date> <time>" + "pickupdestiation" + "<pickup><<destination>"
                        List<String> listaddr = new ArrayList<String>(Arrays.asList(update.split("pickupdestiation")));
                        // The part after "pickupdestiation" is split on "<<" between pickup and
                        // destination, as LatlongService stores it. If the marker is missing,
                        // get(1) throws and the inner catch leaves the texts as the layout defines them.
                        List<String> pickupAndDest = new ArrayList<String>(Arrays.asList(listaddr.get(1).split("<<")));
                        txtTitle.setText(MEssage);
                        // This needs a second address part. With no "<<" in that text, get(1)
                        // throws here after the title is already set, and the date and time keep
                        // their layout text.
                        pickupdest.setText("PickUp : "+ pickupAndDest.get(0)+"\n"+"Destinaton : " +pickupAndDest.get(1));
                        // The date is the text before the first single space, and the time is the
                        // text after that space. For "12/05 10:30" the time is "10:30".
                        datetime.setText(Html.fromHtml  ("<font color=#FF0000> Date: \t"  +listaddr.get(0).split(" ")[0]+"<br>"+
                                "Time:" + "\t"+listaddr.get(0).split(" ", 2)[1]+  "</font>"));
                    } catch (Exception exdd) {
                        exdd.printStackTrace(); }
                    // The OK button is wired outside the inner try, so it closes the dialog even
                    // when parsing failed.
                    ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            finish();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Same parsing as the "job" branch, but the title is a fixed cancellation text instead
            // of MEssage, although MEssage must still be non-empty to get here.
            if (!MEssage.equals("") && jobtype.equals("Deleted")) {
                try {
                    setContentView(R.layout.jobcancellednotification_detail);
                    TextView pickupdest = (TextView) findViewById(R.id.pickupdestination);
                    TextView datetime = (TextView) findViewById(R.id.datetime);
                    TextView txtTitle = (TextView) findViewById(R.id.tvmessagedialogtitle);
                    Button ok = (Button) findViewById(R.id.bmessageDialogYes);
                    try {
                        List<String> listaddr = new ArrayList<String>(Arrays.asList(update.split("pickupdestiation")));
                        List<String> pickupAndDest = new ArrayList<String>(Arrays.asList(listaddr.get(1).split("<<")));
                        txtTitle.setText("Job is Cancelled by Controller");
                        pickupdest.setText("PickUp : "+ pickupAndDest.get(0)+"\n"+"Destinaton : " +pickupAndDest.get(1));
                        datetime.setText(Html.fromHtml  ("<font color=#FF0000> Date: \t"  +listaddr.get(0).split(" ")[0]+"<br>"+
                                "Time:" + "\t"+listaddr.get(0).split(" ", 2)[1]+  "</font>"));
                    } catch (Exception exdd) {
                        exdd.printStackTrace(); }
                    ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            finish();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Identical to the "job" branch apart from the jobtype value it matches.
            if (!MEssage.equals("") && jobtype.equals("cancelled")) {
                try {
                    setContentView(R.layout.jobcancellednotification_detail);
                    TextView pickupdest = (TextView) findViewById(R.id.pickupdestination);
                    TextView datetime = (TextView) findViewById(R.id.datetime);
                    TextView txtTitle = (TextView) findViewById(R.id.tvmessagedialogtitle);
                    Button ok = (Button) findViewById(R.id.bmessageDialogYes);
                    try {
                        List<String> listaddr = new ArrayList<String>(Arrays.asList(update.split("pickupdestiation")));
                        List<String> pickupAndDest = new ArrayList<String>(Arrays.asList(listaddr.get(1).split("<<")));
                        txtTitle.setText(MEssage);
                        pickupdest.setText("PickUp : "+ pickupAndDest.get(0)+"\n"+"Destinaton : " +pickupAndDest.get(1));
                        datetime.setText(Html.fromHtml  ("<font color=#FF0000> Date: \t"  +listaddr.get(0).split(" ")[0]+"<br>"+
                                "Time:" + "\t"+listaddr.get(0).split(" ", 2)[1]+  "</font>"));
                    } catch (Exception exdd) {
                        exdd.printStackTrace(); }
                    ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            finish();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (!MEssage.equals("") && jobtype.equals("Update")) {

                // The literal "no" means there is nothing to show, so onCreate returns before any
                // layout is set.
                if(update.equals("no")){
                    return;
                }
                try {
                    setContentView(R.layout.updatejobalert);
                    ListView listVieww = (ListView) findViewById(R.id.joblist);
                    TextView pickupdest = (TextView) findViewById(R.id.pickupdestination);
                    Button ok = (Button) findViewById(R.id.bmessageDialogYes);
                    // The list itself has no separate header; pickup and destination go to the
                    // text view above it.
                    ArrayList<String> display = null;
                    try {
                        // update: pickup<<destination<<change1<<change2...
                        List<String> listaddr = new ArrayList<String>(Arrays.asList(update.split("<<")));
                        // display is created before any get() call, so an update with fewer than
                        // two parts still yields an empty list rather than null.
                        display = new ArrayList<String>();

                        // For "A<<B<<Fare changed<<Time changed", the header reads A and B and the
                        // list receives the two change texts.
                        pickupdest.setText(("PickUp : " + listaddr.get(0)+"\n"+"Destinaton : "+ listaddr.get(1)));
                        // Entries from index 2 onward are the changes, so exactly two parts give
                        // an empty list.
                        for (int n = 2; n < listaddr.size(); n++) {
                            display.add(listaddr.get(n));
                        }
                    } catch (Exception exdd) {
                        exdd.printStackTrace();
                    }
                    try {
                        // getView only defers to ArrayAdapter, which puts each string into the
                        // root view of updatejobrow. That root must be a TextView, or ArrayAdapter
                        // throws when rows are drawn later, outside this try.
                        listVieww.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                                R.layout.updatejobrow, display) {

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {

                                return super.getView(position, convertView, parent);
                            }
                        });
                        ok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                finish();
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


        } catch (Exception ex) {
            // Catches whatever the branches let through, such as the missing-extras case or a null
            // update in the "Update" check, and only logs it.
            ex.printStackTrace();
        }

    }
}
