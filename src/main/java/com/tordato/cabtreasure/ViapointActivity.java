/*
 * Lists a job's via points followed by its destination, and on OK hands the chosen address to
 * navigation through a google.navigation URI. The "via" extra is split into one row per stop. The
 * current job's destination from CommonObjects is appended as the last row. Tapping a row stores
 * its text in item, and the OK handler reads item. If nothing was picked, a toast asks for a
 * selection. OK finishes the screen whether or not navigation started.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import standout.StandOutWindow;

public class ViapointActivity extends Activity {
	SingleListAdapter adapter;
	ArrayList<String> array_sort;
	String[] viaitems;
	String value;
	Button Okbutton,cancelbutton;
	String item = "";
	String destinationnavigation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viapointactivity);
		Okbutton=(Button)findViewById(R.id.okbutton);
		cancelbutton=(Button)findViewById(R.id.cancelbutton);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			value = extras.getString("via");
        
			}
		// Each '*' becomes '<' so both act as separators in the split below; e.g. "A*B<C" gives
		// rows "A", "B", "C".
		String via=value.replaceAll("\\*", "<");
		
		viaitems=via.split("<");
		
		array_sort = new ArrayList<String>(Arrays.asList(viaitems));
		// The destination is always the final row, after every via stop.
		array_sort.add(CommonObjects.objCurrentJob.getDest());
		
		adapter = new SingleListAdapter(
				this, array_sort);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view,
		        int position, long id) {
		    	// Only the most recent tap counts; item stays "" until some row is tapped.
		    	item = parent.getItemAtPosition(position).toString();
		    
		    }

			});
		
		Okbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// item starts as "", so pressing OK before any tap goes to the toast branch.
				if(item.length()>0&&!item.isEmpty()){
					
					destinationnavigation=ViapointActivity.this.item;
					try {
			
							// Reserved characters are percent-encoded and spaces become '+' so the
							// address survives as a query value in the navigation URI.
							destinationnavigation=Uri.encode(destinationnavigation, " ").replace(" ", "+");
			
			
			
			Intent navigation = new Intent(Intent.ACTION_VIEW,
					Uri.parse("google.navigation:q="+destinationnavigation));
			ViapointActivity.this.startActivity(navigation);
			
				// With the fare setting "1", open FareWindow instances are closed and one is shown
				// again with id 0 after navigation is launched.
				if(CommonObjects.getFaresmiles().equals("1")){
					StandOutWindow.closeAll(getApplicationContext(), FareWindow.class);
						StandOutWindow.show(ViapointActivity.this,
							FareWindow.class, 0);
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"Cannot Start Google Navigation..", Toast.LENGTH_SHORT)
						.show();
			}		
				}
				else{
					Toast.makeText(getApplicationContext(), "Please Select Navigation", Toast.LENGTH_SHORT).show();
				}
				// Runs on both branches, so the screen closes even when no stop was selected.
				ViapointActivity.this.finish();
				
				
			}

		
		});
		
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViapointActivity.this.finish();
				
			}
		});
	}
}
