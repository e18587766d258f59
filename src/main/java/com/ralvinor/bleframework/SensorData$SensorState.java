package com.ralvinor.bleframework;

/**
 * SensorData starts in INVALID until a reading sets its state.
 */
public enum SensorData$SensorState
{
	NORMAL,
	OVERLLIMIT,
	BELOWLIMIT,
	INVALID
}
