/*
 * Bridges a Unity game to a login and payment SDK. The game calls Init, Login, logout, Payment and
 * UploadRoleInfo, which store any arguments in fields and post a message to SdkHandler, so the
 * real work runs on the thread that created the activity. The handler dispatches by enum ordinal
 * to the private methods, which open SDK forms through InterfaceManager. Results come back as
 * broadcasts to MCReceiver, which updates mUserName and isLoginFlage and reports strings through
 * SenMessageByMethodName under LoginCallBack or PayCallBack. Init must come first: login is
 * ignored until mInitFlag is set, and the receiver is registered only then.
 */
package com.jalvalia.Sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.jalvalia.heroonline.GTMainActivity;
import com.jalvalia.heroonline.LogManager;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import vn.ixvalia.core.InterfaceManager;
import vn.ixvalia.core.Receiver;
import vn.ixvalia.core.dao.Card;
import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.extend.ServerIdManager;
import vn.ixvalia.core.service.AssistiveTouchService;
import vn.ixvalia.core.util.ComplexPreferences;

public class MainActivity extends GTMainActivity {
	/**
	 * Created and registered only in ucSdkInit, so it stays null until the first INITSDK message
	 * has run; onDestroy relies on that.
	 */
	private MCReceiver receiver;

	/**
	 * Turns each posted message back into an enum constant via values()[msg.what], matching the
	 * ordinal() used by the senders. A what outside the enum's range would throw, and
	 * SHOWEXITDIALOG falls to the default and does nothing.
	 */
	class SdkHandler extends Handler {

		/**
		 * The no-argument form binds to the calling thread's Looper; onCreate uses it, so queued
		 * requests run on the thread that created the activity.
		 */
		@SuppressLint("HandlerLeak")
		public SdkHandler() {
		}

		@SuppressLint("HandlerLeak")
		public SdkHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("SDK", "handleMessage......");
			super.handleMessage(msg);
			HANDLERMESSAGETYPE type = HANDLERMESSAGETYPE.values()[msg.what];
			switch (type) {
			case INITSDK:
				ucSdkInit();
				break;
			case LOGIN:
				ucSdkLogin();
				break;
			case LOGINOUT:
				ucSdkLogout();
				break;
			case PAY:
				ucSdkPay();
				break;
			case UPLOADROLEINFO:
				SdkUpLoadRoleInfo();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Declaration order is the message code, since senders use ordinal() and the handler indexes
	 * values().
	 */
	public enum HANDLERMESSAGETYPE {
		INITSDK, LOGIN, LOGINOUT, PAY, UPLOADROLEINFO, SHOWEXITDIALOG;
	}

	private boolean mLogOpen = true;
	/**
	 * Appended to the server index in SdkUpLoadRoleInfo and to every recharge result string sent
	 * to the game.
	 */
	int channelid = 304;
	public static String CheckSidUrl = "http://sdk-callback.example:18002/api/callback/uc_andr/getuid.php";
	private SdkHandler myHandler;
	private Activity mActivity;
	private String mServerIp;
	private int mServerId;
	private String mRoleId;
	private int mRoleMoney;
	private int mRoleLevel;
	private String mRoleName;
	private String mServerName;
	private String mServerIndex;
	private String OnlyAccount;
	private String mOrderid;
	private int mMoney;
	private String mIsTest;
	private String mPayCallurl;
	private String mName;
	private String mIsNewRole;
	private String mUserName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogManager.i("onCreate----");
		super.onCreate(savedInstanceState);
		// mActivity comes from UnityPlayer, and it is what the SDK forms and preference lookups
		// are opened with.
		mActivity = UnityPlayer.currentActivity;
		myHandler = new SdkHandler();
		interfaceManager = InterfaceManager.getInstance();
	}

	@Override
	public void onDestroy() {
		LogManager.i("onDestroy----");
		super.onDestroy();
		// Clears the stored LOGIN entry and resets the login state before the receiver is dropped.
		ucSdkLogout();
		// the receiver only exists once the SDK has been initialised
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onPause() {
		LogManager.i("onPause----");
		// AssistiveTouchService is stopped on every pause, and nothing in this class starts it
		// again directly.
		stopService(new Intent(this, AssistiveTouchService.class));
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogManager.i("onResume----");
		mUnityPlayer.resume();
		LogManager.i("mUserName ====" + mUserName);
		// With no user name recorded, the game is told the login was closed, and the login guard
		// is cleared so a later Login can open the form again.
		if (mUserName == "") {
			SenMessageByMethodName("Close", "LoginCallBack");
			isLoginFlage = false;
		}
		ComplexPreferences complexPreferences = ComplexPreferences
				.getComplexPreferences(mActivity, null, Context.MODE_APPEND);
		UserResponse usernew = complexPreferences.getObject("LOGIN",
				UserResponse.class);
		// The icon at 500,200 is shown only when a stored LOGIN record has a user id and
		// isLoginFlage is still set.
		if (usernew != null && usernew.getUserid() != null && isLoginFlage) {
			interfaceManager.showMainFormIcon(mActivity, 500, 200);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onCancelBtnClick() {
		super.onCancelBtnClick();
	}

	/**
	 * Scans the running processes for one named like this package with foreground importance; a
	 * null process list counts as not in the foreground.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) mActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = mActivity.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int Init(int sdkparm) {
		if (mLogOpen) {
			LogManager.i("初始化");
		}
		// Returns 1 at once; the real outcome reaches the game later as InitOver on InitCallBack,
		// once the handler has run.
		myHandler.sendEmptyMessage(HANDLERMESSAGETYPE.INITSDK.ordinal());
		return 1;
	}

	@Override
	public int Login(int sdkparm, String str) {
		// Only queues the request, so the 0 returned says nothing about success; the outcome
		// arrives through MCReceiver.
		myHandler.sendEmptyMessage(HANDLERMESSAGETYPE.LOGIN.ordinal());
		if (mLogOpen) {
			LogManager.i("登录----" + sdkparm);
		}
		return 0;
	}

	@Override
	public int logout(int sdkparm) {
		myHandler.sendEmptyMessage(HANDLERMESSAGETYPE.LOGINOUT.ordinal());
		if (mLogOpen) {
			LogManager.i("登出----" + sdkparm);
		}
		return 0;
	}

	// 支付接口 参数
	@Override
	public int Payment(int money, String orderid, String paycallurl,
			String istest, String name) {
		// Arguments are kept in fields because the posted message carries no data. ucSdkPay reads
		// them when the handler runs, so a second call before then overwrites the first.
		mPayCallurl = paycallurl;
		mMoney = money;
		mOrderid = orderid;
		mIsTest = istest;
		mName = name;
		LogManager.i("mPayCallurl ====" + mPayCallurl);
		myHandler.sendEmptyMessage(HANDLERMESSAGETYPE.PAY.ordinal());
		if (mLogOpen) {
			LogManager.i("支付----orderid=" + orderid + "/money=" + money);
		}
		return 0;
	}

	@Override
	public int UploadRoleInfo(String value, String extend) {
		super.UploadRoleInfo(value, extend);
		myHandler.sendEmptyMessage(HANDLERMESSAGETYPE.UPLOADROLEINFO.ordinal());
		return 0;
	}

	private void SdkUpLoadRoleInfo() {

		mServerIndex = super.GetServerInedex();
		// For a server index of 12 this gives 12_304, and the same value is stored through
		// ServerIdManager.
		OnlyAccount = mServerIndex + "_" + channelid;
		ServerIdManager serverIdManager = new ServerIdManager(mActivity);
		serverIdManager.setServerId(mServerIndex + "_" + channelid);
		LogManager.i("OnlyAccount=======" + OnlyAccount);
	}

	private Boolean mInitFlag = false;
	private Boolean mIsLoginOut = false;

	private void ucSdkInit() {
		// A repeated Init only re-sends InitOver, so the receiver is never registered twice.
		if (mInitFlag) {
			SenMessageByMethodName("InitOver", "InitCallBack");
			return;
		}
		if (mLogOpen) {
			LogManager.i("ucSdkInit");
		}
		mInitFlag = true;
		receiver = new MCReceiver();
		IntentFilter filter = new IntentFilter();

		filter.addAction("com.mcsdk.login");
		filter.addAction("com.mcsdk.cardtype");
		filter.addAction("com.mcsdk.recharge.from.scratch.card");
		filter.addAction("com.mcsdk.recharge.from.mcpay");
		filter.addAction("com.mcsdk.changepass");
		filter.addAction("com.mcsdk.newslist");
		filter.addAction("com.mcsdk.newsdetaile");
		filter.addAction("com.mcsdk.externallink");
		filter.addAction("com.mcsdk.onoffservice");
		filter.addAction("com.mcsdk.register");
		filter.addAction("com.mcsdk.credit.card");
		// the SDK results are broadcast from within this app only
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Older platform versions have no overload that takes the flag, so the two-argument
			// form is used.
			registerReceiver(receiver, filter);
		}
		SenMessageByMethodName("InitOver", "InitCallBack");
	}

	private boolean isLoginFlage = false;

	private void ucSdkLogin() {
		LogManager.i("ucSdkLogin");
		// isLoginFlage stops a second form from opening while one is pending. It is cleared on
		// login or register failure, on logout, and in onResume when no user name is set.
		if (!isLoginFlage && mInitFlag) {
			mUserName = "";
			isLoginFlage = true;
			interfaceManager.showLoginForm(mActivity);
		}
	}

	private void ucSdkPay() {
		LogManager.i("pay11111111111111");
		int money = 0;
		// mIsTest must hold a decimal integer, as set by Payment; a null or non-numeric value
		// makes parseInt throw NumberFormatException.
		if (Integer.parseInt(mIsTest) == 1) {
			money = 1;
		} else {
			money = mMoney / 10;
		}

		interfaceManager.showPaymentForm(mActivity,
				new InterfaceManager.OnResultListener() {
					@Override
					public void onResult(Boolean result) {
						if (result) {
							Log.d("", "cmnr show payment true");
						} else {
							Log.d("", "cmnr show payment false");
						}
					}
				});
	}

	private void ucSdkLogout() {
		ComplexPreferences complexPreferences = ComplexPreferences
				.getComplexPreferences(mActivity, null, Context.MODE_PRIVATE);
		// Only the LOGIN entry is removed, and commit writes that change before the in-memory
		// state is reset.
		complexPreferences.deleting("LOGIN");
		complexPreferences.commit();
		isLoginFlage = false;
		mUserName = "";
	}

	/**
	 * Registered in ucSdkInit for the com.mcsdk actions. Login and register outcomes go to
	 * LoginCallBack and recharge outcomes to PayCallBack; the remaining overrides only log.
	 */
	private class MCReceiver extends Receiver {

		public MCReceiver() {
		}

		@Override
		public void onListCardTypeSuccess(List<Card> listCard) {
			LogManager.i("(1)----   List<Card> list " + listCard.size());
		}

		@Override
		public void onLoginSuccess(String username, long timeSTR, String token) {
			LogManager.i("(2)----   userName : " + username + "time : "
					+ timeSTR);
			mUserName = username;
			// The game receives the bare user name, and mUserName keeps it for onResume.
			SenMessageByMethodName(username, "LoginCallBack");
		}

		@Override
		public void onLoginFail(long time, String token) {
			LogManager.i("(3)----   time : " + time);
			mUserName = "";
			// An empty string on LoginCallBack signals failure, and the guard is cleared so Login
			// can be retried.
			SenMessageByMethodName("", "LoginCallBack");
			isLoginFlage = false;
		}

		@Override
		public void onChangePassSuccess(String username, long time, String token) {
			LogManager.i("(4)----   userName : " + username + " time : " + time);
		}

		@Override
		public void onChangePassFail(long time, String token) {
			LogManager.i("(5)----   time : " + time);
		}

		@Override
		public void onRechargeSuccess(int type, String userName, int amount,
				int status, String msg, long time, String token,
				String transId, String serverId) {
			LogManager.i("(6)----    type : " + type + "userName : " + userName
					+ "amount : " + amount + "status : " + status + "time : "
					+ time + " transId : " + transId);
			// Builds caret-separated key=value pairs, for example
			// username=ann^time=5^money=50^type=1^status=1^token=t^transid=x^serverid=s^channelid=304.
			String OrderStr = "username=" + userName + "^time=" + time
					+ "^money=" + amount + "^type=" + type + "^status="
					+ status + "^token=" + token + "^transid="
					+ transId + "^serverid=" + serverId
					+ "^channelid=" + channelid;
			// The logged copy shows *** in place of the token value, while the game still gets the
			// full string.
			LogManager.i("(6)----    OrderStr : "
					+ OrderStr.replace("^token=" + token, "^token=***"));
			SenMessageByMethodName(OrderStr, "PayCallBack");
			LogManager.i("pay2222222222222222222222");

		}

		@Override
		public void onRechargeFail(int type, String userName, int amount,
				int status, String msg, long time, String token,
				String transId, String serverId) {
			LogManager.i("(7)----    type : " + type + "userName : " + userName
					+ "amount : " + amount + "status : " + status + "time : "
					+ time + " transId : " + transId + " serverId : "
					+ serverId);
			// A failed recharge sends the fixed word Close instead of an order string.
			SenMessageByMethodName("Close", "PayCallBack");
			LogManager.i("pay3333333");
		}

		@Override
		public void onRechargeMCSuccess(int type, String userName, int amount,
				int status, String msg, long time, String token,
				String transId, String serverId) {
			LogManager.i("(8)----    type : " + type + "userName : " + userName
					+ "amount : " + amount + "status : " + status + "time : "
					+ time + " transId : " + transId + " serverId : "
					+ serverId);

			// Uses the same layout as in onRechargeSuccess.
			String OrderStr = "username=" + userName + "^time=" + time
					+ "^money=" + amount + "^type=" + type + "^status="
					+ status + "^token=" + token + "^transid="
					+ transId + "^serverid=" + serverId
					+ "^channelid=" + channelid;

			LogManager.i("(8)----    OrderStr : "
					+ OrderStr.replace("^token=" + token, "^token=***"));
			SenMessageByMethodName(OrderStr, "PayCallBack");
		}

		@Override
		public void onRechargeMCFail(int type, String userName, int amount,
				int status, String msg, long time, String token,
				String transId, String serverId) {
			LogManager.i(" (9)----   type : " + type + "userName : " + userName
					+ "amount : " + amount + "status : " + status + "time : "
					+ time + " transId : " + transId + " serverId : "
					+ serverId);
			SenMessageByMethodName("Close", "PayCallBack");
		}

		@Override
		public void onGetNewsList(String jsonobject) {
			LogManager.i("(10)----    json : " + jsonobject);
		}

		@Override
		public void onGetNewsDetail(String jsonobject) {
			LogManager.i("(12)----    json : " + jsonobject);
		}

		@Override
		public void onGetExternalLink(String jsonobject) {
			LogManager.i("(13)----    json : " + jsonobject);
		}

		@Override
		public void onOnOffService(String jsonobject) {
			LogManager.i(" (14)----   json : " + jsonobject);
		}

		@Override
		public void onRegisterSuccess(String userName, long timeSTR, String token) {
			LogManager.i("(15)----   userName : " + userName + " time : "
					+ timeSTR);
			// Registration counts as a login here: it sets the same field and uses the same
			// LoginCallBack as onLoginSuccess.
			mUserName = userName;
			SenMessageByMethodName(userName, "LoginCallBack");
		}

		@Override
		public void onRegisterFail(long time, String token) {
			LogManager.i("(16)----    time : " + time);
			mUserName = "";
			SenMessageByMethodName("", "LoginCallBack");
			isLoginFlage = false;
		}

		@Override
		public void onOpenRechargeCreditcard(String username) {
			LogManager.i("(17)----    username : " + username);
		}

		@Override
		public void error(String error) {
			LogManager
					.i("(18)----   err :  Object storaged with key LOGIN is null");
		}

		@Override
		public void onRechargeCreditSuccess(int type, String userName,
				int amount, int status, String msg, long time,
				String token, String transId,
				String serverId) {
			LogManager.i(" (19)----   type : " + type + "userName : " + userName
					+ "amount : " + amount + "status : " + status + "time : "
					+ time + " transId : " + transId + " serverId : "
					+ serverId);

			// Credit card results use the same caret-separated layout as the other recharge
			// successes.
			String OrderStr = "username=" + userName + "^time=" + time
					+ "^money=" + amount + "^type=" + type + "^status="
					+ status + "^token=" + token + "^transid="
					+ transId + "^serverid=" + serverId
					+ "^channelid=" + channelid;
			LogManager.i("(19)----    OrderStr : "
					+ OrderStr.replace("^token=" + token, "^token=***"));
			SenMessageByMethodName(OrderStr, "PayCallBack");
		}

		@Override
		public void onRechargeCreditFail(int type, String userName, int amount,
				int status, String msg, long time, String token,
				String transId, String serverId) {
			LogManager.i(" (20)----   type : " + type + "userName : " + userName
					+ "amount : " + amount + "status : " + status + "time : "
					+ time + " transId : " + transId + " serverId : "
					+ serverId);
			// As with the other failures, only Close is reported, without the amount or
			// transaction id.
			SenMessageByMethodName("Close", "PayCallBack");
		}
	}
	/**
	 * Set in onCreate from InterfaceManager.getInstance and used for every form the handler opens,
	 * so it is null until onCreate has run.
	 */
	private InterfaceManager interfaceManager;
}
