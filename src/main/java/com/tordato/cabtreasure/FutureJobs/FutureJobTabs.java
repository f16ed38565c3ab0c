/*
 * Hosts the two job lists as tabs. FutureJobs is added first at index 0 under "Future Jobs", and
 * TodayJobs is added second at index 1 under "Today Jobs". Tab ids are the label strings, which
 * the change listener compares to decide which tab to recolour. The id field it sets is read again
 * in onRestart to pick which list to reload.
 */
package com.tordato.cabtreasure.FutureJobs;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tordato.cabtreasure.R;

import java.util.ArrayList;
import java.util.List;

public class FutureJobTabs extends TabActivity {
	TabHost tabHost;
	ImageView Futureback;
	List<String> TabsList = null;
	int inactiveColor;
	/**
	 * Becomes 0 after "Today Jobs" is chosen and 1 after "Future Jobs" is chosen. It is also the
	 * index of the tab child painted white, which is the tab not chosen.
	 */
	int id = 1;

	@Override
	public void onBackPressed() {
		FutureJobTabs.this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.futurejobtabs);
		Resources res = getResources(); // Resource object to get Drawables
		TabsList = new ArrayList<String>();
		TabsList.add("Today Jobs");
		TabsList.add("Future Jobs");

		tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
	    Futureback=(ImageView)findViewById(R.id.Futureback);
		Futureback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FutureJobTabs.this.finish();
			}
		});
		tabHost.getTabWidget().setDividerDrawable(android.R.color.holo_red_dark);
		inactiveColor = getResources().getColor(android.R.color.white);

				// The order of these additions fixes the child indexes the colouring code relies
				// on: FutureJobs is at 0 and TodayJobs is at 1.
				Intent intent3 = new Intent().setClass(this, FutureJobs.class);
				spec = tabHost
						.newTabSpec(TabsList.get(1))
						.setIndicator(TabsList.get(1),
								res.getDrawable(R.drawable.selectorlist))
						.setContent(intent3);
				tabHost.addTab(spec);
	           
				Intent intent = new Intent().setClass(this, TodayJobs.class);
				spec = tabHost
						.newTabSpec(TabsList.get(0))
						.setIndicator(TabsList.get(0),
								res.getDrawable(android.R.color.transparent))
						.setContent(intent);
				tabHost.addTab(spec);
		
		tabHost.getTabWidget().getChildAt(1)
				.setBackgroundColor(inactiveColor);
        tabHost.getTabWidget().getChildAt(0)
        .setBackgroundColor(inactiveColor);
		// The chosen tab gets color_two and the other one is reset to white. For example, choosing
		// "Today Jobs" paints child 1 and whitens child 0.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {

				if (tabId.equals(TabsList.get(0))) {
					tabHost.getTabWidget().getChildAt(1)
							.setBackgroundColor(getResources().getColor(R.drawable.color_two));
			        id=0;
				}
				if (tabId.equals(TabsList.get(1))) {
					tabHost.getTabWidget().getChildAt(0)
							.setBackgroundColor(getResources().getColor(R.drawable.color_two));
					
			        id=1;
				}
								  
				tabHost.getTabWidget().getChildAt(id)
						.setBackgroundColor(inactiveColor);

			}
		});
		
		// Before any tab change happens, the current tab (index 0, FutureJobs) is given the chosen
		// colour so the first view matches the listener's scheme.
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab())
		.setBackgroundColor(getResources().getColor(R.drawable.color_two));
		tabHost.setCurrentTab(0);
		int tabCount = tabHost.getTabWidget().getTabCount();

		for (int i = 0; i < tabCount; i++) {

			final View v = tabHost.getTabWidget().getChildTabViewAt(i);
			if(v != null){
				ViewGroup.LayoutParams params = v.getLayoutParams();
				 // Each tab is shrunk to 86 percent of its height, so a 100-pixel tab becomes 86
				 // pixels.
				 params.height = (int) (params.height*0.86);
			}
		
			if (v != null) {
				View tabTextView = v.findViewById(android.R.id.title);
				if (tabTextView != null
						&& tabTextView instanceof TextView) {

					TextView tp = (TextView) tabTextView;
					tp.setGravity(Gravity.CENTER);
					tp.setSingleLine(false);  			
					tabTextView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					tabTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					tp.setTextColor(Color.BLACK);
					tp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
			}
		}

	}

	/**
	 * Builds a fresh TodayJobs or FutureJobs object according to id and calls ReloadData on it.
	 * Any exception is ignored, so a restart always goes on.
	 */
	@Override
	protected void onRestart() {
		try {
			
			if (id == 1) {
				new FutureJobs().ReloadData();
			} else if (id == 0) {
				new TodayJobs().ReloadData();
			}
			

		} catch (Exception e) {

		}
		super.onRestart();
	}
}
