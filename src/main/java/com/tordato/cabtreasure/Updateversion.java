/*
 * Screen that checks a server for a newer app build, then downloads and opens it. The check button
 * runs a worker thread that connects by socket to CommonObjects' server address, sends a version
 * request and reads "url,version" lines. It stores the URL in file_url and both versions as
 * floats, then signals the main thread through the handle Handler, which shows either a download
 * button or a current-version message. Downloading asks for confirmation; DownloadFileFromURL then
 * writes the file to external storage under a progress dialog and hands it to the package
 * installer.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

@SuppressWarnings("deprecation")
public class Updateversion extends Activity {
    TextView versionno, alreadyversion;
    Button chkupdate, btndownload, cancil;
    /**
     * Shared between the worker thread and writeToServer; dos is created only by writeToServer,
     * which must run before the worker closes it.
     */
    Socket clientsocket;
    BufferedReader socketReadStream = null;
    DataOutputStream dos = null;
    String url;
    String webaddresss;
    String version;
    /**
     * Versions compare as floats, so "1.10" parses as 1.1 and counts as older than "1.9".
     */
    float serverVersion;
    float appVersion;

    // Progress Dialog
    private ProgressDialog pDialog;

    // Progress dialog type (0 - for Horizontal progress bar)
    public static final int progress_bar_type = 0;

    /**
     * Static, so it keeps the last URL read from the server across instances; it stays "" until a
     * check succeeds.
     */
    private static String file_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updateversion);

        versionno = (TextView) findViewById(R.id.versionno);
        alreadyversion = (TextView) findViewById(R.id.alreadyversion);
        chkupdate = (Button) findViewById(R.id.chkupdate);
        btndownload = (Button) findViewById(R.id.btndownload);
        cancil = (Button) findViewById(R.id.cancil);
        versionno.setText("CabTreasure  Ver" + CommonObjects.Appverison);

        chkupdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View inputview) {

                // Network work runs on a separate thread; results reach the UI only through
                // Handler messages.
                new Thread() {
                    public void run() {
                        Looper.prepare();
                        try {

                            clientsocket = new Socket();
                            // Connect and read both time out after 5000 ms; a timeout throws into
                            // the catch below, which posts message 33.
                            clientsocket.connect(new InetSocketAddress(CommonObjects
                                    .getServerIp(), CommonObjects.REDIRECTED_SERVERPORT), 5000);
                            clientsocket.setSoTimeout(5000);
                            // The request is sent before any read, and this call also creates dos,
                            // which is closed after the loop.
                            writeToServer("request version>>>");
                            socketReadStream = new BufferedReader(
                                    new InputStreamReader(
                                            clientsocket.getInputStream()));
                            String line;
                            // each line is "<download url>,<version>"
                            while ((line = socketReadStream.readLine()) != null) {
                                // Reading continues until the server closes the stream. Each line
                                // with a comma overwrites the fields, so the last such line wins:
                                // for "<url>,2.5", webaddresss gets the part before the comma and
                                // serverVersion 2.5.
                                if (line.contains(",")) {
                                    String[] urlAndVersion = line.split(",");
                                    webaddresss = urlAndVersion[0];

                                    version = urlAndVersion[1];
                                    file_url = webaddresss;
                                    serverVersion = Float.parseFloat(version);
                                    appVersion = Float
                                            .parseFloat(CommonObjects.Appverison);

                                }

                            }
                            dos.close();
                            clientsocket.close();

                            // What 12 tells handle to compare versions on the main thread after
                            // the fields above have been written.
                            Message gMsg = new Message();
                            gMsg.what = 12;
                            handle.sendMessage(gMsg);

                        } catch (Exception ex) {

                            ex.printStackTrace();
                            if (clientsocket != null) {
                                try {
                                    clientsocket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            Message msg = new Message();
                            // handleMessage only reacts to 12, so a failed check leaves the screen
                            // unchanged.
                            msg.what = 33;
                            handle.sendMessage(msg);

                        }
                    }
                }.start();

            }

        });

        btndownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder b = new AlertDialog.Builder(
                        Updateversion.this);
                b.setTitle("CabTreasure");
                b.setMessage("Are You Sure Wants to Download App");
                b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Uses file_url as it stands when OK is pressed, that is the URL from the
                        // last successful check.
                        new DownloadFileFromURL()
                                .execute(new String[]{file_url});

                    }
                });
                b.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }

                        });
                b.show();

            }

        });

        cancil.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }

        });

    }

    /**
     * Created while the activity is constructed on the main thread, so with no Looper argument it
     * delivers messages there.
     */
    Handler handle = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg.what == 12) {
                if (serverVersion > appVersion) {
                    btndownload.setVisibility(View.VISIBLE);
                    btndownload.setText("Download Ver " + serverVersion);

                } else {
                    alreadyversion.setVisibility(View.VISIBLE);
                    alreadyversion.setText("You  Already Have Current Version");

                }

            }
        }
    };

    public void writeToServer(String str) {

        try {
            // A new DataOutputStream is made on each call and kept in dos. IOExceptions are
            // rethrown unchecked so the worker's catch sees them.
            dos = new DataOutputStream(clientsocket.getOutputStream());
            dos.write(str.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    /**
     * Closes a possibly null stream and only logs close failures, so cleanup in doInBackground
     * does not throw an IOException.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Invoked through showDialog(progress_bar_type); the activity keeps the returned dialog.
        // pDialog is the same object that onProgressUpdate updates and dismissDialog closes.
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    public void btn_OK_Click(View v) {
        finish();

    }

    // Back Key Code Implementation

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes this screen and returns true so the key is consumed.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Background Async Task to download file
     */

    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the progress dialog exists before
            // any progress is published.
            showDialog(progress_bar_type);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {

            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(),
                        8192);

                // Target folder on external storage; the file is always named CabApp.apk, and
                // FileOutputStream replaces any earlier download.
                File dir = new File(Environment.getExternalStorageDirectory()
                        + "/CabTreasure/");
                if (dir.exists()) {
                    dir.delete();
                }
                dir.mkdir();
                File apk_dir = new File(dir, "CabApp.apk");

                // Output stream
                output = new FileOutputStream(apk_dir);

                byte data[] = new byte[1024];

                long total = 0;
                int count;

                // read returns -1 at end of stream. With a known length the percentage is
                // published: 512,000 of 2,048,000 bytes gives 25. total is a long, so total * 100
                // cannot overflow int, and an unknown length (-1) publishes nothing.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lenghtOfFile > 0) {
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
                // Returning the path marks success; every failure falls through to return null.
                return apk_dir.getPath();

            } catch (Exception e) {
                // String.valueOf turns a null exception message into "null" before logging.
                Log.e("Error: ", String.valueOf(e.getMessage()));
            } finally {
                // Closes both streams on every path; after success they are already closed and are
                // closed again.
                closeQuietly(output);
                closeQuietly(input);
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            dismissDialog(progress_bar_type);
            // null means the download failed, so the dialog closes and no installer opens.
            if (file_url == null) {
                return;
            }

            // open the downloaded package for installation
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the same path that doInBackground wrote, with the package-archive MIME type,
            // so the system installer handles it. FLAG_ACTIVITY_NEW_TASK starts it as a separate
            // task.
            intent.setDataAndType(Uri.fromFile(new File(Environment
                    .getExternalStorageDirectory() + "/CabTreasure/"
                    + "CabApp.apk")), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }

    }

}
