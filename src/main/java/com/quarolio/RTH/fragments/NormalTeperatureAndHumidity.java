/*
 * Shows the current temperature and humidity from AppConfig.sWeatherData, as text plus one image
 * each. onActivityCreated looks up the views and sets the °F label if needed. Then, like each
 * updateWeatherData call, it runs refreshTemperatureAndHumidity followed by refreshHumidity. That
 * order matters: refreshHumidity runs second and may replace the humidity image and text set by
 * the first method. Humidity is shown only when the temperature state is NORMAL or INVALID and its
 * raw value lies between 0 and 60 inclusive; otherwise the percentage text is greyed and the
 * humidity_na_text view is shown instead.
 */
package com.quarolio.RTH.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
 * Display temperature and humidity
 */
public class NormalTeperatureAndHumidity extends BaseFragment{
	private TextView temperatureIntegerText;
	private TextView temperatureFractionText;
	private TextView humidityIntegerText;
	private ImageView temperatureIcon;
	private ImageView humidityIcon;
	private RelativeLayout temperatureNormalLayout;
	private RelativeLayout humidityNormalLayout;
	private TextView temperatureHiLoText;
	private TextView humidityHiLoText;
	
	public static NormalTeperatureAndHumidity newInstance() {
		return new NormalTeperatureAndHumidity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.normal_temperature_and_humidity, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both refresh methods rely on these fields, so they are cached here once getView()
		// returns the inflated layout.
		temperatureIntegerText = ((TextView)getView().findViewById(R.id.current_integer_text));
		temperatureFractionText = ((TextView)getView().findViewById(R.id.current_fraction_text));
		temperatureIcon = ((ImageView)getView().findViewById(R.id.normal_teperature_image));
		//°F    華氏

		if(!AppPref.isCelsius()){
			((TextView)getView().findViewById(R.id.current_unit_label)).setText(
					R.string.fahrenheit);
		}
		humidityIntegerText = ((TextView)getView().findViewById(R.id.humidity_integer_text));
		humidityIcon = ((ImageView)getView().findViewById(R.id.humidity_image));
		temperatureNormalLayout = (RelativeLayout) getView().findViewById(R.id.normal_current_rl);
		temperatureHiLoText = (TextView) getView().findViewById(R.id.normal_current_hilo_text);
		

		humidityNormalLayout = (RelativeLayout) getView().findViewById(R.id.humidity_normal_rl);
		humidityHiLoText = (TextView) getView().findViewById(R.id.humidity_hilo_text);
		
		refreshTemperatureAndHumidity();
		refreshHumidity();
	}
	

	@Override
	public void updateWeatherData(){
		super.updateWeatherData();
		refreshTemperatureAndHumidity();
		refreshHumidity();
	}
	

	/**
	 * Fills the temperature text and picks both images. Before first initialization it shows '--'
	 * and '.-' placeholders and the empty image for both, but refreshHumidity still runs
	 * afterwards and can overwrite the humidity parts.
	 */
	private void refreshTemperatureAndHumidity(){
		if(AppConfig.sWeatherData==null)
			return;
		
		if(AppPref.isFirstInit()){
			humidityIcon.setImageResource(R.drawable.temperature_humidity_none);
			temperatureIcon.setImageResource(R.drawable.temperature_humidity_none);
			temperatureIntegerText.setText("--");
			temperatureFractionText.setText(".-");
			humidityIntegerText.setText("--");
		}else{
			double tempValue=  AppConfig.sWeatherData.getTemperatureCurrent().getValue();
			if(!AppPref.isCelsius())
				tempValue=RTH.getFahrenheit((tempValue));
			// Text is built from the converted value. Values strictly between -1 and 0 get an
			// explicit '-', and the one-digit fraction comes from the absolute value.
			if(AppConfig.sWeatherData.getTemperatureCurrent().getState()==SensorData.SensorState.NORMAL ){
				boolean isNagativeLagerThanUnit=tempValue>-1 && tempValue<0;
				temperatureIntegerText.setText(
						(isNagativeLagerThanUnit ? "-" : "")+new DecimalFormat("#").format(IWeatherHelper.getIntegralPart(tempValue)));
				temperatureFractionText.setText(new DecimalFormat(".#").format(IWeatherHelper.getFractionPart(Math.abs(tempValue))));
				temperatureNormalLayout.setVisibility(View.VISIBLE);
				temperatureHiLoText.setVisibility(View.GONE);
			}else if(AppConfig.sWeatherData.getTemperatureCurrent().getState()==SensorData.SensorState.BELOWLIMIT){ 
				temperatureNormalLayout.setVisibility(View.GONE);
				temperatureHiLoText.setVisibility(View.VISIBLE);
				temperatureHiLoText.setText("LO");
			}else if(AppConfig.sWeatherData.getTemperatureCurrent().getState()==SensorData.SensorState.OVERLLIMIT){
				temperatureNormalLayout.setVisibility(View.GONE);
				temperatureHiLoText.setVisibility(View.VISIBLE);
				temperatureHiLoText.setText("HI");
			}else if(AppConfig.sWeatherData.getTemperatureCurrent().getState()==SensorData.SensorState.INVALID){ 
				temperatureNormalLayout.setVisibility(View.GONE);
				temperatureHiLoText.setVisibility(View.VISIBLE);
				temperatureHiLoText.setText("NA");
			}
			// Images use unconverted readings. When the temperature state is neither NORMAL nor
			// INVALID, the temperature image uses 100 for OVERLLIMIT and 0 otherwise, and the
			// humidity image uses a fixed 50 whatever the humidity reading.
			double temValule = AppConfig.sWeatherData.getTemperatureCurrent().getValue();
			double humValule= AppConfig.sWeatherData.getHumidityCurrent().getValue();
			if(AppConfig.sWeatherData.getTemperatureCurrent().getState()!=SensorData.SensorState.NORMAL
					&& AppConfig.sWeatherData.getTemperatureCurrent().getState()!=SensorData.SensorState.INVALID){
				humValule=50;
				temValule=0;
				if(AppConfig.sWeatherData.getTemperatureCurrent().getState()==SensorData.SensorState.OVERLLIMIT){
					temValule=100;
				}else if(AppConfig.sWeatherData.getTemperatureCurrent().getState()==SensorData.SensorState.BELOWLIMIT){
					temValule=00;
				}
			}
			humidityIcon.setImageResource(RTH.getHumidityNormalImage(humValule));
			temperatureIcon.setImageResource(RTH.getTempertaureNormalImage(temValule));		
		

		}
	}
	
	/**
	 * Whether humidity is shown at all depends on the temperature. A NORMAL raw temperature of 25
	 * shows it, while 61, -0.5 or an OVERLLIMIT state switch to the greyed display with the image
	 * for -1.
	 */
	private void refreshHumidity(){
		if(AppConfig.sWeatherData==null)
			return;
		if(!((AppConfig.sWeatherData.getTemperatureCurrent().getState()!=SensorData.SensorState.NORMAL
				&& AppConfig.sWeatherData.getTemperatureCurrent().getState()!=SensorData.SensorState.INVALID)
				|| 	AppConfig.sWeatherData.getTemperatureCurrent().getValue()<0 || AppConfig.sWeatherData.getTemperatureCurrent().getValue()>60 )){
			((TextView)getView().findViewById(R.id.humidity_percentage_text)).setTextColor(Color.WHITE);
			getView().findViewById(R.id.humidity_value).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.humidity_na_text).setVisibility(View.GONE);

			// Among the shown cases, an INVALID humidity shows '--', and LO or HI pick the image
			// for 0 or 100.
			if(AppConfig.sWeatherData.getHumidityCurrent().getState()==SensorData.SensorState.INVALID){ 
				humidityNormalLayout.setVisibility(View.GONE);
				humidityHiLoText.setVisibility(View.VISIBLE);
				humidityHiLoText.setText("--");
			}else if(AppConfig.sWeatherData.getHumidityCurrent().getState()==SensorData.SensorState.BELOWLIMIT){ 
				humidityNormalLayout.setVisibility(View.GONE);
				humidityHiLoText.setVisibility(View.VISIBLE);
				humidityHiLoText.setText("LO");
				humidityIcon.setImageResource(RTH.getHumidityNormalImage(0));
			}else if(AppConfig.sWeatherData.getHumidityCurrent().getState()==SensorData.SensorState.OVERLLIMIT){
				humidityNormalLayout.setVisibility(View.GONE);
				humidityHiLoText.setVisibility(View.VISIBLE);
				humidityHiLoText.setText("HI");
				humidityIcon.setImageResource(RTH.getHumidityNormalImage(100));
			}else{
				double tempValue=  AppConfig.sWeatherData.getTemperatureCurrent().getValue();
				// Any other humidity state is made non-negative and capped at 100 before the image
				// and integral text are set; e.g. 104.2 becomes 100 and -3 becomes 3.
				double humValule=  Math.abs(AppConfig.sWeatherData.getHumidityCurrent().getValue());
				if(humValule>100)
					humValule=100;
				humidityIcon.setImageResource(RTH.getHumidityNormalImage(Math.abs(humValule)));
				humidityIntegerText.setText(new DecimalFormat("#").format(IWeatherHelper.getIntegralPart(humValule)));
				humidityNormalLayout.setVisibility(View.VISIBLE);
				humidityHiLoText.setVisibility(View.GONE);

			}
		}else{
			((TextView)getView().findViewById(R.id.humidity_percentage_text)).setTextColor(Color.GRAY);
			getView().findViewById(R.id.humidity_value).setVisibility(View.GONE);
			getView().findViewById(R.id.humidity_na_text).setVisibility(View.VISIBLE);
			humidityIcon.setImageResource(RTH.getHumidityNormalImage(-1));
		}
	}
}
