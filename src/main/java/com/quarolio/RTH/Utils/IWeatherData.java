/*
 * Thin subclasses that let callers set a sensor's state through setSD and store an ISensor as the
 * current temperature reading through setSensorState.
 */
package com.quarolio.RTH.Utils;

import com.ralvinor.bleframework.WeatherData;
import com.ralvinor.bleframework.SensorData;

public class IWeatherData extends WeatherData {

	public void setSensorState(IWeatherData.ISensor isensor) {
		this.setTemperatureCurrent(isensor);
	}

	public static class ISensor extends SensorData
	{
		public void setSD(SensorData.SensorState ss)
		{
			super.setState(ss);
		}
	}
}
