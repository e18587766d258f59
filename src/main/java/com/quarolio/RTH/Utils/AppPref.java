/*
 * Wraps SimpleLocalStorage in static typed accessors over fixed keys. These cover display toggles
 * for each index, the temperature unit, a first-run flag, cached layout heights, recorded
 * temperature and humidity extremes, and the last BLE peripheral's name and address. Every
 * accessor passes the static context stored by setShareApplicationContext, which KirinApp.onCreate
 * sets before it reads any height. The update methods read the stored extreme and write only when
 * the new reading beats it or the stored value is 0.
 */
package com.quarolio.RTH.Utils;

import android.content.Context;

/**
 * Class to access app wide preference
 */
public class AppPref {
	/**
	 * These key names are where values live in storage; renaming one leaves anything saved under
	 * the old name unread.
	 */
	private static final String FIXED_WBGT = "FIXED_WBGT";
	private static final String FIXED_HUMIDEX = "FIXED_HUMIDEX";
	private static final String FIXED_HEAT_INDEX = "FIXED_HEAT_INDEX";
	private static final String FIXED_MOLD_INDEX = "FIXED_MOLD_INDEX";
	private static final String FIXED_FLU_INDEX = "FIXED_FLU_INDEX";
	private static final String FIXED_CELSIUS = "FIXED_CELSIUS";
	private static final String FIXED_FIRST_INIT = "FIXED_FIRST_INIT";
	private static final String FIXED_TOP_HEIGHT = "FIXED_TOP_HEIGHT";
	private static final String FIXED_LIST_ITEM_HEIGHT = "FIXED_LIST_ITEM_HEIGHT";

	private static final String FIXED_SMALL_VIEWPAGER_HEIGHT = "FIXED_SMALL_VIEWPAGER_HEIGHT";
	private static final String FIXED_SMALL_VIEWPAGER_BOTTOM_BAR = "FIXED_SMALL_VIEWPAGER_BOTTOM_BAR";
	private static final String FIXED_RECORDED_MAX_TEMPERTATURE = "FIXED_RECORDED_MAX_TEMPERTATURE";
	private static final String FIXED_RECORDED_MIN_TEMPERTATURE = "FIXED_RECORDED_MIN_TEMPERTATURE";
	private static final String FIXED_RECORDED_MAX_HUMIDITY = "FIXED_RECORDED_MAX_HUMIDITY";
	private static final String FIXED_RECORDED_MIN_HUMIDITY = "FIXED_RECORDED_MIN_HUMIDITY";
	
	private static final String FIXED_LAST_BLE_ADDRESS = "FIXED_LAST_BLE_ADDRESS";
	private static final String FIXED_LAST_BLE_NAME = "FIXED_LAST_BLE_NAME";
	
	/**
	 * A single static context is shared by every accessor in this class, so it must be set before
	 * the first read or write.
	 */
	private static Context appContext;
	
	/**
	 * set main app context
	 */
	public static void setShareApplicationContext(Context appContext) {
		// KirinApp passes the Application object itself, so the stored context lasts for the whole
		// process.
		AppPref.appContext = appContext;
	}
	
	/** set wbgt value */
	public static void setWBGT(boolean isWBGT) {
		SimpleLocalStorage.putBoolean(appContext, FIXED_WBGT, isWBGT);
	}

	/** get wbgt value */
	public static boolean isWBGT() {
		return SimpleLocalStorage.getBoolean(appContext, FIXED_WBGT);
	}
	
	/** set humidex value */
	public static void setHumidex(boolean isHumidex) {
		SimpleLocalStorage.putBoolean(appContext, FIXED_HUMIDEX, isHumidex);
	}

	/** get humidex value */
	public static boolean isHumidex() {
		return SimpleLocalStorage.getBoolean(appContext, FIXED_HUMIDEX);
	}
	
	/** set heatIndex value */
	public static void setHeatIndex(boolean isHeatIndex) {
		SimpleLocalStorage.putBoolean(appContext, FIXED_HEAT_INDEX, isHeatIndex);
	}

	/** get heatIndex value */
	public static boolean isHeatIndex() {
		return SimpleLocalStorage.getBoolean(appContext, FIXED_HEAT_INDEX);
	}
	
	/** set MoldIndex value */
	public static void setMoldIndex(boolean isMoldIndex) {
		SimpleLocalStorage.putBoolean(appContext, FIXED_MOLD_INDEX, isMoldIndex);
	}

	/** get MoldIndex value */
	public static boolean isMoldIndex() {
		return SimpleLocalStorage.getBoolean(appContext, FIXED_MOLD_INDEX);
	}
	
	/** set FluIndex value */
	public static void setFluIndex(boolean isFluIndex) {
		SimpleLocalStorage.putBoolean(appContext, FIXED_FLU_INDEX, isFluIndex);
	}

	/** get FluIndex value */
	public static boolean isFluIndex() {
		return SimpleLocalStorage.getBoolean(appContext, FIXED_FLU_INDEX);
	}
	
	/** set Celsius- Fahrenheit value */
	public static void setCelisius(boolean isCelsius) {
		SimpleLocalStorage.putBoolean(appContext, FIXED_CELSIUS, isCelsius);
	}

	/** get Celsius- Fahrenheit value */
	public static boolean isCelsius() {
		return SimpleLocalStorage.getBoolean(appContext, FIXED_CELSIUS);
	}
	
	/** set First Init */
	public static void setFirstInit() {
		SimpleLocalStorage.putBoolean(appContext, FIXED_FIRST_INIT, true);
	}

	/** get First Init */
	public static boolean isFirstInit() {
		// Returns the negation of the stored flag, so once setFirstInit has stored true this
		// always returns false.
		return !SimpleLocalStorage.getBoolean(appContext, FIXED_FIRST_INIT);
	}
	 
	/** get TopContainer Height */
	public static int getTopHeight() {
		// KirinApp treats a result of zero or less as "not stored yet" and computes and saves the
		// height from the screen width.
		return SimpleLocalStorage.getInt(appContext, FIXED_TOP_HEIGHT);
	}
	
	/** set TopContainer Height */
	public static void setTopHeight(int nHeight) {
		SimpleLocalStorage.putInt(appContext, FIXED_TOP_HEIGHT, nHeight);
	}

	/** get ListContainer Height */
	public static int getListItemHeight() {
		return SimpleLocalStorage.getInt(appContext, FIXED_LIST_ITEM_HEIGHT);
	}
	
	/** set ListContainer Height */
	public static void setListItemHeight(int nHeight) {
		SimpleLocalStorage.putInt(appContext, FIXED_LIST_ITEM_HEIGHT, nHeight);
	}

	/** set SmallVPHeight Height */
	public static void setSmallVPHeight(int nHeight) {
		SimpleLocalStorage.putInt(appContext, FIXED_SMALL_VIEWPAGER_HEIGHT, nHeight);
	}

	/** get SmallVPHeight Height */
	public static int getSmallVPHeight() {
		return SimpleLocalStorage.getInt(appContext, FIXED_SMALL_VIEWPAGER_HEIGHT);
	}
	
	/** set SmallVPBarHeight Height */
	public static void setSmallVPBarHeight(int nHeight) {
		SimpleLocalStorage.putInt(appContext, FIXED_SMALL_VIEWPAGER_BOTTOM_BAR, nHeight);
	}

	/** get SmallVPBarHeight Height */
	public static int getSmallVPBarHeight() {
		return SimpleLocalStorage.getInt(appContext, FIXED_SMALL_VIEWPAGER_BOTTOM_BAR);
	}
	
	/** reset recorded temp and humidity */
	public static void clearTempAndHumidityRecord() {
		// Clears only the four recorded extremes; toggles, heights and BLE details are kept.
		SimpleLocalStorage.clearItem(appContext, FIXED_RECORDED_MAX_TEMPERTATURE);
		SimpleLocalStorage.clearItem(appContext, FIXED_RECORDED_MIN_TEMPERTATURE);
		SimpleLocalStorage.clearItem(appContext, FIXED_RECORDED_MAX_HUMIDITY);
		SimpleLocalStorage.clearItem(appContext, FIXED_RECORDED_MIN_HUMIDITY);
	}
	
	/** update max temperature */
	public static void updateMaxTemp(double maxTemp) {
		double currentMax =  getRecordedMaxTemp();
		// A stored 0 counts as "no record", so any reading replaces it. Otherwise only a larger
		// value is written: with 25.0 stored, 24.0 is ignored and 26.5 is saved.
		if(currentMax == 0 || maxTemp > currentMax) {
			SimpleLocalStorage.putDouble(appContext, FIXED_RECORDED_MAX_TEMPERTATURE, maxTemp);
		} 		
	}
	
	/** update min temperature */
	public static void updateMinTemp(double minTemp) {
		double  currentMin =  getRecordedMinTemp();
		// The same 0 rule applies to minimums: with 0 stored, a reading of 18.2 is saved even
		// though it is larger; with 18.2 stored, only values below 18.2 replace it.
		if(currentMin == 0 || minTemp < currentMin) {
			SimpleLocalStorage.putDouble(appContext, FIXED_RECORDED_MIN_TEMPERTATURE, minTemp);
		}
	}
	
	/** update max humidity */
	public static void updateMaxHumidity(double maxHumidity) {
		double  currentaMax = getRecordedMaxHumidity();
		// A larger humidity replaces the stored maximum, or any reading does when 0 is stored.
		if(currentaMax == 0 || maxHumidity > currentaMax) {
			SimpleLocalStorage.putDouble(appContext, FIXED_RECORDED_MAX_HUMIDITY, maxHumidity);
		}
	}
	
	/** update min humidity */
	public static void updateMinHumidity(double minHumidity) {
		double  currentMin = getRecordedMinHumidity(); 
		// A smaller humidity replaces the stored minimum, or any reading does when 0 is stored.
		if(currentMin == 0 || minHumidity < currentMin) {
			SimpleLocalStorage.putDouble(appContext, FIXED_RECORDED_MIN_HUMIDITY, minHumidity);
		}
	}
	
	/** get recorded max temp */
	public static double getRecordedMaxTemp() {
		// The recorded getters return whatever SimpleLocalStorage.getDouble gives for the key; the
		// update methods compare new readings against exactly that value.
		return SimpleLocalStorage.getDouble(appContext, FIXED_RECORDED_MAX_TEMPERTATURE);
	}
	
	/** get recorded min temp */
	public static double getRecordedMinTemp() {
		return SimpleLocalStorage.getDouble(appContext, FIXED_RECORDED_MIN_TEMPERTATURE);
	}
	
	/** get recorded max humidity */
	public static double getRecordedMaxHumidity() {
		return SimpleLocalStorage.getDouble(appContext, FIXED_RECORDED_MAX_HUMIDITY);
	}
	
	/** get recorded min humidity */
	public static double getRecordedMinHumidity() {
		return SimpleLocalStorage.getDouble(appContext, FIXED_RECORDED_MIN_HUMIDITY);
	}
	
	/** get peripheral name */
	public static String getLastBleName() {
		// The name and address are stored under separate keys, so setting one never changes the
		// other.
		return SimpleLocalStorage.getString(appContext, FIXED_LAST_BLE_NAME);
	}
	/** set peripheral name */
	public static void setLastBleName(String name) {
		SimpleLocalStorage.putString(appContext, FIXED_LAST_BLE_NAME, name);
	}
	/** get peripheral address */
	public static String getLastBleAddress() {
		return SimpleLocalStorage.getString(appContext, FIXED_LAST_BLE_ADDRESS);
	}
	/** set peripheral address */
	public static void setLastBleAddress(String address) {
		SimpleLocalStorage.putString(appContext, FIXED_LAST_BLE_ADDRESS, address);
	}
}
