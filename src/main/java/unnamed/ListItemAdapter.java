/*
 * Supplies the main screen's list rows from the global ordering list and pads them with blank
 * striped rows so the list fills its visible height. refreshItems sorts AppConfig.sOrderingList
 * and turns each entry's title into a MyActivity.ListItem through createMenuItem. getCount reports
 * the larger of that item count and the activity's current index, and getView draws rows past the
 * real items as empty stripes. Row views are recycled through a ListItemViewHolder kept in each
 * view's tag.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarolio.RTH.R;
import com.quarolio.RTH.Utils.AppConfig;
import com.quarolio.RTH.Utils.OrderingList;
import com.quarolio.RTH.activity.MyActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class ListItemAdapter extends BaseAdapter
{
    final MyActivity activity;
    /**
     * Rebuilt in place by refreshItems; getItem returns null for any position past its end.
     */
    private ArrayList<MyActivity.ListItem> items = new ArrayList<>();
    
    ListItemAdapter(MyActivity activity)
    {
      super();
      this.activity = activity;
      // Loading here means getCount already counts the real items the first time the list asks.
      refreshItems();
    }
    
    @Override
    public final int getCount()
    {
    	// Takes the larger value; for example, 3 items and a current index of 9 give 9 rows, of
    	// which rows 3 to 8 are blank.
    	return items.size() > MyActivity.getCurrentIndex(this.activity) ?  items.size() : MyActivity.getCurrentIndex(this.activity);
    }
    
    @Override
    public final Object getItem(int position)
    {
    	return items.size() > position ? items.get(position) : null;
    }
    
    @Override
    public final long getItemId(int position)
    {
    	return position;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
      ListItemViewHolder holder = new ListItemViewHolder();
      if (convertView == null)
      {
        convertView = LayoutInflater.from(this.activity).inflate(R.layout.list_item, null);
        holder.stripeView = ((ImageView)convertView.findViewById(R.id.strip_view));
        holder.iconView = ((ImageView)convertView.findViewById(R.id.first_category_icon));
        holder.titleView = ((TextView)convertView.findViewById(R.id.first_category_text));
        holder.subTextView = ((TextView)convertView.findViewById(R.id.more_categories_text));
        convertView.setTag(holder);
      }
      else
      {
        holder = (ListItemViewHolder)convertView.getTag();
      }
      MyActivity.ListItem item = (MyActivity.ListItem)getItem(position);
      // The stripe depends only on position, so rows 0, 2 and 4 use the even stripe whether or not
      // they hold an item.
      if (position % 2 == 0) {
        holder.stripeView.setImageResource(R.drawable.list_row_stripe_even);
      } else {
        holder.stripeView.setImageResource(R.drawable.list_row_stripe_odd);
      }
      // rows past the end of the list are shown as empty stripes
      if (item == null)
      {
        holder.iconView.setVisibility(View.GONE);
        holder.titleView.setVisibility(View.GONE);
        holder.subTextView.setVisibility(View.GONE);
      }
      else
      {
        holder.titleView.setText(item.title);
        holder.subTextView.setText(item.subText);
        holder.iconView.setImageResource(item.imageResource);
        // Visibility is restored here because a recycled view may have been a blank row with these
        // views hidden.
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleView.setVisibility(View.VISIBLE);
        holder.subTextView.setVisibility(View.VISIBLE);
      }
      return convertView;
    }
    
    public final void refreshItems()
    {
    	this.activity.log("$$ ListViewAdapter refresh ");
      // Clearing first makes a repeated refresh replace the rows rather than append to them.
      this.items.clear();
      AppConfig.sOrderingList.sort();
      this.activity.log("$$ AppConfig.sOrderingList. size " + AppConfig.sOrderingList.mItems.size());
      Iterator<OrderingList.ListEditItem> iterator = AppConfig.sOrderingList.mItems.iterator();
      while (iterator.hasNext())
      {
    	// Titles for which createMenuItem returns null are skipped, so this list can be shorter
    	// than the ordering list.
    	MyActivity.ListItem listItem = MyActivity.createMenuItem(this.activity, iterator.next().title);
        if (listItem != null) {
          this.items.add(listItem);
        }
      }
    }
  }
