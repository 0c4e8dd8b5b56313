/*
 * Shows the payment-method screen: it sets the title and fills the list view from a PayWayAdapter
 * built with this activity, with no further handling here.
 */
package com.nordezo.zhongxing;

import android.os.Bundle;
import android.widget.ListView;

import com.nordezo.adapter.PayWayAdapter;

public class PayWayActivity extends BaseActivity {
	
	private ListView myList;
	
	private PayWayAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_pay_way);
		initView();
	}
	
	private void initView(){
		setTitleRid(R.string.tv_pay_title);
		myList = (ListView) findViewById(R.id.my_listView);
		myAdapter = new PayWayAdapter(this);
		myList.setAdapter(myAdapter);
	}

}
