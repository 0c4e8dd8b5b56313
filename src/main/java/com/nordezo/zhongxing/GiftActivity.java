/*
 * Lets the user pick a gift from server-supplied categories and send it to the user named in the
 * launching intent. A background thread fetches the catalogue and posts it to myHandler, which on
 * the main thread builds one section per non-empty category. Each section is a ViewPager of
 * eight-gift grids with numbered radio buttons as its page indicator. Tapping a gift stores it in
 * item and opens SendGiftDialog, whose send button runs sendGiftThread; success and no-result
 * replies come back through handler, and server errors come back through myHandler. Error code
 * "03" turns the dialog into a top-up prompt using canSend and step, and Config.ERRCODE asks the
 * user to log in again.
 */
package com.nordezo.zhongxing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordezo.adapter.MyPagerAdapter;
import com.nordezo.adapter.gvGiftAdapter;
import com.nordezo.bean.DataBean;
import com.nordezo.bean.GiftInfoBean;
import com.nordezo.bean.GiftListBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.widget.NoScrollGridView;
import com.nordezo.widget.SendGiftDialog;
import com.nordezo.widget.VerticalScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends BaseActivity implements View.OnClickListener,
		gvGiftAdapter.SendListener {
	private LinearLayout linearlayout;
	/**
	 * While true, the dialog's send button starts sendGiftThread; myHandler sets it false on error
	 * code "03", after which step decides what a click does, until a gift is chosen again.
	 */
	boolean canSend = true;
	/**
	 * Used only once canSend is false: 1 means the next click dismisses the dialog and opens
	 * BuyGoldActivity, 0 means it re-shows the dialog with the low-balance buttons.
	 */
	int step = 0;
	private DataBean data;
	private InfoDialog infoDialog;
	private SendGiftDialog sendDialog;// 赠送物品操作
	private LoadingDialog loadDialog;
	private VerticalScrollView scroll;
	private RadioGroup radioGroup;
	private String uid;// 用户ID
	private String uname;// 用户名
	private GiftInfoBean item;// 存储送给当前歌手礼物信息
	ArrayList<GiftListBean> giftLists;
	ArrayList<GiftInfoBean> giftinfos1;// 每个gridView里的礼物
	ArrayList<GiftInfoBean> giftinfos2 = new ArrayList<GiftInfoBean>();// 每个gridView里的礼物
																		// 底下分页使用
	ArrayList<GiftListBean> giftLists2 = new ArrayList<GiftListBean>();
	int screenH;// 屏幕高度
	/**
	 * 礼物页数单选按钮
	 */
	private RadioButton[] rdArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_gift_test);
		getIntentInfo();
		// Starting the thread before initView works because myHandler belongs to the main thread,
		// so its messages are handled only after onCreate returns, when loadDialog and
		// linearlayout already exist.
		new getGiftListThread().start();
		initView();
	}

	/**
	 * 获取外部传过来的参数
	 */
	private void getIntentInfo() {
		data = (DataBean) getIntent().getSerializableExtra("data");
		uname = getIntent().getStringExtra("uname");
		uid = getIntent().getStringExtra("uid");
		// A DataBean extra overrides the plain "uname" and "uid" extras, and its null uname falls
		// back to the login field.
		if (data != null) {
			uname = data.uname == null ? data.login : data.uname;
			uid = data.uid;
		}
	}

	private void initView() {
		setTitleRid(R.string.activity_gift_title);
		infoDialog = new InfoDialog(this);
		loadDialog = new LoadingDialog(this);
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
		scroll = (VerticalScrollView) findViewById(R.id.scroll);
		sendDialog = new SendGiftDialog(GiftActivity.this, new onOkListener());
	};

	/**
	 * Called from myHandler on the main thread once the catalogue arrives. Only categories with at
	 * least one gift are copied to giftLists2, and each one gets its own inflated section with a
	 * title, pager and page buttons, appended to linearlayout in catalogue order.
	 */
	private void initList() {
		for (int i = 0; i < giftLists.size(); i++) {
			GiftListBean gift = giftLists.get(i);
			ArrayList<GiftInfoBean> infos = gift.getGifts();
			if (infos != null && infos.size() != 0) {
				giftLists2.add(gift);
			}
		}
		View[] view = new View[giftLists2.size()];

		for (int i = 0; i < giftLists2.size(); i++) {
			view[i] = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.activity_gift, null);
			ViewPager viewPage = (ViewPager) view[i]
					.findViewById(R.id.viewpage);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenH = dm.heightPixels;
			TextView tvTitle = (TextView) view[i]
					.findViewById(R.id.tv_category);
			tvTitle.setText(giftLists2.get(i).getGiftcat_name());
			RadioGroup radioGroup = (RadioGroup) view[i]
					.findViewById(R.id.radiogroup_page);
			// The check listener is attached before initRadioGrop so that its closing
			// radioGroup.check(0) already moves the pager to the first page.
			radioGroup.setOnCheckedChangeListener(new CheckedChange(viewPage));
			initRadioGrop(viewPage, radioGroup, giftLists2.get(i).getGifts());
			linearlayout.addView(view[i], i);
		}

	}

	/**
	 * Splits one category into pages of eight gifts and builds a grid page and a numbered radio
	 * button for each. For example, 19 gifts give 19 % 8 = 3, so page = 19 / 8 + 1 = 3: pages one
	 * and two take eight gifts each and the last page takes the remaining three.
	 */
	private void initRadioGrop(ViewPager viewPage, RadioGroup radioGroup,
			ArrayList<GiftInfoBean> giftInfos) {
		// A working copy, so removing gifts page by page leaves the category's own list intact.
		giftinfos1 = new ArrayList<GiftInfoBean>();
		giftinfos1.addAll(giftInfos);
		List<View> viewList = new ArrayList<View>();
		radioGroup.clearCheck();
		radioGroup.removeAllViews();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Cell width for four columns after a 25-pixel allowance, with the cell height 1.5 times
		// that; on a 1080-pixel-wide display h = 263 and height = 394.
		int h = ((width - 25) / 4);
		int height = h * 3 / 2;
		int page;
		if (giftInfos.size() % 8 == 0) {
			page = giftInfos.size() / 8;
		} else {
			page = (giftInfos.size() / 8) + 1;
		}
		Log.i("size", "" + giftInfos.size());
		Log.i("page", "" + page);
		// Four or fewer gifts fit in one row, so the pager is h * 3 / 2 + 25 = 419 pixels tall for
		// the example width; otherwise it is sized for two rows, h * 3 + 50 = 839.
		if (page == 1 && giftInfos.size() <= 4) {// 页数等于1且不大于4个
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, h * 3 / 2 + 25);
			viewPage.setLayoutParams(lp);
			Log.i("ViewPager_height", "" + screenH * 5 / 22);
		} else {
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, h * 3 + 50);
			viewPage.setLayoutParams(lp);
			Log.i("ViewPager_height", "" + screenH * 5 / 11);
		}
		rdArr = new RadioButton[page];

		for (int i = 0; i < page; i++) {
			// The last page takes whatever is left, between one and eight gifts, while each
			// earlier page moves exactly eight from the front of giftinfos1.
			if (i == (page - 1)) {
				// 最后一页
				giftinfos2 = new ArrayList<GiftInfoBean>();
				giftinfos2.addAll(giftinfos1);
			} else {
				giftinfos2 = new ArrayList<GiftInfoBean>();
				for (int j = 0; j < 8; j++) {
					giftinfos2.add(giftinfos1.get(0));
					giftinfos1.remove(0);
				}
			}
			RadioButton radio;
			radio = (RadioButton) LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.layout_category_radio, null);
			// The button id equals the page index, so CheckedChange can pass checkedId straight to
			// setCurrentItem and pageChange can check a page position directly.
			radio.setId(i);
			radio.setText("" + (i + 1));
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(3, 0, 3, 0);
			radio.setLayoutParams(lp);
			rdArr[i] = radio;
			radioGroup.addView(radio);
			View viewItem = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.fragment_gift, null);
			NoScrollGridView gridView = (NoScrollGridView) viewItem
					.findViewById(R.id.gv_content);
			gvGiftAdapter mAdapter = new gvGiftAdapter(GiftActivity.this,
					giftinfos2, height, 1, ImageLoader.getInstance(),
					GiftActivity.this);
			gridView.setAdapter(mAdapter);
			// Each page gets a fresh giftinfos2 list, and the listener keeps that list, so a grid
			// position indexes into that page's slice rather than into the whole category.
			gridView.setOnItemClickListener(new OnGridViewClick(giftinfos2));
			viewList.add(viewItem);
		}
		MyPagerAdapter myAdapter = new MyPagerAdapter(GiftActivity.this,
				viewList);
		viewPage.setAdapter(myAdapter);
		viewPage.setCurrentItem(0);
		viewPage.setOnPageChangeListener(new pageChange(radioGroup));
		// Checking the first button also scrolls the pager, through CheckedChange.
		radioGroup.check(0);
	}

	/**
	 * Keeps the page buttons in step with swipes, the opposite direction from CheckedChange.
	 */
	private class pageChange implements ViewPager.OnPageChangeListener {
		RadioGroup radioGroup;

		public pageChange(RadioGroup radioGroup) {
			this.radioGroup = radioGroup;
		}

		@Override
		public void onPageSelected(int position) {
			radioGroup.check(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * 单选按钮改变事件
	 * 
	 */
	private class CheckedChange implements RadioGroup.OnCheckedChangeListener {
		ViewPager viewPage;

		public CheckedChange(ViewPager viewPage) {
			this.viewPage = viewPage;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			viewPage.setCurrentItem(checkedId);
		}

	}

	/**
	 * ViewPage中的每个gridView的OnItemClick
	 * 
	 */
	private class OnGridViewClick implements AdapterView.OnItemClickListener {
		ArrayList<GiftInfoBean> giftInfos;

		public OnGridViewClick(ArrayList<GiftInfoBean> giftInfos) {
			this.giftInfos = giftInfos;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// setData and setSendListener run on every tap so that the single reused dialog shows
			// the newly chosen gift and stays bound to okClick.
			item = giftInfos.get(position);
			canSend = true;
			if (!sendDialog.isShowing())
				sendDialog.show();
			sendDialog.setData(ImageLoader.getInstance(), item, uname);
			sendDialog.setSendListener(okClick);
		}

	}

	/**
	 * 跳出赠送礼物dialog中按钮事件 判断是否可执行赠送,默认可赠送，并显示按钮 ok,cancel，当赠送失败，第一个按钮为 充值
	 */
	private View.OnClickListener okClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (canSend) {
				new sendGiftThread().start();
			} else {
				switch (step) {
				case 0:
					sendDialog.dismiss();
					if (!sendDialog.isShowing())
						sendDialog.show();
					step = 1;
					sendDialog.setYUENotEnough(okClick);
					break;
				case 1:
					step = 0;
					sendDialog.dismiss();
					Intent intent = new Intent(GiftActivity.this,
							BuyGoldActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}

		}
	};

	/**
	 * 赠送礼物线程
	 * 
	 */
	private class sendGiftThread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			// Sends the gift chosen last in OnGridViewClick to the recipient read in
			// getIntentInfo. Status 1 counts as success; any other status goes to myHandler for
			// its re-login and balance checks, and a null result counts as a failed request.
			ResultBean result = InterFace.sendGift(uid, uname,
					item.getWish_word(), item.getGift_id());
			if (result != null) {
				if (result.status == 1) {
					handler.sendEmptyMessage(1);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(-2);
			}
		}
	}

	/*******************************初始化数据*******************************************/
	/**
	 * 获取礼物列表
	 */
	private class getGiftListThread extends Thread {
		@Override
		public void run() {
			// Message 0 shows the loading dialog, and each reply path (1, -1, -2) dismisses it in
			// myHandler.
			myHandler.sendEmptyMessage(0);
			ResultBean result = InterFace.getGiftList();
			if (result != null) {
				if (result.status == 1) {
					// The parsed lists travel to the main thread in msg.obj, where case 1 stores
					// them in giftLists before initList reads them.
					ArrayList<GiftListBean> giftLists = ParasJson
							.ParaGiftList(result);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = giftLists;
					myHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			} else {
				myHandler.sendEmptyMessage(-2);
			}
		}
	}

	/**
	 * Shared by both worker threads: what 0 shows loading, 1 delivers the catalogue, -1 carries a
	 * ResultBean whose status is not 1, and -2 means no result came back.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (!loadDialog.isShowing())
					loadDialog.show();
				break;
			case -2:
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				;
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));
				break;
			case -1:
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				;
				ResultBean result = (ResultBean) msg.obj;
				// Config.ERRCODE opens the re-login dialog, whose OK button calls this activity's
				// onClick. "03" keeps the send dialog open and switches its buttons, and any other
				// code shows the server's message as a toast.
				if (result.error_code != null
						&& result.error_code.equals(Config.ERRCODE)) {
					// 重新登陆
					infoDialog.showText(getResources().getString(
							R.string.str_login_again));
					infoDialog.setOkClickListenr(GiftActivity.this);
					break;
				} else if ("03".equals(result.error_code)) {
					// 余额不足
					step = 1;
					// Until a gift is chosen again, further clicks offer top-up.
					canSend = false;
					sendDialog.setYUENotEnough(okClick);
					break;
				}
				MyApp.getmInstance().ShowToast(result.message);
				break;
			case 1:
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				;
				giftLists = (ArrayList<GiftListBean>) msg.obj;
				initList();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Receives sendGiftThread's success (1) and no-result (-2) messages, both of which close the
	 * send dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -2:

				if (sendDialog.isShowing())
					sendDialog.dismiss();
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.no_faile));
				break;
			case -1:
				ResultBean result = (ResultBean) msg.obj;
				if (result.error_code != null
						&& result.error_code.equals("03")) {
					// 余额不足
					step = 1;
					sendDialog.setYUENotEnough(okClick);
					break;
				}
				if (sendDialog.isShowing())
					sendDialog.dismiss();
				MyApp.getmInstance().ShowToast((String) msg.obj);
				break;
			case 1:
				if (sendDialog.isShowing())
					sendDialog.dismiss();
				// 通知收礼人：类型3,发送者ID,0,发送者名字
				String title = "3,"
						+ MyApp.getmInstance().getUid() + ",0,"
						+ MyApp.getmInstance().getUname();
				String content = getResources().getString(
						R.string.gift_from_friend);
				// The notification goes to the gift recipient (uid) as type Config.GIFTTYPE on its
				// own thread, and the success toast appears without waiting for it.
				new SendMessageThread(title, content).start();
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.gift_send_success));
				break;
			}
		}

	};

	/**
	 * Sends one notification; its result does not change the UI.
	 */
	private class SendMessageThread extends Thread {
		String n_title, n_content;

		public SendMessageThread(String n_title, String n_content) {
			this.n_title = n_title;
			this.n_content = n_content;
		}

		@Override
		public void run() {
			ResultBean result = InterFace.sendMessage(n_title, n_content, uid,
					Config.GIFTTYPE);
			if (result != null) {
				int status = result.status;
			}
		}

	}

	private class onOkListener implements SendGiftDialog.onOkListern {

		@Override
		public void onOk(int id, String infos) {
		}

	}

	@Override
	public void sendClickListener(int position) {

	}

	@Override
	public void lookDataListener(int position) {

	}

	/**
	 * Serves as the OK listener of the re-login dialog set up in myHandler: it opens LoginActivity
	 * and closes the dialog.
	 */
	@Override
	public void onClick(View view) {
		Intent Login = new Intent(GiftActivity.this, LoginActivity.class);
		startActivity(Login);
		infoDialog.dismiss();
	}
}
