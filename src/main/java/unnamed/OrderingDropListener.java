package unnamed;

import android.widget.Toast;

import com.quarolio.RTH.Utils.OrderingList;
import com.quarolio.RTH.activity.SettingActivity;
import com.mobeta.android.dslv.DragSortListView;

public final class OrderingDropListener implements DragSortListView.DropListener
{
  final SettingActivity activity;
  
  public OrderingDropListener(SettingActivity paramSettingActivity)
  {
    this.activity = paramSettingActivity;
  }
  
  @Override
  public final void drop(int from, int to)
  {
    // With a count of 10, drops onto 8, 9 or 10 are refused with a toast, while 0 to 7 are
    // accepted.
    int i = SettingActivity.getAdapter(this.activity).getCount();
    this.activity.log("total : " + i + " , from : " + from + " , to : " + to);
    // items may not be dropped onto the last rows of the list
    if ((to != i) && (to != -1 + i) && (to != -2 + i))
    {
      // The item is read before it is removed, so the target index applies to the list after
      // removal.
      OrderingList.ListEditItem localListEditItem = (OrderingList.ListEditItem)SettingActivity.getAdapter(this.activity).getItem(from);
      SettingActivity.getAdapter(this.activity).items.remove(from);
      SettingActivity.getAdapter(this.activity).items.add(to, localListEditItem);
      // Every row's ordering is rewritten to its position, so the values stay consecutive from 0.
      for (int j = 0; j < SettingActivity.getAdapter(this.activity).getCount(); j++) {
        ((OrderingList.ListEditItem)SettingActivity.getAdapter(this.activity).getItem(j)).ordering = j;
      }
      SettingActivity.getAdapter(this.activity).refresh();
      return;
    }
    Toast.makeText(this.activity, 2131034130, 0).show();
  }
}
