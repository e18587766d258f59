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
  
  public PeripheralScanCallback(BluetoothLeService paramBluetoothLeService)
  {
    this.service = paramBluetoothLeService;
  }
  
  public final void onLeScan(BluetoothDevice paramBluetoothDevice, int paramInt, byte[] paramArrayOfByte)
  {
    if ((paramBluetoothDevice.getName() != null) && (paramBluetoothDevice.getName().matches(this.service.mTargetPeripheralRegExpName)))
    {
      UUID localUUID = ServiceUuidParser.parseServiceUuid(paramArrayOfByte);
      if (BluetoothLeService.matchesServiceUuid(this.service, localUUID))
      {
        String str = HexUtils.toHex(paramArrayOfByte);
        Log.i(BluetoothLeService.getLogTag(), "Received packet: " + str);
        if (!this.service.mPeripheralKeepScanning) {
          this.service.stopScanningPeripheral();
        }
        this.service.onLeScanPeripheral(paramBluetoothDevice, paramInt, paramArrayOfByte);
      }
    }
    else if (paramBluetoothDevice.getName() != null)
    {
      Log.d(BluetoothLeService.getLogTag(), "Unmatched Device From Scan: " + paramBluetoothDevice.getName());
    }
  }
}
