/*
 * Applies a drag-and-drop move in the settings ordering list: an allowed drop moves the item
 * within the adapter's list, renumbers every item's ordering and refreshes, and a refused drop
 * shows a short toast.
 */
package unnamed;

import android.widget.Toast;

import com.quarolio.RTH.R;
import com.quarolio.RTH.Utils.OrderingList;
import com.quarolio.RTH.activity.SettingActivity;
import com.mobeta.android.dslv.DragSortListView;

public final class OrderingDropListener implements DragSortListView.DropListener
{
  final SettingActivity activity;
  
  public OrderingDropListener(SettingActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void drop(int from, int to)
  {
    int count = SettingActivity.getAdapter(this.activity).getCount();
    this.activity.log("total : " + count + " , from : " + from + " , to : " + to);
    // items may not be dropped onto the last rows of the list
    if ((to != count) && (to != -1 + count) && (to != -2 + count))
    {
      // With 10 items, targets 8, 9 and 10 are refused; a drop from 2 to 5 removes item 2,
      // reinserts it at index 5, and the orderings are then rewritten as 0 to 9.
      OrderingList.ListEditItem item =  (OrderingList.ListEditItem)SettingActivity.getAdapter(this.activity).getItem(from);
      SettingActivity.getAdapter(this.activity).items.remove(from);
      SettingActivity.getAdapter(this.activity).items.add(to, item);
      // Numbering from the list index keeps each ordering equal to its position, with no gaps or
      // duplicates.
      for (int position = 0; position < SettingActivity.getAdapter(this.activity).getCount(); position++) {
        ((OrderingList.ListEditItem)SettingActivity.getAdapter(this.activity).getItem(position)).ordering = position;
      }
      SettingActivity.getAdapter(this.activity).refresh();
      return;
    }
    Toast.makeText(this.activity, R.string.drop_not_allowed, Toast.LENGTH_SHORT).show();
  }
}
