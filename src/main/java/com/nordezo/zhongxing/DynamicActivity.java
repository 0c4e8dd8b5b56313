/*
 * Shows a paged list of posts for the userid extra, either that user's own posts (Type 1) or
 * friends' posts (Type 2), and lets the viewer open images, open profiles, reply, and delete posts
 * or replies. Each network call runs on its own Thread subclass. The thread first posts what=0 to
 * show the loading dialog, then passes its ResultBean through sendResult to the handler. The
 * handler changes dynamicList on the UI thread and hands it to DynamicAdapter. DynamicAdapter
 * calls back into this activity for deletes, replies, image views and profile opens.
 */
package com.nordezo.zhongxing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.nordezo.adapter.DynamicAdapter;
import com.nordezo.adapter.DynamicReplyAdapter;
import com.nordezo.bean.DynamicBean;
import com.nordezo.bean.PhotoUrlBean;
import com.nordezo.bean.ReplyBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.member.MemberMainActivity;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.DelectDialog;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;

import java.util.ArrayList;

/**
 * 动态：Type 1 为 userid 的动态(自己的可删除)，Type 2 为好友动态；可看图、回复、删除回复
 */
public class DynamicActivity extends BaseActivity implements View.OnClickListener,
		DynamicAdapter.onDelClick, DynamicReplyAdapter.LookDataListener,
		DelectDialog.onDelectLisener, AbsListView.OnScrollListener {

	private ListView lvContent;
	private View llChatEdit;
	private EditText etChat;
	private Button btnSend;

	private DynamicAdapter adapter;
	/**
	 * Backing list of the adapter; positions reported by the adapter index into it. A page-1 load
	 * replaces it and later pages append to it.
	 */
	private ArrayList<DynamicBean> dynamicList = new ArrayList<DynamicBean>();

	private String userid;
	private int type;
	/**
	 * Page most recently loaded successfully. Only the handler's case 1 changes it, so a failed
	 * load leaves it as it was and the next scroll asks for the same page again.
	 */
	private int currentPage = 1;
	private static final int PAGESIZE = 10;
	/**
	 * Guards against overlapping page loads. It is set when a getDynamicThread is constructed and
	 * cleared when the handler receives a page or an error.
	 */
	private boolean isLoading = false;
	/**
	 * Becomes false once a page comes back shorter than PAGESIZE, which stops scroll paging.
	 */
	private boolean hasMore = true;

	/** 回复的动态id和回复id("" 为回复动态本身) */
	private String replyDynamicId, replyId;
	/** 要删除的动态或回复的位置 */
	private int delPosition, delReplyPosition;

	private LoadingDialog loadingDialog;
	private InfoDialog infoDialog;
	private DelectDialog delectDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_dynamic);
		userid = getIntent().getStringExtra("userid");
		type = getIntent().getIntExtra("Type", 1);
		initView();
		// The first load asks for page 1, the starting value of currentPage.
		new getDynamicThread(currentPage).start();
	}

	private void initView() {
		// A null userid counts as not the logged-in user's own feed.
		boolean mine = userid != null && userid.equals(MyApp.getmInstance().getUid());
		// The second title is used for friends' feeds and for other users' feeds; the first only
		// for the user's own Type 1 feed.
		if (type == 2 || !mine) {
			setTitleRid(R.string.str_dynamic_title1);
		} else {
			setTitleRid(R.string.str_dynamic_title);
		}
		if (mine) {
			// 发布动态
			setRightText(R.string.str_dynamic_share);
			setRightListener(this);
		}
		loadingDialog = new LoadingDialog(this);
		infoDialog = new InfoDialog(this);
		delectDialog = new DelectDialog(this, this);
		lvContent = (ListView) findViewById(R.id.lv_content);
		llChatEdit = findViewById(R.id.ll_chat_edit);
		etChat = (EditText) findViewById(R.id.et_chat);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		// The reply bar stays hidden until onReply sets a target and shows it.
		llChatEdit.setVisibility(View.GONE);
		int viewWidth = getResources().getDisplayMetrics().widthPixels;
		// This activity is passed twice, once as the delete callback and once as the look and
		// reply callback.
		adapter = new DynamicAdapter(this, dynamicList, imageLoader, viewWidth,
				type, userid, this, this);
		lvContent.setAdapter(adapter);
		lvContent.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			// 发布后 EditDynamicActivity 会打开新的动态页
			startActivity(new Intent(this, EditDynamicActivity.class));
			finish();
			break;
		case R.id.btn_send:
			String content = etChat.getText().toString().trim();
			// Input that is empty after trimming shows a toast and sends no request.
			if (content.length() == 0) {
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.str_chat_hint));
				break;
			}
			// Replies to the post and reply chosen by the latest onReply call.
			new replyThread(replyDynamicId, replyId, content).start();
			break;
		default:
			break;
		}
	}

	private View.OnClickListener loginClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			infoDialog.dismiss();
			Intent Login = new Intent(DynamicActivity.this, LoginActivity.class);
			startActivity(Login);
		}
	};

	/**
	 * Message codes: 0 shows loading, -2 means no result, -1 means a server-side failure, 1 means
	 * a page arrived (arg1 is the page), 11 means a post was deleted, 111 means a reply was sent,
	 * 1111 means a reply was deleted. Every branch runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!loadingDialog.isShowing())
					loadingDialog.show();
				break;
			case -2:
				isLoading = false;
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));
				break;
			case -1:
				isLoading = false;
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				ResultBean result = (ResultBean) msg.obj;
				// When error_code matches Config.ERRCODE, the dialog offers a new login instead of
				// toasting the message.
				if (result.error_code != null
						&& result.error_code.equals(Config.ERRCODE)) {
					infoDialog.showText(getResources().getString(
							R.string.str_login_again));
					infoDialog.setOkClickListenr(loginClick);
					break;
				}
				MyApp.getmInstance().ShowToast(result.message);
				break;
			case 1:
				// 动态列表
				isLoading = false;
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				@SuppressWarnings("unchecked")
				ArrayList<DynamicBean> list = (ArrayList<DynamicBean>) msg.obj;
				// Page 1 starts a fresh list and drops the old items; any other page appends to
				// the existing list.
				if (msg.arg1 == 1) {
					dynamicList = new ArrayList<DynamicBean>();
				}
				for (DynamicBean dynamic : list) {
					if (dynamic != null)
						dynamicList.add(dynamic);
				}
				// A full page means more may follow. For example, 7 items out of 10 sets false;
				// exactly 10 sets true, and the next fetch may come back empty and then set false.
				hasMore = list.size() >= PAGESIZE;
				currentPage = msg.arg1;
				adapter.setData(dynamicList);
				break;
			case 11:
				// 删除动态
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				// Removes by the position captured when the delete thread was started.
				dynamicList.remove(msg.arg1);
				adapter.setData(dynamicList);
				break;
			case 111:
				// 回复成功，重新读取
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				etChat.setText("");
				llChatEdit.setVisibility(View.GONE);
				// Reloads from page 1 so the new reply appears; on success currentPage goes back
				// to 1.
				new getDynamicThread(1).start();
				break;
			case 1111:
				// 删除回复
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				// arg1 is the post index and arg2 the reply index, so remove(int) drops that reply
				// by index.
				dynamicList.get(msg.arg1).getReplys().remove(msg.arg2);
				adapter.setData(dynamicList);
				break;
			}
		}
	};

	/**
	 * A null result becomes what=-2. Status 1 sends the caller's prepared success message. Any
	 * other status becomes what=-1, carrying the result so its message or error_code can be shown.
	 */
	private void sendResult(ResultBean result, Message ok) {
		if (result != null) {
			if (result.status == 1) {
				handler.sendMessage(ok);
			} else {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		} else {
			handler.sendEmptyMessage(-2);
		}
	}

	private class getDynamicThread extends Thread {
		int page;

		public getDynamicThread(int page) {
			this.page = page;
			// Set on the starting (UI) thread before start(), so a scroll event that arrives
			// before run() cannot launch a second load.
			isLoading = true;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			ResultBean result = InterFace.getDynamic(userid, type, PAGESIZE,
					page);
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = page;
			// Parses only on success. A null parse becomes an empty list, so the handler's loop
			// and size check still work.
			if (result != null && result.status == 1) {
				ArrayList<DynamicBean> list = ParasJson.ParaDynamic(result);
				msg.obj = list != null ? list : new ArrayList<DynamicBean>();
			}
			sendResult(result, msg);
		}
	}

	private class delDynamicThread extends Thread {
		int position;

		public delDynamicThread(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			// Looks up the post's id at run time from the position the adapter reported.
			ResultBean result = InterFace.delDynamic(dynamicList.get(position)
					.getDynamic_id());
			Message msg = new Message();
			msg.what = 11;
			msg.arg1 = position;
			sendResult(result, msg);
		}
	}

	private class replyThread extends Thread {
		String dynamic_id, reply_id, content;

		public replyThread(String dynamic_id, String reply_id, String content) {
			this.dynamic_id = dynamic_id;
			this.reply_id = reply_id;
			this.content = content;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			ResultBean result = InterFace.replyDynamic(dynamic_id, reply_id,
					content);
			// Carries no arguments because the handler reloads page 1 instead of patching the
			// list.
			Message msg = new Message();
			msg.what = 111;
			sendResult(result, msg);
		}
	}

	private class delReplyThread extends Thread {
		int position, replyPosition;

		public delReplyThread(int position, int replyPosition) {
			this.position = position;
			this.replyPosition = replyPosition;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			// Finds the reply id through the post index, then the reply index.
			ResultBean result = InterFace.delReply(dynamicList.get(position)
					.getReplys().get(replyPosition).getReply_id());
			Message msg = new Message();
			msg.what = 1111;
			msg.arg1 = position;
			msg.arg2 = replyPosition;
			sendResult(result, msg);
		}
	}

	@Override
	public void onDel(final int position) {
		infoDialog.showText(getResources().getString(R.string.str_dynamic_del));
		infoDialog.showCancel(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});
		infoDialog.setOkClickListenr(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
				new delDynamicThread(position).start();
			}
		});
	}

	@Override
	public void onDelReply(int position, int replyPosition) {
		// 自己的回复或自己动态下的回复才能删除
		String uid = MyApp.getmInstance().getUid();
		DynamicBean dynamic = dynamicList.get(position);
		// Shows the dialog only when the logged-in uid owns the post or equals the reply's fid.
		// With no logged-in uid nothing happens.
		if (uid != null
				&& (uid.equals(dynamic.getUid()) || uid.equals(dynamic
						.getReplys().get(replyPosition).getFid()))) {
			// Stored because the DelectDialog callback onDelListener receives no arguments.
			delPosition = position;
			delReplyPosition = replyPosition;
			delectDialog.show();
		}
	}

	@Override
	public void onDelListener() {
		if (delectDialog.isShowing())
			delectDialog.dismiss();
		new delReplyThread(delPosition, delReplyPosition).start();
	}

	@Override
	public void onLookImage(int position, int childPosition) {
		DynamicBean dynamic = dynamicList.get(position);
		String[] attachs = dynamic.getDynamic_attachs();
		String[] thumbs = dynamic.getThumb_dynamic_attachs();
		ArrayList<PhotoUrlBean> urls = new ArrayList<PhotoUrlBean>();
		// There is one photo per thumbnail. The full url falls back to the thumbnail when attachs
		// is null or shorter; with 3 thumbs and 2 attachs, the third photo uses its thumbnail for
		// both.
		for (int i = 0; i < thumbs.length; i++) {
			PhotoUrlBean photo = new PhotoUrlBean();
			photo.setThumb_url(thumbs[i]);
			photo.setUrl(attachs != null && i < attachs.length ? attachs[i]
					: thumbs[i]);
			urls.add(photo);
		}
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// ImagePagerActivity reads this list back with getSerializableExtra and opens it at
		// childPosition.
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", childPosition);
		startActivity(intent);
	}

	@Override
	public void onImageClick(int position) {
		// Clicking a post's image opens the poster's profile through onLookdata.
		onLookdata(dynamicList.get(position).getUid());
	}

	@Override
	public void onReply(String id, String rid, String name) {
		replyDynamicId = id;
		replyId = rid;
		llChatEdit.setVisibility(View.VISIBLE);
		// The hint names the person being answered, for example the reply label followed by a
		// space and the name.
		etChat.setHint(getResources().getString(R.string.str_dynamic_reply)
				+ " " + name);
		etChat.requestFocus();
	}

	@Override
	public void onLookdata(String uid) {
		Intent intent = new Intent(this, MemberMainActivity.class);
		intent.putExtra("uid", uid);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only after scrolling stops on the last row. For example, with 10
		// rows the last visible position 9 equals count - 1, so page currentPage + 1 is requested.
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && hasMore
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			new getDynamicThread(currentPage + 1).start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open reply bar; only a second press leaves the activity.
		if (llChatEdit.getVisibility() == View.VISIBLE) {
			llChatEdit.setVisibility(View.GONE);
			return;
		}
		super.onBackPressed();
	}

}
