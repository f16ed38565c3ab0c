/*
 * Binds MessageModel items to msgrow rows, putting each message's text in one view and the last
 * five characters of its time string in another, reusing recycled rows through a ViewHolder kept
 * in the view tag.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class MessageAdapter  extends ArrayAdapter<MessageModel>{
	 Activity context;
	List<MessageModel> msglist;

	class ViewHolder {
		protected TextView msgtext;
		protected TextView msgtext2;
		protected TextView timemsg;
		protected TextView msgtext3;
	}

	ViewHolder holder;
	DateFormat fmtDate;
	public MessageAdapter(Activity context, List<MessageModel> msglist) {
		super(context, R.layout.msgrow,msglist);

		this.context = context;
		this.msglist=msglist;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final String timeformat="HH:mm";
		fmtDate = new SimpleDateFormat(timeformat);
		
		if(view==null)
		{
			
			LayoutInflater inflator=context.getLayoutInflater();
			view=inflator.inflate(R.layout.msgrow,null);
			// Only msgtext and msgtext3 are looked up; the other holder views stay null.
			ViewHolder holder=new ViewHolder();
			holder.msgtext=(TextView) view.findViewById(R.id.msgDatatextview);
			holder.msgtext3=(TextView) view.findViewById(R.id.msgDatatextview3);
			view.setTag(holder);
			
		}
		// A time string shorter than five characters makes the substring below throw
		// StringIndexOutOfBoundsException, so every item needs at least five characters of time.
		final String str=msglist.get(position).getTime();
		holder=(ViewHolder) view.getTag();
		
		holder.msgtext.setText(msglist.get(position).getMsg() + "");
		// Show only the last five characters of the time (HH:mm)
		holder.msgtext3.setText(str.substring(str.length()-5));
	
		return view;
	}

}
