/*
 * Turns temperature and relative humidity into a mold level by looking up Flu_Index.fluMoldTable;
 * humidity below 40 and temperature outside 19–40 (both ends excluded) give 0.
 */
package com.quarolio.RTH.RthIndex;

public class MoldIndex {
	
	public static int getModeIndex(double mTemperatureValue, double mRelativeHumidityValue) {
		int mType = 0;
		char mFluDanger = 0;
		if (mRelativeHumidityValue >= 40.0 && mRelativeHumidityValue <= 100.0){
			// Capping at 90 keeps the column at most (int)90 - 9 = 81. The row is the rounded
			// temperature, so 25.6 reads row 26.
			if (mRelativeHumidityValue >= 90.0)
				mRelativeHumidityValue = 90.0;
			if (mTemperatureValue > 19.0 && mTemperatureValue < 40.0) {
				int nTemperatureIndex = (int) Math.round(mTemperatureValue);
				
				mFluDanger = Flu_Index.fluMoldTable[nTemperatureIndex][((int) mRelativeHumidityValue) - 9];
			} else {
				mFluDanger = 0;
			}
		}
		
		// Table values 3, 4 and 5 become 1, 2 and 3; any other nonzero cell passes through
		// unchanged.
		if (mFluDanger != 0) {
			if (mFluDanger == 3) {
				mType = 1;
			} else if (mFluDanger == 4) {
				mType = 2;
			} else if (mFluDanger == 5) {
				mType = 3;
			} else
				mType = mFluDanger;
		}
		return mType;
	}
}
