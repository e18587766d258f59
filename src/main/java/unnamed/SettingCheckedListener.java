/*
 * Saves a settings switch change: the row item's title decides which AppPref flag receives the new
 * checked state.
 */
package unnamed;

import android.widget.CompoundButton;

import com.quarolio.RTH.R;
import com.quarolio.RTH.Utils.AppPref;
import com.quarolio.RTH.Utils.OrderingList;
import com.quarolio.RTH.activity.SettingActivity;

public final class SettingCheckedListener implements CompoundButton.OnCheckedChangeListener
{
  final SettingActivity activity;
  private OrderingList.ListEditItem item;
  
  public SettingCheckedListener(SettingActivity activity, OrderingList.ListEditItem item )
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
	  
	// Titles are compared with string resources while ignoring case, and the first match wins; a
	// title that matches none of the six leaves every preference unchanged.
	if (this.item.title.equalsIgnoreCase(this.activity.getString(R.string.item_title_wbgt))){
		AppPref.setWBGT(isChecked);
	}else if (this.item.title.equalsIgnoreCase(this.activity.getString(R.string.item_title_humidex))){
		AppPref.setHumidex(isChecked);
	}else if (this.item.title.equalsIgnoreCase(this.activity.getString(R.string.item_title_heat))){
		AppPref.setHeatIndex(isChecked);
	}else if (this.item.title.equalsIgnoreCase(this.activity.getString(R.string.item_title_moldindex))){
		AppPref.setMoldIndex(isChecked);
	}else if (this.item.title.equalsIgnoreCase(this.activity.getString(R.string.item_title_fluindex))){
		AppPref.setFluIndex(isChecked);
	}else if (this.item.title.equalsIgnoreCase(this.activity.getString(R.string.setting_temp_unit))){
		// The temperature-unit row passes its checked state straight to AppPref.setCelisius.
		AppPref.setCelisius(isChecked);
	}
	
  }
}
