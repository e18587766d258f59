/*
 * Holds key-exchange entries in a plain list and finds one by address with a linear scan that
 * returns the first match or null; KeyExchangeState names three stages of a key exchange.
 */
package com.ralvinor.bleframework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.KeyExchangeEntry;

/**
 * Not thread safe
 */
public final class LanternDeviceList {
	public enum KeyExchangeState {
        STATE_NOT_EXCHANGE, STATE_EXCHANGING, STATE_EXCHANGED
    }

    /**
     * Entry addresses must be non-null because equals is called on them; a null argument finds
     * nothing.
     */
    final KeyExchangeEntry findByAddress(String address) {
        boolean found = false;
        Iterator<KeyExchangeEntry> iterator = devices.iterator();
        KeyExchangeEntry enryItem = null;
        while (!found && iterator.hasNext())
        {
            enryItem = iterator.next();
            if (enryItem.address.equals(address))
                found = true;
        }
        return found ? enryItem : null;
    }

    List<KeyExchangeEntry> devices;

    public LanternDeviceList() {
        devices = new ArrayList<>();
    }
}
