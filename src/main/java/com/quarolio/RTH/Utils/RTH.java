/*
 * Static helpers with no state. They convert between Celsius and Fahrenheit, look up a resource id
 * in a typed array, and map a temperature or humidity to one of five level drawables through six
 * image getters. The small, detail and vertical getters all call the same two private level
 * functions, so for the same value they always pick the same image.
 */
package com.quarolio.RTH.Utils;

import android.content.Context;
import android.content.res.TypedArray;

import com.quarolio.RTH.R;

/**
 * Unit conversion and the mapping of readings to level images.
 */
public class RTH {

	/**
	 * Get the index-th resource id of a typed array, e.g. R.array.wbgtindex
	 * 
	 * @param context the context to read the resources from
	 * @param index position in the array
	 * @param arrayId the id of the typed array
	 * @return the resource id, or 0 when the entry is not a resource
	 */
	public static int getImgRes(Context context, int index, int arrayId) {
		TypedArray typedArray = context.getResources().obtainTypedArray(arrayId);
		// The id is read before the recycle, because a TypedArray is pooled and must not be used
		// after it is given back.
		int resId = typedArray.getResourceId(index, 0);
		typedArray.recycle();
		return resId;
	}

	/**
	 * Convert Celsius to Fahrenheit, e.g. 30 gives 86
	 */
	public static double getFahrenheit(double celsius) {
		// -40 is the same on both scales, which makes it a quick check of either formula.
		return celsius * 9 / 5 + 32;
	}

	/**
	 * Convert Fahrenheit to Celsius, e.g. 86 gives 30
	 */
	public static double getCelsius(double fahrenheit) {
		return (fahrenheit - 32) * 5 / 9;
	}

	/**
	 * Get temperature image of the small page
	 * 
	 * @param celsius temperature in °C; callers pass 100 for HI and 0 for LO
	 */
	public static int getTempertaureNormalImage(double celsius) {
		return getTemperatureLevelImage(celsius);
	}

	/**
	 * Get temperature image of the detail page
	 * 
	 * @param celsius temperature in °C; callers pass 100 for HI and 0 for LO
	 */
	public static int getTempertaureNormalLargeImage(double celsius) {
		return getTemperatureLevelImage(celsius);
	}

	/**
	 * Get temperature image of the full-size (vertical) detail page
	 * 
	 * @param celsius temperature in °C; callers pass 100 for HI and 0 for LO
	 */
	public static int getTempertaureNormalLargeImageVertical(double celsius) {
		return getTemperatureLevelImage(celsius);
	}

	/**
	 * Get humidity image of the small page
	 * 
	 * @param humidity relative humidity 0..100; a negative value (-1) means no value
	 */
	public static int getHumidityNormalImage(double humidity) {
		return getHumidityLevelImage(humidity);
	}

	/**
	 * Get humidity image of the detail page
	 * 
	 * @param humidity relative humidity 0..100; a negative value (-1) means no value
	 */
	public static int getHumidityNormalLargeImage(double humidity) {
		return getHumidityLevelImage(humidity);
	}

	/**
	 * Get humidity image of the full-size (vertical) detail page
	 * 
	 * @param humidity relative humidity 0..100; a negative value (-1) means no value
	 */
	public static int getHumidityNormalLargeImageVertical(double humidity) {
		return getHumidityLevelImage(humidity);
	}

	/**
	 * Five levels from cold to hot: below 10, 10 to 17.9, 18 to 24.9, 25 to 29.9, and 30 up.
	 */
	private static int getTemperatureLevelImage(double celsius) {
		// Each bound belongs to the warmer band, so 18 is level 2 and 17.99 is level 1. NaN fails
		// every test and lands on level 4, as does the HI value 100.
		if (celsius < 10) {
			return R.drawable.temp_level_0;
		} else if (celsius < 18) {
			return R.drawable.temp_level_1;
		} else if (celsius < 25) {
			return R.drawable.temp_level_2;
		} else if (celsius < 30) {
			return R.drawable.temp_level_3;
		}

		return R.drawable.temp_level_4;
	}

	/**
	 * Five levels in 20% bands: below 20, 20 to 39.9, 40 to 59.9, 60 to 79.9, and 80 up (values
	 * over 100 count as 100). Negative values have their own image.
	 */
	private static int getHumidityLevelImage(double humidity) {
		// The no-value check comes first, so -1 never reaches level 0. 20, 40, 60 and 80 each
		// start the higher band, and NaN fails every test and lands on level 4.
		if (humidity < 0) {
			return R.drawable.hum_none;
		} else if (humidity < 20) {
			return R.drawable.hum_level_0;
		} else if (humidity < 40) {
			return R.drawable.hum_level_1;
		} else if (humidity < 60) {
			return R.drawable.hum_level_2;
		} else if (humidity < 80) {
			return R.drawable.hum_level_3;
		}

		return R.drawable.hum_level_4;
	}
}
