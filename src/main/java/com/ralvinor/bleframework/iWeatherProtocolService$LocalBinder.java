package com.ralvinor.bleframework;

/**
 * Narrows getService to the subclass so bound clients need no cast.
 */
public class iWeatherProtocolService$LocalBinder extends BluetoothLeService$LocalBinder
{
	final iWeatherProtocolService service3;

	public iWeatherProtocolService$LocalBinder(iWeatherProtocolService service)
	{
		// The base binder gets the same service instance that getService returns.
		super(service);

		this.service3 = service;
	}

	@Override
	public iWeatherProtocolService getService()
	{
		return this.service3;
	}
}
