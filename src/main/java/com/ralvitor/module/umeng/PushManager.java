/*
 * Bridges Umeng push messages into a React Native app through one shared PushManager. initUpush
 * stores the handler and context and registers a message handler, a notification click handler and
 * a registration callback with PushAgent. Both handlers emit a "pushEvent" through the stored
 * React context, so setReactContext must be called before any push arrives. Notifications being
 * built are reported with pop set to 0 and custom click actions with pop set to 1. isAppAlive
 * reads the running tasks to tell whether the app is on top, in the background or gone, and
 * moveTaskToFront brings its task forward a second later on the main thread.
 */
package com.ralvitor.module.umeng;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralvitor.R;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.Map;

public class PushManager {
  private final static String TAG = "PushManager";
  private static PushManager instance = null;
  private ReactApplicationContext mReactContext;
  private String mPushMessage = "";
  private Application mApplication;
  private Context mContext;
  /**
   * Supplied by initUpush; dealWithCustomMessage posts onto it, so initUpush must run before any
   * custom message arrives.
   */
  private Handler mHandler;
  /**
   * Bound to the main looper so the delayed task switch in moveTaskToFront runs on the UI thread
   * whichever thread calls it.
   */
  private Handler mActivityHandler=new Handler(Looper.getMainLooper());
  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static PushManager getInstance(){
    if (instance == null) {
      instance = new PushManager();
    }
    return instance;
  }

  private UmengMessageHandler mMessageHandler = new UmengMessageHandler() {
    @Override
    public void dealWithCustomMessage(final Context context, final UMessage msg) {
      // Tracking the click and showing the toast both run on the thread of the handler passed to
      // initUpush.
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          UTrack.getInstance(context).trackMsgClick(msg);
          Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
        }
      });
    }

    @Override
    public Notification getNotification(Context context, UMessage message) {
      Log.d(TAG, "getNotification: ");
        // Each extra entry is copied as a string next to pop=0; an extra key named pop would
        // replace that marker.
        WritableMap writableMap= Arguments.createMap();
        writableMap.putInt("pop",0);
            if (message.extra != null) {
              for(Map.Entry<String, String>entry:message.extra.entrySet()){
                writableMap.putString(entry.getKey(),entry.getValue());
              }
            }
        PushAgent pushAgent=PushAgent.getInstance(context);
        // The returned state is discarded here, so this call only produces log output.
        isAppAlive(context,"com.ralvitor");
        int notification_open=0;
        // When the extra action is "8", the task is brought forward and notification_open becomes
        // 1, which turns off notification display while the app is in the foreground; any other
        // action leaves display on.
        if("8".equals(writableMap.getString("action"))){
            moveTaskToFront(context,"com.ralvitor");
            notification_open=1;
        }
        pushAgent.setNotificaitonOnForeground(!(notification_open==1));
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("pushEvent", writableMap);
        // builder_id 1 fills a custom layout with title, text and both icons; every other id gets
        // the superclass's default style.
        switch (message.builder_id) {
          case 1:
            Notification.Builder myBuilder = new Notification.Builder(context);
            RemoteViews myView = new RemoteViews(context.getPackageName(),
                    R.layout.notification_view);
            myView.setTextViewText(R.id.notification_title, message.title);
            myView.setTextViewText(R.id.notification_text, message.text);
            myView.setImageViewBitmap(R.id.notification_large_icon,
                    getLargeIcon(context, message));
            myView.setImageViewResource(R.id.notification_small_icon,
                getSmallIconId(context, message));
            myBuilder.setContent(myView)
                    .setSmallIcon(getSmallIconId(context, message))
                    .setTicker(message.ticker)
                    .setAutoCancel(true);
          return myBuilder.getNotification();
        default:
            //其他builder_id使用默认样式
        return super.getNotification(context, message);
        }
    }
  };

  private IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
    @Override
    public void onSuccess(String deviceToken) {
      //注册成功会返回device token
      Log.i(TAG, "device token: " + deviceToken);
    }

    @Override
    public void onFailure(String code, String message) {
      Log.i(TAG, "register failed: " + code + " " + message);
    }
  };

  UmengNotificationClickHandler mNotificationClickHandler = new UmengNotificationClickHandler() {
    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
      super.dealWithCustomAction(context, msg);
      // 1 (on top) emits at once; 2 (background) schedules the move to front, which waits a
      // second, and emits immediately, so JavaScript gets the event before the task moves; 0 only
      // logs and emits nothing.
      int isAlive=isAppAlive(context,"com.ralvitor");
      if (isAlive==1) {
        sendEvent(msg.extra);
      } else if (isAlive==2) {
        Log.d(TAG, "dealWithCustomAction: 在后台");
        moveTaskToFront(context,"com.ralvitor");
        sendEvent(msg.extra);
      } else {
        Log.d(TAG, "dealWithCustomAction: 被杀了");
      }
    }

    private void sendEvent(Map<String, String> extra){
      WritableMap writableMap= Arguments.createMap();
      // pop=1 marks click events so JavaScript can tell them from the pop=0 events sent when a
      // notification is built.
      writableMap.putInt("pop",1);
        if (extra != null) {
          for(Map.Entry<String, String>entry:extra.entrySet()){
            writableMap.putString(entry.getKey(),entry.getValue());
          }
        }
      mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("pushEvent", writableMap);
    }
  };

  /**
   * 判断程序是否在栈顶
   *
   * @param packageName
   * @return 0杀死，1在栈顶，2栈中
   */
  public int isAppAlive(Context context, String packageName) {
    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    // Only the first 20 tasks are checked, with index 0 the most recent. For a list of [launcher
    // task, app task] the first test fails and the loop returns 2; an app beyond those 20 counts
    // as killed.
    List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(20);
    // An empty task list (no task left) counts as killed.
    if (!taskInfoList.isEmpty() && taskInfoList.get(0).topActivity.getPackageName().equals(packageName)) {
      Log.d(TAG, "程序在栈顶");
      return 1;
    } else {
      for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
        if (taskInfo.topActivity.getPackageName().equals(packageName)) {
          Log.d(TAG, "程序在栈中");
          return 2;
        }
      }
    }
    Log.d(TAG, "程序被杀死");
    return 0;
  }

  /**
   * 唤醒之前的activity
   */
  public void moveTaskToFront(final Context context, final String packageName) {
      // After 1000 ms the tasks are read again and the first one whose top activity belongs to the
      // package is moved forward; if none matches, nothing happens.
      mActivityHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(20);
        for (ActivityManager.RunningTaskInfo taskInfo : tasks) {
          if (taskInfo.topActivity.getPackageName().equals(packageName)) {
            am.moveTaskToFront(taskInfo.id, 0);
            return;
          }
        }
      }
    }, 1000);
  }

  /**
   * The registration outcome is only logged by mRegisterCallback; no device token is kept.
   */
  public void initUpush(Application application, Context context, Handler handler) {
    mApplication=application;
    mHandler = handler;
    mContext = context;
    PushAgent mPushAgent = PushAgent.getInstance(mContext);
//sdk开启通知声音
    mPushAgent.setNotificationPlaySound(1);

//设置消息的自定义处理方式
    mPushAgent.setMessageHandler(mMessageHandler);
//设置通知的自定义处理方式
    mPushAgent.setNotificationClickHandler(mNotificationClickHandler);
    mPushAgent.register(mRegisterCallback);
  }

  public void setReactContext(ReactApplicationContext reactContext) {
    this.mReactContext = reactContext;
  }

  /**
   * mPushMessage starts empty and changes only through this setter.
   */
  public void setPushMessage(String message) {
    mPushMessage = message;
  }

  public String getPushMessage() {
    return mPushMessage;
  }
}
