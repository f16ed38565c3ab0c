package com.tordato.cabtreasure;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SingleListAdapter  extends BaseAdapter{
	
	  Context ctx;
	  LayoutInflater lInflater;
	  List<String> data;
	    
	  SingleListAdapter(Context context, List<String> arr) {
	    ctx = context;
	    data = arr;	    
	    lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }
	  
	 
	  
	  // кол-во элементов
	  @Override
	  public int getCount() {
	    return data.size();
	  }

	  // элемент по позиции
	  @Override
	  public Object getItem(int position) {
	    return data.get(position);
	  }

	  // id по позиции
	  @Override
	  public long getItemId(int position) {
	    return position;
	  }

	  // пункт списка
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    
		  
	    // используем созданные, но не используемые view
	    View view = convertView;
	    if (view == null) {
	      view = lInflater.inflate(R.layout.single_choice_items, parent, false);
	    }
	    // The last row is drawn in red; other rows reset both the name and number colours.
	    if(position ==  getCount()-1)
	    {
	    	((TextView) view.findViewById(R.id.singleitemId)).setTextColor(Color.RED);
	    	((TextView) view.findViewById(R.id.singleitemno)).setTextColor(Color.RED);
	    }
	    else
	    {
	    	((TextView) view.findViewById(R.id.singleitemId)).setTextColor(Color.BLACK);
	    	((TextView) view.findViewById(R.id.singleitemno)).setTextColor(Color.BLACK);
	    }
	   
	    
	    // заполняем View в пункте списка данными 
	    ((TextView) view.findViewById(R.id.singleitemId)).setText(data.get(position));
	    ((TextView) view.findViewById(R.id.singleitemno)).setText(String.valueOf(position+1));

	    return view;
	  }
	
	
	}
