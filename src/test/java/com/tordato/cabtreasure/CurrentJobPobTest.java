package com.tordato.cabtreasure;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4 of the current-job screen: POB and STC. */
public class CurrentJobPobTest extends CurrentJobScreen {

    /** Jobs 3 and 4: POB of a job without a code stores the meter settings and starts the meter; STC follows. */
    @Test
    public void pobAndStc() throws Exception {
        new SharedPreferencesObj(app).SetNotificationSetting(SharedPreferencesObj.Hide_Stc, false);
        NotificationDetail nd = onJob(PLAIN);
        step(nd, "Arrive", 6);
        step(nd, "POB", 7);
        assertTrue(sent("requestPob pob action=6001=1=7=2=2=ACK="));
        android.content.SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(sp.getBoolean("keyHasFareMeter", false));
        assertEquals(1, sp.getInt("keyMeterType", 0));
        assertEquals(View.VISIBLE, nd.findViewById(R.id.b_stc).getVisibility());
        step(nd, "STC", 8);
        assertTrue(sent("actionButton action button=6001=1=8=5=5=ACK"));
    }

    /** Job 3: the code typed in the dialog is checked on port 1101; the next POB tap sends the POB. */
    @Test
    public void pobWithCode() throws Exception {
        NotificationDetail nd = onJob("5001", "4321", "", "Cash");
        step(nd, "Arrive", 6);
        tap(nd, "POB");
        ((android.widget.EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDialogUserInput)).setText("4321");
        answer(DialogInterface.BUTTON_POSITIVE);
        // the verified job is stored again from the reply, at status 0, before POB is tapped
        Device.waitFor(() -> "".equals(CommonObjects.objCurrentJob.getJob_code()) && "0".equals(pref("curr_status")));
        assertTrue(DispatchServer.sent("tcp").contains("request jobcode=5001=1=4321"));
        step(nd, "POB", 7);
    }

    /** Job 3: an empty code is asked for again, a wrong one shows the server's reason. */
    @Test
    public void pobWrongCode() throws Exception {
        NotificationDetail nd = onJob("5001", "4321", "", "Cash");
        step(nd, "Arrive", 6);
        tap(nd, "POB");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter token number!", ShadowToast.getTextOfLatestToast());
        tap(nd, "POB");
        ((android.widget.EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDialogUserInput)).setText("1111");
        answer(DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(() -> "Error: \nWrong job code".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("4321", CommonObjects.objCurrentJob.getJob_code());
    }

    /** Job 3: with Ignore POB on, the second POB button sends the POB. */
    @Test
    public void ignorePob() throws Exception {
        admin(35, "1");
        NotificationDetail nd = onJob(PLAIN);
        nd.findViewById(R.id.b_pob2).performClick();
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 7);
        assertTrue(sent("requestPob pob action=6001=1=7=2=2=ACK="));
    }

    /** Job 3: the controller forces the POB of a job without a meter. */
    @Test
    public void forcedPob() throws Exception {
        NotificationDetail nd = onJob(PLAIN);
        step(nd, "Arrive", 6);
        DispatchServer.push(Device.DRIVER_ID, "despatchBooking", "<<POB Job>>6001");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 7);
        assertTrue(sent("requestPob pob action=6001=1=7=2=2=ACK="));
    }
}
