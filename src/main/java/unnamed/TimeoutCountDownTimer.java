/*
 * One-shot timer that handles a search timeout after 133 seconds. When it finishes, it re-enables
 * the settings button, shows the tab cover, and opens a timeout alert whose OK button goes to
 * TimeoutAlertListener.
 */
package unnamed;

import android.os.CountDownTimer;
import android.view.View;

import com.quarolio.RTH.R;
import com.quarolio.RTH.Utils.DialogHelper;
import com.quarolio.RTH.activity.MyActivity;

public final class TimeoutCountDownTimer extends CountDownTimer
{
  final MyActivity activity;
  
  public TimeoutCountDownTimer(MyActivity activity)
  {
    super(133000L, 133000L);
    this.activity = activity;
  }
  
  @Override
  public final void onFinish()
  {
    MyActivity.getSettingsButton(this.activity).setEnabled(true);
    this.activity.findViewById(R.id.tab_cover).setVisibility(View.VISIBLE);
    // The dialog is stored on the activity before it is shown, so the activity keeps a reference
    // to the open alert.
    MyActivity.setSearchDialog(this.activity, DialogHelper.showAlertDialog(this.activity, this.activity.getString(R.string.search_timeout_message), android.R.string.ok, new TimeoutAlertListener(this)));
    MyActivity.getSearchDialog(this.activity).show();
  }
  
  @Override
  public final void onTick(long millisUntilFinished)
  {
  }
}
