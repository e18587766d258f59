/*
 * Unit tests that call the index calculators directly with chosen inputs and check the levels and
 * values they return. They focus on values just either side of each band edge and on inputs
 * outside each table.
 */
package com.quarolio.RTH.RthIndex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvinor.bleframework.SensorData;

import org.junit.Test;

/** The index rules that MyActivity's rows rest on: band edges and out-of-range branches. */
public class IndexCalculatorsTest {

    @Test
    public void wbgtBandsFollowTheHeatStrokeGuideline() {
        // At 50 % the estimate crosses 21, 25, 28 and 31 between these temperatures.
        assertEquals(1, Wgbt_index.getWgbtIndex(50, 24.70));
        // At 50%, WBGT is 0.907 * T - 1.406, so 24.70 gives 20.997 and 24.71 gives 21.006. Each
        // later pair straddles the next edge the same way.
        assertEquals(2, Wgbt_index.getWgbtIndex(50, 24.71));
        assertEquals(2, Wgbt_index.getWgbtIndex(50, 29.11));
        assertEquals(3, Wgbt_index.getWgbtIndex(50, 29.12));
        assertEquals(3, Wgbt_index.getWgbtIndex(50, 32.42));
        assertEquals(4, Wgbt_index.getWgbtIndex(50, 32.43));
        assertEquals(4, Wgbt_index.getWgbtIndex(50, 35.72));
        assertEquals(5, Wgbt_index.getWgbtIndex(50, 35.73));
    }

    @Test
    public void heatIndexValueAndBandFromTheRegression() {
        Heat_Index.getHeatType(30, 70); // 86 °F at 70 % feels like 95 °F
        assertEquals(35.04, Heat_Index.sHeatIndexValue, 0.01);
        assertEquals(Heat_Index.Heat.HEAT_INDEX_STATE_EXTREME_CAUTION.ordinal(), Heat_Index.sType);
        assertTrue(Heat_Index.isVaildDisplay);
    }

    @Test
    public void humidexValueAndItsTableDomain() {
        // e is about 29.6 hPa, so H is 30 + 0.5555 * 19.6, which is about 40.9 and rounds to 41.
        assertEquals(41, Humidity_index.gethumidityIndex(70, 30));
        // These pairs sit on each end of both ranges and just past it.
        assertTrue(Humidity_index.getValidRange(21, 20));
        assertTrue(Humidity_index.getValidRange(43, 90));
        assertFalse(Humidity_index.getValidRange(20, 50));
        assertFalse(Humidity_index.getValidRange(44, 50));
        assertFalse(Humidity_index.getValidRange(30, 19));
        assertFalse(Humidity_index.getValidRange(30, 91));
    }

    @Test
    public void fluRiskComesFromAbsoluteHumidityInDryAir() {
        // The absolute humidities are about 3.46, 7.59, 10.02 and 11.84 g/m3, one in each flu band
        // from 3 down to 0.
        assertEquals(3, Flu_Index.getFluMold(20, 20));
        assertEquals(2, Flu_Index.getFluMold(30, 25));
        assertEquals(1, Flu_Index.getFluMold(30, 33));
        assertEquals(0, Flu_Index.getFluMold(30, 39));
        // damp cells hold mould levels, which are no flu level
        assertEquals(0, Flu_Index.getFluMold(30, 85));
        SensorData temperature = new SensorData();
        temperature.setValue(20);
        SensorData humidity = new SensorData();
        humidity.setValue(20);
        // The sensor path gives the same level as calling getFluMold with the raw values.
        assertEquals(3, Flu_Index.getFluMoldIndex(temperature, humidity));
    }

    @Test
    public void valuesOutsideTheFluTableGiveZero() {
        // -0.6 rounds to -1 and 40.5 rounds to 41, both outside 0 to 40. 8.99 is below 9, 101
        // reaches the upper bound, and NaN is stopped before any rounding.
        assertEquals(0, Flu_Index.getFluMold(-0.6, 50));
        assertEquals(0, Flu_Index.getFluMold(40.5, 20));
        assertEquals(0, Flu_Index.getFluMold(20, 8.99));
        assertEquals(0, Flu_Index.getFluMold(20, 101));
        assertEquals(0, Flu_Index.getFluMold(Double.NaN, 20));
    }

    @Test
    public void mouldLevelsFromTheSharedTable() {
        assertEquals(0, MoldIndex.getModeIndex(30, 69));
        assertEquals(1, MoldIndex.getModeIndex(30, 70));
        assertEquals(2, MoldIndex.getModeIndex(30, 80));
        assertEquals(3, MoldIndex.getModeIndex(30, 95));
        // dry air at 20 °C carries flu risk, never mould
        assertEquals(0, MoldIndex.getModeIndex(20, 40));
        // At 19 degrees, getMoldLevel returns 0 whatever the humidity.
        assertEquals(0, MoldIndex.getModeIndex(19, 85));
    }
}
