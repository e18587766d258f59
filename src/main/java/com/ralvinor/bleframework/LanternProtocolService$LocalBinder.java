package com.ralvinor.bleframework;

public class LanternProtocolService$LocalBinder extends BluetoothLeService$LocalBinder {
     	  final LanternProtocolService service2;
     	  /**
     	   * The service is kept again under its own type so getService can return the Lantern API
     	   * without a cast.
     	   */
     	  public LanternProtocolService$LocalBinder(final LanternProtocolService service) {
     	   super(service);
     	          service2 = service;
     	  }
     	 
     	  @Override
     	  public LanternProtocolService getService() {
     	          return service2;
     	  }
     }
