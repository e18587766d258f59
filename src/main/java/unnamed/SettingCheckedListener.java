package unnamed;

import android.widget.CompoundButton;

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
  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean){
	  
	// The row is matched by comparing its title case-insensitively to string resources. A title
	// that matches none changes no preference.
	if (this.item.title.equalsIgnoreCase(this.activity.getString(2131034152))){
		AppPref.setWBGT(paramBoolean);
	}else if (this.item.title.equalsIgnoreCase(this.activity.getString(2131034133))){
		AppPref.setHumidex(paramBoolean);
	}else if (this.item.title.equalsIgnoreCase(this.activity.getString(2131034132))){
		AppPref.setHeatIndex(paramBoolean);
	}else if (this.item.title.equalsIgnoreCase(this.activity.getString(2131034138))){
		AppPref.setMoldIndex(paramBoolean);
	}else if (this.item.title.equalsIgnoreCase(this.activity.getString(2131034131))){
		AppPref.setFluIndex(paramBoolean);
	}else if (this.item.title.equalsIgnoreCase(this.activity.getString(2131034129))){
		AppPref.setCelisius(paramBoolean);
	}
	
  }
}
