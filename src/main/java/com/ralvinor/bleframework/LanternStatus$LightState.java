package com.ralvinor.bleframework;

/**
 * Codes 0, 1 and 2 map to these in setLightState(int).
 */
public enum LanternStatus$LightState
{
	ALL_OFF,	// Both Main light and Night light are off 
	MAIN_LIGHT_ON,
	NIGHT_LIGHT_ON
}
