/*
 * Drives the duty cycle for broadcast scanning with a shared counter kept in BluetoothLeService.
 * Each run re-posts itself 500 ms later while broadcast scanning is on. It starts an LE scan at
 * the start of each 7500 ms cycle and stops it 5000 ms in.
 */
package unnamed;

import android.util.Log;

import com.ralvinor.bleframework.BluetoothLeService;

public final class ScanTimerTask
  implements Runnable
{
  final BluetoothLeService service;
  
  public ScanTimerTask(BluetoothLeService service)
  {
    this.service = service;
  }
  
  // Ticks every 500 ms while broadcast scanning; scans during the first 5000 ms of each 7500 ms cycle
  public final void run()
  {
    // Trace: the counter values 0, 500 and so on up to 4500 are scanning; 5000 stops the scan;
    // 5500 to 7000 are idle; at 7500 the modulo gives 0 again, scanning restarts and the counter
    // resets.
    int cycleTime = BluetoothLeService.getScanCount(this.service) % 7500;
    // The re-post happens before this tick's work, and the work below still runs once even after
    // the flag is cleared.
    if (this.service.mBroadcastScanning) {
      BluetoothLeService.getHandler(this.service).postDelayed(BluetoothLeService.getScanRunnable(this.service), 500L);
    }
    if (cycleTime == 0)
    {
      Log.d(BluetoothLeService.getLogTag(), "Start Scan - " + cycleTime);
      BluetoothLeService.setScanCount(this.service, 0);
      BluetoothLeService.getBluetoothAdapter(this.service).startLeScan(BluetoothLeService.getBroadcastScanCallback(this.service));
    }
    if (cycleTime == 5000)
    {
      Log.d(BluetoothLeService.getLogTag(), "Stop Scan - " + cycleTime);
      BluetoothLeService.getBluetoothAdapter(this.service).stopLeScan(BluetoothLeService.getBroadcastScanCallback(this.service));
    }
    // The counter advances after the checks, so the first run after a reset to 0 starts a scan.
    BluetoothLeService.setScanCount(this.service, BluetoothLeService.getScanCount(this.service) + 500);
  }
}
