package com.quarolio.RTH.Utils;

import com.ralvinor.bleframework.SensorData;
import com.ralvinor.bleframework.SensorData$SensorState;

public class IWeatherData$ISensor extends SensorData
{
	/**
	 * Forwards the state to SensorData.setState.
	 */
	public void setSD(SensorData$SensorState ss)
	{
		super.setState(ss);
	}
}
