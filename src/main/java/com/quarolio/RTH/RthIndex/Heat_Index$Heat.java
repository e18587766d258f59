package com.quarolio.RTH.RthIndex;

/**
 * The ordinal is stored as Heat_Index.sType, so reordering the constants changes what callers see.
 */
public enum Heat_Index$Heat
{
	HEAT_INDEX_STATE_BLANK,
	
	HEAT_INDEX_STATE_COMFORT, 

	HEAT_INDEX_STATE_CAUTION, 
	
	HEAT_INDEX_STATE_EXTREME_CAUTION, 
	
	HEAT_INDEX_STATE_DANGER,
	
	HEAT_INDEX_STATE_EXTREME_DANGER;
}
