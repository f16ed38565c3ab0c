/*
 * Builds a TabHost with four tabs, each hosting one job screen: JobSchema, ShiftJobs, WeeklyJobs
 * and HistoryPaidJob. If the launching intent carries "fname", it uses the dialog layout and
 * blanks all tab titles. It also forwards "fname" to every tab, so each child screen can choose
 * its own dialog layout. Back closes the whole tab container.
 */
package com.tordato.cabtreasure;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TabHost;

public class JobTabs extends TabActivity {
	boolean fDialogMode;
	
	SharedPreferencesObj spobj;
    Button cancle;
    /** Maintain Titles for tabs */
    String[] tab_title = null;

    /** Maintain id for drawables */
    int[] tab_drawables = null;

    /** Maintain activity for tabs */
    Object[] tab_act = null;
    
    

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        fDialogMode = getIntent().hasExtra("fname");
        spobj = new SharedPreferencesObj(JobTabs.this);
       
        // The title, drawable and activity arrays are matched by index, and the loop runs over
        // tab_act.length, so all three must keep the same size.
        tab_title = new String[4];
       	tab_drawables = new int[4];
       	tab_act = new Object[4];
       	
     if(fDialogMode){
        	// The theme is set before super.onCreate so that the window is created with it.
        	setTheme(R.style.AlertDialogTheme);
        	super.onCreate(savedInstanceState);
        	setContentView(R.layout.jobstabalert);
        	tab_title[0] = "";
           	tab_title[1] = "";
           	tab_title[2] = "";
           	tab_title[3] = "";
        	
        }else{
        	super.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        	super.onCreate(savedInstanceState);
        	setContentView(R.layout.tabslayout);	
        	tab_title[0] = "Job History";
           	tab_title[1] = "ShiftJobs";
           	tab_title[2] = "WeeklyJobs";
           	tab_title[3] = "Card Payment";
        }
        
        /** Update list of drawables and activities */
                tab_drawables[0] = R.drawable.tab_home_custom;
                tab_drawables[1] = R.drawable.tab_balance_week;
                tab_drawables[2] = R.drawable.tab_options_custom;
                tab_drawables[3] = R.drawable.tab_balance_custom;
             

        tab_act[0] = JobSchema.class;
        tab_act[1] = ShiftJobs.class;
        tab_act[2] = WeeklyJobs.class;
        tab_act[3] = HistoryPaidJob.class;
       

        TabHost tabhost = (TabHost) findViewById(android.R.id.tabhost);
        tabhost.setup();
        for (int i = 0; i < tab_act.length; i++) {
            // The title is also the tab's tag, so in dialog mode all four tags are the empty
            // string.
            TabHost.TabSpec tabspec = tabhost.newTabSpec(tab_title[i]);
            tabspec.setIndicator(tab_title[i], getResources().getDrawable(tab_drawables[i]));
           
            if(fDialogMode){
            	// The forwarded "fname" is what makes JobSchema pick its dialog-styled layout.
            	tabspec.setContent(new Intent(JobTabs.this, (Class<?>) tab_act[i]).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("fname", "NotificationDetail"));
            }else{
            	tabspec.setContent(new Intent(JobTabs.this, (Class<?>) tab_act[i]).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        
            
            tabhost.addTab(tabspec);
        }

        // Call the TabPage widget current tab/cursor to first position
        tabhost.setCurrentTab(0);

      

    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) 
		{
		// Back is consumed here; it finishes this activity and returns true, so no default
		// handling follows.
		case KeyEvent.KEYCODE_BACK:
			finish();		
			return true;
			default :
				return super.onKeyDown(keyCode, event);
		}
		
	}
    
}
