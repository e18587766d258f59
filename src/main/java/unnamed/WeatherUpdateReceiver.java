package unnamed;

import com.quarolio.RTH.fragments.BaseFragment;

public final class WeatherUpdateReceiver extends UpdateBroadcastReceiver{
  final BaseFragment fragment2;
  
  public WeatherUpdateReceiver(BaseFragment fragment)
  {
	super(fragment,(byte) 0);
    this.fragment2 = fragment;
  }
  
 @Override
 public final void onWeatherUpdate(){

    // Each IWEATHER_UPDATE broadcast makes the fragment reload its weather data.
    this.fragment2.updateWeatherData();

  }

}
