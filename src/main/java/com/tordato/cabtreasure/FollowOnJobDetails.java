/*
 * Shows one job's stored details, read from the foj table. onCreate sets the layout, binds every
 * view in View(), takes the job id from the launching intent's "jobid" extra, and calls SetVIews.
 * SetVIews loads the row through getFutureJobs into a fojModel and fills the text views. Settings
 * from SharedPreferencesObj and the default shared preferences decide which parts show: mobile
 * number, account, fare, baby seats, via points and destination. The back image just finishes the
 * activity.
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

public class FollowOnJobDetails extends Activity {

	TextView custlabel, custnolabel, accountlabel, fare_edit, pickuplabel,
			destlabel, pickuptimelabel, farelabel;
	ImageView back;
	LinearLayout mobrow, rowacc, Lyt_JobFare;
	String jobid;
	fojModel objfojJob;
	TextView Veh_name, pikup_det, dest_det, pickupdate_edit, cust_edit,
			account_edit, special_edit, passengers_edit, mob_edit,
			payment_edit, passenglabel, luglabel, journey_head, lug_edit,
			modelabel, journey_edit, special_head, txtMob;
	TextView Baby_Seat, Baby_Seatt;

	TextView via_edit;
	private LinearLayout viaDetail, lyt_Via;
	private String via;
	SharedPreferencesObj spiobj = null;

	/**
	 * Must run after setContentView, because every lookup searches that layout; it also creates
	 * the empty fojModel that getFutureJobs fills.
	 */
	void View() {
		objfojJob = new fojModel();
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
		Lyt_JobFare = (LinearLayout) findViewById(R.id.Lyt_JobFare);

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

		Baby_Seat = (TextView) findViewById(R.id.Baby_Seat);
		Baby_Seatt = (TextView) findViewById(R.id.Baby_Seatt);

	}

	/**
	 * Reads columns by fixed index, so the foj table's column order must match these positions;
	 * index 16 is skipped, and babyseats is found by name.
	 */
	public boolean getFutureJobs() {
		try {

			String selectQuery = "SELECT  * FROM foj  WHERE fojjob_id  = ?";

			SQLiteDatabase db = new DatabaseHandler(this).getWritableDatabase();
			Cursor cursor = null;
			try {
			// String.valueOf turns a null jobid into the text "null", which is then matched like
			// any other id.
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(jobid) });

			if (cursor.moveToFirst()) {
				// Each matching row overwrites the same model, so when several rows match, the
				// last one read wins.
				do {
					objfojJob.setPikup(cursor.getString(1));
					objfojJob.setDest(cursor.getString(2));
					objfojJob.setPickupdate(cursor.getString(3));
					objfojJob.setCust(cursor.getString(4));
					objfojJob.setMob(cursor.getString(5));

					objfojJob.setAccount(cursor.getString(6));
					objfojJob.setPayment(cursor.getString(7));
					objfojJob.setJourney(cursor.getString(8));
					objfojJob.setPassengers(cursor.getString(9));
					objfojJob.setLug(cursor.getString(10));

					objfojJob.setFare(cursor.getString(11));
					objfojJob.setSpecial(cursor.getString(12));
					objfojJob.setStatus(cursor.getInt(13));
					objfojJob.setJob_Id(cursor.getString(14));
					objfojJob.setVehicle(cursor.getString(15));

					objfojJob.setVia(cursor.getString(17));
					objfojJob.setBabySeats(cursor.getString(cursor
							.getColumnIndex("babyseats")));

				} while (cursor.moveToNext());

			}
			} finally {
				if (cursor != null)
					cursor.close();
				// Closing in finally releases the cursor and the database even when a column read
				// throws.
				db.close();
			}

			// Also true when no row matched; the model then keeps whatever values it was created
			// with.
			return true;
		} catch (Exception e) {
			// Any failure, such as a bad column index or a failed open, is logged and reported as
			// false, so SetVIews skips all job fields.
			e.printStackTrace();
			return false;

		}
	}

	/**
	 * Returns false when the load fails or filling the views throws; the destination and
	 * fare-label settings at the end apply either way.
	 */
	boolean SetVIews() {
		boolean result = true;

		if (getFutureJobs()) {
			try {
				SharedPreferencesObj spiobj;
				spiobj = new SharedPreferencesObj(this);

				Veh_name.setText(objfojJob.getVehicle());
				// The mobile row is only ever made visible here, never hidden, so otherwise it
				// keeps the layout's default.
				if(CommonObjects.getCustmob().equals("1")){
					mobrow.setVisibility(View.VISIBLE);
					txtMob.setText(objfojJob.getMob());
				}
				if (!objfojJob.getSpecial().equals("")) {
					special_head.setVisibility(View.VISIBLE);
					special_edit.setVisibility(View.VISIBLE);
					special_edit.setText(objfojJob.getSpecial());
				}
				// The account row is hidden for a blank account, or whenever HideFareOnAccountJobs
				// is set, whatever the account.
				if (objfojJob.getAccount().trim().equals("")
						|| spiobj.GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs))
					rowacc.setVisibility(View.GONE);
				journey_edit.setText(objfojJob.getJourney());

				txtMob.setText(objfojJob.getMob());
				// Only the text before the first "<<<" is shown, e.g. "12 High St<<<notes"
				// displays "12 High St".
				if (objfojJob.getPikup().contains("<<<")) {
					List<String> outList = new ArrayList<String>(Arrays
							.asList(objfojJob.getPikup().split("<<<")));
					pikup_det.setText(outList.get(0));
				}

				else
					pikup_det.setText(objfojJob.getPikup());

				if (objfojJob.getDest().contains("<<<")) {
					List<String> outList = new ArrayList<String>(Arrays
							.asList(objfojJob.getDest().split("<<<")));
					dest_det.setText(outList.get(0));
				} else
					dest_det.setText(objfojJob.getDest());

			
				payment_edit.setText(objfojJob.getPayment());
				pickupdate_edit.setText(objfojJob.getPickupdate());
				cust_edit.setText(objfojJob.getCust());
				fare_edit.setText(objfojJob.getFare());
				account_edit.setText(objfojJob.getAccount());
				special_edit.setText(objfojJob.getSpecial());
				passengers_edit.setText(objfojJob.getPassengers());
				lug_edit.setText(objfojJob.getLug());

				// Account jobs hide the fare when HideFareOnAccountJobs is set; otherwise the
				// DisplaySpecialInstruction setting decides.
				if (spiobj.GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs)
						&& !objfojJob.getAccount().equals("") && !objfojJob.getAccount().equals(" "))
					Lyt_JobFare.setVisibility(View.GONE);
				else if(spiobj.GetSPFALSE(SharedPreferencesObj.DisplaySpecialInstruction))
					Lyt_JobFare.setVisibility(View.GONE);
				else
					Lyt_JobFare.setVisibility(View.VISIBLE);

				// Baby seats come as two parts split on "<<<", so "2<<<1" fills both views; split
				// drops trailing empty parts, so "2<<<" gives one part and hides the second row.
				if (objfojJob.getBabySeats() != null && objfojJob.getBabySeats().contains("<<<")) {
					String[] babySeatArr = objfojJob.getBabySeats().split("<<<");
					Baby_Seat.setText(babySeatArr.length > 0 ? babySeatArr[0] : "");
					if (babySeatArr.length > 1){
									
						if (babySeatArr[1].equals(""))
							findViewById(R.id.lytBaby_Seatt).setVisibility(View.GONE);
						Baby_Seatt.setText(babySeatArr[1]);
					}else
						findViewById(R.id.lytBaby_Seatt).setVisibility(View.GONE);
				} else
					findViewById(R.id.LYTBaby_Seat).setVisibility(
							View.GONE);

				via = objfojJob.getVia();

				// The via heading starts hidden and is shown only when there are via points.
				findViewById(R.id.tblViaHeading).setVisibility(View.GONE);
				if (!via.equals("")) {
					// via points are stored separated by '*', shown one per line
					List<String> viaList = Arrays.asList(via.split("\\*"));
					// Joins the '*'-separated parts one per line, so "A*B*C" becomes three lines;
					// empty parts before the first non-empty one are dropped because the
					// accumulator is still empty.
					String viaString = "";
					for (int i = 0; i < viaList.size(); i++) {
						if (viaString.equals(""))
							viaString = viaList.get(i);
						else
							viaString += "\n" + viaList.get(i);
					}

					lyt_Via.setVisibility(View.VISIBLE);
					viaDetail.setVisibility(View.VISIBLE);
					findViewById(R.id.tblViaHeading).setVisibility(
							View.VISIBLE);
					via_edit.setText(" " + viaString);

					via = objfojJob.getVia();
				}
			} catch (Exception e) {
				// A throw here leaves the later views in this block unfilled and makes the method
				// return false.
				e.printStackTrace();
				result = false;
			}
		} else
			result = false;

		// This block runs even when loading failed, so the destination rule and the currency label
		// apply either way.
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			if (sp.getString(SharedPreferencesObj.showDestAfterPob, "0").equals(
					"1")) {
				findViewById(R.id.destlyt).setVisibility(View.GONE);
			}

			// Example: a "$" symbol gives "Fares($):"; without the preference the pound sign is
			// used.
			farelabel.setText("Fares("
					+ sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3")
					+ "):");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.follow_on_job_details);
		View();
		Bundle bnd = getIntent().getExtras();
		if (bnd != null) {
			// With no extras, jobid stays null; a bundle that lacks the key gives an empty id
			// instead.
			jobid = (String) bnd.get("jobid");
			if (jobid == null)
				jobid = "";
		}

		// Runs after View(), so the fields it writes to are already bound.
		SetVIews();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

	}
}
