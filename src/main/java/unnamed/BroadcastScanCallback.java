/*
 * Filters broadcast advertisements from the BLE adapter and hands accepted ones to
 * BluetoothLeService. A device name is taken from the advertisement, or else from the service's
 * device list, and checked against the service's target name pattern. An all-zero scan record
 * makes the service stop broadcast scanning and start it again. Otherwise scanning stops unless
 * the service asks to keep scanning, and the record is passed on with its RSSI.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.ralvinor.bleframework.BluetoothLeService;

public final class BroadcastScanCallback
  implements BluetoothAdapter.LeScanCallback
{
  final BluetoothLeService service;
  
  public BroadcastScanCallback(BluetoothLeService service)
  {
    this.service = service;
  }
  
  public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
  {
    Log.d(BluetoothLeService.getLogTag(), "Received broadcast data");
    String deviceName = device.getName();
    DeviceEntry entry;
    // Fall back to the name remembered in the device list
    if (deviceName == null)
    {
      entry = this.service.mDeviceList.findByAddress(device.getAddress());
      if (entry != null) {
        deviceName = entry.deviceName;
      }
    }
    // A null name does not return here: it is only logged and falls through, so nameless devices
    // still reach the checks below. Only a non-null name that fails the pattern is dropped.
    if ((deviceName == null) || (!deviceName.matches(this.service.mTargetPeripheralRegExpName)))
    {
      if (deviceName != null)
      {
        Log.d(BluetoothLeService.getLogTag(), "Unmatched Device From Broadcast: " + deviceName);
        return;
      }
      Log.d(BluetoothLeService.getLogTag(), "Null device name");
    }
    // An all-zero record is never delivered; scanning is restarted with the same keep-scanning
    // flag instead.
    if (HexUtils.isAllZero(scanRecord))
    {
      this.service.stopGettingBroadcastData();
      this.service.gettingBroadcastData(this.service.mBroadcastKeepScanning);
      return;
    }
    // Scanning is stopped before delivery, so the callback's consumer sees scanning already halted
    // when the flag is false.
    if (!this.service.mBroadcastKeepScanning) {
      this.service.stopGettingBroadcastData();
    }
    this.service.onLeScanBroadcast(device, rssi, scanRecord);
  }
}
