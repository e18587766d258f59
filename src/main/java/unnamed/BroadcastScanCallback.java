package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.ralvinor.bleframework.BluetoothLeService;

public final class BroadcastScanCallback
  implements BluetoothAdapter.LeScanCallback
{
  final BluetoothLeService service;
  
  public BroadcastScanCallback(BluetoothLeService paramBluetoothLeService)
  {
    this.service = paramBluetoothLeService;
  }
  
  public final void onLeScan(BluetoothDevice paramBluetoothDevice, int paramInt, byte[] paramArrayOfByte)
  {
    Log.d(BluetoothLeService.getLogTag(), "Received broadcast data");
    String str1 = paramBluetoothDevice.getName();
    DeviceEntry localDeviceEntry;
    // Fall back to the name remembered in the device list
    if (str1 == null)
    {
      localDeviceEntry = this.service.mDeviceList.findByAddress(paramBluetoothDevice.getAddress());
      if (localDeviceEntry != null) {
        str1 = localDeviceEntry.deviceName;
      }
    }
    if ((str1 == null) || (!str1.matches(this.service.mTargetPeripheralRegExpName)))
    {
      if (str1 != null)
      {
        Log.d(BluetoothLeService.getLogTag(), "Unmatched Device From Broadcast: " + str1);
        return;
      }
      Log.d(BluetoothLeService.getLogTag(), "Null device name");
    }
    if (HexUtils.isAllZero(paramArrayOfByte))
    {
      this.service.stopGettingBroadcastData();
      this.service.gettingBroadcastData(this.service.mBroadcastKeepScanning);
      return;
    }
    if (!this.service.mBroadcastKeepScanning) {
      this.service.stopGettingBroadcastData();
    }
    this.service.onLeScanBroadcast(paramBluetoothDevice, paramInt, paramArrayOfByte);
  }
}
