/*
 * Lets the user pick a province, then a city, then an area, and returns the choice to the caller
 * as an activity result. Each click on a level sets type and starts a worker thread. The thread
 * fetches that level's list from InterFace.getArea, using the parent id (empty for provinces). The
 * handler shows the list in an AddressDialog, and the pick comes back through onSureClick.
 * onSureClick uses type to store the title and id for that level and clears every level below it.
 * The OK button joins the names and the ids into the result intent.
 */
package com.nordezo.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nordezo.bean.AddressBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.widget.AddressDialog;
import com.nordezo.zhongxing.R;

import java.util.ArrayList;

public class AddressActivity extends Activity implements View.OnClickListener,AddressDialog.OnSureListener {
	
	private TextView tvProvince,tvCity,tvArea,tvSure,tvCancel;
	private AddressDialog addDialog;
	private ArrayList<AddressBean> addLists;
	// 0 = province, 1 = city, 2 = area
	private int type = 0;
	private AddressBean address;
	/**
	 * An empty string means the level is not chosen; the checks in onClick depend on this.
	 */
	String province = "", city = "", area = "";
	String province_id = "", city_id = "", area_id = "";
	
	/**
	 * Message 1 carries the list for the dialog, -1 the server's message text, and -2 means the
	 * request returned null.
	 */
	private Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// the screen was cancelled or left while the list was on its way
				if (isFinishing())
					break;
				addLists = (ArrayList<AddressBean>) msg.obj;
				if(!addDialog.isShowing())
					addDialog.show();
				addDialog.setData(addLists);
				break;
			case -1:
				MyApp.getmInstance().ShowToast((String) msg.obj);
				break;
			case -2:
				MyApp.getmInstance().ShowToast(
						 getResources().getString(R.string.no_faile));
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		setWidows();
		initView();
		initListener();
	}
	private void initView(){
		addDialog = new AddressDialog(this, this);
		tvProvince = (TextView) findViewById(R.id.tv_province);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvArea = (TextView) findViewById(R.id.tv_area);
		tvSure = (TextView) findViewById(R.id.tv_ok);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
	}
	private void initListener() {
		tvProvince.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		tvArea.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_province:
			type = 0;
			// An empty parent id asks for the top level, the provinces.
			new getAddressThread("").start();
			break;
		case R.id.tv_city:
			type = 1;
			// A city list needs the chosen province's id, so without a province the user only gets
			// a hint.
			if (province != null && !province.equals("")) {
				new getAddressThread(province_id).start();
			} else {
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_select_province_hint));
			}
			break;
		case R.id.tv_area:
			type = 2;
			if (city != null && !city.equals("")) {
				new getAddressThread(city_id).start();
			} else {
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_select_city_hint));
			}
			break;
		case R.id.tv_cancel:
			Intent intent = new Intent();
			// Cancel still returns RESULT_OK, with empty info and area_id, rather than
			// RESULT_CANCELED.
			intent.putExtra("intentType", 1);
			intent.putExtra("info", "");
			intent.putExtra("area_id", "");
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_ok:
			if (province != null && !province.equals("")) {
				String infos = province + city + area;
				// Names are joined with no separator, while ids are joined with commas. With ids
				// 1, 12 and 120 this gives "1,12,120"; with only a province it gives "1,,".
				String Area_id = province_id + "," + city_id + "," + area_id;
				Intent intent1 = new Intent();
				intent1.putExtra("intentType", 1);
				intent1.putExtra("info", infos);
				intent1.putExtra("area_id", Area_id);
				setResult(RESULT_OK, intent1);
				finish();
			} else {
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_select_province_hint));
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onSureClick(AddressBean addritem) {
		addDialog.dismiss();
		address = addritem;
		// Picking a higher level clears the levels below it, so a city or area from an earlier
		// province is never returned with a new one.
		switch (type) {
		case 0:
			tvProvince.setText(addritem.getTitle());
			tvCity.setText("");
			tvArea.setText("");
			province = addritem.getTitle();
			province_id = address.getArea_id();
			city = "";
			city_id = "";
			area = "";
			area_id = "";
			break;
		case 1:
			tvCity.setText(addritem.getTitle());
			tvArea.setText("");
			city = addritem.getTitle();
			city_id = address.getArea_id();
			area = "";
			area_id = "";
			break;
		case 2:
			tvArea.setText(addritem.getTitle());
			area = addritem.getTitle();
			area_id = address.getArea_id();
			break;
		default:
			break;
		}

	}
	
	private void setWidows() {
		Display disp = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The dialog-style window is set to nine tenths of the display width; for example, 1080
		// pixels gives 972.
		p.width = disp.getWidth() * 9 / 10;
		getWindow().setAttributes(p);
	}
	
	
	/**
	 * Fetches the child list for pid off the main thread and reports only through handler
	 * messages.
	 */
	private class getAddressThread extends Thread {
		String pid;

		public getAddressThread(String pid) {
			this.pid = pid;
		}

		@Override
		public void run() {
			// A null result means the request itself failed and is reported as -2; a non-null
			// result with a status other than 1 sends its message as -1.
			ResultBean result = InterFace.getArea(pid);
			if (result != null) {
				if (result.status == 1) {
					ArrayList<AddressBean> addLists = ParasJson
							.ParaAddList(result);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = addLists;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result.message;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(-2);
			}
		}
	}
}
