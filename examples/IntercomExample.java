import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;

import com.hikvision.zhyjsdk.ZHYJCallInfo;
import com.hikvision.zhyjsdk.ZHYJCallback;
import com.hikvision.zhyjsdk.ZHYJHandler;
import com.hikvision.zhyjsdk.ZHYJSDK;
import com.hikvision.zhyjsdk.asynchttp.impl.HttpBussiness;
import com.hikvision.zhyjsdk.bean.VisitorInfo;
import com.hikvision.zhyjsdk.utils.SharePrefsUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.videogo.errorlayer.ErrorInfo;

import cz.msebera.android.httpclient.Header;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CommunityServer;
import standin.IntercomCloud;

/**
 * The intercom SDK as an app uses it, against the local cloud and community server stand-ins:
 * initConfig, initSDK, answer a ringing call, remote unlock, hang up, add a visitor, list visitors.
 * Run with: mvn -q -Pexamples test
 */
@RunWith(RobolectricTestRunner.class)
public class IntercomExample {
    /**
     * Atomic so that increments on the test thread and decrements from whichever thread delivers a
     * result stay consistent.
     */
    private final AtomicInteger pending = new AtomicInteger();

    /** Prints each SDK result. */
    private class Print implements ZHYJCallback.Answer, ZHYJCallback.HangUp, ZHYJCallback.RemoteUnlock,
            ZHYJSDK.GetEZConfigCallback {
        private final String job;

        Print(String job) {
            this.job = job;
            // Counting in the constructor means the result is awaited from the moment the handler
            // exists, before the SDK call is even made.
            pending.incrementAndGet();
        }

        public void onSuccess(String str) { done(job + ": success " + str); }
        public void onFailure(int code) { done(job + ": failure " + code); }
        public void onSuccess(String appKey, String token) { done(job + ": appKey " + appKey + ", token " + token); }
        public void onFaile(int statusCode, Throwable e) { done(job + ": failure " + statusCode); }
    }

    /**
     * Handler for the visitor HTTP calls. Success and failure both release the count, so a failed
     * request does not stall waitForAnswers.
     */
    private class PrintText extends TextHttpResponseHandler {
        private final String job;

        PrintText(String job) {
            this.job = job;
            pending.incrementAndGet();
        }

        public void onSuccess(int status, Header[] headers, String text) { done(job + ": " + text); }
        public void onFailure(int status, Header[] headers, String text, Throwable e) { done(job + ": HTTP " + status + " " + e); }
    }

    /**
     * Prints before decrementing, so the line is out before waitForAnswers can see zero and move
     * on.
     */
    private void done(String line) {
        System.out.println(line);
        pending.decrementAndGet();
    }

    private void waitForAnswers() throws InterruptedException {
        // Gives up after 1000 rounds of idle plus a 10 ms sleep, roughly ten seconds. A call that
        // never answers then cannot hang the test, and the next step runs anyway.
        for (int i = 0; i < 1000 && pending.get() > 0; i++) {
            // Runs what results have posted to the main looper from other threads.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IntercomCloud cloud = new IntercomCloud();
        cloud.start(443, true);
        cloud.addClient("demo-app", "demo-secret");
        CommunityServer server = new CommunityServer();
        // The cloud takes the fixed port 443, while the server is asked for port 0 and start
        // returns the port it actually bound, which the SDK is given below.
        int port = server.start(0, true);
        ZHYJSDK sdk = ZHYJSDK.getInstance();
        sdk.setContext(app);
        SharePrefsUtils.setServerIp("127.0.0.1");
        SharePrefsUtils.setServerPort(String.valueOf(port));
        System.out.println("community server at 127.0.0.1:" + port + ", cloud at api.hik-cloud.com:443");

        // The initConfig callback fills [0] with the appKey and [1] with the token; an array lets
        // the anonymous class write them. On failure both stay null and initSDK receives nulls.
        final String[] ez = new String[2];
        sdk.initConfig(app, "demo-app", "demo-secret", new Print("initConfig") {
            public void onSuccess(String appKey, String token) {
                ez[0] = appKey;
                ez[1] = token;
                // super prints and releases the pending count; without it waitForAnswers would run
                // to its timeout.
                super.onSuccess(appKey, token);
            }
        });
        waitForAnswers();
        // The ZHYJHandler is not a Print, so the count is raised by hand. Only onGetAppkeySuccess
        // calls done, so any other outcome waits out the timeout.
        pending.incrementAndGet();
        sdk.initSDK(ez[0], ez[1], new ZHYJHandler(app) {
            public void onGetAppkeySuccess(String appkey, String token) { done("initSDK: ready, appKey " + appkey); }
            // Talk and play results print but leave the count alone, since no step waits for them.
            public void onStartTalkSuccess() { System.out.println("voice talk started"); }
            public void onStartTalkFail(ErrorInfo e) { System.out.println("voice talk failed: " + e.description); }
            public void onStartPlaySuccess() { }
            public void onStartPlayFail(ErrorInfo e) { }
        });
        waitForAnswers();

        // The ring is placed on the cloud before answer, and ZHYJCallInfo is told which door
        // station is calling.
        cloud.ring("DS-001", "call-1", "1-2-301");
        System.out.println("door station DS-001 rings room 1-2-301");
        ZHYJCallInfo.getInstance().setDeviceSN("DS-001");
        sdk.answer(new Print("answer"));
        waitForAnswers();
        sdk.remoteUnlock(new Print("remoteUnlock"));
        waitForAnswers();
        sdk.hangUp(new Print("hangUp"));
        waitForAnswers();
        // addDevice("DS-001") yields the cloud's record for that station, read here for its call
        // status and unlock count after hang-up.
        System.out.println("call status now: " + cloud.addDevice("DS-001").callStatus
                + ", unlocks: " + cloud.addDevice("DS-001").unlocks);

        // Built from a freshly obtained Parcel, then filled by the setters.
        VisitorInfo visitor = new VisitorInfo(Parcel.obtain());
        visitor.setVisitorName("Zhang San");
        visitor.setPhoneNumber("13800000000");
        visitor.setPopulation(1);
        visitor.setReason("visit");
        HttpBussiness.getInstance().addVisitorAppointment(visitor, new PrintText("addVisitorAppointment"));
        waitForAnswers();
        HttpBussiness.getInstance().getVisitorList(1, 10, new PrintText("getVisitorList"));
        waitForAnswers();

        // The SDK is destroyed before both servers stop.
        sdk.destroySDK();
        cloud.stop();
        server.stop();
    }
}
