package com.quarolio.RTH.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.quarolio.RTH.R;
import com.quarolio.RTH.Utils.AppConfig;
import com.quarolio.RTH.Utils.AppPref;
import com.quarolio.RTH.Utils.OrderingList$ListEditItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import unnamed.ResetClickListener;
import unnamed.SettingCheckedListener;
import unnamed.SettingViewHolder;

/**
 * Rows are the ordering items, then the temperature unit row (except in Japan), then the reset
 * row.
 */
public final class SettingActivity$ListViewAdapter extends BaseAdapter {
    public final SettingActivity activity;
    public ArrayList<OrderingList$ListEditItem> items = new ArrayList<OrderingList$ListEditItem>();

    SettingActivity$ListViewAdapter(SettingActivity activity, byte ignored) {
        this(activity);
    }

    private SettingActivity$ListViewAdapter(SettingActivity activity) {
        super();

        this.activity = activity;

        items.clear();

        items.addAll(AppConfig.sOrderingList.mItems);
        // The temperature unit row is left out when the default locale's ISO3 country is JPN.
        if (!Locale.getDefault().getISO3Country().equalsIgnoreCase("JPN")) {
            // Its ordering is the size before adding, so 5 items give ordering 5.
            items.add(new OrderingList$ListEditItem(activity.getString(R.string.setting_temp_unit), items.size()));
        }
        // size + 1 keeps it after the temperature row. For 5 items, that row makes size 6 and this
        // row 7; without it, this row gets 6.
        items.add(new OrderingList$ListEditItem(activity.getString(R.string.setting_reset_title), items.size() + 1));

        refresh();
    }

    public final void refresh() {
        // Sorted first so that positions in getView follow ordering.
        Collections.sort(items, new SettingActivity$ListViewAdapter$OrderingListComparator(this));

        // Visibility is looked up by localized title, so titles must match these strings ignoring
        // case. Other rows, including reset, keep their current mIsVisible.
        for (OrderingList$ListEditItem item : items) {
            if (item.title.equalsIgnoreCase(activity.getString(R.string.item_title_wbgt))) {
                item.mIsVisible = AppPref.isWBGT();
            } else if (item.title.equalsIgnoreCase(activity.getString(R.string.item_title_humidex))) {
                item.mIsVisible = AppPref.isHumidex();
            } else if (item.title.equalsIgnoreCase(activity.getString(R.string.item_title_heat))) {
                item.mIsVisible = AppPref.isHeatIndex();
            } else if (item.title.equalsIgnoreCase(activity.getString(R.string.item_title_moldindex))) {
                item.mIsVisible = AppPref.isMoldIndex();
            } else if (item.title.equalsIgnoreCase(activity.getString(R.string.item_title_fluindex))) {
                item.mIsVisible = AppPref.isFluIndex();
            } else if (item.title.equalsIgnoreCase(activity.getString(R.string.setting_temp_unit))) {
                // For this row mIsVisible means Celsius, and the toggle is checked for Celsius.
                item.mIsVisible = AppPref.isCelsius();
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position is used as the ID, so IDs change whenever the rows are reordered.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SettingViewHolder holder = new SettingViewHolder((byte) 0);

        if (convertView == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.setting_item_row, null);

            holder.leftIcon = (ImageView) view.findViewById(R.id.iconImageView);
            holder.titleView = (TextView) view.findViewById(R.id.itemTitleTextView);
            holder.toggle = (Switch) view.findViewById(R.id.onOff);
            holder.rightIcon = (ImageView) view.findViewById(R.id.optionImageView);
            holder.rightIcon.setVisibility(View.INVISIBLE);
            holder.subTextView = (TextView) view.findViewById(R.id.subTextView);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SettingViewHolder) convertView.getTag();
        }

        // Everything is reset to GONE first because a recycled row may carry visibility from
        // another row type.
        holder.toggle.setVisibility(View.GONE);
        holder.leftIcon.setVisibility(View.GONE);
        holder.subTextView.setVisibility(View.GONE);

        final OrderingList$ListEditItem item = (OrderingList$ListEditItem) getItem(position);

        holder.titleView.setText(item.title);
        holder.rightIcon.setImageResource(R.drawable.drag_icon);

        if (item.title.equalsIgnoreCase(activity.getString(R.string.setting_temp_unit))) {
            holder.toggle.setThumbDrawable(activity.getResources().getDrawable(R.drawable.selector_ordering_toggle_left));
            holder.leftIcon.setVisibility(View.GONE);
            holder.toggle.setVisibility(View.VISIBLE);
            holder.toggle.setTextOn(activity.getString(R.string.temperature_unit_celsius));
            holder.toggle.setTextOff(activity.getString(R.string.temperature_unit_fahrenheit));
            // The listener is replaced before setChecked, so a recycled view's old listener does
            // not receive this row's state.
            holder.toggle.setOnCheckedChangeListener(new SettingCheckedListener(activity, item));
            holder.toggle.setChecked(item.mIsVisible);

            holder.toggle.requestFocus();
            holder.toggle.clearFocus();
        } else if (item.title.equalsIgnoreCase(activity.getString(R.string.setting_reset_title))) {
            holder.leftIcon.setVisibility(View.VISIBLE);
            holder.toggle.setVisibility(View.GONE);
            holder.leftIcon.setVisibility(View.GONE);
            holder.subTextView.setVisibility(View.VISIBLE);
            holder.subTextView.setOnClickListener(new ResetClickListener(this));
        } else {
            holder.toggle.setThumbDrawable(activity.getResources().getDrawable(R.drawable.selector_ordering_toggle_right));
            holder.toggle.setTextOn(activity.getString(R.string.setting_index_on));
            holder.toggle.setTextOff(activity.getString(R.string.setting_index_off));

            // In edit mode the toggle is hidden and its listener is left as is; the left icon is
            // shown instead.
            if (activity.isEditing) {
                holder.toggle.setVisibility(View.GONE);
                holder.leftIcon.setVisibility(View.VISIBLE);
            } else {
                holder.toggle.setVisibility(View.VISIBLE);
                holder.leftIcon.setVisibility(View.GONE);
                holder.toggle.setOnCheckedChangeListener(new SettingCheckedListener(activity, item));
                holder.toggle.setChecked(item.mIsVisible);
            }

            holder.toggle.requestFocus();
            holder.toggle.clearFocus();
        }

        holder.titleView.requestFocus();

        return view;
    }
}
