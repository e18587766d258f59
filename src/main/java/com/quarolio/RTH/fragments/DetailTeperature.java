/*
 * Shows a temperature detail screen with the current reading, the device's maximum and minimum,
 * and a recorded maximum and minimum kept in preferences. The fragment inflates its layout, looks
 * up its views in onActivityCreated, sets the unit labels, then draws, and updateWeatherData
 * redraws with the same routine. Drawing reads static state in AppConfig (the latest sensor data
 * and a cleared flag) and settings in AppPref, and converts to Fahrenheit when Celsius is off.
 * Each row's sensor state picks between a number split into integer and fraction texts, a HI, LO
 * or NA status text, or a dash.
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
 * Holds only view references; every value it draws is read from AppConfig and AppPref at the
 * moment of the call.
 */
public class DetailTeperature extends BaseFragment {
    /**
     * Containers for the numeric rows; each is shown or hidden opposite its matching status text.
     */
    private LinearLayout maxLayout, minLayout, recordedMaxLayout,
            recordedMinLayout;

    /**
     * Number layout for the current reading, swapped with currentStatusText when the state is not
     * NORMAL.
     */
    private RelativeLayout currentLayout;

    /**
     * Status texts that replace a row's number layout with "HI", "LO" or "NA".
     */
    private TextView currentStatusText, maxStatusText, minStatusText,
            recordedMaxStatusText, recordedMinStatusText;

    /**
     * Live maximum split into whole part, unit label and one-digit fraction.
     */
    private TextView maxIntegerText, maxUnitText, maxFractionText;

    private TextView minFractionText, minUnitText, minIntegerText;

    /**
     * Recorded extremes, drawn from preference values rather than the live reading.
     */
    private TextView recordedMaxIntegerText, recordedMaxFractionText,
            recordedMaxUnitText, recordedMinIntegerText,
            recordedMinFractionText, recordedMinUnitText;

    /**
     * The large image follows the current reading and the icon is set once at creation.
     */
    private ImageView statusIcon, currentTemperatureImage;

    private TextView labelText, currentIntegerText, currentFractionText,
            currentUnitText;

    /**
     * Takes no arguments and sets no Bundle, so the fragment carries no saved state of its own.
     */
    public static DetailTeperature newInstance() {
        DetailTeperature fragment = new DetailTeperature();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            final ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root and attachToRoot false returns the bare view; the fragment
        // manager attaches it, and the root element's layout_ attributes get no parent to resolve
        // against.
        return inflater.inflate(R.layout.temperature_detail, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lookups happen here because getView() only returns the inflated view after onCreateView
        // has returned; updateTemperatureDisplay needs every field below set before it runs.
        currentTemperatureImage = (ImageView) getView().findViewById(
                R.id.tempImage);
        labelText = (TextView) getView().findViewById(R.id.temp_label);
        labelText.setText(R.string.module_temperature);
        statusIcon = (ImageView) getView().findViewById(R.id.is_connect);
        // The connected icon is set unconditionally here and is not changed by later updates.
        statusIcon.setImageResource(R.drawable.icon_connect);

        maxIntegerText = (TextView) getView().findViewById(R.id.max_integer);
        maxUnitText = (TextView) getView().findViewById(R.id.range_unit);
        maxFractionText = (TextView) getView().findViewById(R.id.max_fraction);
        minIntegerText = (TextView) getView().findViewById(R.id.min_integer);
        minUnitText = (TextView) getView().findViewById(R.id.min_unit);
        minFractionText = (TextView) getView().findViewById(R.id.min_fraction);
        recordedMaxIntegerText = (TextView) getView().findViewById(
                R.id.maxrecorded_integer);
        recordedMaxUnitText = (TextView) getView().findViewById(
                R.id.maxrecorded_unit);
        recordedMaxFractionText = (TextView) getView().findViewById(
                R.id.maxrecorded_fraction);
        recordedMinIntegerText = (TextView) getView().findViewById(
                R.id.minrecorded_integer);
        recordedMinUnitText = (TextView) getView().findViewById(
                R.id.minrecorded_unit);
        recordedMinFractionText = (TextView) getView().findViewById(
                R.id.minrecorded_fraction);
        currentIntegerText = (TextView) getView().findViewById(
                R.id.temperature_text);
        currentFractionText = (TextView) getView().findViewById(
                R.id.temerpature_part);
        currentUnitText = (TextView) getView().findViewById(
                R.id.temperature_unit);

        maxLayout = (LinearLayout) getView().findViewById(R.id.max_layout);
        minLayout = (LinearLayout) getView().findViewById(R.id.min_layout);
        recordedMaxLayout = (LinearLayout) getView().findViewById(
                R.id.recorded_max_layout);
        recordedMinLayout = (LinearLayout) getView().findViewById(
                R.id.recorded_min_layout);
        currentLayout = (RelativeLayout) getView().findViewById(
                R.id.current_layout);

        maxStatusText = (TextView) getView().findViewById(R.id.max_status);
        minStatusText = (TextView) getView().findViewById(R.id.min_status);
        recordedMaxStatusText = (TextView) getView().findViewById(
                R.id.recorded_max_status);
        recordedMinStatusText = (TextView) getView().findViewById(
                R.id.recorded_min_status);
        currentStatusText = (TextView) getView().findViewById(
                R.id.current_status);

        // Only the Fahrenheit case is written, so Celsius relies on the unit text in the layout;
        // units are set once here, not on each update, so a setting change appears only after the
        // view is recreated.
        if (!AppPref.isCelsius()) {
            maxUnitText.setText(R.string.temperature_f);
            minUnitText.setText(R.string.temperature_f);
            recordedMinUnitText.setText(R.string.temperature_f);
            recordedMaxUnitText.setText(R.string.temperature_f);
            currentUnitText.setText(R.string.temperature_f);
        }

        // Draws at once with whatever data is already in AppConfig instead of waiting for the next
        // update.
        updateTemperatureDisplay();
    }

    @Override
    public void updateWeatherData() {
        // Lets the base class run its own handling first, then redraws this screen.
        super.updateWeatherData();
        updateTemperatureDisplay();
    }

    /**
     * Reads all five values, converts them to the chosen unit, then sets each row from its
     * reading's state: NORMAL shows the number, OVERLLIMIT and BELOWLIMIT show "HI" or "LO", and
     * INVALID shows "NA" or a dash. A state that matches no branch leaves that row untouched.
     */
    private void updateTemperatureDisplay() {
        // Without data there is nothing to draw, unless the UI test flag lets the method continue.
        if (AppConfig.sWeatherData == null && !AppConfig.IS_UI_TEST) {
            return;
        }

        // Before the first reading, the loading image and "--" fill the integer texts; fractions
        // and status texts keep whatever they held.
        if (AppPref.isFirstInit()) {
            currentTemperatureImage
                    .setImageResource(R.drawable.main_checking_loading);
            currentIntegerText.setText("--");
            maxIntegerText.setText("--");
            minIntegerText.setText("--");
            recordedMaxIntegerText.setText("--");
            recordedMinIntegerText.setText("--");
            return;
        }
        // Sample values for a UI test. A missing reading (or no weather data at all) leaves the
        // screen as it was, since every field below reads its reading's state.
        double mTemperatureCurrent = 29.7;
        double mTemperatureCurrentMax = 30.7;
        double mTemperatureCurrentMin = 27.7;
        double mTempRecordedMax = 33.7;
        double mTempRecordedMin = 28.7;
        // A null reading makes getValue() throw here, and returning from the catch means no
        // half-read set of values ever reaches the screen.
        try {
            mTemperatureCurrent = AppConfig.sWeatherData
                    .getTemperatureCurrent().getValue();
            mTemperatureCurrentMax = AppConfig.sWeatherData
                    .getTemperatureMaximum().getValue();
            mTemperatureCurrentMin = AppConfig.sWeatherData
                    .getTemperatureMinimum().getValue();

            // A stored value of exactly 0 counts as unset and falls back to the live maximum, so a
            // recorded 0.0 shows as the current maximum instead.
            mTempRecordedMax = AppPref.getRecordedMaxTemp() != 0 ? AppPref
                    .getRecordedMaxTemp() : mTemperatureCurrentMax;
            // Same zero-means-unset rule as the recorded maximum, falling back to the live
            // minimum.
            mTempRecordedMin = AppPref.getRecordedMinTemp() != 0 ? AppPref
                    .getRecordedMinTemp() : mTemperatureCurrentMin;
        } catch (NullPointerException e) {
            return;
        }

        // The recorded values pass through the same conversion as the live ones, after the
        // fallback, so all five end up in the same unit.
        if (!AppPref.isCelsius()) {
            mTemperatureCurrent = RTH.getFahrenheit(mTemperatureCurrent);
            mTemperatureCurrentMax = RTH.getFahrenheit(mTemperatureCurrentMax);
            mTemperatureCurrentMin = RTH.getFahrenheit(mTemperatureCurrentMin);
            mTempRecordedMax = RTH.getFahrenheit(mTempRecordedMax);
            mTempRecordedMin = RTH.getFahrenheit(mTempRecordedMin);
        }

        log("mTemperatureCurrent : " + mTemperatureCurrent);
        log("mTemperatureCurrentMax : " + mTemperatureCurrentMax);
        log("mTemperatureCurrentMin : " + mTemperatureCurrentMin);
        log("mTemperatureCurrent : " + mTemperatureCurrent);
        log("mTempRecordedMax : " + mTempRecordedMax);
        log("mTempRecordedMin : " + mTempRecordedMin);

        // The image value is taken from the unconverted reading, so the image choice does not
        // depend on the unit setting.
        double value  = AppConfig.sWeatherData.getTemperatureCurrent().getValue();
        // Only out-of-range states replace the value: OVERLLIMIT maps to 100 and BELOWLIMIT to 0,
        // while NORMAL and INVALID keep the raw reading.
        if (AppConfig.sWeatherData.getTemperatureCurrent().getState() != SensorState.NORMAL && AppConfig.sWeatherData.getTemperatureCurrent().getState() != SensorState.INVALID) {
            value = 0;
            if (AppConfig.sWeatherData.getTemperatureCurrent().getState() == SensorState.OVERLLIMIT) {
                value = 100;
            } else if (AppConfig.sWeatherData.getTemperatureCurrent().getState() == SensorState.BELOWLIMIT) {
                value = 0;
            }
        }
        currentTemperatureImage.setImageResource(RTH
                .getTempertaureNormalLargeImage(value));

        if (AppConfig.sWeatherData.getTemperatureCurrent().getState() == SensorState.NORMAL) {
            // Values strictly between -1 and 0 get an explicit "-" prefix before the formatted
            // whole part; for example, -0.4 shows "-" followed by the whole part, and ".4" comes
            // from the fraction of its absolute value.
            boolean belowZeroOne = mTemperatureCurrent > -1
                    && mTemperatureCurrent < 0;
            currentIntegerText
                    .setText((belowZeroOne ? "-" : "")
                            + new DecimalFormat("#").format(IWeatherHelper
                                    .getIntegralPart(mTemperatureCurrent)));
            // The fraction comes from the absolute value so it never carries its own sign; the
            // ".#" pattern prints one digit with a leading dot, so a fraction of 0.7 shows as
            // ".7".
            currentFractionText.setText(new DecimalFormat(".#")
                    .format(IWeatherHelper.getFractionPart(Math
                            .abs(mTemperatureCurrent))));
            // In the NORMAL case the image is set again from the raw reading, matching the value
            // chosen above.
            currentTemperatureImage.setImageResource(RTH
                    .getTempertaureNormalLargeImage(AppConfig.sWeatherData
                            .getTemperatureCurrent().getValue()));
            currentLayout.setVisibility(View.VISIBLE);
            currentStatusText.setVisibility(View.GONE);
        } else if (AppConfig.sWeatherData.getTemperatureCurrent().getState() == SensorState.OVERLLIMIT) {
            currentStatusText.setText("HI");
            currentStatusText.setVisibility(View.VISIBLE);
            currentLayout.setVisibility(View.GONE);

        } else if (AppConfig.sWeatherData.getTemperatureCurrent().getState() == SensorState.BELOWLIMIT) {
            currentStatusText.setText("LO");
            currentStatusText.setVisibility(View.VISIBLE);
            currentLayout.setVisibility(View.GONE);
        } else if (AppConfig.sWeatherData.getTemperatureCurrent().getState() == SensorState.INVALID) {
            // INVALID on the current reading shows "NA", unlike the max and min rows, which show a
            // dash.
            currentStatusText.setText("NA");
            currentStatusText.setVisibility(View.VISIBLE);
            currentLayout.setVisibility(View.GONE);
        }

        // The live maximum row uses the same split formatting as the current reading, with its own
        // below-zero check.
        if (AppConfig.sWeatherData.getTemperatureMaximum().getState() == SensorState.NORMAL) {
            boolean maxBelowZero = mTemperatureCurrentMax > -1
                    && mTemperatureCurrentMax < 0;
            maxIntegerText
                    .setText((maxBelowZero ? "-" : "")
                            + new DecimalFormat("#").format(IWeatherHelper
                                    .getIntegralPart(mTemperatureCurrentMax)));
            maxFractionText.setText(new DecimalFormat(".#")
                    .format(IWeatherHelper.getFractionPart(Math
                            .abs(mTemperatureCurrentMax))));
            maxLayout.setVisibility(View.VISIBLE);
            maxStatusText.setVisibility(View.GONE);
        } else if (AppConfig.sWeatherData.getTemperatureMaximum().getState() == SensorState.OVERLLIMIT) {
            maxStatusText.setText("HI");
            maxStatusText.setVisibility(View.VISIBLE);
            maxLayout.setVisibility(View.GONE);
        } else if (AppConfig.sWeatherData.getTemperatureMaximum().getState() == SensorState.BELOWLIMIT) {
            maxStatusText.setText("LO");
            maxStatusText.setVisibility(View.VISIBLE);
            maxLayout.setVisibility(View.GONE);
        } else if (AppConfig.sWeatherData.getTemperatureMaximum().getState() == SensorState.INVALID) {
            // INVALID shows "-" in the number layout.
            maxIntegerText.setText("-");
            // Clearing the fraction stops a digit from an earlier reading showing next to the
            // dash.
            maxFractionText.setText("");
            maxLayout.setVisibility(View.VISIBLE);
            maxStatusText.setVisibility(View.GONE);
        }

        // The live minimum row mirrors the maximum row branch for branch.
        if (AppConfig.sWeatherData.getTemperatureMinimum().getState() == SensorState.NORMAL) {
            boolean minBelowZero = mTemperatureCurrentMin > -1
                    && mTemperatureCurrentMin < 0;
            minIntegerText
                    .setText((minBelowZero ? "-" : "")
                            + new DecimalFormat("#").format(IWeatherHelper
                                    .getIntegralPart(mTemperatureCurrentMin)));
            minFractionText.setText(new DecimalFormat(".#")
                    .format(IWeatherHelper.getFractionPart(Math
                            .abs(mTemperatureCurrentMin))));
            minLayout.setVisibility(View.VISIBLE);
            minStatusText.setVisibility(View.GONE);
        } else if (AppConfig.sWeatherData.getTemperatureMinimum().getState() == SensorState.OVERLLIMIT) {
            minStatusText.setText("HI");
            minStatusText.setVisibility(View.VISIBLE);
            minLayout.setVisibility(View.GONE);
        } else if (AppConfig.sWeatherData.getTemperatureMinimum().getState() == SensorState.BELOWLIMIT) {
            minStatusText.setText("LO");
            minStatusText.setVisibility(View.VISIBLE);
            minLayout.setVisibility(View.GONE);
        } else if (AppConfig.sWeatherData.getTemperatureMinimum().getState() == SensorState.INVALID) {
            // As with the maximum, INVALID shows "-" in the number layout.
            minIntegerText.setText("-");
            minFractionText.setText("");
            minLayout.setVisibility(View.VISIBLE);
            minStatusText.setVisibility(View.GONE);
        }

        // After a clear, the recorded layouts show "--".
        if (AppConfig.sIs_Cleared) {
            recordedMaxIntegerText.setText("--");
            recordedMinIntegerText.setText("--");
            // Fractions are emptied so no stale digit follows the dashes.
            recordedMaxFractionText.setText("");
            recordedMinFractionText.setText("");
            recordedMaxLayout.setVisibility(View.VISIBLE);
            recordedMinLayout.setVisibility(View.VISIBLE);
            recordedMaxStatusText.setVisibility(View.GONE);
            recordedMinStatusText.setVisibility(View.GONE);
        } else {
            // The recorded maximum row has no state of its own and follows the live maximum's
            // state, so a HI on the live maximum also hides the recorded number behind "HI".
            if (AppConfig.sWeatherData.getTemperatureMaximum().getState() == SensorState.NORMAL) {
                boolean recordedMaxBelowZero = mTempRecordedMax > -1
                        && mTempRecordedMax < 0;
                recordedMaxIntegerText
                        .setText((recordedMaxBelowZero ? "-" : "")
                                + new DecimalFormat("#")
                                        .format(IWeatherHelper
                                                .getIntegralPart(mTempRecordedMax)));
                recordedMaxFractionText.setText(new DecimalFormat(".#")
                        .format(IWeatherHelper.getFractionPart(Math
                                .abs(mTempRecordedMax))));
                recordedMaxLayout.setVisibility(View.VISIBLE);
                recordedMaxStatusText.setVisibility(View.GONE);
            } else if (AppConfig.sWeatherData.getTemperatureMaximum().getState() == SensorState.OVERLLIMIT) {
                recordedMaxStatusText.setText("HI");
                recordedMaxStatusText.setVisibility(View.VISIBLE);
                recordedMaxLayout.setVisibility(View.GONE);
            } else if (AppConfig.sWeatherData.getTemperatureMaximum().getState() == SensorState.BELOWLIMIT) {
                recordedMaxStatusText.setText("LO");
                recordedMaxStatusText.setVisibility(View.VISIBLE);
                recordedMaxLayout.setVisibility(View.GONE);
            } else if (AppConfig.sWeatherData.getTemperatureMaximum().getState() == SensorState.INVALID) {
                // As with the live row, INVALID shows a dash and empties the fraction.
                recordedMaxIntegerText.setText("-");
                recordedMaxFractionText.setText("");
                recordedMaxLayout.setVisibility(View.VISIBLE);
                recordedMaxStatusText.setVisibility(View.GONE);
            }
            // The recorded minimum row follows the live minimum's state in the same way.
            if (AppConfig.sWeatherData.getTemperatureMinimum().getState() == SensorState.NORMAL) {
                boolean recordedMinBelowZero = mTempRecordedMin > -1
                        && mTempRecordedMin < 0;
                recordedMinIntegerText
                        .setText((recordedMinBelowZero ? "-" : "")
                                + new DecimalFormat("#")
                                        .format(IWeatherHelper
                                                .getIntegralPart(mTempRecordedMin)));
                recordedMinFractionText.setText(new DecimalFormat(".#")
                        .format(IWeatherHelper.getFractionPart(Math
                                .abs(mTempRecordedMin))));
                recordedMinLayout.setVisibility(View.VISIBLE);
                recordedMinStatusText.setVisibility(View.GONE);
            } else if (AppConfig.sWeatherData.getTemperatureMinimum().getState() == SensorState.OVERLLIMIT) {
                recordedMinStatusText.setText("HI");
                recordedMinStatusText.setVisibility(View.VISIBLE);
                recordedMinLayout.setVisibility(View.GONE);
            } else if (AppConfig.sWeatherData.getTemperatureMinimum().getState() == SensorState.BELOWLIMIT) {
                recordedMinStatusText.setText("LO");
                recordedMinStatusText.setVisibility(View.VISIBLE);
                recordedMinLayout.setVisibility(View.GONE);
            } else if (AppConfig.sWeatherData.getTemperatureMinimum().getState() == SensorState.INVALID) {
                // As with the recorded maximum, INVALID empties the fraction and keeps the number
                // layout visible with the dash.
                recordedMinIntegerText.setText("-");
                recordedMinFractionText.setText("");
                recordedMinLayout.setVisibility(View.VISIBLE);
                recordedMinStatusText.setVisibility(View.GONE);
            }
        }

    }
}
