/*
 * Drives the app's native modules from a JUnit test under Robolectric. It turns Bluetooth and LE
 * support on, builds MainActivity, and takes the live React context from the application's React
 * Native host. It then calls the payment, door and lock modules and delivers a push message. Each
 * call gets a callback or promise that prints its arguments. run(int) steps the main looper so
 * posted and delayed work completes, then prints only the events emitted since its last call.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.ralvitor.MainActivity;
import com.ralvitor.MainApplication;
import com.ralvitor.module.alipay.AlipayModule;
import com.ralvitor.module.bleDoor.BleDoorRNModule;
import com.ralvitor.module.bleDoor.LopeBleRNModule;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DoorDevice;
import standin.LockDevice;

/**
 * Plays React Native's JavaScript side: Robolectric boots the app (MainApplication, MainActivity),
 * whose React Native host makes the React context and the modules of RalvitorPackage; each module
 * is called as the app's JavaScript calls it, and every callback, promise and event is printed.
 * Run with: mvn -q -Pexamples test
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    /**
     * Set once the activity is up; run(int) reads its emitted list, so run must not be called
     * before this is assigned.
     */
    private ReactApplicationContext context;
    /**
     * Index of the first emitted event not yet printed, kept across run(int) calls so each event
     * prints exactly once.
     */
    private int eventsPrinted;

    /**
     * Builds a callback tagged with the call it answers; for args {true} it prints "<call> ->
     * callback [true]".
     */
    private static Callback print(final String call) {
        return args -> System.out.println(call + " -> callback " + Arrays.toString(args));
    }

    /** Lets the app run for a while (main looper and background threads), then prints new events. */
    private void run(int millis) throws InterruptedException {
        // Integer division sets the step count: run(1200) makes 24 steps of 50 ms, and anything
        // under 50 makes none, so only already emitted events print.
        for (int i = 0; i < millis / 50; i++) {
            // Moves the main looper's clock on by 50 ms and runs what falls due, so delayed posts
            // and timeouts fire in test time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A short real sleep lets background threads post their results to the main looper
            // before the next step.
            Thread.sleep(5);
        }
        for (; eventsPrinted < context.emitted.size(); eventsPrinted++) {
            System.out.println("event " + context.emitted.get(eventsPrinted));
        }
    }

    @Test
    public void run() throws Exception {
        // The adapter is enabled and the LE feature declared before the activity is built, so
        // modules created with it see them.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // setup() takes the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
                + " and " + activity.getClass().getSimpleName());
        // getCurrentReactContext returns null until the context exists, so it is read only after
        // setup().
        context = ((MainApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        List<String> names = new ArrayList<>();
        for (NativeModule module : context.nativeModules) {
            names.add(module.getName());
        }
        System.out.println("native modules: " + names);

        AlipayModule alipay = context.getNativeModule(AlipayModule.class);
        alipay.pay("app_id=demo&biz_content=order-1", new Promise() {
            public void resolve(Object value) { System.out.println("AlipayModule.pay -> resolved " + value); }
            public void reject(String code, Throwable e) { System.out.println("AlipayModule.pay -> rejected " + e.getMessage()); }
        });
        // Lets the payment result print before the door calls begin.
        run(200);

        BleDoorRNModule door = context.getNativeModule(BleDoorRNModule.class);
        door.checkOpenBle(print("BleDoorRnModule.checkOpenBle"));
        WritableNativeArray doors = new WritableNativeArray();
        WritableNativeMap gate = new WritableNativeMap();
        gate.putString("devSn", "D-100");
        gate.putString("devMac", "aa:bb:cc:00:01:00");
        gate.putInt("devType", 1);
        gate.putString("ekey", "ekey-100");
        doors.pushMap(gate);
        door.initDoor(doors, print("BleDoorRnModule.initDoor"));
        // The door is advertised after initDoor and before openDoor, under the upper-case form of
        // the devMac given to initDoor.
        DoorDevice.advertise("AA:BB:CC:00:01:00", "D-100", -55);
        door.openDoor("D-100", print("BleDoorRnModule.openDoor"));
        run(1200);
        door.searchBleDev(print("BleDoorRnModule.searchBleDev"));
        run(1200);
        // playSound takes no callback, so nothing prints for it.
        door.playSound();

        LopeBleRNModule lope = context.getNativeModule(LopeBleRNModule.class);
        lope.InitDoor(print("LopeBleRNModule.InitDoor"));
        // Advertised before ScanOpenDoor so the scan can see it; OpenDoor later uses the same
        // address and password.
        new LockDevice("AA:BB:CC:DD:EE:01", 1, 0x1001, 2, "Gate", "123456").advertise();
        lope.ScanOpenDoor(print("LopeBleRNModule.ScanOpenDoor"));
        run(1500);
        lope.OpenDoor("AA:BB:CC:DD:EE:01", "123456", print("LopeBleRNModule.OpenDoor"));
        // 80 steps of 50 ms for the flow OpenDoor starts.
        run(4000);

        UMessage push = new UMessage();
        push.title = "Parcel";
        push.text = "A parcel waits at the gate";
        push.extra = new HashMap<>();
        push.extra.put("action", "1");
        // the system's task list: the app is on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.ralvitor", "com.ralvitor.MainActivity");
        // setTasks must come before deliver; the shadowed ActivityManager returns this list to
        // anything that asks for running tasks.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        System.out.println("push arrives");
        PushAgent.getInstance(activity).deliver(push);
        // Two looper steps for the push's effects, then any events it emitted print.
        run(100);
    }
}
