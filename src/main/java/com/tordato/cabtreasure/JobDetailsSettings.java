/*
 * A settings dialog of checkboxes, each turning one boolean "hide" setting on or off through
 * SharedPreferencesObj. onCreate loads the layout, opens the default preferences, wires the views
 * in viewss, removes the first-run key, and then ticks each box from its stored setting. Every
 * click goes through one listener class that branches on the view it was built for and stores the
 * box's new state at once. Nothing is left to save on exit: the save button is hidden, and both
 * buttons simply close the screen.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

public class JobDetailsSettings extends Activity {

	/**
	 * One checkbox per stored hide setting. Each is paired with the SharedPreferencesObj key and
	 * view id of the same name.
	 */
	CheckBox Hidecustlabel;
	CheckBox HideVehicle;
	CheckBox Hidemodelabel;
	CheckBox Hideaccountslabel;
	CheckBox Hidetxtjourneyhead;
	CheckBox Hidepassengerslabel;
	CheckBox Hideluglabel;
	CheckBox Hidefarelabel;

	CheckBox Hidecustnolabel;
	CheckBox Hidepickuptmelabel;
	CheckBox HidePickupPoint;
	CheckBox HideViaPoint;
	CheckBox Hidespecial_head;
	CheckBox HideDestination;
	/**
	 * spobj reads and writes the hide flags. sp is used directly for the currency symbol and the
	 * first-run key.
	 */
	SharedPreferencesObj spobj;
	Button exit, save;
	SharedPreferences sp;

	/**
	 * A single listener type serves every checkbox and both buttons. It remembers the view it was
	 * attached to and branches on that view's id, so a new checkbox needs both a branch here and a
	 * setOnClickListener call in viewss.
	 */
	private class ViewClicklistner implements View.OnClickListener {

		private View view;

		private ViewClicklistner(View v) {
			this.view = v;
		}

		@Override
		public void onClick(View v) {

			// Exit and save both only finish the activity, because each checkbox click has already
			// stored its setting.
			if (view.getId() == R.id.btn_exit) {
				JobDetailsSettings.this.finish();
			} else if (view.getId() == R.id.btn_save) {
				JobDetailsSettings.this.finish();
			} else if (view.getId() == R.id.HideDestination) {
				// When onClick runs the box has already toggled, so isChecked gives the new state:
				// ticking an unticked box stores true for its key.
				if (((CheckBox) v).isChecked()) {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.HideDestination, true);
				} else {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.HideDestination, false);
				}
			} else if (view.getId() == R.id.HideViaPoint) {
				// The same pattern applies to each branch below: the clicked box's new state is
				// written under its own key.
				if (((CheckBox) v).isChecked()) {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.HideViaPoint, true);
				} else {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.HideViaPoint, false);
				}
			} else if (view.getId() == R.id.Hidecustlabel) {
				if (((CheckBox) v).isChecked()) {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.Hidecustlabel, true);
				} else {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.Hidecustlabel, false);
				}
			} else if (view.getId() == R.id.HideVehicle) {
				if (((CheckBox) v).isChecked()) {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.HideVehicle, true);
				} else {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.HideVehicle, false);
				}
			} else if (view.getId() == R.id.Hidespecial_head) {
				if (((CheckBox) v).isChecked()) {
					spobj.SetNotificationSetting(SharedPreferencesObj.Hidespecial_head, true);
				} else {
					spobj.SetNotificationSetting(SharedPreferencesObj.Hidespecial_head, false);
				}
			} else if (view.getId() == R.id.Hidefarelabel) {
				if (((CheckBox) v).isChecked()) {
					spobj.SetNotificationSetting(SharedPreferencesObj.Hidefarelabel, true);
				} else {
					spobj.SetNotificationSetting(SharedPreferencesObj.Hidefarelabel, false);
				}
			} else if (view.getId() == R.id.Hideluglabel) {
				if (((CheckBox) v).isChecked()) {
					spobj.SetNotificationSetting(SharedPreferencesObj.Hideluglabel, true);
				} else {
					spobj.SetNotificationSetting(SharedPreferencesObj.Hideluglabel, false);
				}
			} else if (view.getId() == R.id.HidePickupPoint) {
				if (((CheckBox) v).isChecked()) {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.HidePickupPoint, true);
				} else {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.HidePickupPoint, false);
				}
			} else if (view.getId() == R.id.Hidetxtjourneyhead) {
				if (((CheckBox) v).isChecked()) {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.Hidetxtjourneyhead, true);
				} else {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.Hidetxtjourneyhead, false);
				}
			} else if (view.getId() == R.id.Hideaccountslabel) {
				if (((CheckBox) v).isChecked()) {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.Hideaccountslabel, true);
				} else {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.Hideaccountslabel, false);
				}
			} else if (view.getId() == R.id.Hidepassengerslabel) {
				if (((CheckBox) v).isChecked()) {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.Hidepassengerslabel, true);
				} else {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.Hidepassengerslabel, false);
				}
			} else if (view.getId() == R.id.Hidemodelabel) {
				if (((CheckBox) v).isChecked()) {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.Hidemodelabel, true);
				} else {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.Hidemodelabel, false);
				}
			} else if (view.getId() == R.id.Hidepickuptmelabel) {
				if (((CheckBox) v).isChecked()) {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.Hidepickuptmelabel, true);
				} else {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.Hidepickuptmelabel, false);
				}
			} else if (view.getId() == R.id.Hidecustnolabel) {
				if (((CheckBox) v).isChecked()) {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.Hidecustnolabel, true);
				} else {
					spobj.SetNotificationSetting(
							SharedPreferencesObj.Hidecustnolabel, false);
				}
			}
		}
	}

	/**
	 * Looks up every checkbox and both buttons and attaches a listener built around each view.
	 * setContentView and sp must already be done, because this method reads the currency symbol.
	 */
	private void viewss() {

		Hidespecial_head = (CheckBox) findViewById(R.id.Hidespecial_head);
		Hidefarelabel = (CheckBox) findViewById(R.id.Hidefarelabel);
		// The fare box label includes the currency symbol: a stored "$" gives "Fare($):", and the
		// pound sign is used when none is stored.
		Hidefarelabel.setText("Fare("
				+ sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3") + "):");
		Hideluglabel = (CheckBox) findViewById(R.id.Hideluglabel);
		Hidepassengerslabel = (CheckBox) findViewById(R.id.Hidepassengerslabel);
		
		Hidetxtjourneyhead = (CheckBox) findViewById(R.id.Hidetxtjourneyhead);
		Hideaccountslabel = (CheckBox) findViewById(R.id.Hideaccountslabel);
		Hidemodelabel = (CheckBox) findViewById(R.id.Hidemodelabel);
		Hidepickuptmelabel = (CheckBox) findViewById(R.id.Hidepickuptmelabel);
		Hidecustnolabel = (CheckBox) findViewById(R.id.Hidecustnolabel);
		Hidecustlabel = (CheckBox) findViewById(R.id.Hidecustlabel);

		HideVehicle = (CheckBox) findViewById(R.id.HideVehicle);
		HidePickupPoint = (CheckBox) findViewById(R.id.HidePickupPoint);
		HideViaPoint = (CheckBox) findViewById(R.id.HideViaPoint);
		HideDestination = (CheckBox) findViewById(R.id.HideDestination);

		HideDestination
				.setOnClickListener(new JobDetailsSettings.ViewClicklistner(
						HideDestination));
		HideViaPoint.setOnClickListener(new JobDetailsSettings.ViewClicklistner(
				HideViaPoint));
		HidePickupPoint
				.setOnClickListener(new JobDetailsSettings.ViewClicklistner(
						HidePickupPoint));
		HideVehicle.setOnClickListener(new JobDetailsSettings.ViewClicklistner(
				HideVehicle));
		Hidespecial_head
		.setOnClickListener(new JobDetailsSettings.ViewClicklistner(
				Hidespecial_head));
		Hidefarelabel
		.setOnClickListener(new JobDetailsSettings.ViewClicklistner(
				Hidefarelabel));
		Hideluglabel
		.setOnClickListener(new JobDetailsSettings.ViewClicklistner(
				Hideluglabel));
		Hidepassengerslabel
		.setOnClickListener(new JobDetailsSettings.ViewClicklistner(
				Hidepassengerslabel));
		Hidetxtjourneyhead
		.setOnClickListener(new JobDetailsSettings.ViewClicklistner(
				Hidetxtjourneyhead));
		Hideaccountslabel
		.setOnClickListener(new JobDetailsSettings.ViewClicklistner(
				Hideaccountslabel));
		Hidemodelabel
		.setOnClickListener(new JobDetailsSettings.ViewClicklistner(
				Hidemodelabel));
		Hidepickuptmelabel
		.setOnClickListener(new JobDetailsSettings.ViewClicklistner(
				Hidepickuptmelabel));
		Hidecustnolabel
		.setOnClickListener(new JobDetailsSettings.ViewClicklistner(
				Hidecustnolabel));
		Hidecustlabel
		.setOnClickListener(new JobDetailsSettings.ViewClicklistner(
				Hidecustlabel));
		exit = (Button) findViewById(R.id.btn_exit);
		save = (Button) findViewById(R.id.btn_save);
		exit.setOnClickListener(new JobDetailsSettings.ViewClicklistner(exit));
		save.setOnClickListener(new JobDetailsSettings.ViewClicklistner(save));
		// Save keeps its listener but is not shown. INVISIBLE still keeps its space in the layout,
		// unlike GONE.
		save.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the dialog do not close it, so the exit button or back are the ways out.
		this.setFinishOnTouchOutside(false);
		setContentView(R.layout.jobdetailssettings);
		// sp has to exist before viewss runs, because viewss reads the currency symbol from it.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		spobj = new SharedPreferencesObj(JobDetailsSettings.this);
		viewss();
		// Each time this screen opens, the first-run key is removed. commit writes the change
		// synchronously.
		SharedPreferences.Editor ed = sp.edit();
		ed.remove(SharedPreferencesObj.KEY_FIRST_RUN);
		ed.commit();

		// Each box is ticked from its stored flag. setChecked does not fire click listeners, so
		// loading the state here writes nothing back.
		if (spobj.GetNotificationSetting(SharedPreferencesObj.Hidecustlabel)) {
			Hidecustlabel.setChecked(true);
		} else {
			Hidecustlabel.setChecked(false);
		}
		if (spobj.GetNotificationSetting(SharedPreferencesObj.Hidecustnolabel)) {
			Hidecustnolabel.setChecked(true);
		} else {
			Hidecustnolabel.setChecked(false);
		}
		if (spobj
				.GetNotificationSetting(SharedPreferencesObj.Hidepickuptmelabel)) {
			Hidepickuptmelabel.setChecked(true);
		} else {
			Hidepickuptmelabel.setChecked(false);
		}
		if (spobj.GetNotificationSetting(SharedPreferencesObj.HideVehicle)) {
			HideVehicle.setChecked(true);
		} else {
			HideVehicle.setChecked(false);
		}
		if (spobj.GetNotificationSetting(SharedPreferencesObj.Hidemodelabel)) {
			Hidemodelabel.setChecked(true);
		} else {
			Hidemodelabel.setChecked(false);
		}

		if (spobj
				.GetNotificationSetting(SharedPreferencesObj.Hideaccountslabel)) {
			Hideaccountslabel.setChecked(true);
		} else {
			Hideaccountslabel.setChecked(false);
		}
		if (spobj
				.GetNotificationSetting(SharedPreferencesObj.Hidetxtjourneyhead)) {
			Hidetxtjourneyhead.setChecked(true);
		} else {
			Hidetxtjourneyhead.setChecked(false);
		}
		if (spobj
				.GetNotificationSetting(SharedPreferencesObj.Hidepassengerslabel)) {
			Hidepassengerslabel.setChecked(true);
		} else {
			Hidepassengerslabel.setChecked(false);
		}
		if (spobj.GetNotificationSetting(SharedPreferencesObj.Hideluglabel)) {
			Hideluglabel.setChecked(true);
		} else {
			Hideluglabel.setChecked(false);
		}

		if (spobj.GetNotificationSetting(SharedPreferencesObj.Hidefarelabel)) {
			Hidefarelabel.setChecked(true);
		} else {
			Hidefarelabel.setChecked(false);
		}
		
		if (spobj.GetNotificationSetting(SharedPreferencesObj.Hidespecial_head)) {
			Hidespecial_head.setChecked(true);
		} else {
			Hidespecial_head.setChecked(false);
		}
		
		if (spobj.GetNotificationSetting(SharedPreferencesObj.HidePickupPoint)) {
			HidePickupPoint.setChecked(true);
		} else {
			HidePickupPoint.setChecked(false);
		}
		if (spobj.GetNotificationSetting(SharedPreferencesObj.HideViaPoint)) {
			HideViaPoint.setChecked(true);
		} else {
			HideViaPoint.setChecked(false);
		}
		if (spobj.GetNotificationSetting(SharedPreferencesObj.HideDestination)) {
			HideDestination.setChecked(true);
		} else {
			HideDestination.setChecked(false);
		}
	}
}
