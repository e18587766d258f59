/*
 * Turns a humidity and a temperature, given in that argument order, into a heat-stroke level from
 * 1 to 5. It computes the WBGT estimate and counts how many band edges it reaches.
 */
package com.quarolio.RTH.RthIndex;

/**
 * Estimates the indoor WBGT (wet bulb globe temperature) from air temperature and relative
 * humidity and bands it into the five heat-stroke guideline levels.
 */
public class Wgbt_index {

	/** Lower edges of levels 2 to 5, in degrees Celsius WBGT. Below the first edge is level 1. */
	private static final double[] WBGT_LEVEL_EDGES = { 21.0, 25.0, 28.0, 31.0 };

	/**
	 * Temperature is in Celsius and humidity in percent. Uses the Japanese Ministry of the
	 * Environment indoor estimate WBGT = 0.725*T + 0.0368*RH + 0.00364*T*RH - 3.246 and returns
	 * 1 below 21, 2 from 21 to below 25, 3 from 25 to below 28, 4 from 28 to below 31 and 5 from 31
	 * up. Each edge belongs to the higher level. For example 30 degrees at 70% is WBGT 28.7, level 4.
	 */
	public static int getWgbtIndex(int humidity, double temperature) {
		double mWbgt = 0.725 * temperature + 0.0368 * humidity + 0.00364 * temperature * humidity - 3.246;

		int mLevel = 1;
		// The edges are ascending, so the number of edges reached is the level minus one. For
		// example, 28.7 reaches 21, 25 and 28, which gives level 4.
		for (double mEdge : WBGT_LEVEL_EDGES) {
			if (mWbgt >= mEdge) {
				mLevel++;
			}
		}
		return mLevel;
	}
}
