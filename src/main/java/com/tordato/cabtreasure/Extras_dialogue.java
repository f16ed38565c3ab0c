/*
 * Shows a dialog that the user cannot cancel, listing extra charges from a JSON array in a
 * RecyclerView with one row per object, showing its comment and its amount with the currency
 * symbol in front. When the per-job remove flag in default shared preferences is "1", each row
 * shows a delete icon. Confirming a delete removes the object from the same array the caller
 * passed in, saves that array's JSON back to preferences under the current job's key, and reports
 * the removed amount to the listener. The list is then redrawn, or the dialog closes once the
 * array is empty.
 */
package com.tordato.cabtreasure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Extras_dialogue extends Dialog implements android.view.View.OnClickListener
{
	private static final String TAG = "PlotList";
	private RecyclerView list;

	ArrayAdapter<String> adapter = null;
	SharedPreferences sp;
	String isRemoveEnable="0";

	public Extras_dialogue(Context context, JSONArray extraArr)
	{
		super(context);
		setContentView(R.layout.extras_dialog);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The flag is read per job id, and when it is absent the default "1" replaces the field's
		// initial "0", so the delete icon shows.
		isRemoveEnable = sp.getString(CommonObjects.objCurrentJob.getJob_Id() + "_RemoveExtraCharges", "1");

		setTitle("Extra Charges");
		// Back presses and outside taps are ignored, so only the dismiss text or deleting the last
		// row closes the dialog.
		setCancelable(false);

		list = (RecyclerView) findViewById(R.id.List);
		list.setAdapter(new Extras_adapter(context,extraArr));
		list.setLayoutManager(new LinearLayoutManager(context));
		

		TextView dismiss = (TextView) findViewById(R.id.dismissDialogue);
		dismiss.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dismiss();
					}
				});
	}

	@Override
	public void onClick(View view)
	{
	}

	@Override
	public void onStop()
	{
	}
	class Extras_adapter extends RecyclerView.Adapter<Extras_adapter.VIEWHOLDER>
	{

		Context context;

		JSONArray extraArr;

		public Extras_adapter(Context context,JSONArray extraArr)
		{
			this.context = context;
			this.extraArr=extraArr;

		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public int getItemCount()
		{
			
			return extraArr.length();
		}

		@Override
		public com.tordato.cabtreasure.Extras_dialogue.Extras_adapter.VIEWHOLDER onCreateViewHolder(ViewGroup arg0, int arg1)
		{
			LayoutInflater mInflater = LayoutInflater.from(context);

			View v = mInflater.inflate(R.layout.meter_extra_item, arg0, false);
			VIEWHOLDER viewholder = new VIEWHOLDER(v);

			return viewholder;
		}

		public class VIEWHOLDER extends RecyclerView.ViewHolder
		{
			ImageView delextra;
			TextView extraAmount;
			TextView comments;
			public VIEWHOLDER(View parent)
			{
				super(parent);
				delextra = (ImageView) parent.findViewById(R.id.delextra);
				extraAmount = (TextView) parent.findViewById(R.id.extra_val);
				comments = (TextView) parent.findViewById(R.id.comment_txt);
			}

		}

		@Override
		public void onBindViewHolder(final VIEWHOLDER viewholder, final int position)
		{
			try
			{
				// An empty array closes the dialog instead of binding a row.
				if (extraArr.length() == 0){
					dismiss();
					return;
				}
				final JSONObject jsonObject = extraArr.getJSONObject(position);
				// A missing "comment" or "amount" key throws JSONException, which the outer catch
				// swallows, leaving the row unfilled.
				if (jsonObject.getString("comment").equals(""))
				{
					viewholder.comments.setText("No Comments");
				}
				else
				{
					viewholder.comments.setText(jsonObject.getString("comment"));
				}
				// Example: a symbol preference of "$" and an amount of "2.50" display as "$2.50";
				// without the preference the pound sign is used.
				viewholder.extraAmount.setText(sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3") + jsonObject.getString("amount"));
				if (isRemoveEnable.equals("1"))
				{
					viewholder.delextra.setVisibility(View.VISIBLE);
				}
				else
				{
					viewholder.delextra.setVisibility(View.GONE);
				}

				viewholder.delextra.setOnClickListener(new View.OnClickListener()
				{
					@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onClick(View v)
					{
						final AlertDialog.Builder d = new AlertDialog.Builder(context);
						d.setTitle("Do you want to remove this extra charges?");
						d.setCancelable(false).setNegativeButton("No", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
							}
						});
						d.setPositiveButton("Yes", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Removes by the position captured when the row was bound, and
								// mutates the array the dialog was built with, so the caller sees
								// the change too.
								extraArr.remove(position);
								// commit() writes synchronously, so the stored list matches the
								// array before the listener runs.
								sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id() + "FareMeterExtraValNote", extraArr.toString()).commit();
								dialog.dismiss();
								if (dialogClickListener != null)
								{
									try
									{
										// The listener gets the removed amount parsed as a float,
										// e.g. "2.50" gives 2.5; an amount that is not a number is
										// caught and only logged.
										dialogClickListener.onDialogClick(Float.parseFloat(jsonObject.getString("amount")));
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
								// Refreshes the whole list while rows remain; removing the last
								// one closes the dialog.
								if (extraArr.length() > 0){
									notifyDataSetChanged();
								}
								else
									dismiss();
									
							}
						});
						d.show();

					}
				});
			}
			catch (Exception e)
			{
			}
		}

	}

	/**
	 * Null until setOnDialogClickListener is called; deletions still happen without it, but no
	 * amount is reported.
	 */
	DialogClickListener dialogClickListener;

	public void setOnDialogClickListener(DialogClickListener dialogClickListener)
	{

		this.dialogClickListener = dialogClickListener;
	}

	interface DialogClickListener
	{
		void onDialogClick(float amount);
	}

}
