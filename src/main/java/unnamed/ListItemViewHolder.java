/*
 * Holds the four child views of a main-list row so that ListItemAdapter can reuse them from the
 * view's tag.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public final class ListItemViewHolder
{
  public TextView titleView;
  public TextView subTextView;
  public ImageView iconView;
  public ImageView stripeView;

  ListItemViewHolder()
  {
  }
}
