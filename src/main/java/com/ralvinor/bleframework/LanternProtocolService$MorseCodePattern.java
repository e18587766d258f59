package com.ralvinor.bleframework;

/**
 * Passed whole to createMorsePacket by setMorseCodePattern.
 */
public enum LanternProtocolService$MorseCodePattern {
    START,
    MAIN_LIGHT_KEEP_ON,
    MAIN_LIGHT_KEEP_OFF,
    SHORT_FLASH_MAIN_LIGHT,
    LONG_FLASH_MAIN_LIGHT,
    END
}
