package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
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
  
  public LeGattCallback(BluetoothLeService paramBluetoothLeService)
  {
    this.service = paramBluetoothLeService;
  }
  
  public final void onConnectionStateChange(BluetoothGatt paramBluetoothGatt, int paramInt1, int paramInt2)
  {
    BluetoothDevice localBluetoothDevice = this.service.mDeviceList.findByGatt(paramBluetoothGatt).device;
    if (paramInt2 == 2)
    {
      Log.i(BluetoothLeService.getLogTag(), "Connected to GATT server.");
      this.service.onConnected(paramBluetoothGatt);
      this.service.mDeviceList.setStateByGatt(paramBluetoothGatt, BluetoothDeviceList.ConnectionState.STATE_CONNECTED);
      this.service.broadcastUpdate("com.ralvinor.bleframework.ACTION_GATT_CONNECTED", localBluetoothDevice);
      boolean bool = paramBluetoothGatt.discoverServices();
      Log.i(BluetoothLeService.getLogTag(), "Attempting to start service discovery:" + bool);
    }
    else if (paramInt2 == 0)
    {
      Log.i(BluetoothLeService.getLogTag(), "Disconnected from GATT server.");
      this.service.onDisconnected(paramBluetoothGatt);
      this.service.mDeviceList.setStateByGatt(paramBluetoothGatt, BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED);
      this.service.broadcastUpdate("com.ralvinor.bleframework.ACTION_GATT_DISCONNECTED", localBluetoothDevice);
    }
  }
  
  public final void onServicesDiscovered(BluetoothGatt paramBluetoothGatt, int paramInt)
  {
    if (paramInt == 0)
    {
      Log.i(BluetoothLeService.getLogTag(), "mBluetoothGatt = " + paramBluetoothGatt);
      List localList = this.service.getSupportedGattServices(paramBluetoothGatt);
      Log.i(BluetoothLeService.getLogTag(), "Discovered GATT services of the device");
      Iterator localIterator1 = localList.iterator();
      while (localIterator1.hasNext())
      {
        UUID localUUID6 = ((BluetoothGattService)localIterator1.next()).getUuid();
        Log.i(BluetoothLeService.getLogTag(), "Supported GATT service UUID:" + localUUID6.toString());
      }
      if (this.service.mTargetServiceUUIDs == null)
      {
        this.service.onMatchServicesDiscovered(paramBluetoothGatt, paramInt);
        return;
      }
      // Every target UUID must be among the discovered services
      int i = 1;
      ListIterator localListIterator = this.service.mTargetServiceUUIDs.listIterator();
      while (localListIterator.hasNext())
      {
        UUID localUUID2 = (UUID)localListIterator.next();
        Iterator localIterator2 = localList.iterator();
        boolean bool2 = false;
        while (localIterator2.hasNext())
        {
          UUID localUUID3 = ((BluetoothGattService)localIterator2.next()).getUuid();
          if (localUUID3.equals(localUUID2))
          {
            Log.i(BluetoothLeService.getLogTag(), "Matched GATT service UUID:" + localUUID3.toString());
            bool2 = true;
            break;
          }
        }
        if (!bool2)
        {
          i = 0;
          break;
        }
      }
      if (i != 0)
      {
        Log.i(BluetoothLeService.getLogTag(), "Matched all Service UUID");
        this.service.onMatchServicesDiscovered(paramBluetoothGatt, paramInt);
      }
      return;
    }
    Log.w(BluetoothLeService.getLogTag(), "onServicesDiscovered received: " + paramInt);
  }
  
  public final void onCharacteristicRead(BluetoothGatt paramBluetoothGatt, BluetoothGattCharacteristic paramBluetoothGattCharacteristic, int paramInt)
  {
    if (paramInt == 0) {
      this.service.parseReceivedPacket(paramBluetoothGattCharacteristic);
    }
  }
  
  public final void onCharacteristicChanged(BluetoothGatt paramBluetoothGatt, BluetoothGattCharacteristic paramBluetoothGattCharacteristic)
  {
    this.service.parseReceivedPacket(paramBluetoothGattCharacteristic);
  }
}
