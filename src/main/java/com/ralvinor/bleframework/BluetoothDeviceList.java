/*
 * Keeps an in-memory list of device entries and finds an entry by its GATT handle, its stored
 * characteristic or its address, using a linear scan that returns the first match or null. The
 * service adds entries directly to devices after checking maxDevices, and changes connection state
 * through the setState methods.
 */
package com.ralvinor.bleframework;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.DeviceEntry;

/**
 * Not thread safe
 */
public final class BluetoothDeviceList {

    public enum ConnectionState {
        STATE_DISCONNECTED, STATE_CONNECTING, STATE_CONNECTED
    }

    /**
     * Matches by reference identity, so only the exact BluetoothGatt object stored in an entry is
     * found, not an equal one.
     */
    public final DeviceEntry findByGatt(BluetoothGatt gatt) {
        boolean found = false;
        Iterator<DeviceEntry> iterator = devices.iterator();
        DeviceEntry enryItem = null;
        while (!found && iterator.hasNext())
        {
            enryItem = iterator.next();
            if (enryItem.gatt == gatt)
                found = true;
        }
        return found ? enryItem : null;
    }

    /**
     * Compares by reference with the characteristic the service stores on an entry when enabling
     * TX notifications.
     */
    final DeviceEntry findByCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean found = false;
        Iterator<DeviceEntry> iterator = devices.iterator();
        DeviceEntry enryItem = null;
        while (!found && iterator.hasNext())
        {
            enryItem = iterator.next();
            if (enryItem.characteristic == characteristic)
                found = true;
        }
        return found ? enryItem : null;
    }

    /**
     * Calls equals on each entry's address, so every stored entry needs a non-null address; a null
     * argument finds nothing.
     */
    public final DeviceEntry findByAddress(String address) {
        boolean found = false;
        Iterator<DeviceEntry> iterator = devices.iterator();
        DeviceEntry enryItem = null;
        while (!found && iterator.hasNext())
        {
            enryItem = iterator.next();
            if (enryItem.address.equals(address))
                found = true;
        }
        return found ? enryItem : null;
    }

    /**
     * An unknown GATT handle is ignored silently, and no entry is created here.
     */
    public final void setStateByGatt(BluetoothGatt gatt, ConnectionState state) {
        DeviceEntry enryItem = findByGatt(gatt);
        if (enryItem != null)
            enryItem.connectionState = state;
    }

    final void setStateByAddress(String address, ConnectionState state) {
        DeviceEntry enryItem = findByAddress(address);
        if (enryItem != null)
            enryItem.connectionState = state;
    }

    public final int size() { return devices.size(); }

    /**
     * An index at or past size yields null instead of an exception.
     */
    final DeviceEntry getDevice(int index) { return (index < size()) ? devices.get(index) : null; }

    final boolean contains(String address) { return findByAddress(address) != null; }


    List<DeviceEntry> devices;
    /**
     * Capacity checked by the service before it adds an entry; the constructor raises it from this
     * initial value.
     */
    int maxDevices = 1;

    public BluetoothDeviceList() {
        // At most four entries are kept. Once the list is full, connect refuses new devices.
        maxDevices = 4;
        devices = new ArrayList<>();
    }
}
