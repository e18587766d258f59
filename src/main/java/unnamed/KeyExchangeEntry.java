/*
 * Holds per-address key-exchange progress in a LanternDeviceList. It starts as not exchanged, with
 * no shared key and both flags cleared.
 */
package unnamed;

import com.ralvinor.bleframework.LanternDeviceList;

public final class KeyExchangeEntry
{
  final LanternDeviceList deviceList;
  public String address;
  public LanternDeviceList.KeyExchangeState keyExchangeState;
  public byte[] sharedKey;
  public boolean keyReady;
  public boolean keyRequested;
  
  public KeyExchangeEntry(LanternDeviceList deviceList, String address)
  {
    this.deviceList = deviceList;
    this.address = address;
    this.keyExchangeState = LanternDeviceList.KeyExchangeState.STATE_NOT_EXCHANGE;
    this.sharedKey = null;
    this.keyReady = false;
    this.keyRequested = false;
  }
}
