/*
 * Shows the current, maximum, minimum and recorded maximum and minimum temperature from the shared
 * AppConfig.sWeatherData. Each value is split into an integral text, a one-digit fraction text and
 * a unit label, or replaced by a HI/LO/NA code. onActivityCreated looks up all views once,
 * switches the unit labels to Fahrenheit when AppPref says so, and draws the first time; each
 * later updateWeatherData call redraws through the same refreshTemperatures method. Values are
 * converted only for the text, while the thermometer image is chosen from the unconverted reading.
 * The recorded rows take their state from the current maximum and minimum readings and are blanked
 * while AppConfig.sIs_Cleared is set.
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

import com.ralvinor.bleframework.SensorData;
import com.quarolio.RTH.R;
import com.quarolio.RTH.Utils.AppConfig;
import com.quarolio.RTH.Utils.AppPref;
import com.quarolio.RTH.Utils.IWeatherHelper;
import com.quarolio.RTH.Utils.RTH;

import java.text.DecimalFormat;

/**
 * Display temperature
 *     Current,Max,Min,Recorded
 */
public class DetailTeperatureVertical extends BaseFragment{

	/**
	 * The view fields below are filled once in onActivityCreated and read by refreshTemperatures,
	 * so refreshTemperatures must not run before that lookup.
	 */
	private TextView recordedMinIntegerText;
	private TextView recordedMinFractionText;
	private TextView maxUnitLabel;
	private TextView currentIntegerText;
	private TextView currentHiLoText;
	private TextView currentFractionText;
	private TextView minUnitLabel;
	private TextView recordedMaxFractionText;
	private ImageView headerIcon;
	private TextView recordedMaxUnitLabel;
	private RelativeLayout currentNormalLayout;
	private TextView recordedMaxIntegerText;
	private TextView currentUnitLabel;
	private TextView minIntegerText;
	private TextView minFractionText;
	private TextView recordedMinUnitLabel;
	private TextView maxIntegerText;
	private TextView maxHiLoText;
	private TextView maxFractionText;
	private TextView recordedMaxHiLoText;
	private TextView recordedMinHiLoText;
	private TextView minHiLoText;
	private ImageView temperatureIcon;
	private TextView titleText;
	private LinearLayout maxNormalLayout;
	private LinearLayout minNormalLayout;
	private LinearLayout recordedMaxLayout;
	private LinearLayout recordedMinLayout;
	/**
	 * Takes no arguments; all displayed data come from AppConfig and AppPref when the screen is
	 * drawn.
	 */
	public static DetailTeperatureVertical newInstance() {
		return new DetailTeperatureVertical();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent (null, false), so no layout parameters from the container are
		// applied; the fragment manager attaches the returned view.
		return inflater.inflate(R.layout.activity_detail_temperature_vertical, null, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up here rather than in onCreateView because getView() only returns the
		// layout after onCreateView has returned it.
		super.onActivityCreated(savedInstanceState);
		temperatureIcon = ((ImageView)getView().findViewById(R.id.teperature_image));
		titleText = ((TextView)getView().findViewById(R.id.title_text));
		titleText.setText(R.string.menu_title_temperature);
		headerIcon = (ImageView) getView().findViewById(R.id.header_icon);
		headerIcon.setImageResource(R.drawable.t_icon);
		
		maxIntegerText = ((TextView)getView().findViewById(R.id.max_integer_text));
		maxUnitLabel = ((TextView)getView().findViewById(R.id.max_unit_label));
		maxFractionText = ((TextView)getView().findViewById(R.id.max_fraction_text));
		minIntegerText = ((TextView)getView().findViewById(R.id.min_integer_text));
		
		minUnitLabel = ((TextView)getView().findViewById(R.id.min_unit_label));
		minFractionText = ((TextView)getView().findViewById(R.id.min_fraction_text));
		recordedMaxIntegerText = ((TextView)getView().findViewById(R.id.recorded_max_integer_text));
		recordedMaxUnitLabel = ((TextView)getView().findViewById(R.id.recorded_max_unit_label));
		
		recordedMaxFractionText = ((TextView)getView().findViewById(R.id.recorded_max_fraction_text));
		recordedMinIntegerText = ((TextView)getView().findViewById(R.id.recorded_min_integer_text));
		recordedMinUnitLabel = ((TextView)getView().findViewById(R.id.recorded_min_unit_label));
		recordedMinFractionText = ((TextView)getView().findViewById(R.id.recorded_min_fraction_text));
		
		currentIntegerText = ((TextView)getView().findViewById(R.id.current_integer_text));
		currentFractionText = ((TextView)getView().findViewById(R.id.current_fraction_text));
		currentUnitLabel = ((TextView)getView().findViewById(R.id.current_unit_label));
		maxNormalLayout = ((LinearLayout)getView().findViewById(R.id.max_normal_ll));
		
		minNormalLayout = ((LinearLayout)getView().findViewById(R.id.min_normal_ll));
		recordedMaxLayout = ((LinearLayout)getView().findViewById(R.id.recorded_max_ll));
		recordedMinLayout = ((LinearLayout)getView().findViewById(R.id.recorded_min_ll));
		currentNormalLayout = ((RelativeLayout)getView().findViewById(R.id.current_normal_rl));
		
		maxHiLoText = (TextView) getView().findViewById(R.id.max_hilo_text);
		minHiLoText = (TextView) getView().findViewById(R.id.min_hilo_text);
		recordedMaxHiLoText = (TextView) getView().findViewById(R.id.recorded_max_hilo_text);
		recordedMinHiLoText = (TextView) getView().findViewById(R.id.recorded_min_hilo_text);
		currentHiLoText = (TextView) getView().findViewById(R.id.current_hilo_text);
		//°F  華氏
		if(!AppPref.isCelsius()){
			maxUnitLabel.setText(R.string.fahrenheit);
			minUnitLabel.setText(R.string.fahrenheit);
			recordedMinUnitLabel.setText(R.string.fahrenheit);
			recordedMaxUnitLabel.setText(R.string.fahrenheit);
			currentUnitLabel.setText(R.string.fahrenheit);
		}
		// Draw once right away so the screen is filled before any data update arrives.
		refreshTemperatures();
	}
	
	@Override
	public void updateWeatherData(){
		super.updateWeatherData();
		// After the base class handles the update, all five rows are redrawn from the latest
		// shared data.
		refreshTemperatures();
	}
	

	/**
	 * Without data it returns early unless AppConfig.IS_UI_TEST is set. Before first
	 * initialization (AppPref.isFirstInit) it shows '--' placeholders and the empty thermometer
	 * image instead of readings; otherwise it fills every row.
	 */
	private void refreshTemperatures(){
		if(AppConfig.sWeatherData == null 
				&& AppConfig.IS_UI_TEST == false)
			return;
		
		if(AppPref.isFirstInit()){
			temperatureIcon.setImageResource(R.drawable.temperature_none);
			
			currentIntegerText.setText("--");
			maxIntegerText.setText("--");
			minIntegerText.setText("--");
			recordedMaxIntegerText.setText("--");
			recordedMinIntegerText.setText("--");
		}else{
			// test mode
			double CurrentTemp = 29.7;
			double MaxTemp = 30.7;
			double MinTemp = 27.7;
			double recordedMaxTemp = 33.7;
			double recordedMinTemp = 28.7;
			// A null anywhere in these getter chains (no weather data yet, or a missing reading)
			// leaves the screen as it was, since every field below reads its reading's state.
			try {
				CurrentTemp = AppConfig.sWeatherData.getTemperatureCurrent().getValue();
				MaxTemp = AppConfig.sWeatherData.getTemperatureMaximum().getValue();
				MinTemp = AppConfig.sWeatherData.getTemperatureMinimum().getValue(); 
				// A stored recorded value of exactly 0 counts as none, so the current reading
				// stands in; e.g. a stored 0 and a maximum of 30.7 give a recorded max of 30.7.
				recordedMaxTemp = (AppPref.getRecordedMaxTemp()!=0 ? AppPref.getRecordedMaxTemp() : MaxTemp);
				recordedMinTemp = (AppPref.getRecordedMinTemp()!=0 ? AppPref.getRecordedMinTemp() : MinTemp);
			} catch (NullPointerException e) {
				return;
			}
						
			// Conversion comes after the recorded fallback, so each of the five values is
			// converted exactly once and all texts share one unit.
			if(!AppPref.isCelsius()){
				CurrentTemp = RTH.getFahrenheit(CurrentTemp);
				MaxTemp = RTH.getFahrenheit(MaxTemp);
				MinTemp = RTH.getFahrenheit(MinTemp);
				recordedMaxTemp = RTH.getFahrenheit((recordedMaxTemp));
				recordedMinTemp = RTH.getFahrenheit((recordedMinTemp));
			}

			//  Current 
			double value = AppConfig.sWeatherData.getTemperatureCurrent().getValue();
			if(AppConfig.sWeatherData.getTemperatureCurrent().getState()!=SensorData.SensorState.NORMAL
					&& AppConfig.sWeatherData.getTemperatureCurrent().getState()!=SensorData.SensorState.INVALID){
				value=0;
				if(AppConfig.sWeatherData.getTemperatureCurrent().getState()==SensorData.SensorState.OVERLLIMIT){
					value=100;
				}else if(AppConfig.sWeatherData.getTemperatureCurrent().getState()==SensorData.SensorState.BELOWLIMIT){
					value=0;
				}
			}
			temperatureIcon.setImageResource(RTH.getTempertaureNormalLargeImageVertical(value));
			// Only NORMAL shows the numeric layout. The other states hide it and show a single
			// code instead; INVALID appears here as 'NA', unlike the max and min rows.
			if(AppConfig.sWeatherData.getTemperatureCurrent().getState()==SensorData.SensorState.NORMAL){
				// Values strictly between -1 and 0 get an explicit '-' before the integral part.
				// The fraction is formatted from the absolute value so it carries no sign; e.g.
				// for -0.4 the '-' is prefixed and the fraction text comes from 0.4.
				boolean isNagativeLagerThanUnit=CurrentTemp>-1 && CurrentTemp<0;
				currentIntegerText.setText(
						(isNagativeLagerThanUnit ? "-" : "")+new DecimalFormat("#").format(IWeatherHelper.getIntegralPart(CurrentTemp)));
				// The pattern '.#' keeps at most one fraction digit and no leading zero, so a
				// fraction of 0.7 is written '.7'.
				currentFractionText.setText(new DecimalFormat(".#").format(IWeatherHelper.getFractionPart(Math.abs(CurrentTemp))));
				
				// Sets the image again from the raw reading, which in the NORMAL state is the same
				// value chosen above.
				temperatureIcon.setImageResource(RTH.getTempertaureNormalLargeImageVertical(AppConfig.sWeatherData.getTemperatureCurrent().getValue()));
				currentNormalLayout.setVisibility(View.VISIBLE);
				currentHiLoText.setVisibility(View.GONE);
			}else if(AppConfig.sWeatherData.getTemperatureCurrent().getState()==SensorData.SensorState.OVERLLIMIT){ 
				currentHiLoText.setText("HI");
				currentHiLoText.setVisibility(View.VISIBLE);
				
				currentNormalLayout.setVisibility(View.GONE);
			}else if(AppConfig.sWeatherData.getTemperatureCurrent().getState()==SensorData.SensorState.BELOWLIMIT){
				currentHiLoText.setText("LO");
				currentHiLoText.setVisibility(View.VISIBLE);
				
				currentNormalLayout.setVisibility(View.GONE);
			}else if(AppConfig.sWeatherData.getTemperatureCurrent().getState()==SensorData.SensorState.INVALID){ 
				currentHiLoText.setText("NA");
				currentHiLoText.setVisibility(View.VISIBLE);
				
				currentNormalLayout.setVisibility(View.GONE);
			}
		

			//  Max
			
			//  HI-->hide normal view,show HI Text view;Text:"HI"
			//  LO-->hide normal view,show LO Text view;Text:"LO"
			//  invalid value -->normal view, Text:"-"
			if(AppConfig.sWeatherData.getTemperatureMaximum().getState()==SensorData.SensorState.NORMAL){
				boolean isNagativeLagerThanUnit=MaxTemp>-1 && MaxTemp<0;
				maxIntegerText.setText(
						(isNagativeLagerThanUnit ? "-" : "")+new DecimalFormat("#").format(IWeatherHelper.getIntegralPart(MaxTemp)));
				maxFractionText.setText(new DecimalFormat(".#").format(IWeatherHelper.getFractionPart(Math.abs(MaxTemp))));
				// Each branch sets both the layout and the HI/LO text visibility, because an
				// earlier refresh may have left either one shown.
				maxNormalLayout.setVisibility(View.VISIBLE);
				maxHiLoText.setVisibility(View.GONE);
			}else if(AppConfig.sWeatherData.getTemperatureMaximum().getState()==SensorData.SensorState.OVERLLIMIT){ 
				maxHiLoText.setText("HI");
				maxHiLoText.setVisibility(View.VISIBLE);
				maxNormalLayout.setVisibility(View.GONE);
			}else if(AppConfig.sWeatherData.getTemperatureMaximum().getState()==SensorData.SensorState.BELOWLIMIT){ 
				maxHiLoText.setText("LO");
				
				maxHiLoText.setVisibility(View.VISIBLE);
				maxNormalLayout.setVisibility(View.GONE);
			}else if(AppConfig.sWeatherData.getTemperatureMaximum().getState()==SensorData.SensorState.INVALID){ 
				maxIntegerText.setText("-");
				maxFractionText.setText("");
				maxNormalLayout.setVisibility(View.VISIBLE);
				maxHiLoText.setVisibility(View.GONE);
			}
			
			
		
			//  Min
			
			//  HI-->hide normal view,show HI Text view;Text:"HI"
			//  LO-->hide normal view,show LO Text view;Text:"LO"
			//  invalid value -->normal view, Text:"-"
			if(AppConfig.sWeatherData.getTemperatureMinimum().getState()==SensorData.SensorState.NORMAL){
				// MinTemp is already in the display unit, while the state tested above belongs to
				// the raw minimum reading.
				boolean isNagativeLagerThanUnit=MinTemp>-1 && MinTemp<0;
				minIntegerText.setText(
						(isNagativeLagerThanUnit ? "-" : "")+new DecimalFormat("#").format(IWeatherHelper.getIntegralPart(MinTemp)));
				minFractionText.setText(new DecimalFormat(".#").format(IWeatherHelper.getFractionPart(Math.abs(MinTemp))));
				minNormalLayout.setVisibility(View.VISIBLE);
				minHiLoText.setVisibility(View.GONE);
			}else if(AppConfig.sWeatherData.getTemperatureMinimum().getState()==SensorData.SensorState.OVERLLIMIT){ 
				minHiLoText.setText("HI");
				minHiLoText.setVisibility(View.VISIBLE);
				minNormalLayout.setVisibility(View.GONE);
			}else if(AppConfig.sWeatherData.getTemperatureMinimum().getState()==SensorData.SensorState.BELOWLIMIT){ 
				minHiLoText.setText("LO");
				minHiLoText.setVisibility(View.VISIBLE);
				minNormalLayout.setVisibility(View.GONE);
			}else if(AppConfig.sWeatherData.getTemperatureMinimum().getState()==SensorData.SensorState.INVALID){ 
				minIntegerText.setText("-");
				minFractionText.setText("");
				minNormalLayout.setVisibility(View.VISIBLE);
				minHiLoText.setVisibility(View.GONE);
			}
			
			
		
			//  Recorded Max
			//  HI-->hide normal view,show HI Text view;Text:"HI"
			//  LO-->hide normal view,show LO Text view;Text:"LO"
			//  invalid value -->normal view, Text:"-"
			//  Recorded Min
			//  HI-->hide normal view,show HI Text view;Text:"HI"
			//  LO-->hide normal view,show LO Text view;Text:"LO"
			//  invalid value -->normal view, Text:"-"
			if(AppConfig.sIs_Cleared){
				// After a clear both recorded rows show "-" with empty fractions.
				recordedMaxIntegerText.setText("-");
				recordedMinIntegerText.setText("-");
				recordedMaxFractionText.setText("");
				recordedMinFractionText.setText("");
				// Layouts are forced visible and HI/LO texts hidden, so a clear also removes any
				// HI or LO left from an earlier refresh.
				recordedMaxLayout.setVisibility(View.VISIBLE);
				recordedMinLayout.setVisibility(View.VISIBLE);
				recordedMaxHiLoText.setVisibility(View.GONE);
				recordedMinHiLoText.setVisibility(View.GONE);
			}else{
				// The recorded max row follows the state of the current maximum reading; e.g. an
				// OVERLLIMIT maximum shows 'HI' here even when a numeric recorded value is stored.
				if(AppConfig.sWeatherData.getTemperatureMaximum().getState()==SensorData.SensorState.NORMAL){
					boolean isNagativeLagerThanUnit=recordedMaxTemp>-1 && recordedMaxTemp<0;
					recordedMaxIntegerText.setText(
							(isNagativeLagerThanUnit ? "-" : "")+new DecimalFormat("#").format(IWeatherHelper.getIntegralPart(recordedMaxTemp)));
					recordedMaxFractionText.setText(new DecimalFormat(".#").format(IWeatherHelper.getFractionPart(Math.abs(recordedMaxTemp))));
					recordedMaxLayout.setVisibility(View.VISIBLE);
					recordedMaxHiLoText.setVisibility(View.GONE);
				}else if(AppConfig.sWeatherData.getTemperatureMaximum().getState()==SensorData.SensorState.OVERLLIMIT){ 
					recordedMaxHiLoText.setText("HI");
					recordedMaxHiLoText.setVisibility(View.VISIBLE);
					recordedMaxLayout.setVisibility(View.GONE);
				}else if(AppConfig.sWeatherData.getTemperatureMaximum().getState()==SensorData.SensorState.BELOWLIMIT){ 
					recordedMaxHiLoText.setText("LO");
					recordedMaxHiLoText.setVisibility(View.VISIBLE);
					recordedMaxLayout.setVisibility(View.GONE);
				}else if(AppConfig.sWeatherData.getTemperatureMaximum().getState()==SensorData.SensorState.INVALID){ 
					recordedMaxIntegerText.setText("-");
					recordedMaxFractionText.setText("");
					recordedMaxLayout.setVisibility(View.VISIBLE);
					recordedMaxHiLoText.setVisibility(View.GONE);
				}
				
				
				// The same rule applies to the recorded minimum, keyed on the minimum reading's
				// state.
				if(AppConfig.sWeatherData.getTemperatureMinimum().getState()==SensorData.SensorState.NORMAL){
					boolean isNagativeLagerThanUnit=recordedMinTemp>-1 && recordedMinTemp<0;
					recordedMinIntegerText.setText(
							(isNagativeLagerThanUnit ? "-" : "")+new DecimalFormat("#").format(IWeatherHelper.getIntegralPart(recordedMinTemp)));
					recordedMinFractionText.setText(new DecimalFormat(".#").format(IWeatherHelper.getFractionPart(Math.abs(recordedMinTemp))));
					recordedMinLayout.setVisibility(View.VISIBLE);
					recordedMinHiLoText.setVisibility(View.GONE);
				}else if(AppConfig.sWeatherData.getTemperatureMinimum().getState()==SensorData.SensorState.OVERLLIMIT){ 
					recordedMinHiLoText.setText("HI");
					recordedMinHiLoText.setVisibility(View.VISIBLE);
					recordedMinLayout.setVisibility(View.GONE);
				}else if(AppConfig.sWeatherData.getTemperatureMinimum().getState()==SensorData.SensorState.BELOWLIMIT){ 
					recordedMinHiLoText.setText("LO");
					recordedMinHiLoText.setVisibility(View.VISIBLE);
					recordedMinLayout.setVisibility(View.GONE);
				}else if(AppConfig.sWeatherData.getTemperatureMinimum().getState()==SensorData.SensorState.INVALID){ 
					recordedMinIntegerText.setText("-");
					recordedMinFractionText.setText("");
					recordedMinLayout.setVisibility(View.VISIBLE);
					recordedMinHiLoText.setVisibility(View.GONE);
				}
			}

		}
	}
	

	
}
