/*
 * Holds one snapshot of lantern status, covering light state, brightness, flash frequency,
 * auto-off settings, proximity, key authentication, pressure and temperature. It is filled through
 * setters and sent whole as a Serializable intent extra. Integer codes from the device map to
 * enums through the int setter overloads; an unknown code keeps the previous value, and the enum
 * fields stay null until set.
 */
package com.ralvinor.bleframework;

import java.io.Serializable;

/*
 * Data structure to store various un-solicited status data received from Lantern
 */
public class LanternStatus implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean keyAuthenticated = false;
	private LanternStatus.LightAutoOff lightAutoOff;
	private int lightBrightness = 0;
	private int lightFlashFrequency = 0;
	private LanternStatus.LightState lightState;
	private boolean proximityOn = false;
	private double sensorPressure = 0;
	private double sensorTemperature = 0;
	
	public LanternStatus() {
		super();
	}
	
	public LanternStatus.LightAutoOff getLightAutoOff() {
		return this.lightAutoOff;
	}

	public int getLightBrightness() {
		return this.lightBrightness;
	}
	
	public int getLightFlashFrequency() {
		return this.lightFlashFrequency;
	}
	
	public LanternStatus.LightState getLightState() {
		return this.lightState;
	}
	
	public double getSensorPressure() {
		return this.sensorPressure;
	}
	
	public double getSensorTemperature() {
		return this.sensorTemperature;
	}

	public boolean isKeyAuthenticated() {
		return this.keyAuthenticated;
	}

	public boolean isProximityOn() {
		return this.proximityOn;
	}

	public void setKeyAuthenticated(boolean value) {
		this.keyAuthenticated = value;
	}
	
	public void setLightAutoOff(LanternStatus.LightAutoOff lightAutoOff) {
		this.lightAutoOff = lightAutoOff;
	}

	public void setLightBrightness(int brightness) {
		this.lightBrightness = brightness;
	}	

	public void setLightFlashFrequency(int frequency) {
		this.lightFlashFrequency = frequency;
	}	

	/**
	 * Maps 0, 1 and 2 to ALL_OFF, MAIN_LIGHT_ON and NIGHT_LIGHT_ON; any other value changes
	 * nothing, so lightState can remain null.
	 */
	public void setLightState(int state) {
		switch (state) {
		    case 0:
		    	this.lightState = LanternStatus.LightState.ALL_OFF;
		    	break;
		    case 1: 
		    	this.lightState = LanternStatus.LightState.MAIN_LIGHT_ON;
		    	break;
		    case 2: 
		    	this.lightState = LanternStatus.LightState.NIGHT_LIGHT_ON;
		    	break;
		}
	}

	/**
	 * Being protected, only classes in this package or subclasses can set the enum directly;
	 * others pass the int code.
	 */
	protected void setLightState(LanternStatus.LightState state) {
		this.lightState = state;
	}

	public void setProximityOn(boolean value) {
		this.proximityOn = value;
	}

	public void setSensorPressure(double pressure) {
		this.sensorPressure = pressure;
	}
	 
	public void setSensorTemperature(double temperature) {
		this.sensorTemperature = temperature;
	}

	/**
	 * Auto-off setting made of an option plus a target hour and minute, serialized along with its
	 * LanternStatus.
	 */
	public static class LightAutoOff implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private LanternStatus.LightAutoOffOption lightAutoOffOption;
		private int targetOffHour;
		private int targetOffMinute;
		/**
		 * Owning status given at construction; it is serialized together with this object.
		 */
		final LanternStatus lanternStatus;
	
		public LightAutoOff(LanternStatus status) {
			super();
			this.lanternStatus = status;
		}
	
		public LanternStatus.LightAutoOffOption getLightAutoOffOption() {
			return this.lightAutoOffOption;
		}

		public int getTargetOffHour() {
			return this.targetOffHour;
		}
	
		public int getTargetOffMinute() {
			return this.targetOffMinute;
		}
		
		/**
		 * Maps 0x00, 0x01 and 0x02 to DISABLE, ONE_SHOOT and EVERY_DAY; other codes leave the
		 * option unchanged.
		 */
		public void setLightAutoOffOption(int options) {
			switch (options) {
			    case 0x00:
			    	this.lightAutoOffOption = LanternStatus.LightAutoOffOption.DISABLE;
			    	break;
			    case 0x01:
			    	this.lightAutoOffOption = LanternStatus.LightAutoOffOption.ONE_SHOOT;
			    	break;
			    case 0x02:
			    	this.lightAutoOffOption = LanternStatus.LightAutoOffOption.EVERY_DAY;
			    	break;
			}
		}

		public void setLightAutoOffOption(LanternStatus.LightAutoOffOption autoOffOption) {
			this.lightAutoOffOption = autoOffOption;
		}

		/**
		 * Hour and minute are stored as given, with no range check.
		 */
		public void setTargetOffHour(int hour) {
			this.targetOffHour = hour;
		}
	
		public void setTargetOffMinute(int minute) {
			this.targetOffMinute = minute;
		}
	}

	public enum LightState
	{
		ALL_OFF,	// Both Main light and Night light are off 
		MAIN_LIGHT_ON,
		NIGHT_LIGHT_ON
	}

	public enum LightAutoOffOption
	{
		DISABLE,    // Auto-off disabled
		ONE_SHOOT,  // Turn off light at specific hour and minute only at once
		EVERY_DAY	// Turn off light every day at specific hour and minute
	}
}
