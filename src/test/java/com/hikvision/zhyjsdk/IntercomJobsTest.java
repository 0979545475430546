/*
 * Exercises the intercom SDK's call jobs and its HTTP helper against a local cloud on port 443 and
 * a community server on a free port. Setup resets one retry flag, registers a client and device
 * D100 with the cloud, and stores the community server's address where the SDK reads it. Callback
 * results become strings in events. await pumps the main looper and sleeps until a condition
 * holds. Direct HTTP helper requests go through call, which waits for an Answer to hold JSON or a
 * failure.
 */
package com.hikvision.zhyjsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;
import android.view.SurfaceView;

import com.hikvision.zhyjsdk.asynchttp.impl.HttpBussiness;
import com.hikvision.zhyjsdk.asynchttp.interfaces.IHttpBussiness;
import com.hikvision.zhyjsdk.bean.VisitorInfo;
import com.hikvision.zhyjsdk.utils.SharePrefsUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.videogo.errorlayer.ErrorInfo;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CommunityServer;
import standin.HttpStandIn;
import standin.IntercomCloud;

/** The intercom SDK's network jobs, run against the local cloud and community server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class IntercomJobsTest {
    /**
     * These are paths the cloud records. They are used to count signal and status requests and to
     * read their last parameters.
     */
    private static final String SIGNAL = "/api/v1/community/visualintercom/actions/sendVideoIntercomCallSignal";
    private static final String STATUS = "/api/v1/community/visualintercom/actions/getVideoIntercomCallStatus";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The SDK and the HTTP helper are process-wide instances shared by every test, hence the flag
     * reset in setUp and destroySDK in tearDown.
     */
    private final ZHYJSDK sdk = ZHYJSDK.getInstance();
    private final IHttpBussiness http = HttpBussiness.getInstance();
    private final IntercomCloud cloud = new IntercomCloud();
    private final CommunityServer server = new CommunityServer();
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** Records what each SDK callback reports. */
    private class Recorder implements ZHYJCallback.Answer, ZHYJCallback.HangUp, ZHYJCallback.Refuse,
            ZHYJCallback.RemoteUnlock, ZHYJCallback.SendDeviceCommand, ZHYJSDK.GetEZConfigCallback {
        public void onSuccess(String str) { events.add("ok " + str); }
        public void onFailure(int code) { events.add("fail " + code); }
        public void onSuccess(String appKey, String token) { events.add("config " + appKey + " " + token); }
        public void onFaile(int statusCode, Throwable throwable) { events.add("config fail " + statusCode); }
    }

    private final Recorder recorder = new Recorder();

    /**
     * Records player and init outcomes, putting the ErrorInfo description into the event text.
     */
    private final ZHYJHandler handler = new ZHYJHandler(app) {
        public void onStartPlaySuccess() { events.add("play"); }
        public void onStartPlayFail(ErrorInfo e) { events.add("play fail " + e.description); }
        public void onStartTalkSuccess() { events.add("talk"); }
        public void onStartTalkFail(ErrorInfo e) { events.add("talk fail " + e.description); }
        public void onGetAppkeySuccess(String appkey, String token) { events.add("init " + appkey + " " + token); }
    };

    /** Keeps the community server's answer, or the HTTP failure. */
    private static class Answer extends TextHttpResponseHandler {
        volatile JSONObject json;
        volatile String failure;

        public void onSuccess(int status, Header[] headers, String text) {
            try {
                json = new JSONObject(text);
            } catch (Exception e) {
                failure = text;
            }
        }

        public void onFailure(int status, Header[] headers, String text, Throwable e) {
            failure = status + " " + e;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The cloud knows the client app-id/app-secret and the device D100, which initialise and
        // the call tests use.
        cloud.start(443, true);
        cloud.addClient("app-id", "app-secret");
        cloud.addDevice("D100");
        // Port 0 lets the server pick a port; the chosen one is then saved as the SDK's server
        // port.
        int port = server.start(0, true);
        sdk.setContext(app);
        SharePrefsUtils.setServerIp("127.0.0.1");
        SharePrefsUtils.setServerPort(String.valueOf(port));
        // Calls that take no serial act on the device serial held in the shared call info.
        ZHYJCallInfo.getInstance().setDeviceSN("D100");
        // a status poll that an earlier test left in flight keeps its retry flag; start as a new process would
        Field again = ZHYJSDK.class.getDeclaredField("getCallStatusAgain");
        again.setAccessible(true);
        again.set(sdk, false);
    }

    @After
    public void tearDown() {
        // destroySDK is skipped when the context is already null, as after
        // destroyReleasesEverything.
        if (sdk.getMyContext() != null) {
            sdk.destroySDK();
        }
        cloud.stop();
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of an idle plus a 10 ms sleep, about 10 s of real time, because HTTP
        // answers arrive on other threads.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    private void awaitEvents(String... expected) throws InterruptedException {
        // Only the event count is waited for, then the exact list is compared, so a wrong early
        // event also fails.
        await(() -> events.size() >= expected.length);
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    private JSONObject call(java.util.function.Consumer<Answer> request) throws Exception {
        Answer answer = new Answer();
        request.accept(answer);
        // A failure also ends the wait, so the assertNull reports it rather than timing out.
        await(() -> answer.json != null || answer.failure != null);
        assertNull(answer.failure);
        return answer.json;
    }

    private void initialise() throws InterruptedException {
        // initConfig must succeed first. The app key and token it returns are passed to initSDK,
        // which reports them back through the handler.
        sdk.initConfig(app, "app-id", "app-secret", recorder);
        awaitEvents("config " + cloud.ezAppKey + " " + cloud.ezAccessToken);
        sdk.initSDK(cloud.ezAppKey, cloud.ezAccessToken, handler);
        awaitEvents("init " + cloud.ezAppKey + " " + cloud.ezAccessToken);
    }

    @Test
    public void initConfigThenInitSdk() throws Exception {
        initialise();
        assertEquals(cloud.ezAccessToken, SharePrefsUtils.getEZAccessToken());
    }

    @Test
    public void initConfigFailures() throws Exception {
        sdk.initConfig(app, "app-id", "wrong", recorder);
        // A wrong secret is answered with 401.
        awaitEvents("config fail 401");
        // the token runs out before the account info is asked for
        cloud.tokenLifetimeMillis = 0;
        sdk.initConfig(app, "app-id", "app-secret", recorder);
        awaitEvents("config fail 401");
        // This failure also shows a toast with this fixed text.
        assertEquals("萤石账户信息获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playAndTalk() throws Exception {
        initialise();
        // startRealPlay returns true at once, and play success is reported later through the
        // handler.
        assertTrue(sdk.startRealPlay("D100", new SurfaceView(app).getHolder()));
        awaitEvents("play");
        sdk.stopRealPlay();
        assertTrue(sdk.startVoiceTalk("D100"));
        awaitEvents("talk");
        assertTrue(sdk.stopVoiceTalk());
        sdk.releasePlayer();
        // After releasePlayer there is no talk left to stop, so stopVoiceTalk returns false.
        assertFalse(sdk.stopVoiceTalk());
    }

    @Test
    public void answerUnlockAndHangUp() throws Exception {
        initialise();
        cloud.ring("D100", "c1", "101");
        // Before answering, getCallInfo shows the ringing call with its id and room.
        JSONObject dialing = call(a -> http.getCallInfo("D100", a)).getJSONObject("data");
        assertEquals("ring c1 101", dialing.getString("callStatus") + " " + dialing.getString("callId")
                + " " + dialing.getString("roomNum"));
        // answer both starts talk and sends the answer signal. Their events may arrive in either
        // order, so only containment is checked.
        sdk.answer(recorder);
        await(() -> events.contains("talk") && events.contains("ok "));
        events.clear();
        // addDevice on a known serial returns that device's existing record, used here to read its
        // state.
        assertEquals("onCall", cloud.addDevice("D100").callStatus);
        assertEquals("answer", cloud.lastParams.get(SIGNAL).get("cmdType"));
        // Both unlock forms are counted on the device. An unknown serial fails with the cloud's
        // code 60020.
        sdk.remoteUnlock(recorder);
        awaitEvents("ok 开门成功");
        sdk.remoteUnlock("D100", recorder);
        awaitEvents("ok 开门成功");
        assertEquals(2, cloud.addDevice("D100").unlocks);
        sdk.remoteUnlock("unknown", recorder);
        awaitEvents("fail 60020");
        sdk.hangUp(recorder);
        awaitEvents("ok ");
        assertEquals("idle", cloud.addDevice("D100").callStatus);
        // voice talk already stopped: hang-up fails locally with 5 and the server is not told
        sdk.hangUp(recorder);
        awaitEvents("fail 5");
        // with the players released, the hang-up still reaches the server
        cloud.ring("D100", "c6", "101");
        sdk.answer(recorder);
        await(() -> events.contains("talk") && events.contains("ok "));
        events.clear();
        sdk.releasePlayer();
        sdk.hangUp(recorder);
        awaitEvents("ok ");
        assertEquals("idle", cloud.addDevice("D100").callStatus);
    }

    @Test
    public void refuseARingingCallAndSendCommands() throws Exception {
        initialise();
        cloud.ring("D100", "c2", "101");
        // Refusing a ringing call reports a fixed success text and returns the device to idle.
        sdk.refuse(recorder);
        awaitEvents("ok 拒接成功");
        assertEquals("idle", cloud.addDevice("D100").callStatus);
        cloud.ring("D100", "c3", "101");
        // CALL_OVER succeeds with empty text.
        sdk.sendDeviceCommamd(ZHYJCallInfo.getInstance(), ZHYJConstants.CALL_OVER, recorder);
        awaitEvents("ok ");
        // the server refuses (success=false): its code is the failure
        sdk.sendDeviceCommamd(ZHYJCallInfo.getInstance(), ZHYJConstants.CALL_ANSWER, recorder);
        awaitEvents("fail 60021");
    }

    @Test
    public void talkTimerEndsACallThatLeftOnCall() throws Exception {
        initialise();
        cloud.ring("D100", "c4", "101");
        sdk.answer(recorder);
        await(() -> events.contains("ok "));
        // The device hangs up on the cloud while the app is still talking. A second of looper time
        // lets the SDK's talk timer notice and send hangUp, the second signal after answer.
        cloud.deviceHangUp("D100");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> Collections.frequency(cloud.paths, SIGNAL) == 2);
        assertEquals("hangUp", cloud.lastParams.get(SIGNAL).get("cmdType"));
        // the cloud's refusal (the call is over) reaches a hang-up that has no callback
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // That hang-up stopped talk, so stopVoiceTalk returns false.
        assertFalse(sdk.stopVoiceTalk());
    }

    @Test
    public void callStatusAndItsOneRetry() throws Exception {
        initialise();
        cloud.ring("D100", "c5", "101");
        // The call status, ring, is passed as the success text.
        sdk.getCallStatusFromNet(recorder);
        awaitEvents("ok ring");
        ZHYJCallInfo.getInstance().setDeviceSN("unknown");
        // an answer without data is reported once, with 4
        sdk.getCallStatusFromNet(recorder);
        awaitEvents("fail 4");
        // Two status requests were made, one per poll, so the answer without data was not retried.
        assertEquals(2, Collections.frequency(cloud.paths, STATUS));
        // a refusal is retried once, then reported with its code (4 if it is not a number); every poll retries
        cloud.stop();
        // The code is held in an array so the server's answer can change between polls.
        String[] code = {"busy"};
        HttpStandIn refusing = new HttpStandIn() {
            protected String answer(String method, String path, Map<String, String> params, String auth) {
                return "{\"code\":\"" + code[0] + "\",\"message\":\"m\",\"success\":false,\"data\":{\"callStatus\":\"\"}}";
            }
        };
        refusing.start(443, true);
        sdk.getCallStatusFromNet(recorder);
        awaitEvents("fail 4");
        code[0] = "60020";
        sdk.getCallStatusFromNet(recorder);
        awaitEvents("fail 60020");
        // Two polls were each sent twice, giving four requests.
        assertEquals(4, refusing.paths.size());
        refusing.stop();
    }

    @Test
    public void answersWithoutFieldsAndADownServer() throws Exception {
        initialise();
        cloud.stop();
        // A server that answers only success true replaces the cloud, so any job that needs other
        // fields fails with 4.
        HttpStandIn bare = new HttpStandIn() {
            protected String answer(String method, String path, Map<String, String> params, String auth) {
                return "{\"success\":true}";
            }
        };
        bare.start(443, true);
        sdk.sendDeviceCommamd(ZHYJCallInfo.getInstance(), ZHYJConstants.CALL_ANSWER, recorder);
        awaitEvents("fail 4");
        sdk.remoteUnlock("D100", recorder);
        awaitEvents("fail 4");
        bare.stop();
        // With nothing listening on the port, the unlock reports 0.
        sdk.remoteUnlock(recorder);
        awaitEvents("fail 0");
    }

    @Test
    public void destroyReleasesEverything() throws Exception {
        initialise();
        assertTrue(sdk.startVoiceTalk("D100"));
        sdk.destroySDK();
        // answer is called after destroySDK and must return without throwing. The context, talk
        // and EZOpenSDK instance are then all gone.
        sdk.answer(recorder);
        assertNull(sdk.getMyContext());
        assertFalse(sdk.stopVoiceTalk());
        assertNull(com.videogo.openapi.EZOpenSDK.getInstance());
    }

    @Test
    public void visitors() throws Exception {
        // VisitorInfo is built from an empty Parcel and then filled by setters.
        VisitorInfo visitor = new VisitorInfo(Parcel.obtain());
        visitor.setVisitorName("Li");
        visitor.setPhoneNumber("13812345678");
        visitor.setIdentityID(0);
        visitor.setPopulation(2);
        JSONObject added = call(a -> http.addVisitorAppointment(visitor, a));
        assertEquals(200, added.getInt("Status"));
        // An identity id of 0 is sent as an empty string.
        assertEquals("", server.lastParams.get("/msp/mobile/visitorAppoint").get("visitorIdentityID"));
        // Cancelling needs the orderID the server returned on adding.
        visitor.setOrderID(added.getJSONObject("Params").getString("orderID"));
        JSONObject list = call(a -> http.getVisitorList(1, 10, a)).getJSONObject("Params");
        assertEquals(1, list.getInt("total"));
        assertEquals("Li", list.getJSONArray("list").getJSONObject(0).getString("visitorName"));
        assertEquals(200, call(a -> http.cancelVisitorAppointment(visitor, a)).getInt("Status"));
        assertEquals(0, call(a -> http.getVisitorList(1, 10, a)).getJSONObject("Params").getInt("total"));
        // History still holds the cancelled visit and is requested with 500 per page.
        assertEquals(1, call(a -> http.getHistoryVisitor(a)).getJSONObject("Params").getInt("total"));
        assertEquals("500", server.lastParams.get("/msp/mobile/getHistoryVisitor").get("numPerPage"));
        server.identities.put(new JSONObject().put("identityID", 2).put("identityName", "快递"));
        assertEquals(server.identities.toString(), call(a -> http.getIdentityList(a)).getJSONArray("Params").toString());
    }

    @Test
    public void devicesCardsAndTokens() throws Exception {
        // Until a device is added, user U1 has no outdoor serial and gets 404.
        assertEquals(404, call(a -> http.getOutdoorSN("U1", a)).getInt("Status"));
        assertEquals(200, call(a -> http.addDeviceTo8710("U1", "D100", a)).getInt("Status"));
        assertEquals("D100", call(a -> http.getOutdoorSN("U1", a)).getJSONObject("Params").getString("deviceSerial"));
        assertEquals(200, call(a -> http.deleteDeviceOn8710("U1", "D100", a)).getInt("Status"));
        server.cards.put("R1", Arrays.asList("0001", "0002"));
        assertEquals("[\"0001\",\"0002\"]", call(a -> http.getCardNumberList("R1", a)).getJSONArray("Params").toString());
        SharePrefsUtils.setUsername("13812345678");
        SharePrefsUtils.setDeviceToken("tok-1");
        // sendDeviceToken reads the stored username and token and adds a sign parameter.
        assertEquals(200, call(a -> http.sendDeviceToken(a)).getInt("Status"));
        assertEquals("tok-1", server.deviceTokens.get("13812345678"));
        assertNotNull(server.lastParams.get("/msp/mobile/sendDeviceToken").get("sign"));
    }

    @Test
    public void subAccountsAndPermissions() throws Exception {
        SharePrefsUtils.setEZAccessToken("ez-token");
        JSONObject created = call(a -> http.createEZSubAccount("visitor", "pw", a));
        // The created account's id is stored so the token request can use it.
        SharePrefsUtils.setEZSubAccountId(created.getJSONObject("Params").getString("accountId"));
        String token = call(a -> http.getEZSubAccountToken(a)).getJSONObject("Params").getString("accessToken");
        assertEquals(200, call(a -> http.addSubAccountPermission(Arrays.asList("D1", "D2"), a)).getInt("Status"));
        assertEquals(200, call(a -> http.removeSubAccountPermission("D1", a)).getInt("Status"));
        JSONObject info = call(a -> http.getSubAccountInfo(token, a)).getJSONObject("Params");
        assertEquals("visitor", info.getString("accountName"));
        // Adding D1 and D2 and then removing D1 leaves the single resource dev:D2.
        assertEquals("[\"dev:D2\"]", info.getJSONArray("resources").toString());
    }
}
