package com.quarolio.RTH.Utils;

import com.ralvinor.bleframework.WeatherData;

public class IWeatherData extends WeatherData {

	/**
	 * Stores the given sensor as the current temperature reading.
	 */
	public void setSensorState(IWeatherData$ISensor isensor) {
		this.setTemperatureCurrent(isensor);
	}
}
