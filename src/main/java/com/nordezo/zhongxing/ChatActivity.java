package com.nordezo.zhongxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordezo.adapter.ChatAdapter;
import com.nordezo.bean.ChatBean;
import com.nordezo.bean.PhotoUrlBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.member.MemberMainActivity;
import com.nordezo.user.GradeActivity;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 和一个会员的聊天：聊天记录、发送文字
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
		ChatAdapter.onPlayListener {

	private ListView lvChat;
	private EditText etChat;
	private Button btnSend;

	private ChatAdapter adapter;
	private ArrayList<ChatBean> chatList = new ArrayList<ChatBean>();

	private String uid, uname, image, is_rare;

	private LoadingDialog loadingDialog;
	private InfoDialog infoDialog;
	private MediaPlayer mediaPlayer;
	private ImageView playingVoice;
	private int playingType;

	private SimpleDateFormat dateformat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");

	/**
	 * 收到新消息时重新读取聊天记录
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String fromUid = intent.getStringExtra(Config.MESSAGE_FROM_UID);
			if (fromUid == null || fromUid.equals(uid)) {
				new getChatThread().start();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_chat);
		uid = getIntent().getStringExtra("uid");
		uname = getIntent().getStringExtra("uname");
		image = getIntent().getStringExtra("image");
		is_rare = getIntent().getStringExtra("is_rare");
		if (uname == null || uname.equals("")) {
			setTitleRid(R.string.title_member_chat);
		} else {
			setTitleString(uname);
		}
		initView();
		registerReceiver(messageReceiver, new IntentFilter(
				Config.MESSAGE_RECEIVED_ACTION_ZX));
		new getChatThread().start();
	}

	private void initView() {
		loadingDialog = new LoadingDialog(this);
		infoDialog = new InfoDialog(this);
		lvChat = (ListView) findViewById(R.id.lv_chat);
		etChat = (EditText) findViewById(R.id.et_chat);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		adapter = new ChatAdapter(this, chatList, image, imageLoader, this);
		lvChat.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(messageReceiver);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String content = etChat.getText().toString().trim();
			if (content.length() == 0) {
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.str_chat_hint));
				break;
			}
			if ("1".equals(is_rare) && !MyApp.getmInstance().isGrade()) {
				infoDialog.showText(getResources().getString(
						R.string.str_chat_content_before));
				infoDialog.setOkClickListenr(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						infoDialog.dismiss();
						startActivity(new Intent(ChatActivity.this,
								GradeActivity.class));
					}
				});
				break;
			}
			new sendMessageThread(content).start();
			break;
		default:
			break;
		}
	}

	private View.OnClickListener loginClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			infoDialog.dismiss();
			Intent Login = new Intent(ChatActivity.this, LoginActivity.class);
			startActivity(Login);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!loadingDialog.isShowing())
					loadingDialog.show();
				break;
			case -2:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));
				break;
			case -1:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				ResultBean result = (ResultBean) msg.obj;
				if (result.error_code != null
						&& result.error_code.equals("00001")) {
					infoDialog.showText(getResources().getString(
							R.string.str_login_again));
					infoDialog.setOkClickListenr(loginClick);
					break;
				}
				MyApp.getmInstance().ShowToast(result.message);
				break;
			case 1:
				// 聊天记录
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				@SuppressWarnings("unchecked")
				ArrayList<ChatBean> chats = (ArrayList<ChatBean>) msg.obj;
				chatList = chats;
				adapter.setData(chatList);
				lvChat.setSelection(chatList.size() - 1);
				break;
			case 11:
				// 发送成功
				ChatBean chat = (ChatBean) msg.obj;
				chatList.add(chat);
				adapter.setData(chatList);
				lvChat.setSelection(chatList.size() - 1);
				etChat.setText("");
				break;
			case 111:
				// 语音下载完成
				playVoice((String) msg.obj);
				break;
			}
		}
	};

	private class getChatThread extends Thread {

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			ResultBean result = InterFace.getChatHistory(uid);
			if (result != null) {
				if (result.status == 1) {
					ArrayList<ChatBean> chats = new ArrayList<ChatBean>();
					ArrayList<ChatBean> list = ParasJson.getListByJson(
							result.data, ChatBean.class);
					if (list != null) {
						for (ChatBean chat : list) {
							if (chat != null)
								chats.add(chat);
						}
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = chats;
					handler.sendMessage(msg);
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
	}

	private class sendMessageThread extends Thread {
		String content;

		public sendMessageThread(String content) {
			this.content = content;
		}

		@Override
		public void run() {
			// 标题：类型,发送者ID,0,发送者名字
			String title = Config.TEXTMESSAGE + ","
					+ MyApp.getmInstance().getUid() + ",0,"
					+ MyApp.getmInstance().getUname();
			ResultBean result = InterFace.sendMessage(title, content, uid,
					Config.TEXTMESSAGE);
			if (result != null) {
				if (result.status == 1) {
					ChatBean chat = new ChatBean();
					chat.setIsSelf(1);
					chat.setDate(dateformat.format(new Date()));
					chat.setContent(content);
					chat.setMsg_type(Config.TEXTMESSAGE);
					Message msg = new Message();
					msg.what = 11;
					msg.obj = chat;
					handler.sendMessage(msg);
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
	}

	@Override
	public void onPlay(String url, ImageView voice, int viewType) {
		stopVoice();
		playingVoice = voice;
		playingType = viewType;
		Drawable drawable = voice.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
		final String fileName = url.substring(url.lastIndexOf("/") + 1);
		final String path = MyApp.getmInstance().soundFile + "/" + fileName;
		if (new File(path).exists()) {
			playVoice(path);
		} else {
			final String voiceUrl = url;
			new Thread() {
				@Override
				public void run() {
					if (MyApp.getmInstance().download(voiceUrl, fileName)) {
						Message msg = new Message();
						msg.what = 111;
						msg.obj = path;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	private void playVoice(String path) {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					stopVoice();
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopVoice();
		}
	}

	private void stopVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (playingVoice != null) {
			playingVoice.setImageResource(playingType == 1 ? R.drawable.sound_right_3
					: R.drawable.sound_left_3);
			playingVoice = null;
		}
	}

	@Override
	public void onLookPhoto(String url) {
		ArrayList<PhotoUrlBean> urls = new ArrayList<PhotoUrlBean>();
		PhotoUrlBean photo = new PhotoUrlBean();
		photo.setUrl(url);
		photo.setThumb_url(url);
		urls.add(photo);
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", 0);
		startActivity(intent);
	}

	@Override
	public void onClick() {
		Intent intent = new Intent(this, MemberMainActivity.class);
		intent.putExtra("uid", uid);
		startActivity(intent);
	}

}
