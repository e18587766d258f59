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
  
  public DeviceEntry(BluetoothDeviceList paramBluetoothDeviceList, String paramString, BluetoothDevice paramBluetoothDevice, BluetoothGatt paramBluetoothGatt)
  {
    this.deviceList = paramBluetoothDeviceList;
    this.address = paramString;
    this.deviceName = paramBluetoothDevice.getName();
    this.device = paramBluetoothDevice;
    this.gatt = paramBluetoothGatt;
    this.connectionState = BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED;
    this.service = null;
    this.characteristic = null;
  }
}
