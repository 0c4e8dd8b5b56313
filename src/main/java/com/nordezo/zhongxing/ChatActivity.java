/*
 * Chat screen with one member, chosen by the uid extra. History loads on a worker thread at
 * creation and again on every message-received broadcast for this member or for no sender. Sends
 * run on sendMessageThread, which uploads voice or image files first. All workers report to the UI
 * thread through handler codes: 0 shows loading, 1 delivers history, 11 a sent message, 111 a
 * downloaded voice, -1 a server error and -2 no response. The input bar switches between text,
 * voice, expression and attachment panels, and needGrade can block any send.
 */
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
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordezo.adapter.ChatAdapter;
import com.nordezo.adapter.MyPagerAdapter;
import com.nordezo.bean.ChatBean;
import com.nordezo.bean.PhotoUrlBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.biaoqing.ExpressionUtil;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.member.MemberMainActivity;
import com.nordezo.tools.SoundMeter;
import com.nordezo.tools.Tools;
import com.nordezo.user.GradeActivity;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.widget.MyUpLoadImgDialog;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 和一个会员的聊天：聊天记录，发送文字、表情、语音和图片
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
		ChatAdapter.onPlayListener, MyUpLoadImgDialog.onCameraListern {

	private ListView lvChat;
	private EditText etChat;
	private Button btnSend;

	private ChatAdapter adapter;
	/**
	 * Replaced wholesale when history arrives; sent messages are appended to whichever list is
	 * current.
	 */
	private ArrayList<ChatBean> chatList = new ArrayList<ChatBean>();

	/**
	 * Read from the intent extras: uid is the chat partner for history and sending, image goes to
	 * the adapter, and is_rare "1" gates sending.
	 */
	private String uid, uname, image, is_rare;

	private LoadingDialog loadingDialog;
	private InfoDialog infoDialog;
	/**
	 * Only one clip plays at a time; playingVoice and playingType remember which icon to reset
	 * when it stops.
	 */
	private MediaPlayer mediaPlayer;
	private ImageView playingVoice;
	private int playingType;

	/** 按住说话至少这么多秒才发送 */
	private static final int MIN_SOUND_SECONDS = 1;
	/**
	 * Milliseconds between volume-icon updates while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	private SoundMeter mSensor = new SoundMeter();
	private String voiceName;
	/**
	 * Event time of ACTION_DOWN on the record button, compared with the ACTION_UP event time to
	 * get the length.
	 */
	private long rcdStart;
	private ImageView volume;
	/**
	 * Set by onCameraStart before the camera opens, and read in onActivityResult.
	 */
	private String CarmerFilePath = "";

	private SimpleDateFormat dateformat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");

	/**
	 * 收到新消息时重新读取聊天记录
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String fromUid = intent.getStringExtra(Config.MESSAGE_FROM_UID);
			// A broadcast with no sender also reloads this chat; broadcasts from other members are
			// ignored.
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
		// A null or empty name falls back to the generic chat title.
		if (uname == null || uname.equals("")) {
			setTitleRid(R.string.title_member_chat);
		} else {
			setTitleString(uname);
		}
		initView();
		// Registered here and unregistered in onDestroy, so it covers the whole lifetime of the
		// screen.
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
		volume = (ImageView) findViewById(R.id.volume);
		// One listener serves every input-bar control; onClick dispatches on the view id.
		for (int id : new int[] { R.id.img_voice, R.id.img_text, R.id.img_bq,
				R.id.lin_add_other, R.id.lin_camera, R.id.lin_photo, R.id.lin_expression }) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.btn_rcd).setOnTouchListener(rcdTouch);
		initExpression();
	}

	/**
	 * 表情页：3 页，每页 24 个（f000 起），下面的圆点标出当前页
	 */
	private void initExpression() {
		final int[] dots = { R.id.page0_select, R.id.page1_select, R.id.page2_select };
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < dots.length; i++) {
			List<String> codes = new ArrayList<String>();
			// Page i holds codes i*24 to i*24+23 as three digits, so page 1 gives f024 to f047;
			// each code is looked up as a drawable of the same name.
			for (int j = i * 24; j < i * 24 + 24; j++) {
				codes.add(String.format("f%03d", j));
			}
			GridView grid = (GridView) getLayoutInflater().inflate(R.layout.singleexpression, null);
			grid.setAdapter(new ArrayAdapter<String>(this, 0, codes) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ImageView img = new ImageView(ChatActivity.this);
					img.setImageResource(getResources().getIdentifier(getItem(position),
							"drawable", getPackageName()));
					return img;
				}
			});
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String code = (String) parent.getItemAtPosition(position);
					// Inserts the expression span at the cursor, leaving the text on either side
					// unchanged.
					etChat.getText().insert(etChat.getSelectionStart(),
							ExpressionUtil.getExpressionString(ChatActivity.this, code, code));
				}
			});
			pages.add(grid);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new MyPagerAdapter(this, pages));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only the dot for the selected page gets the focused image.
				for (int i = 0; i < dots.length; i++) {
					((ImageView) findViewById(dots[i])).setImageResource(i == position ? R.drawable.page_focused
							: R.drawable.page_unfocused);
				}
			}
		});
	}

	private void setVisibility(int visibility, int... ids) {
		for (int id : ids) {
			findViewById(id).setVisibility(visibility);
		}
	}

	/** 显示或隐藏 ids，以第一个为准 */
	private void toggle(int... ids) {
		// The first id decides for the whole group: if it is visible, all are hidden, otherwise
		// all are shown.
		setVisibility(findViewById(ids[0]).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE, ids);
	}

	/**
	 * 稀有会员要先升级才能聊天
	 */
	private boolean needGrade() {
		// Only is_rare exactly "1" can block. It returns true after showing the prompt, and
		// callers then drop their action; the prompt's OK button opens GradeActivity.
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
			return true;
		}
		return false;
	}

	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			// Below 4 shows the smallest icon, 4 up to 8 the middle one, and 8 or more the largest
			// (6 gives recording2). The task then reposts itself until ACTION_UP or onDestroy
			// removes it.
			volume.setImageResource(amp < 4 ? R.drawable.voice_recording1
					: amp < 8 ? R.drawable.voice_recording2 : R.drawable.voice_recording3);
			handler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	private Runnable hideRcdHint = new Runnable() {
		public void run() {
			setVisibility(View.GONE, R.id.rcChat_popup);
		}
	};

	/**
	 * 按住 btn_rcd 录音，松开发送；太短的不发送
	 */
	private View.OnTouchListener rcdTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (needGrade()) {
					// Returning false on the down event means this touch sends no further events
					// to the button, so recording never starts.
					return false;
				}
				// Cancels a pending hide from an earlier too-short attempt, which would otherwise
				// hide this recording's popup.
				handler.removeCallbacks(hideRcdHint);
				rcdStart = event.getEventTime();
				// The name joins the own uid and the current millis. The send below expects the
				// file at soundFile/voiceName.amr.
				voiceName = "voice_" + MyApp.getmInstance().getUid()
						+ System.currentTimeMillis();
				mSensor.start(voiceName + ".amr");
				setVisibility(View.VISIBLE, R.id.rcChat_popup, R.id.voice_rcd_hint_rcding);
				setVisibility(View.GONE, R.id.voice_rcd_hint_tooshort);
				handler.postDelayed(mPollTask, POLL_INTERVAL);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				handler.removeCallbacks(mPollTask);
				mSensor.stop();
				// Integer division truncates: 1999 ms gives 1 and is sent, 999 ms gives 0 and is
				// rejected as too short.
				int duration = (int) ((event.getEventTime() - rcdStart) / 1000);
				if (duration < MIN_SOUND_SECONDS) {
					setVisibility(View.GONE, R.id.voice_rcd_hint_rcding);
					setVisibility(View.VISIBLE, R.id.voice_rcd_hint_tooshort);
					// The too-short hint stays for one second, then hideRcdHint closes the popup.
					handler.postDelayed(hideRcdHint, 1000);
				} else {
					setVisibility(View.GONE, R.id.rcChat_popup);
					new sendMessageThread(MyApp.getmInstance().soundFile + "/"
							+ voiceName + ".amr", Config.SOUNDMESSAGE, duration).start();
				}
			}
			// Consuming every event keeps delivering this touch to the button, including the
			// ACTION_UP that ends recording.
			return true;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		// A gallery result is used whenever data is present. A camera result needs RESULT_OK,
		// because its image is read from CarmerFilePath, not from data.
		if (requestCode == Config.FROMGALLERYREQUEST && data != null) {
			path = Tools.getFilePathFromUri(data.getData(), this);
		} else if (requestCode == Config.FROMCAMERAREQUEST && resultCode == RESULT_OK) {
			path = CarmerFilePath;
		}
		// A null or empty path, such as after a cancelled camera, sends nothing.
		if (path != null && !path.equals("")) {
			new sendMessageThread(path, Config.PHOTOMESSAGE, 0).start();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the volume polling and the recorder, and frees the player, so nothing keeps
		// running after the screen is gone.
		unregisterReceiver(messageReceiver);
		handler.removeCallbacks(mPollTask);
		mSensor.stop();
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
			// Trimming makes whitespace-only input count as empty, which shows a hint instead of
			// sending.
			if (content.length() == 0) {
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.str_chat_hint));
				break;
			}
			if (needGrade()) {
				break;
			}
			// Text is sent trimmed; the field is cleared only after success, in handler case 11.
			new sendMessageThread(content, Config.TEXTMESSAGE, 0).start();
			break;
		case R.id.img_voice:
			// Voice mode hides the text box and every expression and attachment panel, and shows
			// the hold-to-talk area.
			setVisibility(View.GONE, R.id.ll_edit, R.id.btn_send, R.id.viewpager,
					R.id.page_select, R.id.lin_camera, R.id.lin_photo, R.id.lin_expression);
			setVisibility(View.VISIBLE, R.id.ll_sound);
			break;
		case R.id.img_text:
			setVisibility(View.GONE, R.id.ll_sound);
			setVisibility(View.VISIBLE, R.id.ll_edit, R.id.btn_send);
			break;
		case R.id.img_bq:
		case R.id.lin_expression:
			// The expression and attachment panels exclude each other: opening one hides the
			// other.
			setVisibility(View.GONE, R.id.lin_camera, R.id.lin_photo, R.id.lin_expression);
			toggle(R.id.viewpager, R.id.page_select);
			break;
		case R.id.lin_add_other:
			setVisibility(View.GONE, R.id.viewpager, R.id.page_select);
			toggle(R.id.lin_camera, R.id.lin_photo, R.id.lin_expression);
			break;
		case R.id.lin_camera:
			if (needGrade()) {
				break;
			}
			// This activity is the listener, so the photo path lands in CarmerFilePath.
			MyUpLoadImgDialog.fromCamera(this, this);
			break;
		case R.id.lin_photo:
			if (needGrade()) {
				break;
			}
			MyUpLoadImgDialog.fromGallery(this);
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

	/**
	 * Created on the main thread, so every message from the worker threads is handled there and
	 * may touch views.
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
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));
				break;
			case -1:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				ResultBean result = (ResultBean) msg.obj;
				// A Config.ERRCODE error shows a log-in-again prompt that opens LoginActivity,
				// instead of a toast with the server message.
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
				// 聊天记录
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				@SuppressWarnings("unchecked")
				ArrayList<ChatBean> chats = (ArrayList<ChatBean>) msg.obj;
				// The field and the adapter now hold the new list, so later sends in case 11 are
				// appended to it.
				chatList = chats;
				adapter.setData(chatList);
				lvChat.setSelection(chatList.size() - 1);
				break;
			case 11:
				// 发送成功
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				ChatBean chat = (ChatBean) msg.obj;
				chatList.add(chat);
				adapter.setData(chatList);
				lvChat.setSelection(chatList.size() - 1);
				// Only text sends clear the box; voice and photo sends leave any typed text in
				// place.
				if (chat.getMsg_type() == Config.TEXTMESSAGE)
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
			// The loading dialog is shown through the handler because this runs off the main
			// thread.
			handler.sendEmptyMessage(0);
			ResultBean result = InterFace.getChatHistory(uid);
			if (result != null) {
				// Status 1 is success. Other statuses go to -1 with the result so its message or
				// error code can be shown, and a null result goes to -2.
				if (result.status == 1) {
					ArrayList<ChatBean> chats = new ArrayList<ChatBean>();
					ArrayList<ChatBean> list = ParasJson.getListByJson(
							result.data, ChatBean.class);
					if (list != null) {
						for (ChatBean chat : list) {
							// Null entries from the parser are dropped.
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

	/**
	 * 发送一条消息。语音和图片先上传文件，再把文件的地址发出去
	 */
	private class sendMessageThread extends Thread {
		String content;
		int type, duration;

		public sendMessageThread(String content, int type, int duration) {
			this.content = content;
			this.type = type;
			this.duration = duration;
		}

		@Override
		public void run() {
			if (type != Config.TEXTMESSAGE) {
				handler.sendEmptyMessage(0);
				// On entry content is a local file path; the upload call is chosen by type, and
				// content is then replaced by the returned remote address.
				ResultBean up = ParasJson.getResultfor(type == Config.SOUNDMESSAGE ? InterFace
						.uploadVoice(content) : InterFace.uploadImage(content));
				if (up == null) {
					handler.sendEmptyMessage(-2);
					return;
				}
				try {
					// Voice responses carry the address under "url" and images under "src"; bad
					// JSON or a missing key sets status 0, so the upload result goes to the -1
					// path.
					content = new JSONObject(up.data).getString(type == Config.SOUNDMESSAGE ? "url" : "src");
				} catch (Exception e) {
					up.status = 0;
				}
				if (up.status != 1) {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = up;
					handler.sendMessage(msg);
					return;
				}
			}
			// 标题：类型,发送者ID,语音秒数,发送者名字
			String title = type + "," + MyApp.getmInstance().getUid() + ","
					+ duration + "," + MyApp.getmInstance().getUname();
			ResultBean result = InterFace.sendMessage(title, content, uid, type);
			if (result != null) {
				if (result.status == 1) {
					// The sent message is built locally, marked as own and stamped with the
					// current time, instead of reloading history; case 11 then appends it.
					ChatBean chat = new ChatBean();
					chat.setIsSelf(1);
					chat.setDate(dateformat.format(new Date()));
					chat.setContent(content);
					chat.setMsg_type(type);
					chat.setDuration(duration);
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
	public void onCameraStart(String filePath) {
		CarmerFilePath = filePath;
	}

	@Override
	public void onPlay(String url, ImageView voice, int viewType) {
		// Stops any playing clip and resets its icon first, so only one voice plays at once.
		stopVoice();
		playingVoice = voice;
		playingType = viewType;
		Drawable drawable = voice.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
		// The cache name is the last segment of the URL, so .../x/b.amr maps to soundFile/b.amr. A
		// file already there plays at once; otherwise it is downloaded and played when code 111
		// arrives.
		final String fileName = url.substring(url.lastIndexOf("/") + 1);
		final String path = MyApp.getmInstance().soundFile + "/" + fileName;
		if (new File(path).exists()) {
			playVoice(path);
		} else {
			final String voiceUrl = url;
			new Thread() {
				@Override
				public void run() {
					// Code 111 is posted only when the download reports success.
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
			// Each clip gets a new player; completion or any failure calls stopVoice, which
			// releases it and restores the icon.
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
			// View type 1 restores the right-side icon; any other type gets the left-side one.
			playingVoice.setImageResource(playingType == 1 ? R.drawable.sound_right_3
					: R.drawable.sound_left_3);
			playingVoice = null;
		}
	}

	@Override
	public void onLookPhoto(String url) {
		// The single URL serves as both full image and thumbnail, so the pager opens on that one
		// image at index 0.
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
		// The adapter's callback opens the chat partner's member page.
		Intent intent = new Intent(this, MemberMainActivity.class);
		intent.putExtra("uid", uid);
		startActivity(intent);
	}

}
