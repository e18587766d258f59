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

/**
 * Shows the ordered menu items and pads the list with blank striped rows up to the activity's
 * current index.
 */
public final class ListItemAdapter extends BaseAdapter
{
    final MyActivity activity;
    private ArrayList<MyActivity.ListItem> items = new ArrayList<>();
    
    ListItemAdapter(MyActivity activity,byte b)
    {
      this(activity);
    }
    
    private ListItemAdapter(MyActivity activity)
    {
      super();
      this.activity = activity;
      refreshItems();
    }
    
    @Override
    public final int getCount()
    {
    	// Returns the larger of the two counts. For example, 3 items with a current index of 9
    	// gives 9 rows, 6 of them blank.
    	return items.size() > MyActivity.getCurrentIndex(this.activity) ?  items.size() : MyActivity.getCurrentIndex(this.activity);
    }
    
    @Override
    public final Object getItem(int paramInt) 
    {
    	// Positions past the real items return null, and getView draws those as blank rows.
    	return items.size() > paramInt ? (MyActivity.ListItem)items.get(paramInt) : null;
    }
    
    @Override
    public final long getItemId(int paramInt) 
    {
    	return paramInt;
    }
    
    @Override
    public final View getView(int paramInt, View pView, ViewGroup paramViewGroup)
    {
      // A new holder is created on every call but is kept only when a view is inflated; reused
      // views take their holder from the tag.
      ListItemViewHolder holder = new ListItemViewHolder((byte) 0);
      if (pView == null)
      {
        pView = LayoutInflater.from(this.activity).inflate(2130903045, null);
        holder.stripeView = ((ImageView)pView.findViewById(R.id.strip_view));
        holder.iconView = ((ImageView)pView.findViewById(R.id.first_category_icon));
        holder.titleView = ((TextView)pView.findViewById(R.id.first_category_text));
        holder.subTextView = ((TextView)pView.findViewById(R.id.more_categories_text));
        pView.setTag(holder);
      }
      else
      {
        holder = (ListItemViewHolder)pView.getTag();
      }
      MyActivity.ListItem item = (MyActivity.ListItem)getItem(paramInt);
      // The stripe alternates by position parity, so blank padding rows continue the pattern.
      if (paramInt % 2 == 0) {
        holder.stripeView.setImageResource(2130837507);
      } else {
        holder.stripeView.setImageResource(2130837560);
      }
      // rows past the end of the list are shown as empty stripes
      if (item == null)
      {
        // 8 is View.GONE.
        holder.iconView.setVisibility(8);
        holder.titleView.setVisibility(8);
        holder.subTextView.setVisibility(8);
      }
      else
      {
        holder.titleView.setText(item.title);
        holder.subTextView.setText(item.subText);
        holder.iconView.setImageResource(item.imageResource);
        // Visibility must be reset here, because a recycled view may come from a blank row with
        // its children hidden.
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleView.setVisibility(View.VISIBLE);
        holder.subTextView.setVisibility(View.VISIBLE);
      }
      return pView;
    }
    
    public final void refreshItems()
    {
    	this.activity.log("$$ ListViewAdapter refresh ");
      this.items.clear();
      // Sorting first makes the rows follow the ordering.
      AppConfig.sOrderingList.sort();
      this.activity.log("$$ AppConfig.sOrderingList. size " + AppConfig.sOrderingList.mItems.size());
      Iterator localIterator = AppConfig.sOrderingList.mItems.iterator();
      while (localIterator.hasNext())
      {
    	MyActivity.ListItem localListItem = MyActivity.createMenuItem(this.activity, ((OrderingList.ListEditItem)localIterator.next()).title);
        // Titles that createMenuItem maps to null are skipped, so there can be fewer rows than
        // ordering entries.
        if (localListItem != null) {
          this.items.add(localListItem);
        }
      }
    }
  }
