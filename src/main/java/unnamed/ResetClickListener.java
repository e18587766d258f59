package unnamed;

import android.view.View;

import com.quarolio.RTH.Utils.DialogHelper;
import com.quarolio.RTH.activity.SettingActivity;

public final class ResetClickListener implements View.OnClickListener
{
  final SettingActivity.ListViewAdapter adapter;
  
  public ResetClickListener(SettingActivity.ListViewAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    // Asks for confirmation first. Cancel only dismisses, and confirm clears the stored records.
    DialogHelper.showAlertDialog(this.adapter.activity, this.adapter.activity.getString(2131034118), 2131034117, 2131034119, new CancelListener(this), new ResetConfirmListener(this)).show();
  }
}
