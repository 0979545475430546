/*
 * Runs one Bluetooth lock open cycle as a message-driven state machine. Requests and LockStrategy
 * callbacks are posted as handler messages, and handleMessage moves the int state field from 0
 * (idle) to 1 (scanning), 2 (lock chosen), 3 (connecting), 4 (connected), 5 (opening) and 6
 * (opened), calling the strategy to scan, connect, open or disconnect. Each open attempt is
 * guarded by a 30-second failure message 2016. Disconnection ends in message 2019, which resets
 * state and notifies LopeManager's stateListener. Shake toggling, black-tag writes before opening,
 * lock-set syncing and network data sync pass through the same handler.
 */
package com.dranoto.smartlife.sdk.control;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import com.a.a.d;
import com.b.a.o;
import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.BlackTag;
import com.dranoto.smartlife.frame.model.Lock;
import com.dranoto.smartlife.sdk.control.base.BaseController;
import com.dranoto.smartlife.sdk.control.base.LiftResultListener;
import com.dranoto.smartlife.sdk.device.LocationStatus;
import com.dranoto.smartlife.sdk.device.ShakeDetector;
import com.dranoto.smartlife.sdk.data.local.AccountStore;
import com.dranoto.smartlife.sdk.data.local.BlackTagStore;
import com.dranoto.smartlife.sdk.storage.table.LockRepository;
import com.dranoto.smartlife.sdk.data.local.NetDataStore;
import com.dranoto.smartlife.sdk.storage.table.SdkSettings;
import com.dranoto.smartlife.sdk.lock.LockConfig;
import com.dranoto.smartlife.sdk.lock.LockStrategy;
import com.dranoto.smartlife.sdk.lock.LockStrategyImpl;
import com.dranoto.smartlife.sdk.net.api.ApiManager;
import com.dranoto.smartlife.sdk.net.request.LockQueryRequest;
import com.dranoto.smartlife.sdk.net.request.base.BaseRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 蓝牙设备管理
 * 
 */
public final class LockController extends BaseController implements
		ShakeDetector.ShakeListener, LockConfig {

	/**
	 * Passed to Vibrator.vibrate with repeat -1, so it plays once: wait 100 ms, vibrate 400, pause
	 * 100, vibrate 300.
	 */
	private static final long[] vibratePattern = { 100, 400, 100, 300 };

	// 扫描得到的蓝牙设备列表
	private List<String> scannedMacs = new ArrayList<String>();
	// 所有蓝牙记录
	private List<Lock> scannedLocks = new ArrayList<Lock>();
	// 黑名单
	private List<Integer> blackTagIds = new ArrayList<Integer>();

	// 状态
	private int state = 0;
	// 扫描超时时间
	private int scanTimeout = 10000;
	// 本次开锁是否已启动
	private boolean opening = false;
	// 门锁列表请求标志
	private boolean lockSetPending = false;
	// 扫描耗时上报标志
	private boolean scanCostReported = false;
	// 立即扫描上报标志
	private boolean immediateScanReport = true;
	// 摇一摇功能开关
	private boolean shakeEnabled = false;
	// 已上报开锁结果
	private boolean openResultReported = false;
	// 意图过滤器注册标志
	private boolean receiverRegistered = false;
	// 摇一摇监控
	private ShakeDetector shakeDetector;
	// 震动器
	private Vibrator vibrator;
	// 门锁策略
	private LockStrategy lockStrategy = new LockStrategyImpl(getContext());
	// 蓝牙适配器
	private BluetoothAdapter bluetoothAdapter;

	// 蓝牙状态监控广播接收器
	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			d.b("LockController").d("receive intent: " + intent);
			String action = intent.getAction();
			// An intent with a null or empty action is dropped before the equals call below.
			if (TextUtils.isEmpty(action))
				return;
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				@SuppressWarnings("unused")
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.STATE_OFF);
			}
		}
	};

	/** 当前门锁信息 **/
	private Lock currentLock;
	/** 当前蓝牙mac地址 **/
	private String currentMac;
	/** 门锁权限记录 **/
	private Access access;
	/** 门锁设备ID **/
	private int devId;
	/** 剩余黑名单标签数量（等待添加的） **/
	private int remainingTagCount;
	/** 扫描开始时间 **/
	private long scanStartTime;
	/** 连接开始时间 **/
	private long connectStartTime;
	/** 开锁开始时间 **/
	private long openStartTime;

	/**
	 * Called by the ShakeDetector, which the constructor wires to this instance; here a shake only
	 * vibrates and does not itself start an open.
	 */
	@Override
	public void onShake() {
		// 震动反馈
		vibrator.vibrate(vibratePattern, -1);
	}

	/**
	 * The listener's context feeds the ShakeDetector; detection stays off until init or message
	 * 2001 or 50001 calls start.
	 */
	public LockController(LiftResultListener listener) {
		super(listener);

		shakeDetector = new ShakeDetector(listener.context);
		shakeDetector.listener = this;
		vibrator = (Vibrator) getContext().getSystemService(
				Context.VIBRATOR_SERVICE);
	}

	/**
	 * Must run before messages are posted: it registers the message codes served by the switch in
	 * handleMessage, so a new case needs a matching registerMessage call here.
	 */
	@Override
	public void init() {
		registerMessage(50001);
		registerMessage(50002);
		registerMessage(2001);
		registerMessage(2003);
		registerMessage(2024);
		registerMessage(2002);
		registerMessage(2004);
		registerMessage(2006);
		registerMessage(2007);
		registerMessage(2008);
		registerMessage(2010);
		registerMessage(2012);
		registerMessage(2013);
		registerMessage(2015);
		registerMessage(2009);
		registerMessage(2017);
		registerMessage(2018);
		registerMessage(2019);
		registerMessage(2016);
		registerMessage(2050);
		registerMessage(2051);
		registerMessage(2052);
		registerMessage(2053);
		registerMessage(2054);
		registerMessage(2055);
		registerMessage(2020);
		registerMessage(2021);
		registerMessage(2022);
		registerMessage(2023);
		registerMessage(2100);
		registerMessage(2059);
		registerMessage(2060);
		registerMessage(2061);
		registerMessage(3002);
		registerMessage(3003);
		registerMessage(3004);
		registerMessage(3001);

		// receiverRegistered keeps a second init from registering the same receiver twice.
		if (!receiverRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			getContext().registerReceiver(stateReceiver, intentFilter);
			receiverRegistered = true;
		}

		// getDefaultAdapter returns null on hardware without Bluetooth; 2002, 2003 and 2004 all
		// check for that.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// The strategy gets this controller as its callback target, so scan, connect and open
		// results come back through the on* methods below.
		if (!lockStrategy.init(this)) {
			d.b("LockController").b("lock strategy init fail.");
		}

		// Restores the persisted shake_enable choice written by message 2001.
		shakeEnabled = SdkSettings.getInstance().getBoolean("shake_enable");
		if (shakeEnabled) {
			shakeDetector.start();
		}
	}

	/**
	 * BaseController gets first pick; if it consumes the message nothing here runs. Returns true
	 * for every code in the switch, including the empty 3004, and false for any other code.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (super.handleMessage(msg))
			return true;

		d.b("LockController").e("handleMessage: %d", msg.what);

		switch (msg.what) {
		// 摇一摇开锁设置
		case 2001:
			// arg1 1 turns shake on and any other value turns it off; the choice is persisted so
			// init restores it on the next start.
			shakeEnabled = msg.arg1 == 1;
			SdkSettings.getInstance().putBoolean("shake_enable", shakeEnabled);
			if (shakeEnabled) {
				shakeDetector.start();
			} else {
				shakeDetector.stop();
			}
			break;

		// 摇一摇开启
		case 50001:
			// 50001 and 50002 only resume or pause detection without touching the persisted
			// setting, so both do nothing while shake is disabled.
			if (shakeEnabled) {
				shakeDetector.start();
			}
			break;

		// 摇一摇关闭
		case 50002:
			if (shakeEnabled) {
				shakeDetector.stop();
			}
			break;

		// 打开蓝牙请求
		case 2002:
			d.b("LockController").d("open bluetooth.");

			// enable() is only called when an adapter exists and is off; the result is not awaited
			// here.
			if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
			}
			break;

		// 请求开门
		case 2003: {
			// A missing or disabled adapter, or no BLE support, fails the attempt at once with
			// code 6 through the 2016 failure path.
			if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()
					|| !hasBleFeature()) {
				handler.sendArgMessage(2016, 6);
				break;
			}

			// opening marks one attempt. The first request resets the per-attempt flags and arms a
			// 30 s fallback failure (2016 with code 5); repeat requests in the same attempt skip
			// this, so the timer is not re-armed.
			if (!opening) {
				opening = true;
				lockSetPending = false;
				openResultReported = false;
				lockStrategy.prepare();

				d.b("LockController").d("start... current state: ".concat(String.valueOf(state)));

				Message lastMsg = Message.obtain();
				lastMsg.what = 2016;
				lastMsg.arg1 = 5;
				handler.sendMessageDelayed(lastMsg, 30000);
			} else {
				d.b("LockController").c("retry... current state: ".concat(String.valueOf(state)));
			}

			// One Access record per attempt, created lazily and nulled by recordAccessResult when
			// 2015 or 2016 ends it, so retries within an attempt reuse the same record.
			if (access == null) {
				access = new Access();
				access.setAccountId(AccountStore.getInstance().getAccountId());
				access.setStartTime(LocationStatus.currentTimeMillis());
			}

			// The next step depends on how far the cycle got: a chosen lock (2) connects after 50
			// ms, and a connected (4) or opening (5) lock gets the open command again; in states
			// 0, 1, 3 and 6 nothing is sent from here.
			switch (state) {
			case 2:
				handler.sendEmptyMessageDelayed(2010, 50);
				break;
			case 4:
				handler.sendEmptyMessageDelayed(2013, 0);
				break;
			case 5:
				handler.sendEmptyMessageDelayed(2013, 0);
				break;
			}
			break;
		}

		// 扫描蓝牙
		case 2004: {
			// time and key_3 default to 10000 ms and true; they are stored before the checks
			// below, so even a rejected request changes them.
			Bundle data = msg.getData();
			scanTimeout = data.getInt("time", 10000);
			immediateScanReport = data.getBoolean("key_3", true);

			// A missing or disabled adapter both report code 2 through 2008; missing BLE reports
			// code 4.
			if (bluetoothAdapter == null) {
				handler.sendArgMessage(2008, 2);
				break;
			}

			if (!bluetoothAdapter.isEnabled()) {
				handler.sendArgMessage(2008, 2);
				break;
			}

			if (!hasBleFeature()) {
				handler.sendArgMessage(2008, 4);
				break;
			}

			// Only an idle controller scans; a request in any other state is dropped without any
			// callback.
			if (state != 0) {
				d.b("LockController").c("busy now, ignore scan request. state: ".concat(String.valueOf(state)));
				break;
			}

			d.b("LockController").d("scan device");
			state = 1;

			// Fresh lists per scan: scannedMacs filters duplicates in onDeviceDetected, and
			// scannedLocks gathers results for the 2008 report.
			scannedMacs.clear();
			scannedLocks.clear();
			handler.sendEmptyMessageDelayed(2006, 0);
			// A pending 2019 would set state back to 0 mid-scan, so it is cancelled. The new 2008
			// with arg1 3 ends the scan after scanTimeout ms, for example 10000 by default, unless
			// stopScan removes it first.
			handler.removeMessages(2019);
			handler.removeMessages(2008);
			handler.sendObjectMessageDelayed(2008, 3, 0, null, scanTimeout);

			o.a(getContext(), "ev_scan");

			// 开始扫描时间
			scanStartTime = LocationStatus.currentTimeMillis();
			scanCostReported = false;
			lockStrategy.startScan();
			break;
		}

		// 扫描中通知
		case 2006:
			LopeManager.getInstance().stateListener.onScanning();
			break;

		// 扫描到设备
		case 2007:
			// Reads back the values onDeviceDetected packed; absent strings default to empty, and
			// an entry with an empty mac is skipped.
			Bundle data = msg.getData();
			int devType = data.getInt("dev_type");
			int devId = data.getInt("dev_id");
			int scanFwVersion = data.getInt("fw_type");
			int scanRssi = data.getInt("key_1");
			String ssid = data.getString("ssid", "");
			String mac = data.getString("mac", "");

			if (TextUtils.isEmpty(mac))
				break;

			// An entry in scannedLocks with the exact same mac (case-sensitive) is reused;
			// otherwise a new Lock is made.
			Lock lock = null;
			for (Lock item : scannedLocks) {
				if (item.getMac().equals(mac)) {
					lock = item;
					break;
				}
			}
			if (lock == null) {
				lock = new Lock();
			}

			// Stored data for the mac is copied in first. Type, id or firmware mismatches do not
			// stop the merge, and the scanned values set below overwrite the copied ones.
			Lock localLock = LockRepository.getInstance().getByMac(mac);
			if (localLock != null) {
				if (localLock.getDevType() != devType) {
					d.b("LockController").b(
							"device type not match! %x : %x",
							devType, localLock.getDevType());
				}
				if (localLock.getDevId() != devId) {
					d.b("LockController").b(
							"device id not match! %x : %x", devId,
							localLock.getDevId());
				}
				if (localLock.getFwVersion() != scanFwVersion) {
					d.b("LockController").b(
							"device firmware not match! %x : %x",
							scanFwVersion, localLock.getFwVersion());
				}

				// 传递本地信息
				lock.copy(localLock);
			}

			// 传递当前扫描信息
			lock.setMac(mac);
			lock.setDevType(devType);
			lock.setDevId(devId);
			lock.setFwVersion(scanFwVersion);
			lock.setRssi(scanRssi);
			lock.setSsid(ssid);

			// In immediate mode each lock goes to the listener as it is found; otherwise the locks
			// are only collected and sent as one list when the scan times out.
			if (immediateScanReport) {
				LopeManager.getInstance().stateListener
						.onScanDetectedImmediately(lock);
			}
			scannedLocks.add(lock);
			break;

		// 扫描失败
		case 2008:
			// Every 2008 stops the scan. Only a timeout (arg1 3) in batch mode with at least one
			// lock is reported as found devices; any other code, an immediate-mode timeout, or a
			// batch timeout with nothing found goes to onScanFail with arg1 as the error.
			stopScan();
			if (msg.arg1 == 3
					&& !immediateScanReport && !scannedLocks.isEmpty()) {
				LopeManager.getInstance().stateListener
						.onScanDetectedTogether(scannedLocks);
			} else {
				d.b("LockController").c("MSG_LOCK_SCAN_FAIL. %d",
						msg.arg1);
				o.b(getContext(), "ev_scan_f", "err_"
						+ msg.arg1);
				LopeManager.getInstance().stateListener
						.onScanFail(msg.arg1);
			}
			break;

		// 停止扫描
		case 2009:
			stopScan();
			break;

		// 按照条件连接设备
		case 2010: {
			// Needs currentLock, set by 2020, 2021 or 2022; with none, nothing happens. While
			// already connecting (state 3) the request is ignored, so a retried 2003 cannot start
			// a second connect.
			Lock connectingLock = currentLock;
			if (connectingLock != null) {
				if (state == 3) {
					d.b("LockController").c("connecting...");
				} else {
					if (access != null) {
						access.setLockId(connectingLock.getId());
					}

					handler.sendEmptyMessageDelayed(2011, 0);
					state = 3;

					o.a(getContext(), "ev_connl");

					d.b("LockController").d("connect device: " + connectingLock.getId() + ", mac: "
							+ connectingLock.getMac());

					// connectStartTime is read again in onConnected to compute the connect cost.
					connectStartTime = LocationStatus.currentTimeMillis();
					lockStrategy.prepareConnect();
					lockStrategy.connect(connectingLock.getMac(), connectingLock.getFwVersion());
				}
			}
			break;
		}

		// 连接成功
		case 2012:
			o.a(getContext(), "ev_connl_s");
			LopeManager.getInstance().stateListener.onConnected();
			break;

		// 开锁
		case 2013: {
			// State 5 is set before the command, so a later 2003 or 2054 re-sends the open.
			// openCost here covers only the time spent inside open() itself; onOpened measures the
			// full cost from the same openStartTime.
			Lock openingLock = currentLock;
			if (openingLock != null) {
				state = 5;

				handler.sendEmptyMessageDelayed(2014, 0);

				o.a(getContext(), "ev_openl");
				openStartTime = LocationStatus.currentTimeMillis();
				lockStrategy.open(openingLock.getPassword());

				long openCost = LocationStatus.currentTimeMillis() - openStartTime;
				if (openCost > 50) {
					d.b("LockController").c("[time cost] open device. %dms ",
							openCost);
				}
			}
			break;
		}

		// 开门成功
		case 2015:
			o.a(getContext(), "ev_openl_s");

			// Uploads the record with result 0 and sets openResultReported, so the later 2019 does
			// not also report a failure.
			recordAccessResult(0);
			openResultReported = true;
			LopeManager.getInstance().stateListener.onOpenSuccess();
			break;

		// 开门失败
		case 2016:
			// Removing queued 2016 first drops the 30 s fallback and any duplicates. stopAll then
			// leads to 2019, which only reports disconnection because openResultReported is set
			// here.
			handler.removeMessages(2016);

			o.b(getContext(), "ev_openl_f", "err_"
					+ msg.arg1);

			stopAll();
			recordAccessResult(msg.arg1);
			openResultReported = true;
			LopeManager.getInstance().stateListener
					.onOpenFailed(msg.arg1);
			break;

		// 主动断开连接
		case 2017:
			disconnect();
			break;

		// BLE连接中断
		case 2018:
			// Hands a drop to the strategy; onOpened schedules this message 200 ms after the lock
			// opens.
			Lock disconnectingLock = currentLock;
			if (disconnectingLock != null) {
				d.b("LockController").d(
						"disconnect by remote device: " + disconnectingLock.getId()
								+ ", mac: " + disconnectingLock.getMac());

				lockStrategy.handleRemoteDisconnect();
			}
			break;

		// 断开连接
		case 2019:
			// Reached from disconnect() after 1 s or from onDisconnected at once. Resets to idle
			// and clears opening so the next 2003 starts a new attempt; if neither 2015 nor 2016
			// reported a result, the listener gets onOpenFailed(1) before onDisconnected.
			state = 0;
			opening = false;
			if (!openResultReported) {
				LopeManager.getInstance().stateListener
						.onOpenFailed(1);
			}
			LopeManager.getInstance().stateListener
					.onDisconnected();
			break;

		// 结束当前操作
		case 2024:
			stopAll();
			break;

		// 指定蓝牙设置
		case 2020:
			// msg.obj must be a mac string. Only locks known to LockRepository are opened: an
			// unknown mac is queried from the server via 2053 when arg1 is 1, or otherwise fails
			// with code 3.
			String selectMac = (String) msg.obj;
			// 来自扫描时，如果设备不可用，则请求服务器确认
			boolean unavailableRequest = msg.arg1 == 1;
			currentMac = selectMac;
			state = 2;

			Lock selectLock = LockRepository.getInstance().getByMac(selectMac);
			if (selectLock == null) {
				d.b("LockController").c("Unauthorized. mac: " + selectMac);
				if (unavailableRequest) {
					handler.sendObjectMessage(2053, 0, 0, selectMac);
				} else {
					handler.sendArgMessage(2016, 3);
				}
			} else {
				currentLock = selectLock;
				handler.sendEmptyMessageDelayed(2003, 0);
			}
			break;

		// 指定设备ID连接
		case 2021:
			String selectDeviceId = (String) msg.obj;
			state = 2;
			// Looks the id up in locksById, with the same unknown-lock failure as 2020 but no
			// server query.
			Lock idLock = LockRepository.getInstance().locksById.get(selectDeviceId);
			if (idLock == null) {
				d.b("LockController").c("Unauthorized. id: " + selectDeviceId);
				handler.sendArgMessage(2016, 3);
			} else {
				currentLock = idLock;
				handler.sendEmptyMessageDelayed(2003, 0);
			}
			break;

		// 直接输入mac及密码等，新建lock并连接
		case 2022:
			// Builds a one-off Lock from caller data without checking LockRepository; an absent
			// mac or password stays null and fw_type defaults to 0.
			Bundle userdata = msg.getData();
			String userMac = userdata.getString("mac");
			String userPwd = userdata.getString("password");
			int userFwVer = userdata.getInt("fw_type");

			Lock userLock = new Lock();
			userLock.setMac(userMac);
			userLock.setPassword(userPwd);
			userLock.setFwVersion(userFwVer);

			state = 2;
			currentLock = userLock;

			handler.sendEmptyMessageDelayed(2003, 0);

			break;

		// 设置门锁列表
		case 2050: {
			// arg1 1 forces a server request even when the stored set matches.
			boolean needUpdate = msg.arg1 == 1;
			syncLockSet((List<String>) msg.obj, needUpdate);
			break;
		}

		// 设置门锁列表成功
		case 2051:
			o.a(getContext(), "ev_sls_s");
			// Marking the set ready lets later unforced 2050 requests compare against the stored
			// locks instead of asking the server.
			LockRepository.getInstance().setLockSetReady(true);
			LopeManager.getInstance().stateListener.onSetLockSetSuccess();
			break;

		// 设置门锁列表失败
		case 2052:
			LopeManager.getInstance().stateListener.onSetLockSetFail();
			break;

		// 按mac请求服务器
		case 2053: {
			// Sends the single mac as a one-item list under the mac param; used by 2020 for
			// unknown macs and by onLockSetRequest.
			List<String> macs = new ArrayList<String>();
			macs.add((String) msg.obj);
			ApiManager apiManager = ApiManager.getInstance();
			BaseRequest request = new LockQueryRequest(apiManager.context);
			request.addParam("mac", macs);
			request.execute();
			break;
		}

		// 重试当前请求
		case 2054: {
			// Retries from where the cycle stopped: a pending selection re-runs 2020 with the
			// saved currentMac (arg1 0, so no second server query), and an open in progress
			// re-sends 2003; other states do nothing.
			if (state == 2) {
				// 重新选择当前设备
				handler.sendObjectMessage(2020, 0, 0, currentMac);
			} else if (state == 5) {
				// 重试开锁
				handler.sendEmptyMessageDelayed(2003, 0);
			}
			break;
		}

		case 2055:
			// Fails the attempt with code 4, but only while waiting in selection or opening; in
			// other states the message is ignored.
			if (state == 2
					|| state == 5) {
				handler.sendArgMessage(2016, 4);
			}
			break;

		case 2023:
			// Sent from onConnected on about one connection in ten, passing the phone's current
			// time to the lock.
			lockStrategy.syncTime(LocationStatus.currentTimeMillis());
			break;

		// 黑名单重置
		case 2100: {
			// Replaces the stored tags for one device: old tags and device state are dropped, the
			// given ids saved, and clear_black_tags set so the next 2059 wipes the lock's list
			// before writing.
			int deviceId = msg.getData().getInt("dev_id");
			ArrayList<Integer> blackTagIds = msg.getData()
					.getIntegerArrayList("id");
			BlackTagStore.getInstance().deleteTags(deviceId);
			BlackTagStore.getInstance().resetDevice(deviceId);
			if (blackTagIds != null) {
				for (int id : blackTagIds) {
					BlackTag tag = new BlackTag();
					tag.devId = deviceId;
					tag.tagId = id;
					BlackTagStore.getInstance().addTag(tag);
				}
			}
			BlackTagStore.getInstance().save();
			SdkSettings.getInstance().putBoolean("clear_black_tags", true);
			break;

		}

		// 向门锁写入黑名单
		case 2059: {
			int devLocalId = msg.getData().getInt("dev_id");
			ArrayList<Integer> tagLocalIds = msg.getData()
					.getIntegerArrayList("id");

			// Copies the ids and sets remainingTagCount to their count; sendTagBatch then walks
			// the list in chunks of four.
			this.devId = devLocalId;
			this.blackTagIds.clear();
			this.blackTagIds.addAll(tagLocalIds);
			this.remainingTagCount = blackTagIds.size();

			// With a clear pending the lock is wiped first and onTagsClearFinish leads to 2060;
			// otherwise batches start at once, and each onTagsAdded leads to 2061.
			if (SdkSettings.getInstance().getBoolean("clear_black_tags")) {
				lockStrategy.clearBlackTags();
			} else {
				sendTagBatch();
			}
			break;
		}

		// 向门锁重置成功，继续发送黑名单数据
		case 2060: {
			// 2060 only follows a clear; after a batch, onTagsAdded routes the rest through 2061,
			// so the else branch here runs only for an empty id list, deleting the device's stored
			// tags to match the cleared lock before opening.
			if (remainingTagCount > 0) {
				sendTagBatch();
			} else {
				BlackTagStore.getInstance().deleteTags(this.devId);
				BlackTagStore.getInstance().save();
				handler.sendEmptyMessageDelayed(2013, 0);
			}
			break;
		}

		case 2061: {
			if (remainingTagCount > 0) {
				sendTagBatch();
			} else {
				// After the last batch the sent ids are added to the store and the open (2013)
				// follows, so tags reach the lock before it opens.
				BlackTagStore.getInstance().addTags(this.devId, blackTagIds);
				BlackTagStore.getInstance().save();
				handler.sendEmptyMessageDelayed(2013, 0);
			}
			break;
		}

		// 网络可用时同步数据
		case 3001: {
			// Sync data is always prepared, but syncData only runs when an active network is both
			// available and connected; with no context it counts as offline.
			NetDataStore.getInstance().prepareSyncData();
			boolean netOn = false;
			Context context = getContext();
			if (context != null) {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = manager.getActiveNetworkInfo();
				if (network != null && network.isAvailable()
						&& network.isConnected()) {
					netOn = true;
				}
			}
			if (netOn)
				ApiManager.getInstance().syncData();
			break;
		}

		case 3003: {
			NetDataStore.getInstance().cacheNetData();
			break;
		}

		// 同步数据
		case 3002:
			// Unlike 3001, syncs without checking connectivity.
			ApiManager.getInstance().syncData();
			break;

		case 3004:
			break;

		default:
			return false;
		}

		return true;
	}

	@Override
	public void onScanFailed(int errCode) {
		handler.sendArgMessage(2008, errCode);
	}

	@Override
	public void onDeviceDetected(int dev_type, int id, int fw,
			String ssid, String mac, int rssi) {
		// Detections outside state 1 are dropped, for example late ones after a timeout has set
		// state 0.
		if (state != 1) {
			d.b("LockController").c("not in scanning state, ignore detect device: " + mac);
			return;
		}

		// 重复检测
		for (String macEntry : scannedMacs) {
			if (macEntry.equalsIgnoreCase(mac)) {
				d.b("LockController").a("filter duplicate mac: " + mac);
				return;
			}
		}
		scannedMacs.add(mac);

		long scanCost = LocationStatus.currentTimeMillis() - scanStartTime;

		// 首次扫描耗时上报
		if (!scanCostReported) {
			scanCostReported = true;
			o.c(getContext(), "ev_scan_cost", String.format(
							Locale.ENGLISH, "{\"cost\":%d}", scanCost));
		}

		d.b("LockController").d(
						String.format(
										Locale.ENGLISH,
										"[time cost: %6d ms] detect device, ssid:%s, mac:%s, rssi:%d, dev type:0x%02x, dev id:0x%08x, fw ver:0x%02x",
										scanCost, ssid, mac, rssi, dev_type,
										id, fw));

		// Packs the values under the keys 2007 reads and posts at once, so the list work runs on
		// the handler rather than inside the strategy's callback.
		Message message = Message.obtain();
		message.what = 2007;

		Bundle data = new Bundle();
		data.putInt("dev_type", dev_type);
		data.putInt("dev_id", id);
		data.putInt("fw_type", fw);
		data.putString("ssid", ssid);
		data.putString("mac", mac);
		data.putInt("key_1", rssi);
		message.setData(data);

		handler.sendMessageDelayed(message, 0);
	}

	@Override
	public void onConnected() {
		// State 4 is set directly, so a 2003 retry arriving now sends the open; the cost is
		// measured from connectStartTime set in 2010.
		state = 4;

		long connectCost = LocationStatus.currentTimeMillis() - connectStartTime;
		o.c(getContext(), "ev_conn_cost", String.format(
						Locale.ENGLISH, "{\"cost\":%d}", connectCost));

		d.b("LockController").d("[time cost: %6d ms] connected. ", connectCost);

		Bundle bundle = new Bundle();
		// Relies on currentLock being set, as 2010 requires before it connects.
		bundle.putString("ble_name", currentLock.getId());
		bundle.putString("ble_mac", currentLock.getMac());

		Message connectMessage = Message.obtain();
		connectMessage.what = 2012;
		connectMessage.setData(bundle);
		handler.sendMessageDelayed(connectMessage, 0);

		// A type-2 lock with a stored tag map gets up to four tag ids written first via 2059 and
		// returns early; the open then comes from 2060 or 2061 instead of the code below.
		if (currentLock.getDevType() == 2) {
			// 从数据库加载黑名单记录
			Map<Integer, BlackTag> devTags = BlackTagStore
					.getInstance().getTags(currentLock.getDevId());
			if (devTags != null) {
				ArrayList<Integer> ids = new ArrayList<Integer>();
				for (BlackTag tag : devTags
						.values()) {
					ids.add(tag.tagId);
				}

				ArrayList<Integer> realIds = new ArrayList<Integer>();
				// Caps the batch at four; for example, ten stored ids send only the first four in
				// map iteration order.
				int count = ids.size() < 4 ? ids.size() : 4;
				for (int i = 0; i < count; i++) {
					realIds.add(ids.get(i));
				}

				Bundle dataBundle = new Bundle();
				dataBundle.putInt("dev_id", currentLock.getDevId());
				dataBundle.putIntegerArrayList("id", realIds);

				Message msg = Message.obtain();
				msg.what = 2059;
				msg.setData(dataBundle);

				handler.sendMessageDelayed(msg, 0);

				return;
			}
		}

		// nextInt is 0 to 99; the 10 values divisible by 10 queue a time sync and push the open to
		// 1000 ms, otherwise it goes out after 10 ms. Any queued 2013 is removed first so only one
		// open is pending.
		Random random = new Random();
		int nextInt = random.nextInt(100);
		int navDelay = 10;
		if (nextInt % 10 == 0) {
			navDelay = 1000;
			handler.sendEmptyMessageDelayed(2023, 0);
		}
		handler.removeMessages(2013);
		handler.sendEmptyMessageDelayed(2013, navDelay);
	}

	@Override
	public void onDisconnected() {
		// Resets to idle and releases the strategy, then cancels queued disconnect, drop, failure
		// and reset messages so only one 2019 remains; removing 2016 also cancels the 30 s open
		// timeout.
		state = 0;
		lockStrategy.release();

		handler.removeMessages(2017);
		handler.removeMessages(2018);
		handler.removeMessages(2016);
		handler.removeMessages(2019);
		handler.sendEmptyMessageDelayed(2019, 0);
	}

	@Override
	public void onOpened() {
		// 取消开锁超时
		handler.removeMessages(2016);

		// Cancelling 2016 first keeps the 30 s fallback from reporting failure after a success.
		state = 6;

		long openCost = LocationStatus.currentTimeMillis() - openStartTime;
		o.c(getContext(), "ev_open_cost", String.format(
						Locale.ENGLISH, "{\"cost\":%d}", openCost));

		d.b("LockController").d("[time cost: %6d ms] opened. ", openCost);

		// 异步记录开锁成功
		handler.sendEmptyMessageDelayed(2015, 0);

		// 200 ms later 2018 lets the strategy handle the lock's own drop, and 2 s later 2017
		// disconnects from this side; earlier copies are removed so each fires once.
		handler.removeMessages(2018);
		handler.sendEmptyMessageDelayed(2018, 200);
		// 自动断连
		handler.removeMessages(2017);
		handler.sendEmptyMessageDelayed(2017, 2000);
	}

	@Override
	public void onOpenError() {
		// Fails the attempt with code 1 through 2016.
		handler.sendArgMessage(2016, 1);
	}

	@Override
	public void onLockSetRequest() {
		// One server query per attempt: lockSetPending is reset when 2003 starts an attempt, and a
		// second request in the same attempt fails with code 2.
		if (lockSetPending) {
			// 门锁重复请求
			handler.sendArgMessage(2016, 2);
		} else {
			lockSetPending = true;
			handler.sendObjectMessage(2053, 0, 0, currentLock.getMac());
		}
	}

	@Override
	public void onAccessRecords(List<Access> records) {
		// Stamps each record with the current lock's device id and lock id before upload, so
		// currentLock must be set.
		for (Access entry : records) {
			entry.setDevId(currentLock.getDevId());
			entry.setLockId(currentLock.getId());
			ApiManager.getInstance().uploadAccess(entry);
		}

		LopeManager.getInstance().stateListener
				.onTagAccessNotify(records);
	}

	@Override
	public void onTagsAdded() {
		// Waits 200 ms before 2061 decides whether more batches remain.
		handler.sendEmptyMessageDelayed(2061, 200);
	}

	@Override
	public void onRetryOpen() {
		// Re-queues the open at once, replacing any pending 2013; onRetryConnect and onStandby do
		// the same.
		handler.removeMessages(2013);
		handler.sendEmptyMessageDelayed(2013, 0);
	}

	@Override
	public void onTagsClearFinish() {
		// The flag is cleared before 2060, so the next 2059 sends batches without another clear.
		SdkSettings.getInstance().putBoolean("clear_black_tags", false);
		handler.sendEmptyMessageDelayed(2060, 200);
	}

	@Override
	public void onRetryConnect() {
		handler.removeMessages(2013);
		handler.sendEmptyMessageDelayed(2013, 0);
	}

	@Override
	public void onRetryLater() {
		handler.removeMessages(2013);
		// Same as the other retries but waits 50 ms before the open.
		handler.sendEmptyMessageDelayed(2013, 50);
	}

	@Override
	public void onStandby() {
		handler.removeMessages(2013);
		handler.sendEmptyMessageDelayed(2013, 0);
	}

	private boolean hasBleFeature() {
		// The BLE feature is only queried from API 18 (JELLY_BEAN_MR2); older versions return
		// false, so scan and open are refused there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return getContext().getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE);
		}

		return false;
	}

	private void stopAll() {
		// Clears opening and tears down by state: scanning stops the scan and then falls through
		// to disconnect like the other busy states; idle (0) does nothing, so no 2019 follows.
		d.b("LockController").d("stop... current state: ".concat(String.valueOf(state)));

		opening = false;

		switch (state) {
		case 1:
			stopScan();
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			disconnect();
			break;
		}
	}

	/**
	 * 保存开门记录
	 */
	private void recordAccessResult(int errCode) {
		// Does nothing without a record. After upload the field is nulled, so the next 2003 starts
		// a new record and a second result for the same attempt is not uploaded.
		if (access == null)
			return;

		access.setEndTime(LocationStatus.currentTimeMillis());
		access.setResult(errCode);
		ApiManager.getInstance().uploadAccess(access);
		access = null;
	}

	private void stopScan() {
		// Removing the pending 2008 keeps the timeout from firing after an early stop. Only
		// scanning returns to 0; other states are kept, but the strategy is still told to stop.
		handler.removeMessages(2008);
		if (state == 1) {
			d.b("LockController").d("stop scan.");
			state = 0;
		} else {
			d.b("LockController").c("stop scan in unstable state: ".concat(String.valueOf(state)));
		}

		lockStrategy.stopScan();
	}

	private void disconnect() {
		// Asks the strategy to disconnect when there is a lock, and always queues 2019 after 1 s
		// as a fallback; onDisconnected removes that copy and sends its own at once.
		Lock disconnectLock = currentLock;
		if (disconnectLock != null) {
			d.b("LockController").d(
					"disconnect device: " + disconnectLock.getId() + ", mac: "
							+ disconnectLock.getMac());

			lockStrategy.disconnect();
		}

		handler.sendEmptyMessageDelayed(2019, 1000);
	}

	/**
	 * 黑名单添加
	 */
	private void sendTagBatch() {
		// 计算发送数量
		int count = remainingTagCount < 4 ? remainingTagCount : 4;
		// The start index is derived from what remains. For example, with six ids the first call
		// starts at 0, sends indices 0 to 3 and leaves 2; the second starts at 4, sends 4 and 5
		// and leaves 0.
		int[] ids = new int[count];
		int startIndex = blackTagIds.size() - remainingTagCount;
		for (int i = 0; i < count; i++) {
			ids[i] = blackTagIds.get(startIndex + i);
		}

		remainingTagCount -= count;
		lockStrategy.addBlackTags(ids);
	}

	/**
	 * 设置门锁列表
	 */
	private void syncLockSet(List<String> macs, boolean force) {
		// Without force and with a ready stored set, the sorted caller list is compared to the
		// sorted stored lock ids (getId, not getMac); an equal list reports success with no
		// request. Sorting reorders the caller's own list.
		if (!force && LockRepository.getInstance().isLockSetReady()) {
			Collection<Lock> locks = LockRepository.getInstance().getLocks();
			List<String> dbMacs = new ArrayList<String>();
			for (Lock lock : locks) {
				dbMacs.add(lock.getId());
			}

			Collections.sort(macs);
			Collections.sort(dbMacs);
			if (macs.equals(dbMacs)) {
				LopeManager.getInstance().stateListener
						.onSetLockSetSuccess();
			} else {
				o.a(getContext(), "ev_sls");
				// On a mismatch or a forced call the stored locks are cleared before the server
				// request; readiness is set again only by 2051.
				LockRepository.getInstance().setLockSetReady(false);
				LockRepository.getInstance().clearLocks();
				ApiManager.getInstance().requestLockSet(macs);
			}
		} else {
			o.a(getContext(), "ev_sls");
			LockRepository.getInstance().clearLocks();
			ApiManager.getInstance().requestLockSet(macs);
		}
	}
}
