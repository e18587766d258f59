/*
 * Receives GATT events for devices owned by BluetoothLeService and relays them to it. A connection
 * change is matched to its device-list entry by GATT handle, reported to the service, recorded in
 * the list and broadcast. After connecting, service discovery is started; its result is checked
 * against the service's target UUIDs before onMatchServicesDiscovered is called. Characteristic
 * reads and notifications both go to parseReceivedPacket.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.ralvinor.bleframework.BluetoothDeviceList;
import com.ralvinor.bleframework.BluetoothLeService;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

public final class LeGattCallback
  extends BluetoothGattCallback
{
  final BluetoothLeService service;
  
  public LeGattCallback(BluetoothLeService service)
  {
    this.service = service;
  }
  
  public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
  {
    // The list entry for this GATT handle must exist, because its device field is read without a
    // check.
    BluetoothDevice device = this.service.mDeviceList.findByGatt(gatt).device;
    if (newState == BluetoothProfile.STATE_CONNECTED)
    {
      Log.i(BluetoothLeService.getLogTag(), "Connected to GATT server.");
      // The order is service hook, stored state, then broadcast, so receivers of the broadcast see
      // the list already updated.
      this.service.onConnected(gatt);
      this.service.mDeviceList.setStateByGatt(gatt, BluetoothDeviceList.ConnectionState.STATE_CONNECTED);
      this.service.broadcastUpdate(BluetoothLeService.ACTION_GATT_CONNECTED, device);
      // Discovery is asynchronous; its result arrives in onServicesDiscovered.
      boolean started = gatt.discoverServices();
      Log.i(BluetoothLeService.getLogTag(), "Attempting to start service discovery:" + started);
    }
    else if (newState == BluetoothProfile.STATE_DISCONNECTED)
    {
      Log.i(BluetoothLeService.getLogTag(), "Disconnected from GATT server.");
      this.service.onDisconnected(gatt);
      this.service.mDeviceList.setStateByGatt(gatt, BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED);
      this.service.broadcastUpdate(BluetoothLeService.ACTION_GATT_DISCONNECTED, device);
    }
  }
  
  public final void onServicesDiscovered(BluetoothGatt gatt, int status)
  {
    if (status == BluetoothGatt.GATT_SUCCESS)
    {
      Log.i(BluetoothLeService.getLogTag(), "mBluetoothGatt = " + gatt);
      List<BluetoothGattService> services = this.service.getSupportedGattServices(gatt);
      Log.i(BluetoothLeService.getLogTag(), "Discovered GATT services of the device");
      Iterator<BluetoothGattService> serviceIterator = services.iterator();
      while (serviceIterator.hasNext())
      {
        UUID serviceUuid = serviceIterator.next().getUuid();
        Log.i(BluetoothLeService.getLogTag(), "Supported GATT service UUID:" + serviceUuid.toString());
      }
      // With no target list, any successful discovery counts as a match.
      if (this.service.mTargetServiceUUIDs == null)
      {
        this.service.onMatchServicesDiscovered(gatt, status);
        return;
      }
      // Every target UUID must be among the discovered services
      boolean allMatched = true;
      ListIterator<UUID> targetIterator = this.service.mTargetServiceUUIDs.listIterator();
      while (targetIterator.hasNext())
      {
        UUID targetUuid = targetIterator.next();
        Iterator<BluetoothGattService> discoveredIterator = services.iterator();
        boolean found = false;
        while (discoveredIterator.hasNext())
        {
          UUID discoveredUuid = discoveredIterator.next().getUuid();
          if (discoveredUuid.equals(targetUuid))
          {
            Log.i(BluetoothLeService.getLogTag(), "Matched GATT service UUID:" + discoveredUuid.toString());
            found = true;
            break;
          }
        }
        if (!found)
        {
          allMatched = false;
          break;
        }
      }
      // On a partial match, no callback is made at all; the discovery is only logged.
      if (allMatched)
      {
        Log.i(BluetoothLeService.getLogTag(), "Matched all Service UUID");
        this.service.onMatchServicesDiscovered(gatt, status);
      }
      return;
    }
    Log.w(BluetoothLeService.getLogTag(), "onServicesDiscovered received: " + status);
  }
  
  public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
  {
    // Failed reads are dropped silently, while notifications below are always parsed.
    if (status == BluetoothGatt.GATT_SUCCESS) {
      this.service.parseReceivedPacket(characteristic);
    }
  }
  
  public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
  {
    this.service.parseReceivedPacket(characteristic);
  }
}
