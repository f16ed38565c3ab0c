/*
 * Measures data traffic for installed non-system apps and shows the figures for
 * com.tordato.cabtreasure itself. getPakagesInfoUsingHashMap fills arrayapps with one AppsModel
 * per app, holding received and sent megabytes from TrafficStats and their sum. onCreate then
 * finds this package's entry and writes its received, sent and total amounts in KB and MB, with
 * its icon. The list of all apps is attached to an Appadapter but kept hidden.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DataUseByCabtreasure extends Activity {
    ListView listView1;
    TextView AppRecData, AppSentData, AppTotalData;
    List<AppsModel> arrayapps;
    ImageView back;
    ImageView imageView;
    Appadapter bidadapter;
    List<String> myAppsToUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_data_use_by_cabtreasure);

        myAppsToUpdate = new ArrayList<>();
        listView1 = (ListView) findViewById(R.id.lvtap);
        AppSentData = (TextView) findViewById(R.id.AppSentData);
        AppRecData = (TextView) findViewById(R.id.AppRecData);
        AppTotalData = (TextView) findViewById(R.id.AppTotalData);
        back = (ImageView) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        arrayapps = new ArrayList<>();
        getPakagesInfoUsingHashMap();
        bidadapter = new Appadapter(this, arrayapps);

        listView1.setAdapter(bidadapter);
        // The list stays hidden, so only this app's figures in the text fields are visible.
        listView1.setVisibility(View.GONE);

        if (arrayapps.size() > 0) {
            for (int i = 0; i < arrayapps.size(); i++) {
                // The first entry with this package name wins; if none matches, the text fields
                // keep their layout text.
                if (arrayapps.get(i).getAppPakageName().equals("com.tordato.cabtreasure")) {
                    AppRecData.setText("Data Received:" + "	" + bytes2kb(arrayapps.get(i).getAppRecData()) + "\n" + "(" + bytes2mb(arrayapps.get(i).getAppRecData()) + ")");
                    AppSentData.setText("Data Sent:" + "	" + bytes2kb(arrayapps.get(i).getAppSentData()) + "\n" + "(" + bytes2mb(arrayapps.get(i).getAppSentData()) + ")");
                    AppTotalData.setText("Total Data Used:" + "	" + bytes2kb(arrayapps.get(i).getUsedData()) + "\n" + "(" + bytes2mb(arrayapps.get(i).getUsedData()) + ")");
                    imageView = (ImageView) findViewById(R.id.imageView1);
                    imageView.setImageDrawable(arrayapps.get(i).getAppicon());
                    Log.d("List", "Installed apps" + myAppsToUpdate.size());
                    break;
                }
            }
        } else {
            // Reached only when no non-system app was found; the total field is left as laid out.
            AppRecData.setText("Data Received");
            AppSentData.setText("Data Sent");
        }
    }

    // Input is in megabytes
    public String bytes2kb(double dataused) {
        // Converts back to bytes and divides by 1024 to two decimals, rounding up: 1.5 MB gives
        // 1572864 bytes and "1536.0 KB".
        double intdata = dataused * (1024 * 1024);
        BigDecimal bigDecimal = new BigDecimal(intdata);
        return bigDecimal.divide(new BigDecimal(1024), 2, BigDecimal.ROUND_UP).floatValue() + " KB";

    }

    public String bytes2mb(double dataused) {
        // Divides the same bytes by 1024*1024, so 1.5 gives "1.5 MB"; the round trip only applies
        // the two-decimal round-up.
        double intdata = dataused * (1024 * 1024);
        BigDecimal bigDecimal = new BigDecimal(intdata);
        return bigDecimal.divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_UP).floatValue() + " MB";

    }

    public void getPakagesInfoUsingHashMap() {
        PackageManager pm = getPackageManager();

        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        for (int i = 0; i < apps.size(); i++) {
            ApplicationInfo applicationInfo = apps.get(i);
            //check if the flag says it's a system package
            boolean isSysApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (!isSysApp) {
                // Traffic is counted per uid, so apps sharing a uid report the same totals.
                int uid = applicationInfo.uid;

                String pakageName = applicationInfo.packageName;
                Log.e("com.tordato.cabtreasure", "true");
                String appName = applicationInfo.loadLabel(getPackageManager()).toString();

                ApplicationInfo botApp = null;
                try {
                    // The ApplicationInfo is fetched again by package name, and is then used for
                    // the label and icon.
                    botApp = pm.getApplicationInfo(pakageName, 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String title = pm.getApplicationLabel(botApp).toString();


                Drawable appicon = pm.getApplicationIcon(botApp);
                // TrafficStats counts bytes since device boot and returns UNSUPPORTED (-1) when
                // unavailable; dividing by 1024*1024 gives megabytes, e.g. 2097152 bytes is 2.0.
                double rx =TrafficStats.getUidRxBytes(uid) /(double)(1024 * 1024);
                double tx = TrafficStats.getUidTxBytes(uid) / (double)(1024 * 1024);
                AppsModel appobj = new AppsModel();
                appobj.setAppName(appName);
                // The total is the sum of received and sent megabytes, which the screen shows as
                // "Total Data Used".
                appobj.setUsedData(rx + tx);
                appobj.setAppicon(appicon);
                appobj.setAppPakageName(pakageName);
                appobj.setAppRecData(rx);
                appobj.setAppSentData(tx);
                arrayapps.add(appobj);
            }
        }

    }
}
