/*
 * Turns Bluetooth LE and iWeather broadcast actions into calls on hook methods that subclasses can
 * override. onReceive compares the action, ignoring case, with each known action in turn, and the
 * first match wins. Extras such as the device name and address, the key file, the sensor data or
 * the RSSI are read from the intent and passed to the hook. The default hooks do nothing or only
 * log under the IWeatherHelper tag, so subclasses override the ones they need.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralvinor.bleframework.BluetoothLeService;
import com.ralvinor.bleframework.WeatherData;
import com.ralvinor.bleframework.iWeatherProtocolService;

public abstract  class WeatherBroadcastReceiver extends BroadcastReceiver{

	public WeatherBroadcastReceiver(){
		super();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		String action = intent.getAction();
		// Every incoming action is logged before dispatch, including actions that match no branch
		// and are then ignored.
		Log.e("IWeatherHelper", "#  BaseBroadcastReceiver action : " + action);
		if (action.equalsIgnoreCase(BluetoothLeService.ACTION_GATT_CONNECTED)) {
			gattConnected();
		} else if (action.equalsIgnoreCase(BluetoothLeService.ACTION_GATT_DISCONNECTED)) {
			gattDisconnected();
		} else if (action.equalsIgnoreCase("ACTION_IWEATHER_SERVICE_INIT_FAIL")) {
			iWeatherInitFail();
		} else if (action.equalsIgnoreCase(iWeatherProtocolService.ACTION_IWEATHER_CONNECT_COMPLETE)) {
			iWeatherConnected();
		}else if(action.equalsIgnoreCase(iWeatherProtocolService.ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE)){
			
			iWeatherExchangeKeyComplete(intent.getStringExtra(iWeatherProtocolService.EXTRA_DATA_KEY_FILE));
		
		}else if(action.equalsIgnoreCase(iWeatherProtocolService.ACTION_IWEATHER_GET_SENSOR_DATA)){
			// The sensor data extra is cast to WeatherData, so the sender must put that type under
			// this key.
			iWeatherGetSensorData((WeatherData)intent.getSerializableExtra(iWeatherProtocolService.EXTRA_WEATHER_DATA));
			
		}else if(action.equalsIgnoreCase(BluetoothLeService.ACTION_FOUND_DEVICE)){
			iWeatherDeviceFound(intent.getStringExtra(BluetoothLeService.EXTRA_DEVICE_NAME),intent.getStringExtra(BluetoothLeService.EXTRA_DEVICE_ADDRESS));
		}else if(action.equalsIgnoreCase(BluetoothLeService.ACTION_RSSI)){
			// A missing RSSI extra is reported as 0.
			rssi(intent.getIntExtra(BluetoothLeService.EXTRA_RSSI, 0));
		}else if(action.equalsIgnoreCase(BluetoothLeService.ACTION_DEVICE_DOES_NOT_SUPPORT_UART)){
			deviceDoesNotSupportUart();
		}else if(action.equalsIgnoreCase("ACTION_FILTER_BLUETOOTH_ON")){
			bluetoothConnected();
		}else if(action.equalsIgnoreCase("ACTION_FILTER_BLUETOOTH_OFF")){
			bluetoothDiscounected();
		}else if(action.equalsIgnoreCase("ACTION_FILTER_BLUETOOTH_DEVICE_SELECTED")){
			bluetoothDeviceSelected(intent.getStringExtra("data"));
		}else if(BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(intent.getAction())) {
		    // A missing state extra gives -1, which falls to the default branch just as the
		    // turning-on and turning-off states do.
		    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
		    -1);
		    // every state other than "off" is reported as connected
		    switch (state) {
		        case BluetoothAdapter.STATE_OFF:
		        	bluetoothDiscounected();
		            break;
		        default:
		        	bluetoothConnected();
		            break;
		    }
		}
	}
	
	/**
	 * Both the plain on/off string actions and ACTION_STATE_CHANGED reach this hook and
	 * bluetoothDiscounected; by default they only log.
	 */
	public void bluetoothConnected(){
		
		Log.e("IWeatherHelper", "# bluetoothConnected");

	}
	
	public void bluetoothDiscounected(){
		
		Log.e("IWeatherHelper", "# bluetoothDiscounected");

	}
	
	/**
	 * By default the connection and initialization hooks have empty bodies.
	 */
	public void gattConnected(){};
	
	public void gattDisconnected(){};
	
	public void iWeatherInitFail(){};
	
	public void iWeatherConnected(){};
	
	public void iWeatherDeviceFound(String deviceName,String deviceAddress){
		
		Log.e("IWeatherHelper", "deviceName : "+deviceName);
		Log.e("IWeatherHelper", "deviceAddress : "+deviceAddress);
		
	};
	
    public void iWeatherExchangeKeyComplete(String keyFile){
		
    	Log.e("IWeatherHelper", "iWeatherExchangeKeyComplete "+keyFile);
	};
	
	/**
	 * Empty by default; subclasses override it to use the sensor readings.
	 */
	public void iWeatherGetSensorData(WeatherData data){
		
	   
	}
    
    public void rssi(int rssi){
    	Log.e("IWeatherHelper", "rssi : "+rssi);
    };
    
    public void bluetoothDeviceSelected(String mac){
    	Log.e("IWeatherHelper", "bluetoothDeviceSelected "+mac);
    };
    
    public void deviceDoesNotSupportUart(){
    	
    };
	
}
