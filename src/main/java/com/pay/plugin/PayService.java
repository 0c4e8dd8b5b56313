/*
 * Bound service whose binder passes each remote charge call to startPay, which launches
 * PayPluginActivity with merchant_id and every parsed pair of payInfo as extras. If the parse
 * returns null, only merchant_id is sent.
 */
package com.pay.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.pay.plugin.aidl.PayInterface;
import com.pay.plugin.utils.StringUtils;

import java.util.Map;

/**
 * 接收AIDL端的调用
 * 
 * 
 */
public class PayService extends Service {
	public static final String TAG = PayService.class.getName();

	@Override
	public IBinder onBind(Intent intent) {
		return new PayStub();
	}

	/**
	 * 插件支付启动方法
	 */
	void startPay(String mxId, String payInfo) {
		Intent intent = new Intent(this, PayPluginActivity.class);
		// A Service has no activity task of its own, so it must use NEW_TASK to start an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("merchant_id", mxId);
		// payInfo is the order as k="v"&k="v" pairs under the keys PayPluginActivity reads (order_id, amount, ...)
		Map<String, String> order = StringUtils.getMapFromSourceString(payInfo);
		if (order != null)
			for (Map.Entry<String, String> e : order.entrySet())
				intent.putExtra(e.getKey(), e.getValue());
		startActivity(intent);
	}

	public class PayStub extends PayInterface.Stub {

		@Override
		public void charge(String mxId, String payInfo) throws RemoteException {
			Log.e(TAG, "aidl chargeid=" + mxId + "payInfo=" + payInfo);
			startPay(mxId, payInfo);
		}
	}
}
