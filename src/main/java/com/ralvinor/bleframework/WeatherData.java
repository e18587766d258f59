/*
 * Carries one decoded set of weather readings, covering current, maximum and minimum temperature
 * and humidity plus battery and noise levels, as a Serializable broadcast extra. The service
 * broadcasts an instance only when isValid returns true.
 */
package com.ralvinor.bleframework;

import java.io.Serializable;

public class WeatherData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private int batteryLevel = 0;
	/**
	 * The SensorData fields stay null until their setters run.
	 */
	private SensorData humidityCurrent;
	private SensorData humidityMaximum; 
	private SensorData humidityMinimum;
	private int noiseLevel;               // Noise Level
	private SensorData temperatureCurrent;
	private SensorData temperatureMaximum;
	private SensorData temperatureMinimum;
	/**
	 * False by default, so an instance counts as invalid until setValid(true) is called.
	 */
	private boolean valid;
	
	public WeatherData() {
		super();
	}
	
	public int getBatteryLevel() {
		return this.batteryLevel;
	}
	
	public SensorData getHumidityCurrent() {
		return this.humidityCurrent;
	}

	public SensorData getHumidityMaximum() {
		return this.humidityMaximum;
	}
	
	public SensorData getHumidityMinimum() {
		return this.humidityMinimum;
	}

	public int getNoiseLevel() {
		return this.noiseLevel;
	}	
	
	public SensorData getTemperatureCurrent() {
		return this.temperatureCurrent;
	}	
	
	public SensorData getTemperatureMaximum() {
		return this.temperatureMaximum;
	}
	
	public SensorData getTemperatureMinimum() {
		return this.temperatureMinimum;
	}	

	public boolean isValid() {
		return this.valid;
	}
	
	public void setBatteryLevel(int level) {
		this.batteryLevel = level;
	}	
	
	public void setHumidityCurrent(SensorData curHumidity) {
		this.humidityCurrent = curHumidity;
	}

	public void setHumidityMaximum(SensorData maxHumidity) {
		this.humidityMaximum = maxHumidity;
	}
	
	public void setHumidityMinimum(SensorData minHumidity) {
		this.humidityMinimum = minHumidity;
	}	

	public void setNoiseLevel(int noiseLevel) {
		this.noiseLevel = noiseLevel;
	}	
	
	public void setTemperatureCurrent(SensorData curTemp) {
		this.temperatureCurrent = curTemp;
	}	
	
	public void setTemperatureMaximum(SensorData maxTemp) {
		this.temperatureMaximum = maxTemp;
	}

	public void setTemperatureMinimum(SensorData minTemp) {
		this.temperatureMinimum = minTemp;
	}	
	
	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
