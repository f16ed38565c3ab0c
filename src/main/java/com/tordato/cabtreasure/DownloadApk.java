/*
 * Downloads a file from a URL on a background thread into a fixed APK path on external storage,
 * then asks the system to open it for installation. onPreExecute shows a horizontal progress
 * dialog, doInBackground copies the stream in 1 KB chunks and publishes percentages that
 * onProgressUpdate applies, and onPostExecute dismisses the dialog and starts the install intent.
 * Pressing back on the dialog sets a shared flag that stops the copy loop, and a null result tells
 * onPostExecute to skip installing.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadApk extends AsyncTask<String, String, String> {

	private ProgressDialog pDialog;
	/**
	 * Written by the dialog's back handler on the UI thread and polled by the copy loop on the
	 * worker thread.
	 */
	boolean isCancelled = false;
	Activity Mcontext = null;

	public DownloadApk(Activity con) {
		Mcontext = con;
	}

	/**
	 * Before starting background thread Show Progress Bar Dialog
	 * */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// Back press clears the bar, closes the dialog and raises the cancel flag; the
			// download stops at the next chunk read.
			pDialog = new ProgressDialog(Mcontext) {
				@Override
				public void onBackPressed() {
					pDialog.setProgress(Integer.parseInt("0"));
					pDialog.dismiss();
					isCancelled = true;
				}

			};
			pDialog.setMessage("Downloading file. Please wait...");
			pDialog.setCancelable(false);
			pDialog.setProgress(Integer.parseInt("0"));
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(true);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloading file in background thread
	 * */
	@Override
	protected String doInBackground(String... f_url) {

		InputStream input = null;
		OutputStream output = null;
		try {
			URL url = new URL(f_url[0]);

			URLConnection conection = url.openConnection();
			conection.connect();

			// this will be useful so that you can show a typical 0-100%
			// progress bar
			int lenghtOfFile = conection.getContentLength();

			// download the file
			input = new BufferedInputStream(url.openStream(), 8192);
			// Output stream

			File SDCardRoot = new File(Environment
					.getExternalStorageDirectory() + "/CabTreasure/");

			if (SDCardRoot.exists()) {
				SDCardRoot.delete();
			}
			// make new directory
			SDCardRoot.mkdir();

			File file = new File(SDCardRoot, "CabApp.apk");

			output = new FileOutputStream(file);

			byte data[] = new byte[1024];

			long total = 0;

			int count;
			while ((count = input.read(data)) != -1) {
				// allow canceling with back button
				if (isCancelled) {
					break;
				}

				total += count;
				// publishing the progress....
				if (lenghtOfFile > 0) {
					// total is a long, so total * 100 cannot overflow; for example 512000 of
					// 1024000 bytes publishes "50".
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
				}

				// writing data to file
				output.write(data, 0, count);
			}

			// flushing output
			output.flush();

			// closing streams
			output.close();
			input.close();

			// A cancelled download falls through to return null, so no partial file is offered for
			// install.
			if (!isCancelled) {
				return file.getAbsolutePath();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Error: ", String.valueOf(e.getMessage()));
		} finally {
			// Closes the streams on the error path, where the close calls above were skipped.
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException ignored) {
			}
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException ignored) {
			}
		}

		return null;
	}

	/**
	 * Updating progress bar
	 * */
	@Override
	protected void onProgressUpdate(String... progress) {
		// setting progress percentage
		try {
			pDialog.setProgress(Integer.parseInt(progress[0]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After completing background task Dismiss the progress dialog
	 * **/
	@Override
	protected void onPostExecute(String file_url) {
		// dismiss the dialog after the file was downloaded
		try {
			pDialog.hide();
			pDialog.dismiss();

			if (file_url == null) {
				return;
			}

			// ACTION_VIEW with the APK MIME type hands the file to the package installer; the path
			// is rebuilt here rather than taken from file_url.
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setDataAndType(Uri.fromFile(new File(Environment
					.getExternalStorageDirectory()
					+ "/CabTreasure/CabApp.apk")), "application/vnd.android.package-archive");

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Mcontext.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
