package com.tordato.cabtreasure;

public interface AdapterCustomClickListner {
	
	public void adapterClick(int p);	// Click from specific row
}
