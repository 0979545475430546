package com.dranoto.smartlife.sdk.lock;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dranoto.smartlife.frame.model.Access;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The locks over Android BLE: an LE scan, then a GATT link to one lock, commands written to one
 * characteristic and answers notified on another, both in one service.
 *
 * The protocol:
 * - advertisement: manufacturer data of company COMPANY_ID = devType (1 byte), devId (4 bytes,
 *   big-endian), firmware version (1 byte); the advertised name is the lock's ssid.
 * - app to lock (write): one opcode byte and its payload: 0x01 open + password (UTF-8),
 *   0x02 set clock + seconds since 1970 (4 bytes), 0x03 clear black tags, 0x04 add black tags +
 *   each tag id (4 bytes).
 * - lock to app (notification): one opcode byte and its payload: 0x81 open result + 0 (opened) or
 *   an error, 0x82 tags cleared, 0x83 tags added, 0x84 lock set wanted, 0x85 access records + for
 *   each a tag id (4 bytes), a time in seconds (4 bytes) and a result (1 byte), 0x86 retry the
 *   open, 0x87 retry the connection, 0x88 retry later, 0x89 standing by.
 */
public class LockStrategyImpl extends LockBase {
    /**
     * Only manufacturer data under this id is read; other advertisers are skipped.
     */
    public static final int COMPANY_ID = 0xFFFF;
    public static final UUID SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fee2-0000-1000-8000-00805f9b34fb");
    /**
     * The standard client characteristic configuration descriptor. Writing it turns on
     * notifications at the lock.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** GATT callbacks come on a binder thread; the SDK runs on the main thread. */
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writer;
    /**
     * Set in the GATT callback: true from a connected state until the next state change or
     * release.
     */
    private boolean connected;

    public LockStrategyImpl(Context applicationContext) {
        super(applicationContext);
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            byte[] data = record == null ? null : record.getManufacturerSpecificData(COMPANY_ID);
            // Needs all 6 bytes of devType, devId and firmware. Example: 01 00 00 10 01 02 gives
            // devType 1, devId 4097 and firmware 2.
            if (data == null || data.length < 6) {
                return;
            }
            String name = record.getDeviceName();
            // devType and firmware are read unsigned (0 to 255). devId is signed big-endian, so ff
            // ff ff ff gives -1. A missing name becomes an empty ssid.
            config.onDeviceDetected(data[0] & 0xFF, ByteBuffer.wrap(data, 1, 4).getInt(), data[5] & 0xFF,
                    name == null ? "" : name, result.getDevice().getAddress(), result.getRssi());
        }

        @Override
        public void onScanFailed(int errorCode) {
            config.onScanFailed(errorCode);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Any state other than connected counts as a disconnect, including a connect that
            // fails.
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            if (connected) {
                // Not reported yet: onConnected waits for the notification setup, and until the
                // writer is set, write drops commands.
                g.discoverServices();
            } else {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        config.onDisconnected();
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE);
            // Without the lock's service the link is dropped, and the disconnect reaches the app
            // through onConnectionStateChange.
            if (service == null) {
                g.disconnect();
                return;
            }
            // The lock must offer both characteristics and the descriptor; a missing one throws
            // here on the callback thread.
            writer = service.getCharacteristic(WRITE);
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Connected is reported only here, after the notification descriptor has been written.
            main.post(new Runnable() {
                @Override
                public void run() {
                    config.onConnected();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Read before posting, so the posted task holds this notification's bytes.
            final byte[] value = characteristic.getValue();
            main.post(new Runnable() {
                @Override
                public void run() {
                    answer(value);
                }
            });
        }
    };

    private void answer(byte[] value) {
        // Empty notifications are ignored.
        if (value == null || value.length == 0) {
            return;
        }
        switch (value[0] & 0xFF) {
            case 0x81:
                // A lone 0x81 without a result byte counts as an open error.
                if (value.length > 1 && value[1] == 0) {
                    config.onOpened();
                } else {
                    config.onOpenError();
                }
                break;
            case 0x82:
                config.onTagsClearFinish();
                break;
            case 0x83:
                config.onTagsAdded();
                break;
            case 0x84:
                config.onLockSetRequest();
                break;
            case 0x85: {
                List<Access> records = new ArrayList<>();
                // Records follow the opcode at 9 bytes each, and a tail shorter than 9 is dropped.
                // For example, 1 + 18 bytes gives 2 records.
                ByteBuffer buffer = ByteBuffer.wrap(value, 1, value.length - 1);
                while (buffer.remaining() >= 9) {
                    Access access = new Access();
                    // The tag id becomes the account id as decimal text; lockId and devId stay
                    // unset.
                    access.setAccountId(String.valueOf(buffer.getInt()));
                    // Seconds times 1000 as a long. The int is signed, so a value with its top bit
                    // set comes out negative.
                    access.setStartTime(buffer.getInt() * 1000L);
                    access.setEndTime(access.getStartTime());
                    // The result byte is signed, so 0xFF becomes -1.
                    access.setResult(buffer.get());
                    records.add(access);
                }
                // Reported even when no whole record came, with an empty list.
                config.onAccessRecords(records);
                break;
            }
            case 0x86:
                config.onRetryOpen();
                break;
            case 0x87:
                config.onRetryConnect();
                break;
            case 0x88:
                config.onRetryLater();
                break;
            case 0x89:
                config.onStandby();
                break;
            // Unknown opcodes are ignored.
            default:
                break;
        }
    }

    /** Drops what is left of an earlier attempt's link. */
    @Override
    public void prepare() {
        // A connected link is kept; only a gatt whose link is down is released.
        if (gatt != null && !connected) {
            release();
        }
    }

    @Override
    public void startScan() {
        // Fetched on every scan; the platform returns null while Bluetooth is off.
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            // 2 is this class's own code for having no scanner.
            config.onScanFailed(2);
            return;
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // No filter is set, so every advertiser is reported, and scanCallback keeps only those
        // with this company id's data.
        scanner.startScan(null, settings, scanCallback);
    }

    @Override
    public void stopScan() {
        // When Bluetooth is off, stopping is skipped, but the scanner is dropped either way.
        if (scanner != null && adapter.isEnabled()) {
            scanner.stopScan(scanCallback);
        }
        scanner = null;
    }

    @Override
    public void prepareConnect() {
        stopScan();
    }

    /** Every firmware version speaks the same protocol here. */
    @Override
    public void connect(String mac, int fwVersion) {
        // The platform accepts only upper-case hex addresses, so an app mac in lower case is
        // upper-cased first.
        BluetoothDevice device = adapter.getRemoteDevice(mac.toUpperCase(Locale.US));
        // With autoConnect false this is one direct attempt, not a background wait for the lock.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    @Override
    public void open(String password) {
        // A null password sends the opcode alone.
        write(0x01, password == null ? new byte[0] : password.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void disconnect() {
        if (gatt != null) {
            // Keeps the gatt; release closes it once the link is seen down.
            gatt.disconnect();
        }
    }

    @Override
    public void release() {
        if (gatt != null) {
            gatt.close();
        }
        gatt = null;
        writer = null;
        connected = false;
    }

    /** The lock ends the link after an open; once it has, the link's resources go. */
    @Override
    public void handleRemoteDisconnect() {
        // Acts only once the link is down; a gatt that is still connected is left alone.
        if (gatt != null && !connected) {
            release();
        }
    }

    @Override
    public void syncTime(long timeMillis) {
        // Whole seconds in 4 big-endian bytes: 90500 ms is sent as 02 00 00 00 5a.
        write(0x02, ByteBuffer.allocate(4).putInt((int) (timeMillis / 1000)).array());
    }

    @Override
    public void clearBlackTags() {
        write(0x03, new byte[0]);
    }

    @Override
    public void addBlackTags(int[] tagIds) {
        // Four big-endian bytes per tag: tags 1 and 258 give 04 00 00 00 01 00 00 01 02. An empty
        // array sends the opcode alone.
        ByteBuffer payload = ByteBuffer.allocate(tagIds.length * 4);
        for (int tagId : tagIds) {
            payload.putInt(tagId);
        }
        write(0x04, payload.array());
    }

    private void write(int opcode, byte[] payload) {
        // Before services are found, or after release, the command is dropped without any report.
        if (gatt == null || writer == null) {
            return;
        }
        byte[] command = new byte[payload.length + 1];
        command[0] = (byte) opcode;
        System.arraycopy(payload, 0, command, 1, payload.length);
        writer.setValue(command);
        // The platform takes one GATT write at a time and may refuse one issued before the
        // previous one completes.
        gatt.writeCharacteristic(writer);
    }
}
