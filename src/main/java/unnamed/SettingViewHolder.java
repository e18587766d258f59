/*
 * Settings rows reuse this field holder, which keeps the icons, texts and Switch so that a
 * recycled row needs no further view lookups.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Caches a settings row's child views.
 */
public final class SettingViewHolder
{
  public ImageView leftIcon;
  public ImageView rightIcon;
  public TextView subTextView;
  public Switch toggle;
  public TextView titleView;

  public SettingViewHolder()
  {
  }
}
