/*
 * Prepares Bluetooth LE advertising for the lift feature and reports the outcome through the
 * listener's dispatcher. The constructor takes the default adapter. On Lollipop or later it also
 * takes the adapter's LE advertiser and builds a callback that dispatches event 2602 on start and
 * 2603 with the error code on failure. isAdvertisingReady dispatches 2603 with an SDK error code
 * when a prerequisite is missing, rather than only returning false. The broadcast duration falls
 * back to the default when set out of range.
 */
package com.dranoto.smartlife.sdk.lift;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Build;
import android.util.Log;

import com.dranoto.smartlife.sdk.control.base.LiftResultListener;

public final class LiftAdvertiser
{
  public BluetoothAdapter                              adapter;
  public BluetoothLeAdvertiser                         advertiser;
  public AdvertiseCallback                             callback;
  public LiftResultListener                         reporter;
  
  public LiftAdvertiser(LiftResultListener reporter)
  {
    this.reporter = reporter;
    adapter = BluetoothAdapter.getDefaultAdapter();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Devices without Bluetooth give a null adapter, so the advertiser stays null and
      // isAdvertisingReady reports the failure.
      advertiser = adapter != null ? adapter.getBluetoothLeAdvertiser() : null;
      // Event 2602 reports a started advertisement, 2603 a failure with its error code
      callback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AdvertiseCallback()
      {
        @Override
        public final void onStartSuccess(AdvertiseSettings settingInEffect)
        {
          if (settingInEffect != null) {
            Log.d("LiftStrategy", "onStartSuccess TxPowerLv=" + settingInEffect.getTxPowerLevel() + " mode=" + settingInEffect.getMode() + " timeout=" + settingInEffect.getTimeout());
          } else {
            Log.d("LiftStrategy", "onStartSuccess, settingInEffect is null");
          }
          LiftAdvertiser.this.reporter.dispatcher.dispatch(2602, 0L);
        }
        
        @Override
        public final void onStartFailure(int errorCode)
        {
          Log.d("LiftStrategy", "onStartFailure errorCode=" + errorCode);
          LiftAdvertiser.this.reporter.dispatcher.dispatch(2603, errorCode);
        }
      } : null;
    }
  }
  
  public int broadcastDuration = Const.APP_BROADCAST_DURATION;
  
  public final void setBroadcastDuration(int ms)
  {
    broadcastDuration = ms;
    // Example: 20 or 6000 become 800, while 50 and 5000 are kept because both bounds are
    // inclusive.
    if ((broadcastDuration < Const.APP_BROADCAST_DURATION_MIN) || (broadcastDuration > Const.APP_BROADCAST_DURATION_MAX)) {
      broadcastDuration = Const.APP_BROADCAST_DURATION;
    }
  }
  
  public final boolean isAdvertisingReady()
  {
    if ((adapter == null) || (!adapter.isEnabled()) || (advertiser == null)) {
      // A missing adapter, a disabled adapter and a missing advertiser all report
      // ERROR_LIFT_BT_NOT_OPEN.
      reporter.dispatcher.dispatch(2603, Const.ERROR_LIFT_BT_NOT_OPEN);
      return false;
    }
    if ((advertiser == null) || (callback == null)) {
      reporter.dispatcher.dispatch(2603, Const.ERROR_LIFT_BT_NOT_SUPPORT);
      return false;
    }
    return true;
  }
}
