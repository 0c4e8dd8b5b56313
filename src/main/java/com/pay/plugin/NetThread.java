/*
 * Runs one HTTPS GET on its own thread through HttpsUtil.requestGet, then posts the reply string
 * to the given Handler as a Message whose what is the command code.
 */
package com.pay.plugin;

import android.os.Handler;
import android.os.Message;

import com.pay.plugin.utils.HttpsUtil;

public class NetThread extends Thread {
	private String strUrl;
	private Handler hand;
	private int cmd;

	public NetThread(int cmdA, String url, Handler handA) {
		strUrl = url;
		hand = handA;
		cmd = cmdA;
	}

	@Override
	public void run() {
		super.run();
		String strRet = HttpsUtil.requestGet(strUrl);
		notifyMainThread(cmd, strRet);
	}

	public void notifyMainThread(int cmdA, String strMsg) {
		Message m = new Message();
		m.what = cmdA;
		m.obj = strMsg;
		hand.sendMessage(m);
	}
}
