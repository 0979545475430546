package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.dranoto.smartlife.sdk.lock.LockStrategyImpl;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for a door lock (a device; tests and examples only). Through Robolectric's Bluetooth
 * shadows it advertises as LockStrategyImpl's protocol says, and on the GATT link that the app
 * opens it plays the lock's side: it opens when the password matches (then sends the access
 * records it logged), sets its clock, clears and adds black tags, and answers each command.
 */
public class LockDevice {
    public final String mac;
    private final int devType;
    private final int devId;
    private final int fwVersion;
    private final String name;
    private final String password;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream accessLog = new ByteArrayOutputStream();

    public final List<Integer> blackTags = new CopyOnWriteArrayList<>();
    public volatile int opens;
    public volatile long clockSeconds;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public LockDevice(String mac, int devType, int devId, int fwVersion, String name, String password) {
        this.mac = mac;
        this.devType = devType;
        this.devId = devId;
        this.fwVersion = fwVersion;
        this.name = name;
        this.password = password;
    }

    /** Shows up in scans from now on, and takes GATT connections (Bluetooth must be on). */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer data = ByteBuffer.allocate(3 + 2 + nameBytes.length + 10);
        data.put(new byte[]{2, 0x01, 0x06});
        data.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        data.put((byte) 9).put((byte) 0xFF).put((byte) (LockStrategyImpl.COMPANY_ID & 0xFF))
                .put((byte) (LockStrategyImpl.COMPANY_ID >> 8)).put((byte) devType).putInt(devId).put((byte) fwVersion);
        // Each scan result carries a fixed signal strength of -60, while a real lock's strength
        // changes with distance and surroundings.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(data.array()), -60, 0);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        shadowOf(adapter.getRemoteDevice(mac)).setGattConnectionInterceptor(this::accept);
    }

    /** Keeps a tag's access, sent to the app after the next open. */
    public void logAccess(int tagId, int timeSeconds, int result) {
        accessLog.write(ByteBuffer.allocate(9).putInt(tagId).putInt(timeSeconds).put((byte) result).array(), 0, 9);
    }

    /** Sends a notification to the app: one opcode byte and its payload. */
    public void send(int opcode, byte... payload) {
        byte[] value = new byte[payload.length + 1];
        value[0] = (byte) opcode;
        System.arraycopy(payload, 0, value, 1, payload.length);
        notify.setValue(value);
        // The notification goes straight to the app's callback on the calling thread, with no
        // radio link in between, so the app has handled it before send returns.
        app.onCharacteristicChanged(gatt, notify, value);
    }

    private void accept(BluetoothGatt connection) {
        gatt = connection;
        ShadowBluetoothGatt shadow = shadowOf(connection);
        BluetoothGattService service = new BluetoothGattService(LockStrategyImpl.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(LockStrategyImpl.WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(LockStrategyImpl.NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                final byte[] command = characteristic.getValue();
                app.onCharacteristicWrite(g, characteristic, status);
                main.post(() -> receive(command));
            }
        });
        main.post(() -> shadow.notifyConnection(mac));
    }

    private void receive(byte[] command) {
        byte[] payload = Arrays.copyOfRange(command, 1, command.length);
        switch (command[0]) {
            case 0x01:
                if (!password.equals(new String(payload, StandardCharsets.UTF_8))) {
                    send(0x81, (byte) 1);
                    return;
                }
                opens++;
                send(0x81, (byte) 0);
                if (accessLog.size() > 0) {
                    send(0x85, accessLog.toByteArray());
                    accessLog.reset();
                }
                break;
            case 0x02:
                clockSeconds = ByteBuffer.wrap(payload).getInt() & 0xFFFFFFFFL;
                break;
            case 0x03:
                blackTags.clear();
                send(0x82);
                break;
            case 0x04:
                for (ByteBuffer ids = ByteBuffer.wrap(payload); ids.remaining() >= 4; ) {
                    blackTags.add(ids.getInt());
                }
                send(0x83);
                break;
            default:
                break;
        }
    }
}
