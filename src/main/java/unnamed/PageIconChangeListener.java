package unnamed;

import android.support.v4.view.ViewPager;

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
  public final void onPageSelected(int paramInt)
  {
    super.onPageSelected(paramInt);
    // Pages 0 and 2 each have their own icon. Every other index, including 1, shares the third
    // icon.
    if (paramInt == 0) {
      MyActivity.getStatusIcon(this.activity).setImageResource(2130837513);
    } else if (paramInt == 2) {
      MyActivity.getStatusIcon(this.activity).setImageResource(2130837515);
    } else {
      MyActivity.getStatusIcon(this.activity).setImageResource(2130837514);
    }
  }
}
