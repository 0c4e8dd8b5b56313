/*
 * Runs a payment screen that shows an amount and description from the launching Intent and lets
 * the user pay through one of several channels, each tagged by the spid string. Each button in
 * onClick starts one flow. One loads a WebView page and watches it for success and cancel URLs.
 * One hands a signed order string to MobileSecurePayer, whose reply arrives in mHandler. One
 * requests an order number in the background and launches the UPPayAssistEx plug-in with the
 * reply. One builds a PayCaifutong object. Results return through onActivityResult, mHandler or
 * changePage; on success these call PageTaskApp.star(spid), set result 1 and finish. When started
 * with an "xml" extra, onCreate instead parses a result message, acts on it and finishes at once.
 */
package com.talletia.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nordezo.zhongxing.R;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.talletia.pay.zhifubao.BaseHelper;
import com.talletia.pay.zhifubao.MobileSecurePayHelper;
import com.talletia.pay.zhifubao.MobileSecurePayer;
import com.talletia.pay.zhifubao.PartnerConfig;
import com.talletia.pay.zhifubao.ResultChecker;
import com.talletia.pay.zhifubao.Rsa;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The activity's result code follows its own convention: every success path calls setResult(1) and
 * every failure or cancel path calls setResult(RESULT_CANCELED), except where onActivityResult
 * passes an unrecognised resultCode straight through.
 */
public class MainPay extends Activity implements View.OnClickListener {
	/**
	 * 本应用动作标示
	 */
	protected static final String ACTIVITY_TAG = null;
	/**
	 * 初始化工作成功
	 */
	protected static final int INITIALIZE_SUCCESS = 0;
	/**
	 * 初始化工作失败
	 */
	protected static final int INITIALIZE_FAILURE = 1;

	/**
	 * cpid, chid and gameid are read from manifest meta-data in onCreate and stay "" if that
	 * lookup throws; they feed the order id in getxml and the query in getPayURL.
	 */
	protected String chid = "";
	protected String cpid = "";
	protected String ua = "";
	protected String gameid = "";
	// 本次支付的支付渠道ID
	private String spid = "";
	private String state = ""; // 标识
	/**
	 * Static, so its value outlives this activity instance. It is reset to false in each onCreate
	 * and set to true only when an incoming result xml carries respCode 0000. The back button's
	 * branch in onClick reads it.
	 */
	protected static boolean jifen = false;// 用户积分标识

	/**
	 * Shown only by the spid "10" branch of onClick and canceled in hRefresh, so any message that
	 * reaches hRefresh.handleMessage assumes this dialog already exists.
	 */
	private ProgressDialog mProgDialog;
	protected PhotoUtil Util;

	private WebView _webView;

	/**
	 * Filled from the "ding" key of the order-number reply in onClick, then appended to the server
	 * notification URL when the spid "9" payment reports success.
	 */
	String tn = "";
	
	/**
	 * Built in onCreate and wrapped in a new FutureTask on each spid "9" click, so every click
	 * sends a fresh network request.
	 */
	private Callable<Map<String, String>> call;

	/**
	 * 应用程序获取清单文件描述
	 */
	ApplicationInfo info = null;

	/**
	 * Created as a field, so it binds to the main looper and its messages and posted Runnables run
	 * on the UI thread even when sent from worker threads.
	 */
	Handler hRefresh = new Handler() {  //Handler类，用来发送Message

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITIALIZE_SUCCESS:
				mProgDialog.cancel();
				// launchWeb replaces the whole content view with a WebView, so the layout's
				// buttons are gone after this point.
				launchWeb();
				break;
			case INITIALIZE_FAILURE:
				mProgDialog.cancel();
				Toast.makeText(MainPay.this, "付费异常，请选择其他支付", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears a success flag left by an earlier instance, because the field is static.
		jifen = false;
		setContentView(R.layout.activity_main_pay);
		TextView tvAmount = (TextView) findViewById(R.id.textView3);
		TextView tvDescribe = (TextView) findViewById(R.id.textView4);
		TextView tvServicePhone = (TextView) findViewById(R.id.TextView02);
		// 获取数据
		Intent get_intent = getIntent();
		// These static fields are the ones the Callable reads later, so whichever MainPay was
		// created last decides the amount of an order-number request.
		amount = get_intent.getStringExtra("amount");
		describe = get_intent.getStringExtra("describe");
		String serialNum = get_intent.getStringExtra("serialNum");

		tvServicePhone.setText("24h客服电话:" + serialNum);

		tvAmount.setText(amount + "元");
		tvDescribe.setText(describe);

		// 银联获取订单号
		call = new Callable<Map<String, String>>() {

			@Override
			public Map<String, String> call() throws Exception {
				// Produces a map with the keys code, ding and tn, which onClick reads, or null if
				// the server reply is null.
				Map<String, String> params = new HashMap<String, String>();

				String orderAmt = amount;
				String total_fee = amount;


					// Converts a decimal yuan string into an integer of hundredths by removing the
					// dot. For example "6.00" becomes "600" and "0.99" becomes "99". The amount
					// must contain a dot, or substring(0, -1) throws and the task fails.
					int index = orderAmt.indexOf(".");
					orderAmt = orderAmt.substring(0, index);

					// A leading "0" is dropped so that "0.05" yields "05", which parseInt turns
					// into 5 rather than keeping a zero prefix.
					if (orderAmt.trim().equals("0")) {
						orderAmt = total_fee.substring(index + 1, total_fee.length());
					} else {
						String amount_s = total_fee.substring(0, index);
						String amount_e = total_fee.substring(index + 1,
								total_fee.length());
						orderAmt = amount_s + amount_e;
					}

				params.put("orderDesc", "" + describe);
				params.put("orderAmt", "" + Integer.parseInt(orderAmt.trim()));

				String data = MessageUtil.assemblyParams(params);
				// The body carries the command code and the assembled parameter string, while the
				// same integer amount also travels in the query string.
				String content = "command=" + TRADE_COMMAND + "&data=" + data;
				
				String msg = Http.post(SERVER_URL + "?merchantOrderAmt="
						+ Integer.parseInt(orderAmt.trim()), content).trim();
				Log.d("guagua", "http return: " + msg);
				if (msg != null) {
					// Turns the raw reply text back into a key/value map for the spid "9" branch
					// of onClick.
					return MessageUtil.resolveParams(msg);
				}
				return null;
			}
		};
		// All five buttons share this activity as listener, and onClick tells them apart by
		// comparing the clicked view with findViewById.
		ImageButton back = (ImageButton) findViewById(R.id.button_back);
		back.setOnClickListener(this);

		ImageButton caifu = (ImageButton) findViewById(R.id.imageView_caifutong);
		caifu.setOnClickListener(this);

		ImageButton chk = (ImageButton) findViewById(R.id.imageView_chongzhika);
		chk.setOnClickListener(this);

		ImageButton yn = (ImageButton) findViewById(R.id.imageView_yinnian);
		yn.setOnClickListener(this);

		ImageButton zfb = (ImageButton) findViewById(R.id.imageView_zhifubao);
		zfb.setOnClickListener(this);

		info = null;
		try {
			Util = new PhotoUtil(this);
			info = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);

			// Bundle.getInt returns 0 for a missing key, so an absent value becomes "0". A missing
			// metaData bundle throws instead, is caught below, and leaves all three fields as "".
			cpid = info.metaData.getInt("cpid") + "";
			chid = info.metaData.getInt("chid") + "";
			gameid = info.metaData.getInt("appKey") + "";

			ua = Util.getModel();
			// An empty model string is replaced by "无" so the ua query parameter in getPayURL is
			// never blank.
			ua = ua.trim().equals("") ? "无" : ua;

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 获取传入的支付结果数据
		Bundle bundle = getIntent().getExtras();

		// This block handles a launch that delivers a payment result rather than a new purchase;
		// it ends with finish() either way.
		if (bundle != null) {
			String xml = bundle.getString("xml");
			if (xml != null) {
				// The offsets 10 and 17 are the lengths of the opening tags "<respCode>" and
				// "<merchantOrderId>", so each substring holds just the element's text.
				int code_s = xml.indexOf("<respCode>");
				int code_e = xml.indexOf("</respCode>");
				String zhuangtai = xml.substring(code_s + 10, code_e);

				code_s = xml.indexOf("<merchantOrderId>");
				code_e = xml.indexOf("</merchantOrderId>");
				String dingdan = xml.substring(code_s + 17, code_e);
				// The code treats everything after the first 28 characters of the order id as the
				// amount in hundredths, and the lines below turn it back into a decimal string.
				dingdan = dingdan.substring(28, dingdan.length());

				int da = Integer.parseInt(dingdan.trim());
				// Worked cases: "5" gives "0.05", "45" gives "0.45", "150" takes the three-digit
				// branch and gives "1.50", and "1234" gives "12.34". Amounts of five or more
				// digits are cut to the same patterns.
				if (da < 100) {
					if (da < 10) {
						dingdan = "0.0" + da;
					} else {
						dingdan = "0." + da;
					}
				} else {
					if (dingdan.length() == 4) {
						String dingdan_s = dingdan.substring(0, 2);
						String dingdan_e = dingdan.substring(2, 4);
						dingdan = dingdan_s + "." + dingdan_e;
					} else {
						String dingdan_s = dingdan.substring(0, 1);
						String dingdan_e = dingdan.substring(1, 3);
						dingdan = dingdan_s + "." + dingdan_e;
					}
				}

				if (zhuangtai.trim().equals("0000")) {
					jifen = true;
					PageTaskApp task = new PageTaskApp(MainPay.this, dingdan);
					// Only a respCode of "0000" reports the recovered amount to PageTaskApp and
					// sets the static jifen flag; any other code just closes the screen.
					task.execute("09");
					finish();
				} else {
					jifen = false;
					finish();
				}
			}
		}
	}


	/**
	 * 获取支付链接
	 */
	private String getPayURL() {
		// 获取数据
		Intent get_intent = getIntent();
		// Reads its own copy of the extras, and keeps only the integer part of the amount: "6.00"
		// becomes "6" in the pay parameter.
		String amount = get_intent.getStringExtra("amount");
		String chargePoint = get_intent.getStringExtra("chargePoint");
		int index = amount.indexOf(".");
		amount = amount.substring(0, index);

		return "http://admin.example/zte/pay.aspx?cpid=" + cpid
				+ "&chid=" + chid + "&gameid=" + gameid + "&paytype="
				+ chargePoint + "&spid=9&ua=" + ua + "&gametype=1&pay="
				+ amount;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch events are not handled here and go straight to the default handling.
		event.getAction();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The hardware back key is consumed and does nothing, so the user can only leave through
		// button_back, which reaches the final branch of onClick.
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(
				keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// spid records which channel was started last, and it alone decides how this result is
		// read. Activity.RESULT_OK (-1) and RESULT_CANCELED (0) end the spid "10" case here, and
		// any other code falls through to the generic branch below.
		if (this.spid.equals("10")) {
			switch (resultCode) {
			case -1:
				PageTaskApp task = new PageTaskApp(MainPay.this);
				task.star(this.spid);
				setResult(1);
				finish();
				return;
			case 0:
				setResult(RESULT_CANCELED);
				finish();
				return;
			default:
				break;
			}

		}

		if (this.spid.equals("9")) {

			/*************************************************
			 * 步骤3：处理银联手机支付控件返回的支付结果
			 ************************************************/

			String result = data.getExtras().getString("pay_result");
			// The plug-in reports one of the strings success, fail or cancel in the pay_result
			// extra; anything other than the first two is treated as a user cancel.
			String msg = "";
			/*
			 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			 */
			if (result.equalsIgnoreCase("success")) {

				msg = "支付成功！";
				// Tells the order server that the order stored in tn was paid before the success
				// is recorded.
				String url = PAY_SERVER + "/FangYuanService/getdingdan.jsp?merchantOrderId="+ tn;
				PhotoUtil Util = new PhotoUtil(MainPay.this);
				Util.getURLdata(url);
				PageTaskApp task = new PageTaskApp(this);
				task.star(this.spid);
				// Result 1 is this activity's success code, matching changePage and mHandler.
				setResult(1);

			} else if (result.equalsIgnoreCase("fail")) {

				msg = "支付失败！";
				setResult(RESULT_CANCELED);
			} else {

				msg = "用户取消了支付";
				setResult(RESULT_CANCELED);
			}

			// The dialog is configured but not shown before finish() ends the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			finish();

			/*************************************************
			 * 步骤3：处理银联手机支付控件返回的支付结果 end.
			 ************************************************/
		}

		else {
			// Here resultCode 8888 counts as success only when the resultCode extra is "0000".
			// Otherwise the code falls through to setResult(8888).
			if (resultCode == 8888) {
				String res = data.getExtras().getString("resultCode");
				if (res.trim().equals("0000")) {
					PageTaskApp task = new PageTaskApp(MainPay.this);
					task.star(this.spid);
					setResult(1);
					finish();
					return;
				}
			} else {
				// For request code 100, only result 10 counts as success and the activity finishes
				// immediately. For other requests, result 1 triggers the star report, and the raw
				// code is then passed back to the caller.
				if (requestCode == 100) {
					if (resultCode == 10) {
						PageTaskApp task = new PageTaskApp(MainPay.this);
						task.star(this.spid);
						setResult(1);
					} else {
						setResult(RESULT_CANCELED);
					}
					finish();
					return;
				}
				if (resultCode == 1) {
					PageTaskApp task = new PageTaskApp(MainPay.this);
					task.star(this.spid);
				}
			}
			// Any result not handled above is passed to this activity's caller unchanged.
			setResult(resultCode);
			finish();
		}
	}

	/**
	 * Returns true when at least one activity answers an implicit Intent with the action
	 * "com.talletia.pay" in the default category.
	 */
	public static boolean isIntentAvailable(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent("com.talletia.pay");
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	// -------------------------------- wap ---------------------------------------

	private void launchWeb() {

		// 获取数据
		Intent get_intent = getIntent();
		// Uses the same dot-removal rule as the Callable: for example "1.50" becomes payMoney=150.
		// An amount without a dot makes substring throw.
		String total_fee = get_intent.getStringExtra("amount");
		int index = total_fee.indexOf(".");
		String amount_s = total_fee.substring(0, index);
		String amount = "";
		if (amount_s.trim().equals("0")) {
			amount = total_fee.substring(index + 1, total_fee.length());
		} else {
			amount_s = total_fee.substring(0, index);
			String amount_e = total_fee.substring(index + 1, total_fee.length());
			amount = amount_s + amount_e;
		}
		// 流程
		// 1，生成订单号
		String order_id = getOutTradeNo(); // 订单号的
		Log.e("订单号", order_id);
		// 2，请求商户后台地址
		String buf = new String(PAY_SERVER + "/FangYuanService/shenzhou/send.jsp?");
		buf += "payMoney=" + Integer.parseInt(amount.trim());
		buf += "&orderId=" + order_id;
		Log.d("PIZZA_REQUEST", buf.replaceAll("&", "\n&"));
		// 3，调用支付方法(webkit)
		_webView = new WebView(this);
		// JavaScript is enabled because the page is a live payment form; the URL filter below is
		// the only link between the page and this activity.
		_webView.getSettings().setJavaScriptEnabled(true); // 可用JS
		setContentView(_webView);
		_webView.setWebViewClient(new WebViewClient() {
			// 拦截支付成功和支付取消的回调地址
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs are matched by exact string, so a query string or trailing slash would not
				// match. Returning true stops the WebView from loading the success page.
				if (url.equals(PAY_SERVER + "/FangYuanService/shenzhou/ok.html")) {
					changePage(1);
					return true;
				} else if (url.equals(PAY_SERVER + "/FangYuanService/shenzhou/canel.jsp")) {
					// The cancel URL returns false, so the WebView still starts loading it while
					// the activity finishes.
					changePage(0);

				}
				return false;

			}
		});
		_webView.loadUrl(buf); // 调用商户的地址
		_webView.requestFocus(View.FOCUS_DOWN);
	}

	/**
	 * Maps the page outcome to the activity result. 0 means cancel and 1 means success, which
	 * first reports the purchase under the current spid; other values are ignored.
	 */
	public void changePage(int state) {
		switch (state) {
		case 0:
			// 支付取消
			setResult(RESULT_CANCELED);
			finish();
			break;
		case 1:
			PageTaskApp task = new PageTaskApp(MainPay.this);
			task.star(spid);

			// 支付成功
			setResult(1);
			finish();
			break;
		default:
			break;
		}
	}

	// -------------------------------- wap ---------------------------------------
	/**
	 * 支付方式回复点击事件
	 */
	public void onClick(View v) {
		// 判断按钮
		ImageButton bntClick = ((ImageButton) v);
		// View identity is compared, so this works only for the ImageButtons of the current
		// layout; after launchWeb replaces the content view, these lookups return null.
		if (bntClick == findViewById(R.id.imageView_chongzhika)) {
			spid = "10";
			// The dialog is shown on the UI thread before the worker starts, so hRefresh can
			// cancel it when the message arrives.
			mProgDialog = ProgressDialog.show(this, "", "Loading");

			// 通知界面加载支付网页
			Thread libraryInitializationThread = new Thread() {

				@Override
				public void run() {

					hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);

				}
			};

			libraryInitializationThread.start();
		} else if (bntClick == findViewById(R.id.imageView_caifutong)) {
			spid = "5";
			// 获取数据
			Intent getIntent = getIntent();
			String amount = getIntent.getStringExtra("amount");
			// The object is created for its constructor's effect and not kept; its result comes
			// back through onActivityResult with spid "5".
			new PayCaifutong(this, amount);
		} else if (bntClick == findViewById(R.id.imageView_zhifubao)) {
			spid = "4";
			// 获取数据
			Intent getIntent = getIntent();
			String amount = getIntent.getStringExtra("amount");
			// The amount string is passed through unchanged and used as total_fee in the signed
			// order.
			zhifubaoSDK(amount);
		} else if (bntClick == findViewById(R.id.imageView_yinnian)) {

				wangyin = true;
				
				// 调用银联服务器获取TN

					/**************************************************
					 * 步骤1：通过银联工具类启动支付插件
					 **************************************************/
					// 获取TN号
					spid = "9";
					// A fresh FutureTask is needed each time because a FutureTask runs its
					// Callable at most once.
					final FutureTask<Map<String, String>> task = new FutureTask<Map<String, String>>(call);//开始获取订单号
					// 订单号在子线程取，取到后回主线程处理，界面不等网络
					Thread th = new Thread() {
						public void run() {
							// The network request runs on this worker thread. The UI thread only
							// reads the finished result.
							task.run();
							hRefresh.post(new Runnable() {
								public void run() {
									try
									{
										// get() returns at once because run() has already
										// completed. An exception thrown inside call() comes back
										// here wrapped and is shown in the failure dialog.
										Map<String, String> resp = task.get();
										Log.d("guagua", "task status: " + task.isDone());
					
										String code = resp.get("code");
										// ding is kept in tn for the success notification in
										// onActivityResult, while tn from the reply is what the
										// plug-in receives.
										tn = resp.get("ding"); // 订单号
										String tn_i = resp.get("tn"); // 检验身份
					
										if (resp == null || code == null
													|| !"0000".equals(code)) {
												new AlertDialog.Builder(MainPay.this).setTitle("提示")
														.setMessage("无法启动银联，请选择其他支付")
														.setPositiveButton("确定", null).show();
										} else {
					
											// 发起控件支付
											UPPayAssistEx.startPayByJAR(MainPay.this, PayActivity.class,
													null, null, tn_i, "00");
					
										}	
									}
									catch (Exception e)
									{
										new AlertDialog.Builder(MainPay.this).setTitle("失败")
									     .setMessage(e.toString()).setPositiveButton("确定", null).show();
									}				
								}
							});
						}
					};
					// After this thread starts, control returns to the UI at once; the plug-in
					// starts later from the posted Runnable.
					th.start();

		} else {
			// Reached by button_back. It returns 1 only if a result xml with code 0000 was
			// processed since the last onCreate.
			if (jifen) {
				setResult(1);
				finish();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	 * Static and set in onCreate, so the Callable built there reads whichever values were stored
	 * last.
	 */
	static String amount; // 用于玩家的充值金额
	static String describe; // 用于充值几钻石

	/**
	 * 功能:支付宝SDK
	 */
	private ProgressDialog mProgress = null;

	/**
	 * With the constants shown, checkInfo always returns true, so the flow continues whenever
	 * detectMobile_sp reports the service present.
	 */
	private void zhifubaoSDK(String jine) {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();

		if (isMobile_spExist) {
			boolean isPrepared = checkInfo();
			if (!isPrepared) {
				BaseHelper
						.showDialog(
								MainPay.this,
								"提示",
								"缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
								R.drawable.infoicon);
				return;
			}

			try {
				String orderInfo = getOrderInfo(jine); // 订单信息
				String signType = getSignType(); // 签名的类别
				// The order string is signed first. The signature is then URL-encoded with the
				// one-argument URLEncoder.encode, which uses the platform default charset.
				String strsign = sign(signType, orderInfo); // 对orderInfo进行签名
				// 对签名进行URL编码
				strsign = URLEncoder.encode(strsign);

				// The final string is the order, then sign="…", then sign_type="RSA", all joined
				// by &.
				String info = orderInfo + "&sign=" + "\"" + strsign + "\""
						+ "&" + getSignType();

				Log.v("orderInfo=", info);

				MobileSecurePayer msp = new MobileSecurePayer();
				// The reply is delivered to mHandler with what = 1, which is the only case
				// mHandler handles. The progress dialog is shown only if the call was accepted.
				boolean bRet = msp.pay(info, mHandler, 1, this);

				if (bRet) {
					closeProgress();
					mProgress = BaseHelper.showProgress(this, null, "正在支付",
							false, true);
				}
			} catch (Exception ex) {
				Toast.makeText(MainPay.this, R.string.remote_call_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 功能:关闭对话框
	 */
	void closeProgress() {
		// Clearing the reference after dismiss lets later calls, including onDestroy, skip an
		// already closed dialog.
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能:启动WAP支付流程
	 */
	private void startSDKPayFlow() {
		loadPaymentURLFromYourServer();
	}

	/**
	 * 拼装mo9 WAP交易URL
	 * 
	 * @return
	 */
	private String loadPaymentURLFromYourServer() {
		// Each value is URL-encoded as UTF-8 and appended as &key=value in HashMap iteration
		// order, which is not fixed. invoice and payer_id both use the current millisecond time.
		String pay_uri = "https://sandbox.mo9.com.cn/gateway/mobile.shtml?m=mobile";

		Map<String, String> payParams = new HashMap<String, String>();
		// 你的mo9商户ID
		payParams.put("pay_to_email", "merchant@mail.example");
		// 你们mo9商户后台APP id
		payParams.put("app_id", "YOUR_APP_ID");
		payParams.put("version", "2.1");

		payParams.put("notify_url",
				"http://admin.example/zte/mo9pay.aspx");

		payParams
				.put("invoice", new StringBuilder().append(System.currentTimeMillis()).toString());
		// 你们mo9后台的用户ID
		payParams
				.put("payer_id", new StringBuilder().append(System.currentTimeMillis()).toString());
		payParams.put("lc", "CN");

		payParams.put("amount", "0.99");
		payParams.put("currency", "CNY");
		// 你的物品名字
		payParams.put("item_name", "刀具");

		java.lang.StringBuffer queryStr = new java.lang.StringBuffer();
		Set<String> keys = payParams.keySet();
		for (String key : keys) {
			String value;
			try {
				value = java.net.URLEncoder
						.encode(payParams.get(key), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this wrapper exists only
				// to satisfy the checked exception.
				throw new IllegalArgumentException("封装支付请求URL失败.\t", e);
			}
			queryStr.append("&" + key + "=" + value);
		}
		String paramsStr = pay_uri + "&" + queryStr;

		return paramsStr;
	}

	/**
	 * Turns a dialog cancel into a back-key call on the given activity, passing a null KeyEvent.
	 */
	public static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			// For MainPay this reaches the onKeyDown override, which consumes KEYCODE_BACK without
			// acting.
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/**
	 * 功能:设置窗口透明度
	 */
	public static void setDialogBack(Activity act, float value) {
		Window window = act.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// alpha ranges from 0 (fully transparent) to 1 (opaque) and applies to the whole window.
		lp.alpha = value;
		window.setAttributes(lp);
	}

	/**
	 * 功能:得到订单主体部分
	 */
	String getOrderInfo(int price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "YOUR_LEGACY_PARTNER_ID" + "\"";

		orderInfo += "&";
		orderInfo += "out_trade_no=" + "\"" + getOutTradeNo() + "\""; // 网站唯一订单号

		// 商品名称
		orderInfo += "&";
		orderInfo += "subject=" + "\"" + "中兴游戏" + "\"";

		// 商品详情
		orderInfo += "&";
		orderInfo += "body=" + "\"" + "游戏产品购买" + "\"";

		// 商品金额
		orderInfo += "&";
		orderInfo += "total_fee=" + "\"" + price + "元" + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&";
		orderInfo += "notify_url=" + "\""+ "http://notify.example/index.jsp" + "\"";
		return orderInfo;
	}

	/**
	 * Calls getxml off the UI thread and sends what = 1 with the xml, or what = 0 with the
	 * exception text, to handler_wangyin.
	 */
	void getFile() {

		// ---------------------- 回调函数
		// ---------------------------------------------------------
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {

					String xml = getxml();
					msg.obj = xml;
					msg.what = 1;
				} catch (Exception e) {

					e.printStackTrace();
					msg.what = 0;
					msg.obj = e.toString();
				}
				handler_wangyin.sendMessage(msg);
			}
		}.start();
		// ---------------------- 回调函数
		// ---------------------------------------------------------

	}

	/**
	 * handler_wangyin cancels this dialog first, so it must be shown before getFile is called.
	 */
	public ProgressDialog pBar;
	boolean wangyin;
	// *******************************************************************
	// * 处理银联订单数据的返回结果
	// *******************************************************************

	private Handler handler_wangyin = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// Runs on the UI thread; state_wangyin was already written by getxml on the worker
			// before the message was sent.
			pBar.cancel();

			switch (msg.what) {
			case 1:
				String xml = msg.obj.toString();
				Log.e("zte", xml);
				// Any status other than "0000" is shown to the user; on "0000" the xml is only
				// logged.
				if (!state_wangyin.equals("0000")) {
					// 提示错误
					new AlertDialog.Builder(MainPay.this)
							.setTitle("获取数据失败")
							.setMessage("状态：" + state_wangyin)
							.setPositiveButton("确定", null).show();

				}
				break;
			case 0:
				// 提示错误
				new AlertDialog.Builder(MainPay.this).setTitle("失败了")
						.setMessage("异常码：" + msg.obj)
						.setPositiveButton("确定", null).show();

				break;
			}
		}
	};

	// **********************************************************************//
	// ** 支付服务器地址：系统属性 talletia.pay.server，默认本机
	static final String PAY_SERVER = System.getProperty("talletia.pay.server", "http://127.0.0.1:8080");

	// ** 获取签名的服务器地址
	private static final String SERVER_URL = PAY_SERVER + "/FangYuanService/getsign.jsp";

	/** * 交易命令码 */
	private static final String TRADE_COMMAND = "1001";

	/**
	 * Holds the first four characters of the sign reply. If the reply is shorter than that, it
	 * holds the whole trimmed reply.
	 */
	String state_wangyin = "";
	String temp_state = "";
	String dingdanhao = "";

	/**
	 * Builds the order id by joining chid, cpid, gameid, a 14-digit yyyyMMddHHmmss time and the
	 * amount without its dot. For example, fee "6.00" adds "600" at the end, and the same
	 * hundredths value is sent as merchantOrderAmt.
	 */
	private String getxml() throws Exception {
		// 获取数据
		Intent get_intent = getIntent();
		String total_fee = get_intent.getStringExtra("amount");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String merchantOrderTime = sdf.format(new Date());
		String merchantId = "YOUR_MERCHANT_ID";

		String merchantOrderId = chid + cpid + gameid + merchantOrderTime
				+ total_fee.replace(".", "");

		String merchantName = "WeiPay";
		// The generated order id is kept in dingdanhao so it outlives this call.
		dingdanhao = merchantOrderId;

		System.out.print("长度=" + merchantOrderId.length() + "  内容="
				+ merchantOrderId);

		int index = total_fee.indexOf(".");
		String amount_s = total_fee.substring(0, index);
		String amount = "";
		if (amount_s.trim().equals("0")) {
			amount = total_fee.substring(index + 1, total_fee.length());
		} else {
			amount_s = total_fee.substring(0, index);
			String amount_e = total_fee.substring(index + 1, total_fee.length());
			amount = amount_s + amount_e;
		}

		PhotoUtil Util = new PhotoUtil(MainPay.this);
		String url = PAY_SERVER + "/zteService/getsign.jsp?merchantName="
				+ merchantName
				+ "&merchantId="
				+ merchantId
				+ "&merchantOrderId="
				+ merchantOrderId
				+ "&merchantOrderTime="
				+ merchantOrderTime
				+ "&merchantOrderAmt="
				+ Integer.parseInt(amount.trim())
				+ "&merchantOrderDesc=WeiPay";
		String state = Util.getURLdata(url);
		String sign = "";
		try {
			// The reply is read as a four-character status followed by the signature. If it is
			// under four characters, substring throws and the catch uses the whole reply for both.
			sign = state.trim().substring(4, state.trim().length());
			state_wangyin = state.trim().substring(0, 4);
			temp_state = state.trim();
		} catch (Exception e) {
			sign = state.trim();
			state_wangyin = state.trim();
		}
		// The request xml embeds the same order id and time that were signed, so they must not be
		// regenerated between the sign call and this string.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<upomp application=\"LanchPay.Req\">"
				+ "<merchantId>"
				+ merchantId
				+ "</merchantId>"
				+ "<merchantOrderId>"
				+ merchantOrderId
				+ "</merchantOrderId>"
				+ "<merchantOrderTime>"
				+ merchantOrderTime
				+ "</merchantOrderTime>"
				+ "<payResultUrl></payResultUrl>"
				+ "<sign>"
				+ sign
				+ "</sign>" + "</upomp>";
		return xml;

	}

	/**
	 * 功能:检查partner和seller是否已配置
	 */
	private boolean checkInfo() {
		// Both values are non-empty constants, so this method returns true as written.
		String partner = "YOUR_PARTNER_ID";
		String seller = "seller@shop.example";
		if (partner == null || partner.length() <= 0 || seller == null
				|| seller.length() <= 0)
			return false;

		return true;
	}

	/**
	 * the handler use to receive the pay result. 这里接收支付结果，支付宝手机端同步通知
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					closeProgress();

					try {
						// 获取交易状态码
						String tradeStatus = "resultStatus={";
						// Extracts the text between "resultStatus={" and "};memo=". For
						// "resultStatus={9000};memo=…" this gives "9000". Missing markers make
						// substring throw, and the catch shows the raw reply.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						// 先验签通知
						ResultChecker resultChecker = new ResultChecker(strRet);
						// The signature is checked before the status is trusted; a return of 1
						// means verification failed and no result is set.
						int retVal = resultChecker.checkSign();
						// 验签失败
						if (retVal == 1) {

							BaseHelper
									.showDialog(
											MainPay.this,
											"提示",
											MainPay.this
													.getResources()
													.getString(
															R.string.check_sign_failed),
											android.R.drawable.ic_dialog_alert);

						} else {// 验签成功。验签成功后再判断交易状态码
							// Only 9000 reports the purchase and returns 1; any other status
							// returns RESULT_CANCELED and closes the screen.
							if (tradeStatus.equals("9000")) {// 判断交易状态码,只有9000表示交易成功

								BaseHelper.showDialog(MainPay.this, "提示",
										("支付成功。交易状态码：" + tradeStatus),
										R.drawable.infoicon);
								PageTaskApp task = new PageTaskApp(MainPay.this);
								task.star(spid);
								setResult(1);
								finish();
							} else {

								BaseHelper.showDialog(MainPay.this, "提示",
										"支付失败。交易状态码:" + tradeStatus,
										R.drawable.infoicon);
								setResult(RESULT_CANCELED);
								finish();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(MainPay.this, "提示", strRet,
								R.drawable.infoicon);
					}
				}
					break;
				}

				// Messages other than what = 1 are ignored apart from the base class call.
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 销毁
	public void onDestroy() {
		// The payment progress dialog is dismissed so it does not stay attached to a destroyed
		// activity.
		super.onDestroy();
		try {
			if (mProgress != null) {
				mProgress.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能:sign the order info. 对订单信息进行签名
	 * 
	 * @param signType
	 *            签名方式
	 * @param content
	 *            待签名订单信息
	 * @return
	 */
	String sign(String signType, String content) {
		// signType is not used; content is always signed by Rsa.sign with the key from
		// PartnerConfig.
		return Rsa.sign(content, PartnerConfig.RSA_PRIVATE);
	}

	/**
	 * 功能:get the sign type we use. 获取签名方式
	 * 
	 * @return 签名方式
	 */
	String getSignType() {
		// Returned with its quotes, ready to be appended after an & in the order string.
		return "sign_type=" + "\"" + "RSA" + "\"";

	}

	/**
	 * 功能:生成商户订单号
	 * 
	 * @return
	 */
	String getOutTradeNo() {
		// Joins ten MMddHHmmss digits with the decimal text of a random int, which may start with
		// a minus sign, and keeps the first 15 characters. For example, a random value of
		// 123456789 contributes "12345".
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String strKey = format.format(date);

		Random r = new Random();
		strKey = strKey + r.nextInt();
		strKey = strKey.substring(0, 15);
		return strKey;
	}

	// 按指定金额创建订单信息
	String getOrderInfo(String jinE) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&";
		orderInfo += "seller_id=" + "\"" + "seller@shop.example" + "\"";

		// 商户网站唯一订单号
		orderInfo += "&";
		orderInfo += "out_trade_no=" + "\"" + getOutTradeNo() + "\"";

		// 商品名称
		orderInfo += "&";
		orderInfo += "subject=" + "\" " + "游戏购买" + "\"";

		// 商品详情
		orderInfo += "&";
		orderInfo += "body=" + "\"" + "游戏购买" + "\"";

		// 商品金额
		orderInfo += "&";
		// The amount string is inserted as given, for example "6.00", with no conversion to
		// hundredths.
		orderInfo += "total_fee=" + "\"" + jinE + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&";
		// The notification URL follows PAY_SERVER, which is read once from a system property when
		// the class loads.
		orderInfo += "notify_url=" + "\""
				+ PAY_SERVER + "/pay2/notify_url.jsp" + "\"";

		// 接口名称， 固定值
		orderInfo += "&";
		orderInfo += "service=" + "\"mobile.securitypay.pay\"";

		// 参数编码， 固定值
		orderInfo += "&";
		orderInfo += "_input_charset=" + "\"UTF-8\"";

		orderInfo += "&";
		orderInfo += "return_url=" + "\"" + "http://m.alipay.com" + "\"";
		// 支付类型， 固定值
		orderInfo += "&";
		orderInfo += "payment_type=" + "\"1\"";

		return orderInfo;
	}

}
