/*
 * Turns a job message from the server into a future-job record, lets the driver set a reminder
 * ahead of a job's pickup, and shows the accept, reject and error dialogs around taking a job.
 * SaveDB builds the FututreJObModel. beforemin suggests the reminder lead time that setalaram
 * offers. setalaram then saves the reminder time through DatabaseHandler. CheckInCompleteJob is a
 * guard that refuses a new job while CommonObjects still holds a current job.
 */
package com.tordato.cabtreasure.FutureJobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tordato.cabtreasure.CommonObjects;
import com.tordato.cabtreasure.DatabaseHandler;
import com.tordato.cabtreasure.FututreJObModel;
import com.tordato.cabtreasure.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FutureJobMethods {

	/**
	 * Swaps every known field marker for a ">" separator, splits on ">", and reads each field by
	 * its fixed position. A null result gives back an empty model. A message with fewer than 16
	 * parts throws IndexOutOfBoundsException.
	 */
	public FututreJObModel SaveDB(String result) {
		FututreJObModel objreqjob = new FututreJObModel();
		if (result != null) {
			result = result.replace("PreJobId:", "");
			result = result.replace(":Pickup:", ">");
			result = result.replace(":Destination:", ">");
			result = result.replace(":PickupDateTime:", ">");
			result = result.replace(":Cust:", ">");
			result = result.replace(":Mob:", ">");
			result = result.replace(":Fare:", ">");
			result = result.replace(":Vehicle:", ">");
			result = result.replace(":Lug:", ">");
			result = result.replace(":Passengers:", ">");
			result = result.replace(":Journey:", ">");
			result = result.replace(":Payment:", ">");
			result = result.replace(":Account:", ">");
			result = result.replace(":Special:", ">");
			result = result.replace(":Extra:", ">");
			result = result.replace(":Via:", ">");
			result = result.replace(":Did:", ">");
			result = result.replace(":BabySeats:", ">");

			// The split result is wrapped in an ArrayList only so it can be read by index; nothing
			// is added to it later.
			List<String> spList = new ArrayList<String>(
					Arrays.asList(result.split(">")));

			objreqjob.setJob_Id(spList.get(0));
			objreqjob.setPikup(spList.get(1));
			objreqjob.setDest(spList.get(2));
			objreqjob.setPickupdate(spList.get(3));
			objreqjob.setCust(spList.get(4));
			objreqjob.setMob(spList.get(5));
			objreqjob.setFare(spList.get(6));
			objreqjob.setVehicle(spList.get(7).toUpperCase());
			objreqjob.setAccount(spList.get(8));
			objreqjob.setLug(spList.get(9));
			objreqjob.setPassengers(spList.get(10));
			objreqjob.setJourney(spList.get(11));
			objreqjob.setPayment(spList.get(12));
			objreqjob.setSpecial(spList.get(13).trim());
			objreqjob.setVia(spList.get(15).trim());
			// The baby-seat field is optional, so a message with only 17 parts still parses.
			if (spList.size() >= 18) {
				objreqjob.setBabySeats(spList.get(17).trim());
			}

			// When CommonObjects reports "1" for extras, that flag overrides the value sent in the
			// message.
			if (CommonObjects.getIsextra().equals("1")) {
				objreqjob.setIsExtra(1 + "");
			} else {
				objreqjob.setIsExtra(spList.get(14));
			}

			objreqjob.setVia(spList.get(15).trim());

			// Every parsed job starts with status 0.
			objreqjob.setStatus(0);
		}

		return objreqjob;

	}

	/**
	 * Opens a dialog asking how many minutes before pickup to raise the alarm, then writes the
	 * resulting alarm time to the database for jobid.
	 */
	public void setalaram(String jobid, String mode, String Pickupdatetime,
			String jobTime, Activity act) {
		LayoutInflater li = LayoutInflater.from(act);
		View promptsView = li.inflate(R.layout.futurealarm, null);
		AlertDialog alertDialogBuilder = new AlertDialog.Builder(act)
				.setPositiveButton("OK", null)
				.setNegativeButton("Cancel", null).setView(promptsView)
				.create();
		alertDialogBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		alertDialogBuilder.show();
		
		final EditText input = (EditText) promptsView
				.findViewById(R.id.userInput);
		
		TextView Titel = (TextView)promptsView.findViewById(R.id.tv_Titel);
		Titel.setText("Job Alarm");
		TextView mintx = (TextView)promptsView.findViewById(R.id.tv_min);
		mintx.setVisibility(View.VISIBLE);
		// In mode "1" the suggested lead time comes from beforemin. A result of 0 (also given when
		// parsing fails) falls back to 60 minutes.
		if (mode.equals("1")) {
			long gg = beforemin(Pickupdatetime, jobTime);
			if (gg == 0) {
				gg = 60;
			}
			input.setText(gg + "");
		} else {
			input.setText("60");
		}
		// Puts the cursor after the prefilled number so the driver can edit it straight away.
		input.setSelection(input.getText().toString().length());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		final AlertDialog act1 = alertDialogBuilder;

		// The button is fetched after show(), because getButton only returns it once the dialog is
		// showing. Replacing its listener stops the default auto-dismiss, so the checks below can
		// keep the dialog open.
		Button b = act1.getButton(AlertDialog.BUTTON_POSITIVE);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty entry is reset to 60 and the dialog stays open, so the driver has to
				// confirm again.
				if (input.getEditableText().toString().trim().length() == 0) {
					input.setText("60");
					return;
				}

				if (input.getText().toString() != null
						&& !input.getText().toString().equals("")) {
					int ds;
					try {
						ds = Integer.parseInt(input.getText().toString());
					} catch (NumberFormatException e) {
						input.setText("60");
						return;
					}
					// Entries below 9 are reset to 10 and entries above 61 are reset to 60, each
					// needing another OK. So 9 through 61 are stored as typed, for example 30
					// gives an alarm 30 minutes before pickup.
					if (ds < 9) {
						input.setText("10");
						return;
					}
					if (ds > 61) {
						input.setText("60");
						return;
					}
				} else {
					input.setText("60");
				}
				// If the pickup time cannot be parsed, alaramtime stays empty and that empty value
				// is still saved.
				String alaramtime = "";
				DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				Date fareexpdt = new Date();
				try {
					// Double spaces are collapsed first so that "dd/MM/yyyy HH:mm" can match.
					fareexpdt = formatter.parse(Pickupdatetime.replace(
							"  ", " "));
					Calendar fareexpdtCl = Calendar.getInstance();
					fareexpdtCl.setTime(fareexpdt);
					fareexpdtCl.add(Calendar.MINUTE,
							-Integer.parseInt(input.getText().toString()));
					fareexpdt = fareexpdtCl.getTime();
					// Date.toString gives the "EEE MMM d HH:mm:ss z yyyy" form, the same pattern
					// beforemin uses to parse jobTime.
					alaramtime = fareexpdt.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				DatabaseHandler db = new DatabaseHandler(act);
				db.updateFUTUREJOB("1", alaramtime, jobid);
				act1.dismiss();
			}
		});
	}

	/**
	 * Returns only the minutes part, 0 to 59, of the gap between jobTime (Date.toString form) and
	 * Pickupdatetime ("dd/MM/yyyy HH:mm"). Whole days and hours are dropped. It returns 0 if
	 * either value fails to parse.
	 */
	public static long beforemin(String Pickupdatetime, String jobTime) {
		long s = 0;
		try {

			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"EEE MMM d HH:mm:ss z yyyy", Locale.US);

			SimpleDateFormat dateFormat_2 = new SimpleDateFormat(
					"dd/MM/yyyy HH:mm");

			Date d1 = dateFormat.parse(jobTime);
			Date d2 = dateFormat_2.parse(Pickupdatetime);
			long different = d1.getTime() - d2.getTime();

			long minuteInMilliseconds = 1000 * 60;
			long hourInMilliseconds = minuteInMilliseconds * 60;
			long daysInMilliseconds = hourInMilliseconds * 24;

			// Java's % keeps the sign of the dividend. Example: jobTime 10:05 and pickup 11:45
			// give -100 minutes. Taking the remainder by an hour leaves -40, and the sign flip
			// below makes it 40.
			different = different % daysInMilliseconds;

			different = different % hourInMilliseconds;

			long elapsedMinutes = different / minuteInMilliseconds;

			s = elapsedMinutes % 60;
			if (s < 0) {
				s = s * -1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Calls getcurrentjob and then reads CommonObjects.objCurrentJob, so the result depends on
	 * that call having refreshed the shared field. It returns true only when no current job is
	 * held. An exception leaves the result false.
	 */
	public static boolean CheckInCompleteJob(Activity act) {
		boolean flg = false;
		try {
			DatabaseHandler db = new DatabaseHandler(act);
			db.getcurrentjob();
			if (CommonObjects.objCurrentJob == null) {
				flg = true;
			} else {
				Toast.makeText(act, "Please Clear your Current Job",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flg;
	}

	/**
	 * b chooses between the success dialog and the "not available" dialog. Both can only be closed
	 * with their OK button.
	 */
	public static void JobAccepted(Boolean b, final Activity act) {
		final AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(act);
		if (b) {

			builder.setTitle("Job Accepted Successfully").setIcon(
					R.drawable.btn_check_buttonless_on);
			builder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							dialog.dismiss();

						}
					});
			final AlertDialog alert = builder.create();
			alert.show();

			final Handler handler = new Handler();
			// Auto-dismiss the confirmation after 10 seconds
			final Runnable runnable = new Runnable() {
				public void run() {
					if (alert.isShowing()) {
						alert.dismiss();
					}

				}
			};

			// Cancels the pending auto-dismiss whenever the dialog closes, including through OK,
			// so the runnable never fires on a dialog that is already gone.
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					handler.removeCallbacks(runnable);
				}
			});

			handler.postDelayed(runnable, 10000);

		} else {
			builder.setTitle("This Job is not Available").setIcon(
					R.drawable.close);
			builder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							dialog.dismiss();

						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	public static void JobAcceptedError(final Activity act) {
		{
			final AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(act);

			builder.setTitle("This Job is not Accepted")
					.setIcon(R.drawable.close);
			// The message is lowercased before it is shown.
			builder.setMessage("Please Try Again".toLowerCase())
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	public static void JobsNotFound(final Activity act) {
		{
			final AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(act);

			builder.setTitle("Check your internet connection and try again")
					.setIcon(R.drawable.close);

			builder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// OK also closes the calling activity, because there are no jobs for
							// it to show.
							act.finish();
							dialog.dismiss();

						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

}
