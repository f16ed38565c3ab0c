/*
 * Builder collects the text and the listener, and process starts a fresh task. doInBackground
 * connects, writes the text unchanged and reads one line on a worker thread, then onPostExecute
 * hands the result to the listener on the main thread.
 */
package com.tordato.cabtreasure.paymentsystem;

import android.content.Context;
import android.os.AsyncTask;

import com.tordato.cabtreasure.CommonObjects;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one line to the dispatch server on port 1101 and hands its first reply line (null when
 * the server could not be reached) to the listener.
 */
public class ClientSocket extends AsyncTask<Void, Void, String> {

	public interface ClientSoceketResponseNotifier {
		void responseFromServer(String str);
	}

	private final String stringToSend;
	private final ClientSoceketResponseNotifier listener;

	private ClientSocket(Builder builder) {
		stringToSend = builder.stringToSend;
		listener = builder.listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		Socket socket = new Socket();
		try {
			// Connecting and each read give up after 10 seconds; a timeout lands in the catch and
			// the listener gets null.
			socket.connect(new InetSocketAddress(CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT), 10000);
			socket.setSoTimeout(10000);
			DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
			dos.write(stringToSend.getBytes());
			// readLine also yields null when the server closes without sending a line, so a null
			// result does not tell an empty close apart from a failure.
			String resp = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
			socket.close();
			return resp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including after the close in the try; closing a socket that is
			// already closed has no effect.
			try {
				socket.close();
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null) {
			listener.responseFromServer(result);
		}
	}

	public static class Builder {
		private String stringToSend;
		private ClientSoceketResponseNotifier listener;

		public Builder(Context context) {
		}

		public Builder setStringToSend(String stringToSend) {
			this.stringToSend = stringToSend;
			return this;
		}

		public Builder setListener(ClientSoceketResponseNotifier listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Each call builds a new task, since one AsyncTask instance can execute only once.
		 */
		public void process() {
			new ClientSocket(this).execute();
		}
	}
}
