/*
 * Concrete update receiver that answers an IWEATHER_UPDATE broadcast by asking its fragment to
 * reload weather data through updateWeatherData.
 */
package unnamed;

import com.quarolio.RTH.fragments.BaseFragment;

public final class WeatherUpdateReceiver extends UpdateBroadcastReceiver{
  final BaseFragment updatedFragment;
  
  public WeatherUpdateReceiver(BaseFragment fragment)
  {
	super(fragment);
    this.updatedFragment = fragment;
  }
  
 @Override
 public final void onWeatherUpdate(){

    this.updatedFragment.updateWeatherData();

  }

}
