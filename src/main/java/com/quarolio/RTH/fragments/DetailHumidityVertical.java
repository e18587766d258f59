/*
 * Shows humidity on the vertical general information layout with the same readings and rules as
 * DetailHumidity. It differs in using the vertical gauge images, "--" placeholders before first
 * init and a humidity control panel background. onCreate builds the shared integer formatter,
 * onActivityCreated looks up the views, sets title and units and draws once, and updateWeatherData
 * redraws from AppConfig.sWeatherData and the extremes in AppPref.
 */
package com.quarolio.RTH.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvinor.bleframework.SensorData.SensorState;
import com.quarolio.RTH.R;
import com.quarolio.RTH.Utils.AppConfig;
import com.quarolio.RTH.Utils.AppPref;
import com.quarolio.RTH.Utils.IWeatherHelper;
import com.quarolio.RTH.Utils.RTH;

import java.text.DecimalFormat;

/**
 * View fields are null until onActivityCreated fills them and are used by updateDisplay without
 * null checks.
 */
public class DetailHumidityVertical extends BaseFragment {

	private LinearLayout maxLayout;
	private LinearLayout minLayout;
	private LinearLayout recordedMaxLayout;
	private LinearLayout recordedMinLayout;
	private RelativeLayout currentLayout;
	
	private TextView maxNaText;
	private TextView minNaText;
	private TextView statusText;
	
	private TextView recordedMaxStatusText;
	private TextView recordedMinStatusText;
	
	private ImageView humidityImage;
	
	private TextView maxValueText;
	private TextView maxUnitText;
	private TextView maxSpareText;
	
	private TextView minValueText;
	private TextView minUnitText;
	private TextView minSpareText;
	
	private TextView recordedMaxText;
	private TextView recordedMaxUnitText;
	private TextView recordedMaxSpareText;
	
	private TextView recordedMinText;
	private TextView recordedMinUnitText;
	private TextView recordedMinSpareText;
	
	private TextView currentValueText;
	private TextView currentUnitText;
	private TextView currentSpareText;
	
	/**
	 * One "#" formatter is reused for every number; it prints no fraction digits or grouping and
	 * rounds half-even.
	 */
	private DecimalFormat integerFormat;

	public DetailHumidityVertical() {
	}
	
	public static DetailHumidityVertical newInstance() {
		return new DetailHumidityVertical();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout_ attributes are not applied at inflation,
		// and the fragment manager attaches the view to its container.
		return inflater.inflate(R.layout.general_information_vertical, null, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView and onActivityCreated, so the formatter exists before
		// the first draw.
		integerFormat = new DecimalFormat("#");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// After super, the title and icon are set through one-off lookups and not kept, as
		// updateDisplay never changes them.
		super.onActivityCreated(savedInstanceState);
		
		((TextView) getView().findViewById(R.id.text_title)).setText(R.string.humidity);
		((ImageView) getView().findViewById(R.id.iv_title_icon)).setImageResource(R.drawable.ic_title_humidity);

		humidityImage = (ImageView) getView().findViewById(R.id.live_image);
		
		maxValueText = (TextView) getView().findViewById(R.id.tv_max_value);		
		maxUnitText = (TextView) getView().findViewById(R.id.tv_max_unit);
		maxUnitText.setText("%");
		maxSpareText = (TextView) getView().findViewById(R.id.tv_max_spare);
		maxSpareText.setVisibility(View.GONE);
		
		minValueText = (TextView) getView().findViewById(R.id.tv_min_value);
		minUnitText = (TextView) getView().findViewById(R.id.tv_min_unit);
		minUnitText.setText("%");
		minSpareText = (TextView) getView().findViewById(R.id.tv_min_spare);
		minSpareText.setVisibility(View.GONE);
		
		recordedMaxText = (TextView) getView().findViewById(R.id.tv_recorded_max_value);
		recordedMaxUnitText = (TextView) getView().findViewById(R.id.tv_recorded_max_unit);
		recordedMaxUnitText.setText("%");
		recordedMaxSpareText = (TextView) getView().findViewById(R.id.tv_recorded_max_spare);
		
		recordedMinText = (TextView) getView().findViewById(R.id.tv_recorded_min_value);
		recordedMinUnitText = (TextView) getView().findViewById(R.id.tv_recorded_min_unit);
		recordedMinUnitText.setText("%");
		recordedMinSpareText = (TextView) getView().findViewById(R.id.tv_recorded_min_spare);
		
		recordedMaxSpareText.setVisibility(View.GONE);
		recordedMinSpareText.setVisibility(View.GONE);
		
		currentValueText = (TextView) getView().findViewById(R.id.tv_value);
		currentUnitText = (TextView) getView().findViewById(R.id.tv_unit);
		currentSpareText = (TextView) getView().findViewById(R.id.tv_spare);
		currentUnitText.setText("%");
		// INVISIBLE keeps the spare label's space, unlike the GONE used for the other spare
		// labels, so the current value stays in place.
		currentSpareText.setVisibility(View.INVISIBLE);
		
		maxLayout = (LinearLayout) getView().findViewById(R.id.rl_max_layout);
		minLayout = (LinearLayout) getView().findViewById(R.id.rl_min_layout);
		recordedMaxLayout = (LinearLayout) getView().findViewById(R.id.rl_recorded_max_layout);
		recordedMinLayout = (LinearLayout) getView().findViewById(R.id.rl_recorded_min_layout);
		currentLayout = (RelativeLayout) getView().findViewById(R.id.rl_current_layout);
		
		maxNaText = (TextView) getView().findViewById(R.id.tv_max_na);
		minNaText = (TextView) getView().findViewById(R.id.tv_min_na);
		recordedMaxStatusText = (TextView) getView().findViewById(R.id.tv_max_status);
		recordedMinStatusText = (TextView) getView().findViewById(R.id.tv_min_status);
		statusText = (TextView) getView().findViewById(R.id.tv_status);
		
		((ImageView) getView().findViewById(R.id.img_control_panel)).setImageResource(R.drawable.bg_humidity_control_panel);
		
		// First draw; with sWeatherData still null nothing is written until the next update
		// arrives.
		updateDisplay();
	}

	@Override
	public void updateWeatherData() {
		super.updateWeatherData();

		updateDisplay();
	}

	/**
	 * Redraws all humidity views from the current snapshot. The temperature state is checked
	 * before the humidity state, the gauge is set once after both, and the recorded extremes come
	 * last under their own rules.
	 */
	private void updateDisplay() {
		if (AppConfig.sWeatherData == null) {
			return;
		}
		
		// Before first init only "--" placeholders and the -1.0 vertical gauge image are set; no
		// visibility is changed.
		if (AppPref.isFirstInit()) {
			
			humidityImage.setImageResource(RTH.getHumidityNormalLargeImageVertical(-1.0));
			
			currentValueText.setText("--");
			maxValueText.setText("--");
			minValueText.setText("--");
			recordedMaxText.setText("--");
			recordedMinText.setText("--");
		}
		else {
			// Math.abs drops a sign, so -12.0 is handled as 12.0.
			double current = Math.abs(AppConfig.sWeatherData.getHumidityCurrent().getValue());
			double max = Math.abs(AppConfig.sWeatherData.getHumidityMaximum().getValue());
			double min = Math.abs(AppConfig.sWeatherData.getHumidityMinimum().getValue());
			
			// A stored 0.0 counts as nothing recorded: a stored maximum of 0.0 with a live maximum
			// of 63.0 gives recordedMax 63.0.
			double recordedMax = max;
			if (AppPref.getRecordedMaxHumidity() != 0.0) {
				recordedMax = AppPref.getRecordedMaxHumidity();
			}
			
			double recordedMin = min;
			if (AppPref.getRecordedMinHumidity() != 0.0) {
				recordedMin = AppPref.getRecordedMinHumidity();
			}

			// Value used to pick the gauge image
			double temp = AppConfig.sWeatherData.getHumidityCurrent().getValue();
			// A temperature state other than NORMAL or INVALID overrides humidity's own state. "
			// -- %" replaces the current value, max and min show "--", and the gauge is drawn at
			// 50.0.
			if (AppConfig.sWeatherData.getTemperatureCurrent().getState() != SensorState.NORMAL
					&& AppConfig.sWeatherData.getTemperatureCurrent().getState() != SensorState.INVALID) {
				
				temp = 50.0;
				if (AppConfig.sWeatherData.getTemperatureCurrent().getState() == SensorState.OVERLLIMIT) {
					temp = 50.0;
				}
				else if (AppConfig.sWeatherData.getTemperatureCurrent().getState() == SensorState.BELOWLIMIT) {
					temp = 50.0;
				}
				statusText.setText(" -- %");
				statusText.setVisibility(View.VISIBLE);
				currentLayout.setVisibility(View.GONE);
				
				maxValueText.setText("--");
				maxLayout.setVisibility(View.VISIBLE);
				maxNaText.setVisibility(View.GONE);
				
				minValueText.setText("--");
				minLayout.setVisibility(View.VISIBLE);
				minNaText.setVisibility(View.GONE);
			}
			else if (AppConfig.sWeatherData.getHumidityCurrent().getState() == SensorState.INVALID) {
				// Reached only when temperature is NORMAL or INVALID. temp keeps the raw humidity
				// value, uncapped and with its sign, for the gauge.
				statusText.setText("NA");
				statusText.setVisibility(View.VISIBLE);
				currentLayout.setVisibility(View.GONE);
				
				maxNaText.setText("NA");
				maxNaText.setVisibility(View.VISIBLE);
				maxLayout.setVisibility(View.GONE);
				
				minNaText.setText("NA");
				minNaText.setVisibility(View.VISIBLE);
				minLayout.setVisibility(View.GONE);
			}
			else {
				// Only the current value is capped, so 104.6 becomes 100.0 here while a max or min
				// of 104.6 is formatted unchanged.
				if(current > 100.0) {
					current = 100.0;
				}
				
				// Whatever getIntegralPart returns is printed through integerFormat with no
				// fraction digits.
				currentValueText.setText(integerFormat.format(IWeatherHelper.getIntegralPart(current)));
				currentLayout.setVisibility(View.VISIBLE);
				statusText.setVisibility(View.GONE);
				
				maxValueText.setText(integerFormat.format(IWeatherHelper.getIntegralPart(max)));
				maxLayout.setVisibility(View.VISIBLE);
				maxNaText.setVisibility(View.GONE);
				
				minValueText.setText(integerFormat.format(IWeatherHelper.getIntegralPart(min)));
				minLayout.setVisibility(View.VISIBLE);
				minNaText.setVisibility(View.GONE);

				// The numbers are already written, but LO and HI hide the number layout behind the
				// status label and pin the gauge to 0.0 or 100.0.
				if (AppConfig.sWeatherData.getHumidityCurrent().getState() == SensorState.BELOWLIMIT) {
					temp = 0.0;
					statusText.setText("LO");
					statusText.setVisibility(View.VISIBLE);
					currentLayout.setVisibility(View.GONE);					
				}
				else if (AppConfig.sWeatherData.getHumidityCurrent().getState() == SensorState.OVERLLIMIT) {
					temp = 100.0;
					statusText.setText("HI");
					statusText.setVisibility(View.VISIBLE);
					currentLayout.setVisibility(View.GONE);
				}
				else {
					// Any other state lets the gauge follow the capped current value.
					temp = current;
				}
			}
			// Set once per draw for all three branches above, from the temp each one chose.
			humidityImage.setImageResource(RTH.getHumidityNormalLargeImageVertical(temp));
			

			// && binds tighter than ||: the cleared flag alone, or both recorded values at 0.0,
			// gives "--". Both reach 0.0 only when the stored and live extremes are all 0.0.
			if (AppConfig.sIs_Cleared || recordedMin == 0.0 && recordedMax == 0.0) {
				recordedMaxText.setText("--");
				recordedMinText.setText("--");
				recordedMaxLayout.setVisibility(View.VISIBLE);
				recordedMinLayout.setVisibility(View.VISIBLE);
				recordedMaxStatusText.setVisibility(View.GONE);
				recordedMinStatusText.setVisibility(View.GONE);
			}
			else {
				// Whether the recorded max shows a number or HI/LO depends on the state of the
				// live maximum reading. INVALID shows "-" in the number layout.
				if (AppConfig.sWeatherData.getHumidityMaximum().getState() == SensorState.NORMAL) {
					recordedMaxText.setText(integerFormat.format(IWeatherHelper.getIntegralPart(recordedMax)));
					recordedMaxLayout.setVisibility(View.VISIBLE);
					recordedMaxStatusText.setVisibility(View.GONE);
				}
				else if (AppConfig.sWeatherData.getHumidityMaximum().getState() == SensorState.OVERLLIMIT) {
					recordedMaxStatusText.setText("HI");
					recordedMaxStatusText.setVisibility(View.VISIBLE);
					recordedMaxLayout.setVisibility(View.GONE);
				}
				else if (AppConfig.sWeatherData.getHumidityMaximum().getState() == SensorState.BELOWLIMIT) {
					recordedMaxStatusText.setText("LO");
					recordedMaxStatusText.setVisibility(View.VISIBLE);
					recordedMaxLayout.setVisibility(View.GONE);
				}
				else if (AppConfig.sWeatherData.getHumidityMaximum().getState() == SensorState.INVALID) {
					recordedMaxText.setText("-");
					recordedMaxLayout.setVisibility(View.VISIBLE);
					recordedMaxStatusText.setVisibility(View.GONE);
				}
								
				// The recorded minimum uses the live minimum's state the same way; a state outside
				// these four leaves its views as the previous draw set them.
				if (AppConfig.sWeatherData.getHumidityMinimum().getState() == SensorState.NORMAL) {
					recordedMinText.setText(integerFormat.format(IWeatherHelper.getIntegralPart(recordedMin)));
					recordedMinLayout.setVisibility(View.VISIBLE);
					recordedMinStatusText.setVisibility(View.GONE);
				}
				else if (AppConfig.sWeatherData.getHumidityMinimum().getState() == SensorState.OVERLLIMIT) {
					recordedMinStatusText.setText("HI");
					recordedMinStatusText.setVisibility(View.VISIBLE);
					recordedMinLayout.setVisibility(View.GONE);
				}
				else if (AppConfig.sWeatherData.getHumidityMinimum().getState() == SensorState.BELOWLIMIT) {
					recordedMinStatusText.setText("LO");
					recordedMinStatusText.setVisibility(View.VISIBLE);
					recordedMinLayout.setVisibility(View.GONE);
				}
				else if (AppConfig.sWeatherData.getHumidityMinimum().getState() == SensorState.INVALID) {
					recordedMinText.setText("-");
					recordedMinLayout.setVisibility(View.VISIBLE);
					recordedMinStatusText.setVisibility(View.GONE);
				}
			}
		}
	}
}
