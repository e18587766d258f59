/*
 * Pairs one sensor reading with a state marking it normal, over or below its limit, or invalid; a
 * new instance reads 0.0 and INVALID until set.
 */
package com.ralvinor.bleframework;

public class SensorData
{
	private double value = 0.0;
	private SensorData.SensorState state = SensorData.SensorState.INVALID;
	
	public SensorData.SensorState getState() {
		return this.state;
	}
	
	public double getValue() {
		return this.value;
	}
	
	public void setState(SensorData.SensorState sensorState) {
		this.state = sensorState;
	}
	
	public void setValue(double sensorValue) {
		this.value = sensorValue;
	}

	public enum SensorState
	{
		NORMAL,
		OVERLLIMIT,
		BELOWLIMIT,
		INVALID
	}
}
