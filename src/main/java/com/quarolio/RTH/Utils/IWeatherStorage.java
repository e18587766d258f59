/*
 * Reads and writes values by key in one shared preferences file. Strings go through
 * SimpleLocalStorage, and a WeatherData reading is turned into JSON with Gson when stored and
 * parsed back when read.
 */
package com.quarolio.RTH.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralvinor.bleframework.WeatherData;

/**
 * Keeps the last weather reading and other small values in the app preferences, so that they
 * survive a restart. Everything goes to the same file as SimpleLocalStorage and AppPref
 * (SimpleLocalStorage.PREFS_NAME); readings are stored as JSON made by Gson.
 */
public class IWeatherStorage {

	/**
	 * Get the weather data stored under key
	 * 
	 * @param context any context of the app
	 * @param key the preference key, e.g. "LATEST_WEATHER_DATA"
	 * @return the stored reading, or null when nothing is stored
	 */
	public static WeatherData get(Context context, String key) {
		// Gson returns null for a null string, so a missing key gives null. A stored string that
		// is not valid JSON for WeatherData makes fromJson throw.
		return new Gson().fromJson(getS(context, key), WeatherData.class);
	}

	/**
	 * Store the weather data under key as JSON
	 * 
	 * @param context any context of the app
	 * @param key the preference key, e.g. "LATEST_WEATHER_DATA"
	 * @param data the reading to store
	 * @return true when the value was written
	 */
	public static boolean put(Context context, String key, WeatherData data) {
		// A null data becomes the JSON text null, which get later reads back as null.
		String json = new Gson().toJson(data);
		// Written here and not through SimpleLocalStorage.putString, because the commit result
		// is returned.
		SharedPreferences.Editor editor = context.getSharedPreferences(SimpleLocalStorage.PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, json);
		// commit writes synchronously on the calling thread and reports whether it succeeded,
		// unlike apply.
		return editor.commit();
	}

	/**
	 * Get the string stored under key
	 * 
	 * @return the stored string, or null when nothing is stored
	 */
	public static String getS(Context context, String key) {
		return SimpleLocalStorage.getString(context, key);
	}

	/**
	 * Store a string under key, e.g. the ordering list as JSON. A null value removes the key.
	 */
	public static void putS(Context context, String key, String value) {
		SimpleLocalStorage.putString(context, key, value);
	}
}
