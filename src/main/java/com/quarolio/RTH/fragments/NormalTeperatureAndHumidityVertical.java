/*
 * Reuses all the behaviour of NormalTeperatureAndHumidity and swaps only the inflated layout for
 * the vertical one.
 */
package com.quarolio.RTH.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarolio.RTH.R;

/**
 * Display temperature and humidity on the full-size pager, shown when all indices are off. It
 * shows the same as NormalTeperatureAndHumidity, in the vertical layout, which must carry the same
 * view ids.
 */
public class NormalTeperatureAndHumidityVertical extends NormalTeperatureAndHumidity {

	/**
	 * A plain constructor call, with no arguments bundle.
	 */
	public static NormalTeperatureAndHumidityVertical newInstance() {
		return new NormalTeperatureAndHumidityVertical();
	}

	/**
	 * Inflated with no parent and not attached, like the parent; only the layout differs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout_ attributes on the layout's root element are not applied;
		// the fragment manager adds the view to its container later.
		return inflater.inflate(R.layout.normal_temperature_and_humidity_vertical, null, false);
	}
}
