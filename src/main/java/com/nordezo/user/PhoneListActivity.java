/*
 * Lists contacts whose numbers pass Tools.isMobileNumber and lets the user tap one to open a text
 * message composer filled with an invitation string. onCreate sets the layout and calls init,
 * which wires the row click and starts a background thread. That thread fills the shared data list
 * from the contacts provider, then posts message 1, and the handler builds the adapter on the main
 * thread. Tapping a row reads the same list by position, so rows and data stay aligned.
 */
package com.nordezo.user;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordezo.adapter.PhoneListAdapter;
import com.nordezo.bean.ContactBean;
import com.nordezo.tools.Tools;
import com.nordezo.zhongxing.BaseActivity;
import com.nordezo.zhongxing.R;

import java.util.ArrayList;

public class PhoneListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView lvPhone;

	/**
	 * Filled on the worker thread before message 1 is posted and only read afterwards by the
	 * adapter and the click handler; reloadData reuses the same instance by clearing it.
	 */
	private ArrayList<ContactBean> data;

	private PhoneListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_phonelist);
		init();
	}

	private void init() {
		setTitleString(getResources().getString(R.string.str_invite_title));
		lvPhone = (ListView) findViewById(R.id.lv_phone);
		lvPhone.setOnItemClickListener(this);
		new getDataThread().start();
	}

	/*
	 * 按关键字重新加载联系人中的手机号码
	 */
	private void reloadData(String keyWord) {
		if (data == null) {
			data = new ArrayList<ContactBean>();
		} else {
			data.clear();
		}
		Cursor phone;
		// A null or empty keyword queries every phone row; otherwise the name or the number must
		// contain the keyword, so "138" matches any number holding that digit run. Both branches
		// sort by number.
		if (TextUtils.isEmpty(keyWord)) {
			phone = getContentResolver().query(Phone.CONTENT_URI, null, null,
					null, Phone.NUMBER);
		} else {
			phone = getContentResolver()
					.query(Phone.CONTENT_URI,
							null,
							Phone.DISPLAY_NAME + " like ? or " + Phone.NUMBER
									+ " like ?",
							new String[] { "%" + keyWord + "%",
									"%" + keyWord + "%" }, Phone.NUMBER);
		}
		while (phone.moveToNext()) {
			String phoneNumber = phone.getString(phone
					.getColumnIndex(Phone.NUMBER));
			String phoneName = phone.getString(phone
					.getColumnIndex(Phone.DISPLAY_NAME));
			// Rows whose number fails the mobile check are dropped, so the list can be shorter
			// than the cursor.
			if (Tools.isMobileNumber(phoneNumber)) {
				ContactBean c = new ContactBean();
				c.name = phoneName;
				c.phoneNum = phoneNumber;
				data.add(c);
			}

		}
		if (phone != null) {
			phone.close();
		}
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is handled; it is sent once loading finishes, so the adapter is attached
			// on the thread that owns lvPhone.
			switch (msg.what) {
			case 1:
				mAdapter = new PhoneListAdapter(data, getApplicationContext());
				lvPhone.setAdapter(mAdapter);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ContactBean item = data.get(position);
		Uri uri = Uri.parse("smsto://" + item.phoneNum);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body",
				getResources().getString(R.string.str_message_phone));
		startActivity(it);
	}

	// 新建线程进行获取数据
	private class getDataThread extends Thread {
		@Override
		public void run() {
			// A null keyword loads every contact.
			reloadData(null);
			myHandler.sendEmptyMessage(1);
		}

	}
}
