/*
 * Callback that receives one latitude and longitude pair, both as doubles.
 */
package com.tordato.cabtreasure;

interface SetLatLngFirst {

	void setLatlng(double lat, double lng);

}
