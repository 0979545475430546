package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a door of the door-lock BLE library (a device; tests and examples only): it shows
 * up in LE scans through Robolectric's scanner shadow, advertising its serial as its name.
 */
public class DoorDevice {
    public static void advertise(String mac, String serial, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] name = serial.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[2 + name.length];
        data[0] = (byte) (name.length + 1);
        data[1] = 0x09;
        System.arraycopy(name, 0, data, 2, name.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(data), rssi, 0));
    }
}
