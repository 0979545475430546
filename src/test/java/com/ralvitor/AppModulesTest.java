/*
 * Starts MainApplication and MainActivity under Robolectric and takes the React context the
 * application's host built. The three native modules are then called as JavaScript would call
 * them, and every Callback and Promise outcome is recorded as text in results. The Bluetooth
 * state, the BLE feature, the running-task list and the pay answer are set through shadows or test
 * setters, and devices become visible by being advertised. await waits for asynchronous results by
 * running the main looper. Push messages go through PushAgent and are checked on the notification
 * manager and on the events the React context emitted.
 */
package com.ralvitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.dranoto.smartlife.sdk.FreshSdk;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.ralvitor.module.alipay.AlipayModule;
import com.ralvitor.module.bleDoor.BleDoorRNModule;
import com.ralvitor.module.bleDoor.LopeBleRNModule;
import com.ralvitor.wxapi.WXEntryActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import standin.DoorDevice;
import standin.LockDevice;

/** The app started as Android starts it, its modules called as React Native calls them. */
@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {
    /**
     * Used both as the advertised lock's address and as the target of the opens that should reach
     * it.
     */
    private static final String LOCK_MAC = "AA:BB:CC:DD:EE:01";

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, because await reads its size while callbacks may add entries from
     * whatever thread delivers them.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ReactApplicationContext reactContext;
    private AlipayModule alipay;
    private BleDoorRNModule door;
    private LopeBleRNModule lope;
    private org.robolectric.android.controller.ActivityController<MainActivity> screen;

    /** A JavaScript callback: records its arguments. */
    private Callback js(final String name) {
        // Each call appends the name, a space and Arrays.toString of its arguments, for example
        // "check [3, {state=1}]".
        return args -> results.add(name + " " + Arrays.toString(args));
    }

    /**
     * resolve records the value; reject records only the throwable's message, so its code argument
     * does not appear in results.
     */
    private final Promise promise = new Promise() {
        public void resolve(Object value) { results.add("resolved " + value); }
        public void reject(String code, Throwable e) { results.add("rejected " + e.getMessage()); }
    };

    @Before
    public void setUp() throws Exception {
        FreshSdk.reset(app);
        // Bluetooth is on and BLE is declared before the activity is built; tests that need either
        // one off change it themselves.
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // setup() creates, starts and resumes the activity, and the assertion below shows the
        // React context already has it as its current activity.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        reactContext = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        assertSame(activity, reactContext.getCurrentActivity());
        List<String> names = new ArrayList<>();
        // The exact list below pins both which modules are registered and their order.
        for (NativeModule module : reactContext.nativeModules) {
            names.add(module.getName());
        }
        alipay = reactContext.getNativeModule(AlipayModule.class);
        door = reactContext.getNativeModule(BleDoorRNModule.class);
        lope = reactContext.getNativeModule(LopeBleRNModule.class);
        assertEquals(Arrays.asList("AlipayModule", "BleDoorRnModule", "LopeBleRNModule"), names);
    }

    @After
    public void tearDown() {
        // A null answer makes the next pay fall back to the default, which the first pay in the
        // pay test shows as a 6001 rejection; clearDoor empties the doors registered by initDoor.
        PayTask.setResultStatusForTest(null);
        door.clearDoor();
    }

    /**
     * Polls up to 1000 times. Each round advances the main looper 50 ms and sleeps 2 ms, stopping
     * once count results exist. It then runs any due work and requires exactly count, so a late
     * extra result also fails, with the list as the failure message.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(results.toString(), count, results.size());
    }

    @Test
    public void payIsUnpaidUnlessTheTestSetsAnotherAnswer() throws Exception {
        // With no answer set, pay rejects with a message of the form status:text and shows its
        // failure toast.
        alipay.pay("order=1", promise);
        await(1);
        assertEquals("rejected 6001:用户中途取消", results.get(0));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        PayTask.setResultStatusForTest("9000");
        alipay.pay("order=2", promise);
        await(2);
        assertEquals("resolved {resultStatus=9000}", results.get(1));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // 8000 resolves as 9000 does but shows a different toast, so callers cannot tell the two
        // apart by resolve alone.
        PayTask.setResultStatusForTest("8000");
        alipay.pay("order=3", promise);
        await(3);
        assertEquals("resolved {resultStatus=8000}", results.get(2));
        assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds one entry as initDoor reads it: serial, MAC, type 1 and an ekey derived from the
     * serial.
     */
    private static WritableNativeMap doorMap(String serial, String mac) {
        WritableNativeMap map = new WritableNativeMap();
        map.putString("devSn", serial);
        map.putString("devMac", mac);
        map.putInt("devType", 1);
        map.putString("ekey", "k-" + serial);
        return map;
    }

    @Test
    public void bleDoorModule() throws Exception {
        // With Bluetooth on, the state is 1; off, it is 2; checkOpenBleWithoutBluetooth shows 0
        // when Bluetooth is not supported at all.
        door.checkOpenBle(js("check"));
        shadowOf(adapter).setEnabled(false);
        door.checkOpenBle(js("check"));
        shadowOf(adapter).setEnabled(true);
        WritableNativeArray doors = new WritableNativeArray();
        doors.pushMap(doorMap("D1", "aa:bb:cc:00:00:01"));
        // The repeated D1 entry is counted once, so init reports size 2 for three entries.
        doors.pushMap(doorMap("D1", "aa:bb:cc:00:00:01"));
        doors.pushMap(doorMap("D2", "aa:bb:cc:00:00:02"));
        door.initDoor(doors, js("init"));
        assertEquals(Arrays.asList("check [3, {state=1}]", "check [3, {state=2}]", "init [0, {size=2}]"), results);
        DoorDevice.advertise("AA:BB:CC:00:00:01", "D1", -50);
        // The search answers later, so await waits for its result, the fourth, which lists only
        // the advertised D1.
        door.searchBleDev(js("search"));
        await(4);
        assertEquals("search [2, {size=1, device=[D1]}]", results.get(3));
        door.playSound();
        // The module's private sound pool is read by reflection to confirm that playSound played
        // the northstar raw resource.
        SoundPool pool = (SoundPool) getField(door, "mSoundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.northstar));
    }

    @Test
    public void openDoorReportsWhetherTheDoorAnswered() {
        WritableNativeArray doors = new WritableNativeArray();
        doors.pushMap(doorMap("D1", "aa:bb:cc:00:00:01"));
        doors.pushMap(doorMap("D2", "aa:bb:cc:00:00:02"));
        door.initDoor(doors, js("init"));
        DoorDevice.advertise("AA:BB:CC:00:00:01", "D1", -50);
        // A registered serial gets [1, {result=0}] at once, whether or not the door is in range,
        // and an answering door emits no event. The unregistered D9 gets neither a callback nor an
        // event.
        door.openDoor("D1", js("open"));
        door.openDoor("D9", js("open unknown"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, reactContext.emitted.size());
        // D2 is not in range
        door.openDoor("D2", js("open"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[OnErrOpenResult={code=3, sn=D2}]", reactContext.emitted.toString());
        // With Bluetooth off, code 1 is emitted as soon as the looper idles, and this call's
        // callback never runs.
        shadowOf(adapter).setEnabled(false);
        door.openDoor("D2", js("open off"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OnErrOpenResult={code=1, sn=D2}", reactContext.emitted.get(1).toString());
        // After clearDoor, D1 is unknown again, so it gets no callback.
        door.clearDoor();
        door.openDoor("D1", js("open cleared"));
        assertEquals(Arrays.asList("init [0, {size=2}]", "open [1, {result=0}]", "open [1, {result=0}]"), results);
    }

    /**
     * Reads a private field declared on the object's own class; getDeclaredField does not search
     * superclasses and throws NoSuchFieldException if the name is absent.
     */
    private static Object getField(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void checkOpenBleWithoutBluetooth() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        door.checkOpenBle(js("check"));
        assertEquals(Collections.singletonList("check [3, {state=0}]"), results);
    }

    @Test
    public void lopeModuleInitScanAndOpen() throws Exception {
        lope.InitDoor(js("init"));
        lope.ScanOpenDoor(js("scan"));
        await(2);
        // nothing found: the scan fails and reports no macs, and an open fails at once
        assertEquals(Arrays.asList("init [0, {code=0}]", "scan [1, {mac=[]}]"), results);
        // Before any lock has been found, an open fails with code 1 at once, without waiting.
        lope.OpenDoor(LOCK_MAC, "123456", js("open"));
        assertEquals("open [2, {code=1}]", results.get(2));
        // The last argument is the lock's password: the open with "123456" below succeeds and the
        // one with "000000" fails.
        LockDevice lock = new LockDevice(LOCK_MAC, 1, 0x1001, 2, "Gate", "123456");
        lock.advertise();
        lope.ScanOpenDoor(js("scan"));
        await(4);
        assertEquals("scan [1, {mac=[" + LOCK_MAC + "]}]", results.get(3));
        // A MAC that no scan found fails at once with code 1 and no mac.
        lope.OpenDoor("AA:BB:CC:DD:EE:09", "123456", js("open"));
        assertEquals("open [2, {code=1}]", results.get(4));
        // A found lock with the right password answers later, with code 0 and its MAC.
        lope.OpenDoor(LOCK_MAC, "123456", js("open"));
        await(6);
        assertEquals("open [2, {code=0, mac=" + LOCK_MAC + "}]", results.get(5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        lope.OpenDoor(LOCK_MAC, "000000", js("open"));
        await(7);
        assertEquals("open [2, {code=1, mac=" + LOCK_MAC + "}]", results.get(6));
    }

    @Test
    public void lopeScansEndQuietlyOnceTheScreenIsGone() throws Exception {
        // Once the activity is destroyed, scans give no callback whether or not a lock is
        // advertising, so only the init result remains.
        lope.InitDoor(js("init"));
        screen.pause().stop().destroy();
        lope.ScanOpenDoor(js("scan"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        new LockDevice(LOCK_MAC, 1, 0x1001, 2, "Gate", "123456").advertise();
        lope.ScanOpenDoor(js("scan"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Collections.singletonList("init [0, {code=0}]"), results);
    }

    /**
     * builder_id 0 yields a standard notification showing the text, and 1 yields one built on the
     * notification_view layout; action and id travel in extra.
     */
    private static UMessage message(int builderId, String action) {
        UMessage msg = new UMessage();
        msg.title = "Parcel";
        msg.text = "At the gate";
        msg.builder_id = builderId;
        msg.extra = new HashMap<>();
        msg.extra.put("action", action);
        msg.extra.put("id", "17");
        return msg;
    }

    /**
     * Each package becomes the top activity of one running task, in the order given; with no
     * arguments, no task is running.
     */
    private void tasks(String... topPackages) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        for (String pkg : topPackages) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(pkg, pkg + ".Main");
            tasks.add(task);
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(tasks);
    }

    @Test
    public void pushArrivalsEmitAndBuildNotifications() {
        tasks("com.ralvitor");
        PushAgent agent = PushAgent.getInstance(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each delivery emits a pushEvent with pop 0, including these first two, which is why the
        // action-8 event is the third one.
        agent.deliver(message(0, "1"));
        agent.deliver(message(1, "1"));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(2, shown.size());
        assertEquals("At the gate", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.layout.notification_view, shown.get(1).contentView.getLayoutId());
        // action 8: the app comes forward and is not notified while in front
        agent.deliver(message(0, "8"));
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        assertEquals("pushEvent={pop=0, action=8, id=17}", reactContext.emitted.get(2).toString());
        assertEquals(3, reactContext.emitted.size());
        // any other action turns them on again
        agent.deliver(message(0, "1"));
        assertEquals(3, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void pushTapsAndCustomMessages() {
        PushAgent agent = PushAgent.getInstance(app);
        tasks("com.ralvitor");
        // A tap emits a pushEvent with pop 1 only while the app's package tops one of the running
        // tasks, at any position; other packages alone, or no tasks, emit nothing.
        agent.tap(message(0, "1"));
        tasks("com.other", "com.ralvitor");
        agent.tap(message(0, "2"));
        tasks("com.other");
        agent.tap(message(0, "3"));
        tasks();
        agent.tap(message(0, "4"));
        assertEquals("[pushEvent={pop=1, action=1, id=17}, pushEvent={pop=1, action=2, id=17}]",
                reactContext.emitted.toString());
        UMessage custom = new UMessage();
        custom.custom = "Visitor at the door";
        // A message carrying only custom text shows that text as a toast once the looper runs, and
        // UTrack records it among its clicks.
        agent.deliver(custom);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Visitor at the door", ShadowToast.getTextOfLatestToast());
        assertTrue(UTrack.getInstance(app).clicks.contains(custom));
    }

    @Test
    public void weChatCallbackActivityStartsAndFinishes() {
        // The activity finishes within setup, so it is already finishing after being resumed.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
