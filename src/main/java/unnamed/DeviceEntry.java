/*
 * Holds one GATT device's record in a BluetoothDeviceList: its address, its name, the device and
 * GATT handles, its connection state, and the service and characteristic chosen for it. The
 * callbacks use the name as a fallback and set the state through the owning list.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.ralvinor.bleframework.BluetoothDeviceList;

public final class DeviceEntry
{
  final BluetoothDeviceList deviceList;
  public String address;
  String deviceName;
  public BluetoothDevice device;
  public BluetoothGatt gatt;
  public BluetoothDeviceList.ConnectionState connectionState;
  public BluetoothGattService service;
  public BluetoothGattCharacteristic characteristic;
  
  public DeviceEntry(BluetoothDeviceList deviceList, String address, BluetoothDevice device, BluetoothGatt gatt)
  {
    this.deviceList = deviceList;
    this.address = address;
    // The name is read once here, so a later change on the device is not reflected; the device
    // must be non-null.
    this.deviceName = device.getName();
    this.device = device;
    this.gatt = gatt;
    // Every new entry starts disconnected, and service and characteristic stay null until a caller
    // fills them in.
    this.connectionState = BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED;
    this.service = null;
    this.characteristic = null;
  }
}
