package unnamed;

import android.util.Log;

import com.ralvinor.bleframework.BluetoothLeService;

public final class ScanTimerTask
  implements Runnable
{
  final BluetoothLeService service;
  
  public ScanTimerTask(BluetoothLeService paramBluetoothLeService)
  {
    this.service = paramBluetoothLeService;
  }
  
  // Ticks every 500 ms while broadcast scanning; scans during the first 5000 ms of each 7500 ms cycle
  public final void run()
  {
    int i = BluetoothLeService.getScanCount(this.service) % 7500;
    if (this.service.mBroadcastScanning) {
      BluetoothLeService.getHandler(this.service).postDelayed(BluetoothLeService.getScanRunnable(this.service), 500L);
    }
    if (i == 0)
    {
      Log.d(BluetoothLeService.getLogTag(), "Start Scan - " + i);
      BluetoothLeService.setScanCount(this.service, 0);
      BluetoothLeService.getBluetoothAdapter(this.service).startLeScan(BluetoothLeService.getBroadcastScanCallback(this.service));
    }
    if (i == 5000)
    {
      Log.d(BluetoothLeService.getLogTag(), "Stop Scan - " + i);
      BluetoothLeService.getBluetoothAdapter(this.service).stopLeScan(BluetoothLeService.getBroadcastScanCallback(this.service));
    }
    BluetoothLeService localBluetoothLeService = this.service;
    BluetoothLeService.setScanCount(localBluetoothLeService, BluetoothLeService.getScanCount(localBluetoothLeService) + 500);
  }
}
