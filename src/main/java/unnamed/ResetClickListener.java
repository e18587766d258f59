/*
 * Opens the reset confirmation dialog for the activity that owns the settings adapter. The cancel
 * button goes to CancelListener and the confirm button to ResetConfirmListener, and both reach the
 * activity through this listener's adapter field.
 */
package unnamed;

import android.view.View;

import com.quarolio.RTH.R;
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
  public final void onClick(View view)
  {
    DialogHelper.showAlertDialog(this.adapter.activity, this.adapter.activity.getString(R.string.reset_dialog_message), R.string.reset_dialog_cancel, R.string.reset_dialog_confirm, new CancelListener(this), new ResetConfirmListener(this)).show();
  }
}
