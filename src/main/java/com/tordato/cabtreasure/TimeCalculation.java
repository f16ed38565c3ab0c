/*
 * Static helpers that compare a job time written as "dd/MM/yyyy HH:mm" with the current time. Each
 * method formats now with the same pattern and parses it back, which drops seconds, then subtracts
 * the two instants in milliseconds. The differences go into static fields shared by all methods
 * and overwritten on every call. A parse failure is printed and gives false, 0 or null.
 */
package com.tordato.cabtreasure;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeCalculation {
    static int hour = 1;
    static long diff;
    static long diffMinutes;
    static long diffHours;
    static long diffDays;

    public static boolean IsToDaysJob(String strDate) {
        boolean IsToDaysJob = false;
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "dd/MM/yyyy HH:mm");
            String strCurrentTime = format.format(Calendar
                    .getInstance().getTime());
            Date date = format.parse(strDate);
            Date currentTime = format.parse(strCurrentTime);
            diff = date.getTime() - currentTime.getTime();
            // For a job 27 h 30 min ahead, diff is 99,000,000 ms, giving diffMinutes 30, diffHours
            // 3 (27 % 24) and diffDays 1.
            diffMinutes = diff / (60 * 1000) % 60;
            diffHours = diff / (60 * 60 * 1000) % 24;
            diffDays = diff / (24 * 60 * 60 * 1000);
            // True when the job is under a day away and its hour part is at most 2: 2 h 59 min
            // ahead gives true, 3 h gives false. Past jobs truncate toward zero to non-positive
            // parts, so they also give true.
            if (diffDays <= 0 && diffHours <= 2) {
                IsToDaysJob = true;
            } else {
                IsToDaysJob = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return IsToDaysJob;
    }

    public static boolean IsToDaysJobValid(String strDate) {
        boolean IsToDaysJob = false;
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "dd/MM/yyyy HH:mm");
            String strCurrentTime = format.format(Calendar
                    .getInstance().getTime());
            Date date = format.parse(strDate);
            Date currentTime = format.parse(strCurrentTime);
            diff = date.getTime() - currentTime.getTime();
            diffMinutes = diff / (60 * 1000) % 60;
            diffHours = diff / (60 * 60 * 1000) % 24;
            diffDays = diff / (24 * 60 * 60 * 1000);
            // diffHours lies between -23 and 23 after % 24, so the result turns on diffDays alone:
            // any job less than 24 hours ahead, or already past, gives true.
            if (diffDays <= 0 && diffHours <= 24) {
                IsToDaysJob = true;
            } else {
                IsToDaysJob = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return IsToDaysJob;
    }

    public static int HowManyHoursLeft(String strDate) {
        int diffInHours = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "dd/MM/yyyy HH:mm");
            String strCurrentTime = format.format(Calendar
                    .getInstance().getTime());
            Date date = format.parse(strDate);
            Date currentTime = format.parse(strCurrentTime);
            diff = date.getTime() - currentTime.getTime();
            // Whole hours without % 24, truncated toward zero: 90 min ahead gives 1, 90 min past
            // gives -1.
            diffHours = diff / (60 * 60 * 1000);
            diffInHours = (int) diffHours;
        } catch (Exception e) {
            e.printStackTrace();
            diffInHours = 0;
        }
        return diffInHours;
    }

    public static boolean IsTomorrowJob(String strDate) {
        boolean isTomorrowJob = false;
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "dd/MM/yyyy HH:mm");
            String strCurrentTime = format.format(Calendar
                    .getInstance().getTime());
            Date date = format.parse(strDate);
            Date currentTime = format.parse(strCurrentTime);
            diff = date.getTime() - currentTime.getTime();
            diffMinutes = diff / (60 * 1000) % 60;
            diffHours = diff / (60 * 60 * 1000) % 24;
            diffDays = diff / (24 * 60 * 60 * 1000);
            // Compares calendar days rather than diff. Tomorrow is now plus one day, and matching
            // both YEAR and DAY_OF_YEAR keeps the test right across the new year.
            Calendar jobDay = Calendar.getInstance();
            jobDay.setTime(date);
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);
            if (jobDay.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
                    && jobDay.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)) {
                isTomorrowJob = true;
            } else {
                isTomorrowJob = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTomorrowJob;
    }

    public static Date ParseTime(String strDate) {

        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "dd/MM/yyyy HH:mm");
            date = format.parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }
}
