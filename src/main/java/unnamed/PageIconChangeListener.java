/*
 * Changes the activity's status icon to match the selected pager page.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import com.quarolio.RTH.R;
import com.quarolio.RTH.activity.MyActivity;

public final class PageIconChangeListener extends ViewPager.SimpleOnPageChangeListener
{
  final MyActivity activity;
  
  public PageIconChangeListener(MyActivity activity)
  {
	super();
    this.activity = activity;
  }
  
  @Override
  public final void onPageSelected(int position)
  {
    super.onPageSelected(position);
    // Page 0 shows the temperature icon, page 2 the humidity icon, and page 1 or any other index
    // the combined icon.
    if (position == 0) {
      MyActivity.getStatusIcon(this.activity).setImageResource(R.drawable.status_icon_temperature);
    } else if (position == 2) {
      MyActivity.getStatusIcon(this.activity).setImageResource(R.drawable.status_icon_humidity);
    } else {
      MyActivity.getStatusIcon(this.activity).setImageResource(R.drawable.status_icon_both);
    }
  }
}
