/*
 * Holds one app's display data for Appadapter: name, package name, icon, and total, sent and
 * received usage figures. Nothing is validated or defaulted beyond Java's own defaults, so an
 * unset name or icon is null and an unset usage figure is 0.0. Each field is read and written only
 * through its plain getter and setter pair.
 */
package com.tordato.cabtreasure;

import android.graphics.drawable.Drawable;

public class AppsModel {

    private String AppName;
    double UsedData;
    Drawable Appicon;

    double AppSentData;
    double AppRecData;

    private String PakageName;

    public String getAppPakageName() {
        return PakageName;
    }

    public void setAppPakageName(String appPakageName) {
        PakageName = appPakageName;
    }

    public double getAppSentData() {
        return AppSentData;
    }

    public void setAppSentData(double appSentData) {
        AppSentData = appSentData;
    }

    public double getAppRecData() {
        return AppRecData;
    }

    public void setAppRecData(double appRecData) {
        AppRecData = appRecData;
    }

    public Drawable getAppicon() {
        return Appicon;
    }

    public void setAppicon(Drawable appicon) {
        Appicon = appicon;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public double getUsedData() {
        return UsedData;
    }

    public void setUsedData(double usedData) {
        UsedData = usedData;
    }

}
