/*
 * Drag-progress handler for the settings ordering list; it only logs the source and target
 * positions with the adapter's item count and changes nothing.
 */
package unnamed;

import com.quarolio.RTH.activity.SettingActivity;
import com.mobeta.android.dslv.DragSortListView;

public final class OrderingDragListener implements DragSortListView.DragListener
{
  final SettingActivity activity;
  
  public OrderingDragListener(SettingActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void drag(int from, int to)
  {
    int count = SettingActivity.getAdapter(this.activity).getCount();
    this.activity.log("drag from " + from + ", to : " + to + " , total : " + count);
  }
}
