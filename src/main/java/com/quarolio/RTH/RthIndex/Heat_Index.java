package com.quarolio.RTH.RthIndex;

/**
 * Computes a heat-index category into static fields that callers read after calling getHeatType.
 */
public class Heat_Index {

	public static final int LOWER_BOUND_HEAT_INDEX_TEMP = 22;
	public static final int UPPER_BOUND_HEAT_INDEX_TEMP = 70;
	public static final int MIN_DISPLAY_HEAT_INDEX = 70;
	public static final int MAX_DISPLAY_HEAT_INDEX = 150;
	public static int sType = 0;
	public static double sHeatIndexValue = 0;
	public static boolean isVaildDisplay = false;
	
	private static final int[][] heatRanges = { { 0, 69 }, { 70, 79 },{ 80, 90 }, { 91, 103 }, { 104, 129 },{ 129, 10000 } };

	/**
	 * Temperature is in Celsius. From 22 to 70 inclusive the heat index is worked out in °F, its
	 * band in heatRanges gives the type and the value is kept in Celsius; below 22 the result is
	 * BLANK, above 70 it is EXTREME_DANGER.
	 */
	public static final void getHeatType(double mTemperatureValue, double mRelativeHumidityValue) {
		double mHeatIndex = 0;
		int mType = 0;
		double mFahrenheit = 9 * mTemperatureValue / 5 + 32;

		if (mTemperatureValue >= LOWER_BOUND_HEAT_INDEX_TEMP && mTemperatureValue <= UPPER_BOUND_HEAT_INDEX_TEMP) {
			// Rothfusz regression in °F
			mHeatIndex = -42.379 + 2.04901523 * mFahrenheit + 10.14333127 * mRelativeHumidityValue
					- .22475541 * mFahrenheit * mRelativeHumidityValue
					- .00683783 * Math.pow(mFahrenheit, 2)
					- .05481717 * Math.pow(mRelativeHumidityValue, 2)
					+ .00122874 * Math.pow(mFahrenheit, 2) * mRelativeHumidityValue
					+ .00085282 * mFahrenheit * Math.pow(mRelativeHumidityValue, 2)
					- .00000199 * Math.pow(mFahrenheit, 2) * Math.pow(mRelativeHumidityValue, 2);
			
			isVaildDisplay = mHeatIndex >= MIN_DISPLAY_HEAT_INDEX && mHeatIndex <= MAX_DISPLAY_HEAT_INDEX;
			
			while (mType < heatRanges.length - 1 && mHeatIndex >= heatRanges[mType + 1][0]) {
				mType++;
			}
			
			mHeatIndex = (5 * (mHeatIndex - 32)) / 9;
			
		} else if (mTemperatureValue < LOWER_BOUND_HEAT_INDEX_TEMP) {
			mType = Heat_Index.Heat.HEAT_INDEX_STATE_BLANK.ordinal();
		} else {
			mType = Heat_Index.Heat.HEAT_INDEX_STATE_EXTREME_DANGER.ordinal();		
		}
		
		// These results are shared static state, and each call overwrites them.
		sType = mType;
		sHeatIndexValue = mHeatIndex;
	}
	

	/**
	 * The ordinal is stored as Heat_Index.sType, so reordering the constants changes what callers see.
	 */
	public enum Heat
	{
		HEAT_INDEX_STATE_BLANK,
	
		HEAT_INDEX_STATE_COMFORT, 

		HEAT_INDEX_STATE_CAUTION, 
	
		HEAT_INDEX_STATE_EXTREME_CAUTION, 
	
		HEAT_INDEX_STATE_DANGER,
	
		HEAT_INDEX_STATE_EXTREME_DANGER;
	}
}
