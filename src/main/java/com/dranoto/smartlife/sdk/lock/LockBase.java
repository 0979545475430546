/*
 * Base for lock strategies that keeps the application context and, in init, stores the config and
 * the default Bluetooth adapter, succeeding only when the device has an adapter.
 */
package com.dranoto.smartlife.sdk.lock;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public abstract class LockBase
  implements LockStrategy
{
  protected BluetoothAdapter  adapter;
  protected Context           context;
  protected LockConfig        config;
  
  public LockBase(Context applicationContext)
  {
    this.context = applicationContext;
  }
  
  @Override
  public boolean init(LockConfig config)
  {
    assert (config != null);
    this.config = config;
    this.adapter = BluetoothAdapter.getDefaultAdapter();
    return this.adapter != null;
  }
}
