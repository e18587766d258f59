package com.quarolio.RTH.activity;

import com.quarolio.RTH.Utils.OrderingList$ListEditItem;

import java.util.Comparator;

/**
 * Sorts ascending by ordering. Ties return 0, and Collections.sort is stable, so equal items keep
 * their existing order.
 */
public class SettingActivity$ListViewAdapter$OrderingListComparator implements Comparator<OrderingList$ListEditItem> {
    final SettingActivity$ListViewAdapter adapter;

    public SettingActivity$ListViewAdapter$OrderingListComparator(SettingActivity$ListViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(OrderingList$ListEditItem object1, OrderingList$ListEditItem object2) {
        if (object1.ordering < object2.ordering) {
            return -1;
        } else if (object1.ordering > object2.ordering) {
            return 1;
        }

        return 0;
    }
}
