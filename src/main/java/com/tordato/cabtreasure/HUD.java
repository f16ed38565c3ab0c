/*
 * A dialog-style payment screen with done and cancel buttons. Done shows a bank authorisation
 * progress message and runs a background task that does no work; when that task completes on the
 * main thread, it hides the message again. Cancel closes the screen.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

/**
 * Dialog-style activity that shows a progress message while a payment is
 * authorised after pressing done, and closes on cancel.
 */
public class HUD extends Activity {

	Button done, cancel;
	String result = "";

	ProgressDialog pdLoading = null;

	/**
	 * findViewById needs setContentView to have run first, so this method is called from onCreate
	 * only after the layout is set.
	 */
	public void Views() {
		done = (Button) findViewById(R.id.btn_done);
		cancel = (Button) findViewById(R.id.btn_cancel);
		pdLoading = new ProgressDialog(HUD.this);

		done.setOnClickListener(new ButtonClickListner(done));
		cancel.setOnClickListener(new ButtonClickListner(cancel));
	}

	// called when activity Creating for the first time.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.connectpay);
		Views();
	}

	/**
	 * Back hides the progress message without closing the activity.
	 */
	@Override
	public void onBackPressed() {
		new HideLoadingTask().cancel(true);
		pdLoading.hide();
	}

	private class HideLoadingTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pdLoading.hide();
		}
	}

	/**
	 * The listener switches on the id of the button it was built for, not on the id of the view
	 * passed to onClick.
	 */
	private class ButtonClickListner implements OnClickListener {

		private View view;

		private ButtonClickListner(View v) {
			this.view = v;
		}

		public void onClick(View v) {
			switch (view.getId()) {
			case R.id.btn_done:
				try {
					pdLoading.setMessage("authorisation from the bank....");
					pdLoading.show();
					new HideLoadingTask().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_cancel:
				finish();
				break;
			}
		}
	}
}
