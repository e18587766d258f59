/*
 * Holds the index rows that the main screen orders. firstTimeInit fills the list once with five
 * titles, the ordering numbers can then change, and sort puts the list back into ordering order.
 * Gson turns the whole object into JSON and back.
 */
package com.quarolio.RTH.Utils;

import android.content.Context;

import com.quarolio.RTH.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The order of the index rows on the main screen. It is stored as JSON with Gson, so it holds
 * only plain fields (no Context).
 */
public class OrderingList {
	/**
	 * One item per index, identified by its localized title.
	 */
	public ArrayList<ListEditItem> mItems = new ArrayList<ListEditItem>();

	/**
	 * Fills the five index titles with ordering 0 to 4, but only when the list is empty, so a
	 * restored list keeps the order the user chose in settings.
	 */
	public void firstTimeInit(Context context) {
		// A list restored from storage is left as it is, even if it holds fewer than five items.
		if (!mItems.isEmpty()) {
			return;
		}

		// The titles are looked up in the current locale and stored as plain text.
		mItems.add(new ListEditItem(context.getString(R.string.WBGT_Index), 0));
		mItems.add(new ListEditItem(context.getString(R.string.Humidex_Index), 1));
		mItems.add(new ListEditItem(context.getString(R.string.Heat_Index), 2));
		mItems.add(new ListEditItem(context.getString(R.string.Mold_Index), 3));
		mItems.add(new ListEditItem(context.getString(R.string.Flu_Index), 4));
	}

	/**
	 * Sorts the items by ordering, ascending. The sort is stable, so equal orderings keep their
	 * current order.
	 */
	public void sort() {
		Collections.sort(mItems, new Comparator<ListEditItem>() {
			@Override
			public int compare(ListEditItem object1, ListEditItem object2) {
				// Integer.compare avoids the overflow that subtracting two orderings could cause
				// at extreme values.
				return Integer.compare(object1.ordering, object2.ordering);
			}
		});
	}

	/**
	 * A row of the ordering list: its title, its position and whether it is shown.
	 */
	public static class ListEditItem {
		public String title;
		public int ordering;
		/**
		 * True unless switched off. For the temperature unit row in settings it means Celsius.
		 */
		public boolean mIsVisible = true;

		/**
		 * Used by Gson, so that mIsVisible keeps its default when the JSON lacks it.
		 */
		private ListEditItem() {
		}

		public ListEditItem(String title, int ordering) {
			this.title = title;
			this.ordering = ordering;
		}
	}
}
