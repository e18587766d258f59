/*
 * Connects the iWeather protocol service to an IWeatherHelper. On connection it stores the service
 * on the helper, loads the key file and initializes the service, and if initialization succeeds it
 * starts the device search. On disconnection it clears the stored service.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralvinor.bleframework.iWeatherProtocolService;
import com.quarolio.RTH.Utils.AppPref;
import com.quarolio.RTH.Utils.IWeatherHelper;

public final class WeatherServiceConnection implements ServiceConnection
{
	final IWeatherHelper helper;
	
	public WeatherServiceConnection(IWeatherHelper helper)
	{
		this.helper = helper;
	}
	
	@Override
	public void onServiceConnected(ComponentName componentName, IBinder service)
	{
		IWeatherHelper.logMessage("IServiceConnection connected");
		// The binder is cast to the service's LocalBinder, so this connection works only for that
		// in-process service.
		IWeatherHelper.setService(helper,((iWeatherProtocolService.LocalBinder)service).getService());
		
		IWeatherHelper.getService(helper).loadKeyFromDisk("key.dat");
		if(AppPref.getLastBleName()!=null){
			IWeatherHelper.logMessage(AppPref.getLastBleName());
			IWeatherHelper.logMessage(AppPref.getLastBleAddress());
		}
		
		
		if (!IWeatherHelper.getService(helper).initialize()){
			// A failed initialization is reported with the action string that
			// WeatherBroadcastReceiver maps to iWeatherInitFail.
			IWeatherHelper.sendBroadcast(helper, "ACTION_IWEATHER_SERVICE_INIT_FAIL");
		}else{
			IWeatherHelper.logMessage("iWeather Search "+IWeatherHelper.getService(helper).mPeripheralScanning);
			helper.startSearchDevice();
			if(IWeatherHelper.getListener(helper)!=null)
				IWeatherHelper.getListener(helper).searching();
			// Searching has already started at this point, so when the keys are already exchanged,
			// waiting for a new device runs in addition to the search.
			if(IWeatherHelper.getService(helper).mIsKeyExchanged){
				IWeatherHelper.logMessage("if last ble name stored , start wait for new device");
				helper.startWaitNewDeviceFound();
			}
			
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName)
	{
		IWeatherHelper.logMessage("onServiceDisconnected");
		// After this, IWeatherHelper.getService returns null until the service connects again.
		IWeatherHelper.setService(helper, null);
	}
}
