/*
 * Shows the details of one plot from a JSON string passed in the "plotArr" extra, as two
 * RecyclerViews that share one inner adapter class. One list holds time and vehicle rows, and the
 * other holds vehicle types with their available-driver counts. onCreate parses the extra into the
 * two ArrayList fields, and each adapter reads one of those same fields, chosen by a boolean given
 * at construction. With the "isBid" extra, the string is a bare array of plot rows and the vehicle
 * list is hidden. Otherwise it is an object holding "plotDetails" and "driverDetails" arrays. Any
 * parse failure closes the screen.
 */
package com.tordato.cabtreasure;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordato.cabtreasure.Models.PlotDetailModel;
import com.tordato.cabtreasure.Models.PlotVehicleDetails;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlotDetails extends BackBaseActivity {

    /**
     * plotDetailList shows plot rows (time, vehicle); vehicleDetailList shows one row per vehicle
     * type with its driver count.
     */
    RecyclerView plotDetailList, vehicleDetailList;
     /**
      * Filled only in onCreate, from the bare array in bid mode or from "plotDetails" otherwise,
      * and read by the adapter built with isVehicle false.
      */
     ArrayList<PlotDetailModel> plotDetailModelArrayList;
     /**
      * Filled from "driverDetails" in non-bid mode only, so in bid mode it stays empty and the
      * vehicle adapter has no rows.
      */
     ArrayList<PlotVehicleDetails> plotVehicleDetailsArrayList;
    ImageView back;
    int x=1;
    RelativeLayout plotLayout_mainCon,bottomlayout;
    ImageView imageView1_header;
    /**
     * Read for "isNightModeEnabled" in onCreate and again on every row bind, so it is assigned
     * before the adapters are attached.
     */
    private SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plot_details);
        plotDetailModelArrayList= new ArrayList<PlotDetailModel>();
        plotVehicleDetailsArrayList= new ArrayList<PlotVehicleDetails>();
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        plotDetailList=findViewById(R.id.plotDetailList);
        vehicleDetailList=findViewById(R.id.vehicleDetailList);
        back=findViewById(R.id.plotback);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        try {
            Gson gson=new Gson();
            JSONArray jsonArray;
            // In bid mode the extra carries only plot rows, so the vehicle list and its heading
            // are hidden and only the plot list remains.
            if (getIntent().hasExtra("isBid")){
                jsonArray=new JSONArray(getIntent().getStringExtra("plotArr"));
                LinearLayout listLyt=findViewById(R.id.listLyt);
                listLyt.setWeightSum(3);
                vehicleDetailList.setVisibility(View.GONE);
                findViewById(R.id.vehHead).setVisibility(View.GONE);
            }else {
                // Otherwise the extra must be an object; getJSONArray throws if "plotDetails" or
                // "driverDetails" is missing, and the catch below then finishes the activity.
                JSONObject jsonObject=new JSONObject(getIntent().getStringExtra("plotArr"));
                 jsonArray=jsonObject.getJSONArray("plotDetails");
                JSONArray driverDetails=jsonObject.getJSONArray("driverDetails");
                // With no drivers, the vehicle list and its heading are hidden, the same as in bid
                // mode.
                if (driverDetails.length()==0) {
                    LinearLayout listLyt=findViewById(R.id.listLyt);
                    listLyt.setWeightSum(3);
                    vehicleDetailList.setVisibility(View.GONE);

                    findViewById(R.id.vehHead).setVisibility(View.GONE);
                }
                // With no plot rows, the title cannot come from the first row, so the "plotName"
                // extra is shown instead when present; any error while setting it is ignored.
                if (jsonArray.length()==0){
                    LinearLayout listLyt=findViewById(R.id.listLyt);
                    listLyt.setWeightSum(3);
                    findViewById(R.id.parthead).setVisibility(View.GONE);
                    plotDetailList.setVisibility(View.GONE);
                    try {
                        if (getIntent().hasExtra("plotName")&&getIntent().getStringExtra("plotName")!=null)
                            ((TextView)findViewById(R.id.bar)).setText(getIntent().getStringExtra("plotName"));
                    }catch (Exception e){}
                }
                // Each driver entry is turned back into a string and mapped by Gson to
                // PlotVehicleDetails, keeping the array order.
                for (int i=0;i<driverDetails.length();i++){
                    PlotVehicleDetails vehicleDetails= gson.fromJson(driverDetails.getJSONObject(i).toString(), PlotVehicleDetails.class);
                    plotVehicleDetailsArrayList.add(vehicleDetails);
                }
            }

            // Plot rows are mapped the same way. Only row 0 sets the title, so with three rows the
            // title is the PlotName of the first.
            for (int i=0;i<jsonArray.length();i++){
                PlotDetailModel detailModel= gson.fromJson(jsonArray.getJSONObject(i).toString(), PlotDetailModel.class);
                plotDetailModelArrayList.add(detailModel);
               if (i==0){
                    TextView bar=findViewById(R.id.bar);
                    bar.setText(detailModel.PlotName);
                }
            }
            // Looked up here because setNightMode tints it. setNightMode only runs after this try
            // succeeds.
            bottomlayout=findViewById(R.id.bottomBar);
            // Both adapters are attached after both lists are filled: false selects plot rows and
            // true selects vehicle rows.
            plotDetailList.setAdapter(new PlotDetailListAdapter(false));

            plotDetailList.setLayoutManager(new LinearLayoutManager(this));

            vehicleDetailList.setAdapter(new PlotDetailListAdapter(true));
            vehicleDetailList.setLayoutManager(new LinearLayoutManager(this));

        }catch (Exception e){
            // Any exception while reading or parsing the extra, such as malformed JSON, closes the
            // screen, and return skips the night-mode step.
            finish();
            return;
        }
        // The night mode check runs after the try. It is skipped when the try fails, since
        // bottomlayout may not have been found.
        if (sp.getString("isNightModeEnabled", "0").equals("1")){
            setNightMode();
        }
    }
    /**
     * Swaps the back icon and applies the color_three tint to the header image, root layout, plot
     * list and bottom bar. It needs back and bottomlayout, which are both assigned in onCreate.
     */
    public void setNightMode() {
        plotLayout_mainCon = findViewById(R.id.plotLayout);
        imageView1_header = findViewById(R.id.imageView1);
        back.setBackground(this.getResources().getDrawable(R.drawable.left_arrow));
        imageView1_header.setBackgroundTintList(this.getResources().getColorStateList(R.color.color_three));
        plotLayout_mainCon.setBackgroundTintList(this.getResources().getColorStateList(R.color.color_three));
        plotDetailList.setBackgroundTintList(this.getResources().getColorStateList(R.color.color_three));
        bottomlayout.setBackgroundTintList(this.getResources().getColorStateList(R.color.color_three));
    }

   @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();

    }

    /**
     * One adapter class serves both lists. isVehicle, fixed at construction, selects the data list
     * and the row layout; both row layouts must contain plot_time and plot_vehicletype, because
     * viewHolder looks up those ids in either.
     */
    class PlotDetailListAdapter extends RecyclerView.Adapter<PlotDetailListAdapter.viewHolder>{
        boolean isVehicle;

       public PlotDetailListAdapter(boolean isVehicle){
           this.isVehicle=isVehicle;
        }
        @NonNull
        @Override
        public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View view=null;
            LayoutInflater inflater=LayoutInflater.from(PlotDetails.this);
            if (!isVehicle){
                view= inflater.inflate(R.layout.plotdetailrow,parent,false);
            }else{
                view=inflater.inflate(R.layout.vehicledetailrow,parent,false);
            }
            viewHolder holder=new viewHolder(view);

            return holder;
        }

        /**
         * Row-level night styling: black background, 50 px top and bottom padding and white text,
         * applied from onBindViewHolder on each bind while the preference is "1".
         */
        public void setNightMode(viewHolder holder){

            holder.view.setBackgroundColor(getResources().getColor(R.color.color_Black));
            holder.view.setPadding(0, 50,0, 50);

            holder.jobTime.setTextColor(getResources().getColor(R.color.color_White));
            holder.VehicleType.setTextColor(getResources().getColor(R.color.color_White));

        }

        @Override
        public void onBindViewHolder(@NonNull viewHolder holder, int i) {
            if(isVehicle){
                PlotVehicleDetails driverDetails=plotVehicleDetailsArrayList.get(i);
                // A vehicle row shows its driver count in parentheses, so 4 drivers appears as
                // "(4)", and the vehicle type in the second view.
                holder.jobTime.setText("("+driverDetails.getTotalAvailableDrivers()+")");
                holder.VehicleType.setText(driverDetails.getVehicleType());
            }else {
                // A plot row puts Time in the first view and Vehicle in the second, reusing the
                // same two views.
                PlotDetailModel detailModel=plotDetailModelArrayList.get(i);
                holder.jobTime.setText(detailModel.Time);
                holder.VehicleType.setText(detailModel.Vehicle);
            }
            if (sp.getString("isNightModeEnabled", "0").equals("1")){
                setNightMode(holder);
            }
        }
        @Override
        public int getItemCount() {
            // The count follows the list chosen by isVehicle, so a hidden vehicle list in bid mode
            // reports 0 rows.
            int size=0;
            if (isVehicle){
               size=plotVehicleDetailsArrayList.size();
            }
            else{
                size=plotDetailModelArrayList.size();
            }
            return size;
        }


        /**
         * Keeps the row root, for night styling, and its two text views, so binding needs no fresh
         * lookups.
         */
        class viewHolder extends RecyclerView.ViewHolder{
            TextView jobTime,VehicleType;
            View view;
            public viewHolder(@NonNull View itemView) {
                super(itemView);
                view=itemView;
                jobTime=itemView.findViewById(R.id.plot_time);
                VehicleType=itemView.findViewById(R.id.plot_vehicletype);
            }
        }
    }
}
