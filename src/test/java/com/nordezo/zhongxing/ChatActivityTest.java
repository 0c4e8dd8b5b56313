package com.nordezo.zhongxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordezo.StandIn;
import com.nordezo.bean.ChatBean;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private String peer, me, peerLogin, meLogin;

	@Before
	public void setUp() {
		peerLogin = StandIn.newLogin();
		meLogin = StandIn.newLogin();
		peer = StandIn.signIn(peerLogin, "pw");
		me = StandIn.signIn(meLogin, "pw");
	}

	private ChatActivity open() throws InterruptedException {
		return open("0");
	}

	private ChatActivity open(String isRare) throws InterruptedException {
		Intent intent = new Intent().putExtra("uid", peer).putExtra("uname", "TA")
				.putExtra("image", "").putExtra("is_rare", isRare);
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		idle();
		return a;
	}

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private ArrayList<ChatBean> history(String login, String with) {
		StandIn.signIn(login, "pw");
		return ParasJson.getListByJson(InterFace.getChatHistory(with).data, ChatBean.class);
	}

	@Test
	public void openingShowsTheConversationWithThePeer() throws Exception {
		StandIn.signIn(peerLogin, "pw");
		InterFace.sendMessage("1," + peer + ",0,TA", "你好", me, 1);
		StandIn.signIn(meLogin, "pw");

		ChatActivity a = open();
		ListView lv = (ListView) a.findViewById(R.id.lv_chat);
		assertEquals(1, lv.getAdapter().getCount());
		ChatBean row = (ChatBean) lv.getAdapter().getItem(0);
		assertEquals("你好", row.getContent());
		assertEquals(0, row.getIsSelf());
		assertEquals(0, lv.getAdapter().getItemViewType(0)); // the peer's bubble
	}

	@Test
	public void sentTextShowsAndReachesThePeersConversation() throws Exception {
		ChatActivity a = open();
		((EditText) a.findViewById(R.id.et_chat)).setText("晚上好");
		a.findViewById(R.id.btn_send).performClick();
		idle();

		ListView lv = (ListView) a.findViewById(R.id.lv_chat);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(1, lv.getAdapter().getItemViewType(0)); // own bubble
		assertEquals("", ((TextView) a.findViewById(R.id.et_chat)).getText().toString());
		ArrayList<ChatBean> peers = history(peerLogin, me);
		assertEquals(1, peers.size());
		assertEquals("晚上好", peers.get(0).getContent());
		assertEquals(0, peers.get(0).getIsSelf());
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		ChatActivity a = open();
		((EditText) a.findViewById(R.id.et_chat)).setText("   ");
		a.findViewById(R.id.btn_send).performClick();
		idle();

		assertEquals(0, ((ListView) a.findViewById(R.id.lv_chat)).getAdapter().getCount());
		assertEquals(0, history(peerLogin, me).size());
	}

	@Test
	public void aRareMemberNeedsVipBeforeChatting() throws Exception {
		MyApp.getmInstance().setGrade(false);
		ChatActivity a = open("1");
		((EditText) a.findViewById(R.id.et_chat)).setText("你好");
		a.findViewById(R.id.btn_send).performClick();
		idle();

		TextView info = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info);
		assertEquals(a.getString(R.string.str_chat_content_before), info.getText().toString());
		assertEquals(0, history(peerLogin, me).size());
	}
}
