/*
 * Computes the Humidex from a whole-degree temperature and relative humidity, taking humidity as
 * the first argument. getValidRange only reports whether a pair lies in the 21 to 43 degree and 20
 * to 90% domain. It never limits gethumidityIndex, so a caller that wants that domain must test it
 * first.
 */
package com.quarolio.RTH.RthIndex;

/**
 * Humidex (Environment Canada) from a whole-degree Celsius temperature and relative humidity.
 */
public class Humidity_index {

	public static final int MIN_TEMPERATURE = 21;
	public static final int MAX_TEMPERATURE = 43;
	public static final int MIN_HUMIDITY = 20;
	public static final int MAX_HUMIDITY = 90;

	/**
	 * True when temperature is 21 to 43 and humidity is 20 to 90, both ends included.
	 */
	public static boolean getValidRange(int tempC, int humidity) {
		return tempC >= MIN_TEMPERATURE && tempC <= MAX_TEMPERATURE
				&& humidity >= MIN_HUMIDITY && humidity <= MAX_HUMIDITY;
	}

	/**
	 * Returns H = T + 0.5555 * (e - 10) rounded to the nearest whole number, where e is the vapour
	 * pressure in hPa, 6.112 * 10^(7.5*T / (237.7 + T)) * RH / 100. It is computed for any input,
	 * inside the valid range or not; for example 30 degrees at 70% gives 41.
	 */
	public static int gethumidityIndex(int humidity, int tempC) {
		// At 30 degrees and 70% this is 6.112 * 10^0.8405 * 0.7, which is about 29.6 hPa.
		double mVapourPressure = 6.112 * Math.pow(10.0, 7.5 * tempC / (237.7 + tempC)) * humidity / 100.0;
		double mHumidex = tempC + 0.5555 * (mVapourPressure - 10.0);
		return (int) Math.round(mHumidex);
	}
}
