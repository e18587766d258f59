package com.ralvinor.bleframework;

import java.io.Serializable;

/**
 * Holds a reference to its LanternStatus, which is serialized with it.
 */
public class LanternStatus$LightAutoOff implements Serializable
{
	private static final long serialVersionUID = 1L;
	private LanternStatus$LightAutoOffOption lightAutoOffOption;
	private int targetOffHour;
	private int targetOffMinute;
	final LanternStatus lanternStatus;
	
	public LanternStatus$LightAutoOff(LanternStatus status) {
		super();
		this.lanternStatus = status;
	}
	
	public LanternStatus$LightAutoOffOption getLightAutoOffOption() {
		return this.lightAutoOffOption;
	}

	public int getTargetOffHour() {
		return this.targetOffHour;
	}
	
	public int getTargetOffMinute() {
		return this.targetOffMinute;
	}
		
	/**
	 * Codes 0, 1 and 2 map to an option; any other value leaves the option unchanged, null by
	 * default.
	 */
	public void setLightAutoOffOption(int options) {
		switch (options) {
		    case 0x00:
		    	this.lightAutoOffOption = LanternStatus$LightAutoOffOption.DISABLE;
		    	break;
		    case 0x01:
		    	this.lightAutoOffOption = LanternStatus$LightAutoOffOption.ONE_SHOOT;
		    	break;
		    case 0x02:
		    	this.lightAutoOffOption = LanternStatus$LightAutoOffOption.EVERY_DAY;
		    	break;
		}
	}

	public void setLightAutoOffOption(LanternStatus$LightAutoOffOption autoOffOption) {
		this.lightAutoOffOption = autoOffOption;
	}

	/**
	 * Stored as given, with no range check on hour or minute.
	 */
	public void setTargetOffHour(int hour) {
		this.targetOffHour = hour;
	}
	
	public void setTargetOffMinute(int minute) {
		this.targetOffMinute = minute;
	}
}
