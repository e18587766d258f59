/*
 * Base receiver for fragments that reacts only to the IWEATHER_UPDATE action, matched while
 * ignoring case, by calling onWeatherUpdate; it ignores every other action.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quarolio.RTH.fragments.BaseFragment;

public abstract  class UpdateBroadcastReceiver extends BroadcastReceiver{

  final BaseFragment fragment;
  
  UpdateBroadcastReceiver(BaseFragment fragment){
    this.fragment = fragment;
  }
  
  @Override
  public void onReceive(Context context, Intent intent){
    // The intent must carry an action, because equalsIgnoreCase is called on it.
    String action = intent.getAction();
      if (action.equalsIgnoreCase("IWEATHER_UPDATE")) {
    	  onWeatherUpdate();
  }
 }

  public abstract void onWeatherUpdate();
}
