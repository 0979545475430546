/*
 * Drives the lock SDK end to end under Robolectric. Before each test, the SDK's static state is
 * reset and a LockServer holding lock L1 is started. A listener that turns every callback into a
 * string in events is registered, and init is called. Tests then call LopeAPI or post numbered
 * messages through the manager's dispatcher, and pump the main looper until an expected event
 * string appears. Finally they compare the whole event list in order, or read the LockDevice's
 * counters and the server's recorded paths and access records.
 */
package com.dranoto.smartlife.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.Lock;
import com.dranoto.smartlife.sdk.control.LopeManager;
import com.dranoto.smartlife.sdk.control.base.BaseController;
import com.dranoto.smartlife.sdk.control.base.MessageDispatcher;
import com.dranoto.smartlife.sdk.data.local.BlackTagStore;
import com.dranoto.smartlife.sdk.data.local.NetDataStore;
import com.dranoto.smartlife.sdk.lift.LiftAdvertiser;
import com.dranoto.smartlife.sdk.storage.table.AppInfoStore;
import com.dranoto.smartlife.sdk.storage.table.LockRepository;
import com.dranoto.smartlife.sdk.storage.table.SdkSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import standin.LockDevice;
import standin.LockServer;

/** The lock SDK's jobs, from LopeAPI or a dispatched message, against a lock and a lock server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LockSdkTest {
    /**
     * The same MAC is given to the LockDevice and to the server's record for L1, so a scan hit and
     * the lock set name the same lock.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, so callbacks reported off the test thread can be appended while runUntil
     * reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final LockServer server = new LockServer();
    /**
     * These values match the server.addLock call for L1 in setUp. Its 0x1001 is 4097, the devId
     * that later appears in uploaded access records.
     */
    private final LockDevice lock = new LockDevice(MAC, 1, 0x1001, 2, "Gate", "123456");
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The tests post jobs to this handler directly, as the SDK's own parts do; send and sendTags
     * go through it.
     */
    private MessageDispatcher dispatcher;

    /**
     * Each callback appends one fixed string, carrying a code, MAC or list where there is one, so
     * tests can assert the exact order of reports.
     */
    private final ILopeStateListener listener = new ILopeStateListener() {
        public void onInitSuccess() { events.add("init"); }
        public void onInitFail() { events.add("init fail"); }
        public void onScanning() { events.add("scanning"); }
        public void onScanFail(int code) { events.add("scan fail " + code); }
        public void onScanDetectedImmediately(Lock found) { events.add("found " + found.getMac()); }
        // Locks are reduced to their MACs, so a lock reported twice would show up twice in the
        // string.
        public void onScanDetectedTogether(List<Lock> locks) {
            List<String> macs = new ArrayList<>();
            for (Lock found : locks) {
                macs.add(found.getMac());
            }
            events.add("found all " + macs);
        }
        public void onConnected() { events.add("connected"); }
        public void onDisconnected() { events.add("disconnected"); }
        public void onOpenSuccess() { events.add("opened"); }
        public void onOpenFailed(int code) { events.add("open fail " + code); }
        public void onSetLockSetSuccess() { events.add("lock set"); }
        public void onSetLockSetFail() { events.add("lock set fail"); }
        // Only the first record's account id is written, so one notification is one event however
        // many records it holds.
        public void onTagAccessNotify(List<Access> records) { events.add("access " + records.get(0).getAccountId()); }
    };

    @Before
    public void setUp() throws Exception {
        // The reset must come before init, so init finds empty stores and a manager whose context
        // is the app.
        FreshSdk.reset(app);
        // Bluetooth must look enabled and BLE supported; otherwise startScan fails with code 2 or
        // 4, as scanFailures shows.
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        server.start();
        server.addLock("L1", MAC, "123456", 1, 0x1001, 2);
        // The listener is set before init so that init's own success is recorded as the first
        // event.
        LopeAPI.get().setListener(listener);
        LopeAPI.get().init("app-key");
        // The dispatcher is read only after init, because the reset left the manager's listener
        // null.
        dispatcher = LopeManager.getInstance().listener.dispatcher;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper, 50 ms of its time per step, until the event is reported. */
    private void runUntil(String event) throws InterruptedException {
        // The loop runs at most 2000 steps of 50 ms, which is 100 s of looper time and covers the
        // 30 s open timeout. The 2 ms real sleep per step lets server replies on other threads
        // arrive.
        for (int i = 0; i < 2000 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    /**
     * Only the last expected string is waited for; the whole list must then be equal, so an extra
     * or missing earlier event fails. Clearing makes the next expect start from nothing.
     */
    private void expect(String... expected) throws InterruptedException {
        runUntil(expected[expected.length - 1]);
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    private void send(int what, int arg1, Object obj) {
        // arg2 is always 0. The job is chosen by what, while arg1 and obj carry that job's flag
        // and payload.
        dispatcher.sendObjectMessage(what, arg1, 0, obj);
    }

    /**
     * Tag jobs read a Bundle rather than obj. dev_id is the lock's device id and id is the tag
     * list, so the message is built with setData.
     */
    private void sendTags(int what, int devId, Integer... ids) {
        Bundle data = new Bundle();
        data.putInt("dev_id", devId);
        data.putIntegerArrayList("id", new ArrayList<>(Arrays.asList(ids)));
        Message message = Message.obtain(dispatcher, what);
        message.setData(data);
        message.sendToTarget();
    }

    @Test
    public void initNeedsAKeyAndTheAppContext() {
        // The init in setUp already reported success. An empty key, and then a null context, each
        // report init fail.
        assertEquals(Collections.singletonList("init"), events);
        LopeAPI.get().init("");
        LopeManager.getInstance().context = null;
        LopeAPI.get().init("app-key");
        assertEquals(Arrays.asList("init", "init fail", "init fail"), events);
    }

    @Test
    public void scanReportsLocksTogetherOrAtOnce() throws Exception {
        events.clear();
        lock.advertise();
        lock.advertise();
        // With false, hits are gathered and reported together when the 1000 ms scan ends.
        LopeAPI.get().startScan(1000, false);
        // the lock advertised twice is reported once
        expect("scanning", "found all [" + MAC + "]");
        // With true, each lock is reported at once. The scan's end then still reports code 3, as a
        // scan that finds nothing does in scanFailures.
        LopeAPI.get().startScan(1000, true);
        expect("scanning", "found " + MAC, "scan fail 3");
    }

    @Test
    public void scanFailures() throws Exception {
        events.clear();
        LopeAPI.get().startScan(1000, false);
        // One idle starts the scan, so its callback is registered with the shadow scanner and can
        // be kept for later.
        shadowOf(Looper.getMainLooper()).idle();
        ScanCallback late = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        expect("scanning", "scan fail 3");
        // a detection after the scan ended is ignored
        lock.advertise();
        final List<ScanResult> seen = new ArrayList<>();
        // A second scan captures a ScanResult for the lock's advert, which is then handed to the
        // finished scan's callback.
        adapter.getBluetoothLeScanner().startScan(new ScanCallback() {
            public void onScanResult(int type, ScanResult result) {
                seen.add(result);
            }
        });
        late.onScanResult(1, seen.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), events);
        shadowOf(adapter).setEnabled(false);
        LopeAPI.get().startScan(1000, false);
        // With Bluetooth off the scan fails with 2, and no scanning event comes first.
        expect("scan fail 2");
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        LopeAPI.get().startScan(1000, false);
        // Without the BLE feature the scan fails with 4.
        expect("scan fail 4");
    }

    @Test
    public void openByMacAndPassword() throws Exception {
        events.clear();
        lock.advertise();
        // The password decides the outcome. The matching one gives opened and increments
        // lock.opens; the wrong one gives open fail 1 and leaves the count at 1.
        LopeAPI.get().openLock(MAC, "123456", 2);
        expect("connected", "opened", "disconnected");
        assertEquals(1, lock.opens);
        LopeAPI.get().openLock(MAC, "654321", 2);
        expect("connected", "open fail 1", "disconnected");
        assertEquals(1, lock.opens);
        // Access records are uploaded in real time, not on the looper, so the test polls for up to
        // 5 s. Each attempt is uploaded with the app key as account, result 0 for the open and 1
        // for the wrong password.
        for (int i = 0; i < 500 && server.accessRecords.size() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals("app-key 0 app-key 1", server.accessRecords.get(0).getString("accountId") + " "
                + server.accessRecords.get(0).getInt("result") + " " + server.accessRecords.get(1).getString("accountId")
                + " " + server.accessRecords.get(1).getInt("result"));
    }

    @Test
    public void lockRetriesReopenAndASecondLockSetRequestFails() throws Exception {
        lock.advertise();
        LopeAPI.get().openLock(MAC, "123456", 2);
        runUntil("opened");
        // After the lock sends 0x86 the SDK opens it a second time, within 100 ms of looper time.
        lock.send(0x86);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, lock.opens);
        // Two 0x84 frames in a row end in open fail 2.
        lock.send(0x84);
        lock.send(0x84);
        runUntil("open fail 2");
    }

    @Test
    public void openTimesOutAfter30Seconds() throws Exception {
        events.clear();
        // No lock advertises this MAC, so the open fails with 5 once its looper-time timeout
        // passes.
        LopeAPI.get().openLock("AA:BB:CC:DD:EE:99", "123456", 2);
        expect("open fail 5");
    }

    @Test
    public void selectALockByMacOrIdOrAskTheServer() throws Exception {
        lock.advertise();
        // 2050 loads the lock set for the listed ids before locks are selected from it.
        send(2050, 1, new ArrayList<>(Collections.singletonList("L1")));
        runUntil("lock set");
        events.clear();
        // 2020 selects by MAC and 2021 by lock id, both within the loaded set. An id or MAC the
        // set lacks fails with 3 and still reports disconnected.
        send(2020, 0, MAC);
        expect("connected", "opened", "disconnected");
        send(2021, 0, "L1");
        expect("connected", "opened", "disconnected");
        send(2021, 0, "L7");
        expect("open fail 3", "disconnected");
        send(2020, 0, "AA:BB:CC:DD:EE:02");
        expect("open fail 3", "disconnected");
        // a mac from a scan that the lock set lacks: the server is asked
        LockDevice other = new LockDevice("AA:BB:CC:DD:EE:02", 1, 0x1002, 2, "Side", "777777");
        other.advertise();
        server.addLock("L2", other.mac, "777777", 1, 0x1002, 2);
        // arg1 1 on 2020 lets the SDK ask the server about a MAC missing from the set, where arg1
        // 0 above failed with 3. A MAC the server also lacks fails with 4.
        send(2020, 1, other.mac);
        expect("connected", "opened", "disconnected");
        send(2020, 1, "AA:BB:CC:DD:EE:03");
        expect("open fail 4");
    }

    @Test
    public void lockSetSync() throws Exception {
        events.clear();
        // The set is fetched from /lock/list and kept by lock id in LockRepository.
        send(2050, 0, new ArrayList<>(Collections.singletonList("L1")));
        expect("lock set");
        assertEquals(MAC, LockRepository.getInstance().locksById.get("L1").getMac());
        assertTrue(LockRepository.getInstance().isLockSetReady());
        // an unchanged set is reported without a request; a changed one is asked for
        send(2050, 0, new ArrayList<>(Collections.singletonList("L1")));
        expect("lock set");
        // Two syncs of the same id list made one /lock/list request.
        assertEquals(1, Collections.frequency(server.paths, "/lock/list"));
        server.stop();
        send(2050, 0, new ArrayList<>(Arrays.asList("L1", "L2")));
        // With the server stopped a changed set fails, and the repository is left not ready.
        expect("lock set fail");
        assertFalse(LockRepository.getInstance().isLockSetReady());
    }

    @Test
    public void shakeSettingIsKeptAndVibratesOnShake() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // 2001 with arg1 1 turns shake on. The setting is stored, so it survives the reset that
        // follows and is read back from storage.
        send(2001, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        FreshSdk.reset(app);
        assertTrue(SdkSettings.getInstance().getBoolean("shake_enable"));
        // An x acceleration of 30 counts as a shake and vibrates with this pattern.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 0f, 0f}).build());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{100, 400, 100, 300}, shadowOf(vibrator).getPattern());
        // 50002 removes the sensor listener and 50001 adds it back, leaving exactly one.
        send(50002, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        send(50001, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // 2001 with arg1 0 turns shake off and removes the listener.
        send(2001, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void bluetoothIsTurnedOnAndTheLockClockSet() throws Exception {
        shadowOf(adapter).setEnabled(false);
        // 2002 turns the Bluetooth adapter on.
        send(2002, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isEnabled());
        lock.advertise();
        LopeAPI.get().openLock(MAC, "123456", 2);
        runUntil("connected");
        // 2023, sent while connected, sets the lock's clock. It is checked to within 5 s of the
        // current time.
        send(2023, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(System.currentTimeMillis() / 1000.0, lock.clockSeconds, 5);
    }

    @Test
    public void blackTagsAreResetThenWrittenInBatchesOfFour() throws Exception {
        // 2100 stores tags 7, 8 and 9 for device id 0x2002 and sets the pending clear flag.
        sendTags(2100, 0x2002, 7, 8, 9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[7, 8, 9]", BlackTagStore.getInstance().getTags(0x2002).keySet().toString());
        assertTrue(SdkSettings.getInstance().getBoolean("clear_black_tags"));
        LockDevice tagged = new LockDevice("AA:BB:CC:DD:EE:04", 2, 0x2002, 2, "Tag", "123456");
        tagged.blackTags.add(1);
        tagged.advertise();
        server.addLock("L4", tagged.mac, "123456", 2, 0x2002, 2);
        // Opening the tagged lock applies the pending clear. Its old tag 1 goes, 7, 8 and 9 are
        // written, and the flag is reset.
        send(2050, 1, new ArrayList<>(Collections.singletonList("L4")));
        runUntil("lock set");
        send(2020, 0, tagged.mac);
        runUntil("opened");
        // the lock's list was cleared first, then written
        assertEquals(Arrays.asList(7, 8, 9), tagged.blackTags);
        assertFalse(SdkSettings.getInstance().getBoolean("clear_black_tags"));
        runUntil("disconnected");
        events.clear();
        // without a pending clear, six tags go in a batch of four and one of two
        lock.advertise();
        LopeAPI.get().openLock(MAC, "123456", 2);
        runUntil("connected");
        // 2059, sent while connected, sends tags for 0x1001. The loop then gives up to 2 s of
        // looper time for both batches to reach the lock.
        sendTags(2059, 0x1001, 1, 2, 3, 4, 5, 6);
        runUntil("opened");
        for (int i = 0; i < 20 && lock.blackTags.size() < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), lock.blackTags);
        // the store keeps them once the last batch is acknowledged
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(6, BlackTagStore.getInstance().getTags(0x1001).size());
    }

    @Test
    public void accessRecordsAreUploadedOrKeptUntilSync() throws Exception {
        lock.advertise();
        // A stored record for account 42. Opening the lock passes it to onTagAccessNotify and
        // uploads it with lock id L1 and the lock's device id.
        lock.logAccess(42, 1_700_000_000, 0);
        send(2050, 1, new ArrayList<>(Collections.singletonList("L1")));
        runUntil("lock set");
        send(2021, 0, "L1");
        runUntil("access 42");
        for (int i = 0; i < 500 && server.accessRecords.size() < 2; i++) {
            Thread.sleep(10);
        }
        // The open's record and the tag record are not uploaded in a fixed order, so the tag one
        // is picked by account id.
        JSONObject tagRecord = server.accessRecords.get(0).getString("accountId").equals("42")
                ? server.accessRecords.get(0) : server.accessRecords.get(1);
        assertEquals("L1 4097", tagRecord.getString("lockId") + " " + tagRecord.getInt("devId"));
        runUntil("disconnected");
        // the server is down: the record is kept, cached (3003), loaded again and sent (3001)
        server.stop();
        events.clear();
        send(2021, 0, "L1");
        runUntil("disconnected");
        // These idles let the failed uploads be handled before the server starts again.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        server.start();
        send(3003, 0, null);
        send(3001, 0, null);
        for (int i = 0; i < 500 && server.accessRecords.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Two records came from the first open, so exactly one kept record arrives after the
        // restart. Its lockId shows it came from the L1 open.
        assertEquals(3, server.accessRecords.size());
        assertEquals("L1", server.accessRecords.get(2).getString("lockId"));
    }

    @Test
    public void liftAdvertiserReadiness() {
        final List<Integer> codes = new ArrayList<>();
        // A controller registered for 2603 collects arg1 of each such message.
        BaseController watcher = new BaseController(LopeManager.getInstance().listener) {
            public void init() {
                registerMessage(2603);
            }

            public boolean handleMessage(Message msg) {
                codes.add(msg.arg1);
                return true;
            }
        };
        watcher.init();
        shadowOf(adapter).setEnabled(false);
        // Three readiness checks are made, two of them not ready. Together they leave exactly
        // codes 1 and 2, in that order.
        assertFalse(new LiftAdvertiser(LopeManager.getInstance().listener).isAdvertisingReady());
        shadowOf(adapter).setEnabled(true);
        LiftAdvertiser advertiser = new LiftAdvertiser(LopeManager.getInstance().listener);
        assertTrue(advertiser.isAdvertisingReady());
        advertiser.callback = null;
        assertFalse(advertiser.isAdvertisingReady());
        // Messages are delivered only when the looper runs, hence the idle before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 2), codes);
    }

    @Test
    public void appInfoStoreLoadsSavesAndClears() {
        AppInfoStore store = AppInfoStore.getInstance();
        // Clearing first makes the _app_info table empty, so the row below is the only one.
        store.clear();
        // A row is written straight into lope_sdk.db's _app_info table with the columns load
        // reads: _pkg, _vs and _vi.
        SQLiteDatabase db = app.openOrCreateDatabase("lope_sdk.db", Context.MODE_PRIVATE, null);
        ContentValues row = new ContentValues();
        row.put("_pkg", "com.ralvitor");
        row.put("_vs", "1.2");
        row.put("_vi", 12);
        db.insert("_app_info", null, row);
        db.close();
        assertTrue(store.load());
        // After clear, save still writes the loaded values. So clear empties the table but not the
        // values held in memory.
        store.clear();
        assertTrue(store.save());
        db = app.openOrCreateDatabase("lope_sdk.db", Context.MODE_PRIVATE, null);
        android.database.Cursor cursor = db.rawQuery("SELECT _pkg, _vs, _vi FROM _app_info", null);
        assertTrue(cursor.moveToNext());
        assertEquals("com.ralvitor 1.2 12", cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getInt(2));
        cursor.close();
        db.close();
        // This final clear leaves the table with no rows.
        store.clear();
        db = app.openOrCreateDatabase("lope_sdk.db", Context.MODE_PRIVATE, null);
        assertEquals(0, db.rawQuery("SELECT * FROM _app_info", null).getCount());
        db.close();
    }
}
