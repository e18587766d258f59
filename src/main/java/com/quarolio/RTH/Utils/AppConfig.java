/*
 * Holds process-wide static switches, the latest WeatherData and OrderingList, two storage key
 * names, and test temperature and humidity values that any class may read or replace.
 */
package com.quarolio.RTH.Utils;

import com.ralvinor.bleframework.WeatherData;

public class AppConfig {
	public static boolean D = true;
	public static boolean IS_UI_TEST = false;
	public static boolean sIs_Cleared = false;
	public static WeatherData sWeatherData = null;
	public static OrderingList sOrderingList = null;
	public static final String LATEST_WEATHER_DATA = "LATEST_WEATHER_DATA";
	public static final String LATEST_ORDERING = "LATEST_ORDERING_LIST";
	public static double sTestTemp = 24.6;
	public static double sTestHumidity = 53;
}
