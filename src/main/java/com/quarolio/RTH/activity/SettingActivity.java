/*
 * Settings screen listing the entries of AppConfig.sOrderingList, plus a temperature-unit row
 * unless the default locale's country is JPN, and a reset row, all in a DragSortListView. The
 * header's right button toggles edit mode, which enables dragging, hides the back button and swaps
 * each index row's switch for an icon. Drag and drop listeners receive this activity, and the
 * adapter is exposed through getAdapter. The ordering list is saved as Gson JSON to
 * IWeatherStorage under LATEST_ORDERING on entering edit mode and on every finish. Opened without
 * the MyActivity flag, the screen redirects there instead.
 */
package com.quarolio.RTH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarolio.RTH.R;
import com.quarolio.RTH.Utils.AppConfig;
import com.quarolio.RTH.Utils.AppPref;
import com.quarolio.RTH.Utils.IWeatherStorage;
import com.google.gson.Gson;
import com.mobeta.android.dslv.DragSortListView;

import unnamed.OrderingDragListener;
import unnamed.OrderingDropListener;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import com.quarolio.RTH.Utils.OrderingList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import unnamed.ResetClickListener;
import unnamed.SettingCheckedListener;
import unnamed.SettingViewHolder;
import java.util.Comparator;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private View headerView;
    private Button leftButton, editButton;
    
    private DragSortListView dragListView;
    private SettingActivity.ListViewAdapter adapter;
    
    /**
     * Package-private; getView reads it to decide between switches and icons for index rows.
     */
    boolean isEditing = false;

    /**
     * Static accessor so helpers that hold only the activity, such as the drag and drop listeners,
     * can reach its adapter.
     */
    public static SettingActivity.ListViewAdapter getAdapter(SettingActivity activity) {
        return activity.adapter;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the flag is unset, MyActivity is started and this screen closes without animation;
        // the return keeps the layout from being built, while the overridden finish still saves
        // the ordering.
        if (!BaseActivity.isStartFromMyActivity) {
            startActivity(new Intent(this, MyActivity.class));
            finish();

            overridePendingTransition(0, 0);
            return;
        }

        setContentView(R.layout.layout_setting);

        showLoading(true);

        initHeaderView();

        dragListView = (DragSortListView) findViewById(R.id.dragListView);
        adapter = new SettingActivity.ListViewAdapter(this);

        dragListView.setDropListener(new OrderingDropListener(this));
        dragListView.setDragListener(new OrderingDragListener(this));
        // Dragging stays off until the edit button turns it on.
        dragListView.setDragEnabled(false);
        dragListView.setAdapter(adapter);

        showLoading(false);
    }

    @Override
    public void finish() {
        // Runs on every exit path, including the back button and the redirect in onCreate.
        IWeatherStorage.putS(this, AppConfig.LATEST_ORDERING, (new Gson()).toJson(AppConfig.sOrderingList).toString());

        super.finish();
        overridePendingTransition(0, 0);
    }

    private void initHeaderView() {
        headerView = findViewById(R.id.headerView);

        // set the header height to the stored top height
        ViewGroup.LayoutParams headerLayoutParams = headerView.getLayoutParams();
        // The height comes from AppPref.getTopHeight() rather than from the layout file.
        headerLayoutParams.height = AppPref.getTopHeight();
        headerView.setLayoutParams(headerLayoutParams);

        headerView.findViewById(R.id.titleTextView).setVisibility(View.INVISIBLE);

        leftButton = (Button) headerView.findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        editButton = (Button) headerView.findViewById(R.id.rightButton);
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(this);

        View separatorLine = headerView.findViewById(R.id.separatorLine);
        separatorLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.rightButton:
                // Entering edit mode saves the ordering at once; leaving it saves nothing here, so
                // changes made during editing are persisted by finish. refresh re-sorts the rows
                // and rebinds them so getView shows icons instead of switches.
                if (!isEditing) {
                    isEditing = true;
                    editButton.setText(R.string.button_done);
                    leftButton.setVisibility(View.GONE);
                    dragListView.setDragEnabled(true);
                    adapter.refresh();

                    IWeatherStorage.putS(this, AppConfig.LATEST_ORDERING, (new Gson()).toJson(AppConfig.sOrderingList).toString());
                } else {
                    isEditing = false;
                    editButton.setText(R.string.button_edit);
                    leftButton.setVisibility(View.VISIBLE);
                    dragListView.setDragEnabled(false);
                    adapter.refresh();
                }
                break;
        }
    }

    /**
     * Holds the rows in display order and binds each row by its localized title: the temperature
     * row gets a Celsius/Fahrenheit switch, the reset row a clickable sub-text, and every other
     * row an on/off switch, or an icon while editing.
     */
    public static final class ListViewAdapter extends BaseAdapter {
        public final SettingActivity activity;
        public ArrayList<OrderingList.ListEditItem> items = new ArrayList<OrderingList.ListEditItem>();

        ListViewAdapter(SettingActivity activity) {
            super();

            this.activity = activity;

            items.clear();

            // addAll copies references, so rows share their ListEditItem objects with the global
            // ordering list, and changes to ordering or mIsVisible made through items also change
            // that list.
            items.addAll(AppConfig.sOrderingList.mItems);
            if (!Locale.getDefault().getISO3Country().equalsIgnoreCase("JPN")) {
                // Its ordering is the count at this point, e.g. 5 with five list items.
                items.add(new OrderingList.ListEditItem(activity.getString(R.string.setting_temp_unit), items.size()));
            }
            // With the temperature row added, size is 6 and the reset row gets 7; without it, 5 +
            // 1 = 6.
            items.add(new OrderingList.ListEditItem(activity.getString(R.string.setting_reset_title), items.size() + 1));

            refresh();
        }

        public final void refresh() {
            // Sorts ascending by ordering; Collections.sort is stable, so equal orderings keep
            // their current order.
            Collections.sort(items, new SettingActivity.ListViewAdapter.OrderingListComparator(this));

            // Each row's visibility is refreshed from AppPref by matching localized titles; rows
            // matching none, such as reset, keep their value. For the temperature row, true means
            // Celsius.
            for (OrderingList.ListEditItem item : items) {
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
            // The id is the position, so it changes when rows are reordered.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A fresh holder is allocated on each call, but for recycled views it is replaced by
            // the one stored in the tag.
            SettingViewHolder holder = new SettingViewHolder();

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

            // Recycled rows keep the visibility from their last binding, so the switch, icon and
            // sub-text are all reset before binding.
            holder.toggle.setVisibility(View.GONE);
            holder.leftIcon.setVisibility(View.GONE);
            holder.subTextView.setVisibility(View.GONE);

            final OrderingList.ListEditItem item = (OrderingList.ListEditItem) getItem(position);

            holder.titleView.setText(item.title);
            holder.rightIcon.setImageResource(R.drawable.drag_icon);

            // The temperature row keeps its switch in edit mode too; checked means Celsius.
            if (item.title.equalsIgnoreCase(activity.getString(R.string.setting_temp_unit))) {
                holder.toggle.setThumbDrawable(activity.getResources().getDrawable(R.drawable.selector_ordering_toggle_left));
                holder.leftIcon.setVisibility(View.GONE);
                holder.toggle.setVisibility(View.VISIBLE);
                holder.toggle.setTextOn(activity.getString(R.string.temperature_unit_celsius));
                holder.toggle.setTextOff(activity.getString(R.string.temperature_unit_fahrenheit));
                // The new listener is attached before setChecked, so a recycled switch whose state
                // differs from item.mIsVisible fires SettingCheckedListener with the stored value.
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

                // While editing, the switch is hidden and its listener is not replaced, so a
                // recycled switch keeps its previous listener while hidden.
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

        public static class OrderingListComparator implements Comparator<OrderingList.ListEditItem> {
            final SettingActivity.ListViewAdapter adapter;

            public OrderingListComparator(SettingActivity.ListViewAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public int compare(OrderingList.ListEditItem object1, OrderingList.ListEditItem object2) {
                // Orders by ordering alone, returning -1, 1 or 0 from direct comparisons rather
                // than from a subtraction.
                if (object1.ordering < object2.ordering) {
                    return -1;
                } else if (object1.ordering > object2.ordering) {
                    return 1;
                }

                return 0;
            }
        }
    }
}
