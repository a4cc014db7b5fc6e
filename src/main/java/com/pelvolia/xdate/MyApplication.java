/*
 * Application subclass that builds the app-wide services once in onCreate and hands them out
 * through static getters, so each of those getters returns null until onCreate has run. Network
 * callbacks start or stop the message service while a session id is stored, and an EventBus
 * subscriber turns incoming message events into conversation entries and unread counts. It also
 * sets up crash handling, a capped media proxy cache and MultiDex, and can shut the process down
 * through exit or finishOnCrash. Its public static fields are mutable state shared with the rest
 * of the app.
 */
package com.pelvolia.xdate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.danikula.videocache.HttpProxyCacheServer;
import com.flurry.android.FlurryAgent;
import com.pelvolia.xdate.Base.AppManager;
import com.pelvolia.xdate.DialogUtils.LoadingDialog;
import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.Entity.Conversation;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.IMMessage.MessageService;
import com.pelvolia.xdate.Manager.AppChatManager;
import com.pelvolia.xdate.Manager.AppLifecycleCallback;
import com.pelvolia.xdate.Manager.AppNotificationManager;
import com.pelvolia.xdate.Manager.ArchiveManager;
import com.pelvolia.xdate.Manager.AuthenManager;
import com.pelvolia.xdate.Manager.ProfileCompleter;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.Pay.PaymentClient;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DeviceUUIDFactory;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.SharedPreferenceUtils;
import com.pelvolia.xdate.Utils.UiViewHelper;
import com.pelvolia.xdate.Utils.UnCEHandler;
import com.pelvolia.xdate.Utils.crash.Cockroach;
import com.pelvolia.xdate.Utils.crash.ExceptionHandler;
import com.pelvolia.xdate.Utils.photo.ImageLoaderHelper;
import com.pelvolia.xdate.callback.UserInfoHolder;
import com.pelvolia.xdate.database.DatabaseService;
import com.pelvolia.xdate.event.NewMessageEvent;
import com.pelvolia.xdate.location.LocalLocationManager;
import com.pelvolia.xdate.network.NetworkStatusManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyApplication extends Application implements NetworkStatusManager.NetworkStatusListener {
	/**
	 * Cache cap in bytes: 1024 * 1024 * 100 = 104,857,600, that is 100 MiB, passed to the proxy
	 * cache builder.
	 */
	private static final int MEDIA_FILE_CACHE_SIZE = 1024 * 1024 * 100;

	private static MyApplication singleton;
	private static HttpProxyCacheServer proxyCacheServer;
	/**
	 * Public mutable statics shared across the app; this class never reads or writes these fields,
	 * apart from dialogLoading in cancelDialog.
	 */
	public static String uid = "";
	public static String friendnick = "";
	public static String friendavater = "";
	public static String message = "";
	public static int getanswer;

	public static boolean islike = false;
	public static boolean islike1 = false;
	public static boolean islike2 = false;
	public static boolean islike3 = false;
	public static boolean remove = false;
	public static boolean remove1 = false;
	public static boolean remove2 = false;
	public static boolean remove3 = false;
	public static boolean remove4 = false;
	public static boolean remove5 = false;
	public static boolean isshowvoice = false;
	public static boolean isfilter = false;

	public static LoadingDialog dialogLoading;

	/**
	 * Returns the instance stored in onCreate, or null if called before it.
	 */
	public static MyApplication getInstance() {
		return singleton;
	}

	public static List<Friend> friend_List = new ArrayList<>();


	private static Context mContext;

	public static Context getContext() {
		return mContext;
	}

	public static String curFragmentTag = "+1";

	public static boolean networkCon = true;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first so getInstance and getContext work for anything the following constructors
		// reach.
		singleton = this;
		mContext = this.getApplicationContext();

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		proxyCacheServer = newProxyCacheServer(mContext);
		sharedPreferenceUtils = new SharedPreferenceUtils(mContext);
		locationManager = new LocalLocationManager(mContext);
		deviceUUIDFactory = new DeviceUUIDFactory(mContext);
		appLifecycleCallback = new AppLifecycleCallback();
		messageService = new MessageService(mContext);
		messageArchiveManager = new ArchiveManager(mContext);
		authenManager = new AuthenManager(mContext);
		databaseService = new DatabaseService(mContext);
		// The database is installed right after the service is built, before profile completion,
		// notifications, payments and the user data loading later in this method.
		databaseService.installDatabase();
		profileCompleter = new ProfileCompleter();
		notificationManager = new AppNotificationManager(mContext);
		paymentClient = new PaymentClient(mContext);
		// init must run before getInstance, which the next line uses to register this class for
		// connect and disconnect callbacks.
		NetworkStatusManager.init(mContext);
		NetworkStatusManager.getInstance().setNetworkStatusListener(this);
		UiViewHelper.init(mContext);
		// Registering the tracker here is what lets getTopActivity, isAppInBackend and exit see
		// activities opened from now on.
		registerActivityLifecycleCallbacks(appLifecycleCallback);
		install();

		ImageLoaderHelper.init(mContext);

		initUser();
		initFlurry();


		// Set after install() and after the other setup steps, so this handler replaces whatever
		// default handler is in place at that point.
		Thread.setDefaultUncaughtExceptionHandler(new UnCEHandler(mContext));
		getPhoto();
	}

	/**
	 * Asks the user holder for profile, badge, search filters, notification settings and the
	 * blocked list in one pass at startup.
	 */
	private void initUser() {
		UserInfoHolder.getInstance().getProfile();
		UserInfoHolder.getInstance().getBadge();
		UserInfoHolder.getInstance().getSearchFilters();
		UserInfoHolder.getInstance().getNotificationSettings();
		UserInfoHolder.getInstance().initBlockedList();
	}

	private static SharedPreferenceUtils sharedPreferenceUtils;
	private static DeviceUUIDFactory deviceUUIDFactory;
	private static AppLifecycleCallback appLifecycleCallback;
	private static LocalLocationManager locationManager;
	private static MessageService messageService;
	private static ArchiveManager messageArchiveManager;
	private static AuthenManager authenManager;
	private static DatabaseService databaseService;
	private static ProfileCompleter profileCompleter;
	private static AppNotificationManager notificationManager;
	private static PaymentClient paymentClient;

	public static PaymentClient getPaymentClient() {
		return paymentClient;
	}

	public static ProfileCompleter getProfileCompleter() {
		return profileCompleter;
	}

	public static DatabaseService getDatabaseService() {
		return databaseService;
	}

	public static SharedPreferenceUtils getSharedPreferenceUtils() {
		return sharedPreferenceUtils;
	}

	public static LocalLocationManager getLocationManager() {
		return locationManager;
	}

	public static DeviceUUIDFactory getDeviceUUIDFactory() {
		return deviceUUIDFactory;
	}

	public static AuthenManager getAuthenManager() {
		return authenManager;
	}

	public static ArchiveManager getMessageArchiveManager() {
		return messageArchiveManager;
	}

	public static MessageService getMessageService() {
		return messageService;
	}

	public static AppNotificationManager getNotificationManager() {
		return notificationManager;
	}

	@Override
	public void onNetworkConnect() {
		// The service is started only when a session id is stored; with no session there is
		// nothing to connect.
		if (!CommonUtil.empty(SessionManager.getSessionId())) {
			Log.i("XdateApp", "Starting message service.");
			messageService.start();
		}
	}

	private void initFlurry() {
		new FlurryAgent.Builder()
				.withLogEnabled(true)
				.build(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onNetworkDisconnect() {
		if (!CommonUtil.empty(SessionManager.getSessionId())) {
			Log.i("XdateApp", "Stopping message service.");
			AppManager.getAppManager().currentActivity();

			// stop runs on a new thread, so this callback returns without waiting for the service
			// to shut down.
			new Thread(new Runnable() {
				@Override
				public void run() {
					messageService.stop();
				}
			}).start();
		}
	}

	/**
	 * Dismisses and clears the shared loading dialog; the null check makes a second call do
	 * nothing.
	 */
	public static void cancelDialog() {
		if (MyApplication.dialogLoading != null) {
			MyApplication.dialogLoading.dismiss();
			MyApplication.dialogLoading = null;
		}

	}


	//判断网络是否可用
	public static  boolean isConnectInternet(){
		// Depends on mContext, so it works only after onCreate; with no active network it returns
		// false, otherwise the network's availability.
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			return info.isAvailable();
		}
		return false;
	}

	private void install() {
		// The exception handler passed here logs each case Cockroach reports and takes no recovery
		// action itself.
		Cockroach.install(this, new ExceptionHandler() {
			@Override
			protected void onUncaughtExceptionHappened(final Thread thread, final Throwable throwable) {
				Log.e("AndroidRuntime", "--->onUncaughtExceptionHappened:" + thread + "<---", throwable);
				// The message is logged through a post to the main looper, so it shows up after
				// the main thread's current work.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Log.d("应用奔溃", throwable.getMessage()+"______________");
						Log.e("应用奔溃", "捕获到导致崩溃的异常" +
								"+++++++++++--------------++++++++++" +
								"捕获到导致崩溃的异常");
					}
				});
			}

			@Override
			protected void onBandageExceptionHappened(Throwable throwable) {
				throwable.printStackTrace();
				Log.e("应用奔溃", "捕获到导致崩溃的异常" +
						"+++++++++++--------------++++++++++" +
						"捕获到导致崩溃的异常");
				Log.d("应用奔溃", String.valueOf(throwable.getMessage()));

			}

			@Override
			protected void onEnterSafeMode() {
			}

			@Override
			protected void onMayBeBlackScreen(Throwable e) {
				Log.e("应用奔溃", "--->onUncaughtExceptionHappened:" + Looper.getMainLooper().getThread() + "<---", e);
			}
		});
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated processes, so finishOnCrash and exit call it
		// directly to close the archive, stop messaging and drop the registrations made in
		// onCreate.
		messageArchiveManager.onDestroy();
		messageService.stop();
		unregisterActivityLifecycleCallbacks(appLifecycleCallback);
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		super.onTerminate();
	}

	public static Activity getTopActivity() {
		return appLifecycleCallback.getTopActivity();
	}

	/**
	 * True when the lifecycle tracker counts zero running activities.
	 */
	public static boolean isAppInBackend() {
		return appLifecycleCallback.getRunningCount() == 0;
	}

	/**
	 * Releases the services through onTerminate, then kills this process; System.exit(1) follows
	 * in case the kill has not taken effect yet.
	 */
	public void finishOnCrash() {
		onTerminate();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	public void exit() {
		// Finishes each activity the tracker holds before tearing down services and exiting with
		// status 0.
		List<Activity> activityList = appLifecycleCallback.getApplicationActivityList();
		for (Activity activity : activityList) {
			activity.finish();
		}

		onTerminate();
		System.exit(0);
	}

	/**
	 * Lives only in memory, so it starts as false each time the process starts.
	 */
	private static boolean isNewVersionChecked = false;

	public static boolean isNewVersionChecked() {
		return isNewVersionChecked;
	}

	public static void setNewVersionChecked(boolean _isChecked) {
		isNewVersionChecked = _isChecked;
	}

	public void getPhoto() {
		// The process VM policy is replaced with one built from a new builder.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so classes from secondary dex files
		// can load.
		MultiDex.install(this);
	}

	/**
	 * Builds the proxy with the 100 MiB cap; onCreate keeps the result for getProxyCacheServer.
	 */
	public HttpProxyCacheServer newProxyCacheServer(Context context) {
		return new HttpProxyCacheServer.Builder(context)
				.maxCacheSize(MEDIA_FILE_CACHE_SIZE)
				.build();
	}

	public static HttpProxyCacheServer getProxyCacheServer() {
		return proxyCacheServer;
	}

	/**
	 * Priority 3 delivers this handler ahead of lower-priority subscribers to the same event.
	 * MAIN runs it on the main thread, where the open chat's list shows the conversation's messages.
	 */
	@Subscribe(priority = 3, threadMode = ThreadMode.MAIN)
	public void onNewMessage(NewMessageEvent event) {
		// Events with an empty sender are dropped without touching any conversation.
		if (!CommonUtil.empty(event.sender)) {
			// The recipient is the user id in preferences; this local named message hides the
			// static field of the same name inside this block.
			ChatMessage message = new ChatMessage(
					event.messageId, event.sender,
					PreferenceUtil.getSharedPreference("user_id"),
					event.message, event.time
			);

			message.setType(event.type);
			message.setVoiceLength(event.voiceLength);
			Log.i("MyApplication", "receive message:" + message.getMessage() + " type: " + message.getType() + " vl: " + message.getVoiceLength());
			// The conversation is looked up by sender id, and its friend's last message is updated
			// even when the message is not added below.
			Conversation conversation = AppChatManager.getInstance().getConversation(event.sender);
			Friend sender = conversation.getFriend();
			sender.setLastMessage(message);
			// Only messages with an id of zero or more go into the conversation's list; a negative
			// id still updates the last message.
			if (message.getId() >= 0) {
				conversation.addMessage(message);
			}


			// The unread count grows only when the user is not in this conversation's chat, so
			// messages read live are not counted.
			if (!conversation.isChating()) {
				conversation.addUnreadMessageNumber(); // increase unread message
			}
		}
	}
}
