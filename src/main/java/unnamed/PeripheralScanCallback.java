/*
 * Filters advertisements during a peripheral scan. A device passes only if its name matches the
 * service's target pattern and the 16-bit service UUID parsed from its scan record is accepted by
 * matchesServiceUuid. It then stops scanning unless told to keep scanning, and hands the device,
 * RSSI and record to the service.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.ralvinor.bleframework.BluetoothLeService;

import java.util.UUID;

public final class PeripheralScanCallback
  implements BluetoothAdapter.LeScanCallback
{
  final BluetoothLeService service;
  
  public PeripheralScanCallback(BluetoothLeService service)
  {
    this.service = service;
  }
  
  public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
  {
    // Unlike the broadcast callback, there is no device-list fallback: a nameless device is
    // ignored without a log.
    if ((device.getName() != null) && (device.getName().matches(this.service.mTargetPeripheralRegExpName)))
    {
      // This is null when the record has no type 3 entry; matchesServiceUuid decides what a null
      // means.
      UUID serviceUuid = ServiceUuidParser.parseServiceUuid(scanRecord);
      if (BluetoothLeService.matchesServiceUuid(this.service, serviceUuid))
      {
        Log.i(BluetoothLeService.getLogTag(), "Received packet: " + HexUtils.toHex(scanRecord));
        if (!this.service.mPeripheralKeepScanning) {
          this.service.stopScanningPeripheral();
        }
        this.service.onLeScanPeripheral(device, rssi, scanRecord);
      }
    }
    else if (device.getName() != null)
    {
      Log.d(BluetoothLeService.getLogTag(), "Unmatched Device From Scan: " + device.getName());
    }
  }
}
