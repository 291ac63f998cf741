/*
 * Listens for connectivity changes through a broadcast receiver, registered on ctx in onInit and
 * unregistered in onFini. When the active network is available it asks XFrameMgr, 500 ms later, to
 * check its login. The static helpers report whether a network is available and return a type code
 * of 0, 1 or 2, equal to NONETWORK, WIFI and NOWIFI.
 */
package com.pelmevex.zozo.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

public class StateMgr extends BaseManager {
	public static final int NONETWORK = 0;
	public static final int NOWIFI = 2;
	public static final int WIFI = 1;
	private static volatile StateMgr inst = null;
	/**
	 * Created in onInit with no looper argument, so it posts to the looper of the thread that
	 * builds the manager; that thread must have one.
	 */
	private Handler handler;
	private PowerManager.WakeLock wakeLock;

	/**
	 * Forwards every received broadcast's action and intent to onAction.
	 */
	private BroadcastReceiver imReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			Log.d("[ZOZO]", "STATEMGR#receive action:" + action);

			onAction(action, intent);
		}

	};

	public static StateMgr instance(Context context) {
		if (inst == null) {
			synchronized (StateMgr.class) {
				if (inst == null) {
					inst = new StateMgr(context);
				}
			}
		}
		return inst;
	}

	public StateMgr(Context context) {
		super(context);
		onInit();
		Log.d("[ZOZO]", "StateMgr#creating StateMgr");
		return;
	}

	@Override
	public void onFini() {
		// Unregisters the receiver added in onInit. A second call throws, because the receiver is
		// no longer registered.
		this.ctx.unregisterReceiver(this.imReceiver);
		return;
	}

	@Override
	public void onInit() {
		this.handler = new Handler();
		// 监听网络连接变化
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		Log.d("[ZOZO]", "ConnectivityManager registerReceiver");
		this.ctx.registerReceiver(this.imReceiver, localIntentFilter);

		return;
	}

	@Override
	public void onLoginInit() {
		return;
	}

	@Override
	public void onLogoutFini() {
		return;
	}

	/**
	 * Other actions are ignored. No active network returns without scheduling anything.
	 */
	public void onAction(String paramString, Intent paramIntent) {
		Log.d("[ZOZO]", "STATEMGR#onAction action:" + paramString);

		if (paramString.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			Log.d("[ZOZO]", "STATEMGR#onAction#网络状态发生变化!!");

			NetworkInfo localNetworkInfo = ((ConnectivityManager) this.ctx
					.getSystemService("connectivity")).getActiveNetworkInfo();

			if (localNetworkInfo == null) {
				Log.d("[ZOZO]", "STATEMGR#onAction# 没有活动连接");
				return;
			}

			if (localNetworkInfo.isAvailable()) {
				Log.d("[ZOZO]", "STATEMGR#onAction#网络可用.call xframemgr connect");
				// 网络可用后延迟检查并重新登录
				handler.postDelayed(new Runnable() {
					public void run() {
						XFrameMgr.instance(ctx).doCheckCreateLogin();
					}
				}, 500);
			} else {
				Log.d("[ZOZO]", "STATEMGR#onAction#网络不可用");
			}
		}
	}

	private void acquireWakeLock() {
		try {
			// Acquires only when no lock object exists. The 15000 ms timeout releases the lock
			// even if releaseWakeLock is never called.
			if (this.wakeLock == null) {
				PowerManager localPowerManager = (PowerManager) this.ctx
						.getSystemService("power");
				this.wakeLock = localPowerManager.newWakeLock(1,
						"zozo_statewakelock");
				this.wakeLock.acquire(15000L);// 15秒
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public boolean isNetWorkAvalible() {
		return isNetWorkAvalible(this.ctx);
	}

	/**
	 * Returns false when the connectivity service is missing or there is no active network.
	 */
	public static boolean isNetWorkAvalible(Context paramContext) {
		ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext
				.getSystemService("connectivity");

		if (localConnectivityManager == null) {
			return false;
		}

		NetworkInfo localNetworkInfo = localConnectivityManager
				.getActiveNetworkInfo();

		if ((localNetworkInfo != null) && (localNetworkInfo.isAvailable())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * For example, an available network whose getNetworkInfo(1) is connected or connecting gives
	 * 1; any other available network gives 2; none gives 0.
	 */
	public static int getNetWorkType(Context paramContext) {

		if (!isNetWorkAvalible(paramContext)) {
			return 0;
		}
		ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext
				.getSystemService("connectivity");
		NetworkInfo wifiNetworkInfo = localConnectivityManager.getNetworkInfo(1);
		boolean bool = (wifiNetworkInfo != null)
				&& wifiNetworkInfo.isConnectedOrConnecting();// 判断连接还是正在创建连接

		if (bool) {
			return 1;
		}
		return 2;
	}

	private void releaseWakeLock() {
		try {
			if ((this.wakeLock != null) && (this.wakeLock.isHeld())) {
				this.wakeLock.release();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}

		// Cleared even if release threw, so the next acquireWakeLock creates a new lock.
		this.wakeLock = null;
	}
}
