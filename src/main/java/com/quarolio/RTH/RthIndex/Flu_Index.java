/*
 * Builds, once when the class loads, a table of flu and mould levels with one cell for each whole
 * degree from 0 to 40 and each whole percent from 9 to 100, filling every cell from getFluLevel
 * and getMoldLevel. getFluMold maps a measured pair onto a cell and hands back only flu levels.
 * getFluMoldIndex feeds getFluMold from two sensor readings. The table is public and static, so
 * its cells are read by other classes without any further calculation.
 */
package com.quarolio.RTH.RthIndex;

import com.ralvinor.bleframework.SensorData;

/**
 * Flu and mould risk table. Row is the rounded temperature, 0 to 40 degrees Celsius. Column is the
 * truncated relative humidity minus 9, 0 to 91 for 9% to 100%; for example 55.7% gives column 46.
 *
 * Each cell is worked out in the static initializer from the absolute humidity at that whole
 * temperature and humidity, AH = 6.112 * e^(17.67*T / (T + 243.5)) * RH * 2.1674 / (273.15 + T)
 * in g/m3:
 * - flu, only in dry air below 40% RH: AH below 7 is 3 (high), 7 to below 9 is 2, 9 to below 11
 *   is 1, 11 and up is 0 (none); so MoldIndex, which reads 40% and up, never meets a flu level;
 * - mould, only where flu is 0: from 20 degrees up, RH 70 to 79 is 3, 80 to 89 is 4, 90 and up is 5.
 * MoldIndex reads the mould values 3, 4 and 5 as its levels 1, 2 and 3.
 */
public class Flu_Index {

	public static final int MIN_TEMPERATURE = 0;
	public static final int MAX_TEMPERATURE = 40;
	public static final int MIN_HUMIDITY = 9;
	public static final int MAX_HUMIDITY = 100;
	private static final int DRY_HUMIDITY = 40;

	public static char[][] fluMoldTable;

	static {
		// Rows 0 to 40 and columns 0 to 91 give 41 by 92 cells; each index is the whole value
		// minus its minimum.
		fluMoldTable = new char[MAX_TEMPERATURE - MIN_TEMPERATURE + 1][MAX_HUMIDITY - MIN_HUMIDITY + 1];
		for (int nTemperature = MIN_TEMPERATURE; nTemperature <= MAX_TEMPERATURE; nTemperature++) {
			for (int nHumidity = MIN_HUMIDITY; nHumidity <= MAX_HUMIDITY; nHumidity++) {
				int mFlu = getFluLevel(nTemperature, nHumidity);
				int mMold = getMoldLevel(nTemperature, nHumidity);
				// A nonzero flu level wins, and otherwise the mould level fills the cell. Flu
				// needs under 40% and mould needs 70% or more, so no cell could hold both.
				fluMoldTable[nTemperature - MIN_TEMPERATURE][nHumidity - MIN_HUMIDITY] = (char) (mFlu != 0 ? mFlu : mMold);
			}
		}
	}

	/**
	 * Returns the flu level 0 to 3 for the fluindex images. Temperature is rounded and humidity
	 * truncated as for the table; mould cells give 0, and so does anything outside 0 to 40 degrees
	 * (after rounding) or 9 to 100% (after truncation), and a value that is not a number.
	 */
	public static int getFluMold(double mTemperatureValue, double mRelativeHumidityValue) {
		// Math.round(NaN) gives 0 and every comparison with NaN is false, so without this check a
		// NaN would slip through the range test below.
		if (Double.isNaN(mTemperatureValue) || Double.isNaN(mRelativeHumidityValue)) {
			return 0;
		}
		// Rounds half up: 39.5 gives 40 and stays in range, while 40.5 gives 41 and returns 0.
		long lTemperature = Math.round(mTemperatureValue);
		if (lTemperature < MIN_TEMPERATURE || lTemperature > MAX_TEMPERATURE
				|| mRelativeHumidityValue < MIN_HUMIDITY || mRelativeHumidityValue >= MAX_HUMIDITY + 1) {
			return 0;
		}
		int nTemperature = (int) lTemperature;
		// Truncation keeps 100.99 in column 91, which is why the upper test above is below 101 and
		// not 100; 8.99 was already turned away.
		int nHumidity = (int) mRelativeHumidityValue;

		char mCell = fluMoldTable[nTemperature - MIN_TEMPERATURE][nHumidity - MIN_HUMIDITY];
		// A 3 can be flu or mould; mould is only set where the flu level is 0.
		if (getFluLevel(nTemperature, nHumidity) == 0) {
			// Mould cells holding 3, 4 or 5 are turned away here, so this method only ever returns
			// 0 to 3.
			return 0;
		}
		return mCell;
	}

	/**
	 * Same as getFluMold for the sensor values. A missing sensor gives 0.
	 */
	public static int getFluMoldIndex(SensorData mTemperature, SensorData mHumidity) {
		if (mTemperature == null || mHumidity == null) {
			return 0;
		}
		return getFluMold(mTemperature.getValue(), mHumidity.getValue());
	}

	/** Absolute humidity in g/m3 for a temperature in Celsius and a relative humidity in percent. */
	private static double getAbsoluteHumidity(double mTemperatureValue, double mRelativeHumidityValue) {
		// Saturation vapour pressure in hPa times RH, then 2.1674 over the kelvin temperature,
		// gives g/m3. At 20 degrees and 20% the result is about 3.46.
		return 6.112 * Math.exp(17.67 * mTemperatureValue / (mTemperatureValue + 243.5))
				* mRelativeHumidityValue * 2.1674 / (273.15 + mTemperatureValue);
	}

	private static int getFluLevel(int nTemperature, int nHumidity) {
		if (nHumidity >= DRY_HUMIDITY) {
			return 0;
		}
		double mAbsoluteHumidity = getAbsoluteHumidity(nTemperature, nHumidity);
		// For example, 30 degrees at 25% gives about 7.59, which is level 2, and at 33% it gives
		// about 10.02, which is level 1.
		if (mAbsoluteHumidity < 7.0) {
			return 3;
		} else if (mAbsoluteHumidity < 9.0) {
			return 2;
		} else if (mAbsoluteHumidity < 11.0) {
			return 1;
		}
		return 0;
	}

	private static int getMoldLevel(int nTemperature, int nHumidity) {
		if (nTemperature < 20) {
			return 0;
		} else if (nHumidity >= 90) {
			return 5;
		} else if (nHumidity >= 80) {
			return 4;
		} else if (nHumidity >= 70) {
			return 3;
		}
		return 0;
	}
}
