package com.ralvinor.bleframework;

/**
 * Codes 0, 1 and 2 map to these in setLightAutoOffOption(int).
 */
public enum LanternStatus$LightAutoOffOption
{
	DISABLE,    // Auto-off disabled
	ONE_SHOOT,  // Turn off light at specific hour and minute only at once
	EVERY_DAY	// Turn off light every day at specific hour and minute
}
