/*
 * Shows a list of MulitItemBean rows and, when OK is pressed, reports the chosen row position with
 * a caller-supplied id. setData must run after onCreate, because it uses the list view and button
 * found there; each call rebuilds the adapter and resets the selection. Row taps update both the
 * adapter highlight and checkId, which the OK handler reads. OK does not dismiss the dialog.
 */
package com.nordezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordezo.adapter.MultiAdapter;
import com.nordezo.bean.MulitItemBean;
import com.nordezo.zhongxing.R;

import java.util.ArrayList;

/**
 * 弹出Dialog时，显示选项列表
 * 
 */
public class MultiDialog extends Dialog {

	private TextView tvOk;
	private ListView lvAddr;
	private MultiAdapter mAdapter;
	private OnSureListenerForMulti myOkListener;
	/**
	 * Stays null until a row is tapped, even though checkId already points at row 0.
	 */
	private Object choiceItem = null;
	private int way = 0;
	private Context mContext;
	private int checkId = 0;
	private int type;
	
	public MultiDialog(Context context, OnSureListenerForMulti myOkListener) {
		super(context, R.style.myDialog);
		this.mContext = context;
		this.myOkListener = myOkListener;
	}

	/**
	 * 确定按钮的事件接口
	 * 
	 */
	public interface OnSureListenerForMulti {
		public void onSureClickForMulti(int position, int id);
	}


	

	public Object getChoiceItem() {
		return choiceItem;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_single);
		init();
		setWidows();
	}

	private void init() {
		lvAddr = (ListView) findViewById(R.id.lv_addr);
		tvOk = (TextView) findViewById(R.id.tv_ok);
	}

	public void setData(ArrayList<MulitItemBean> mulits, int id){
		
		// The default selection is row 0, so OK without a tap reports position 0; an empty list
		// gives -1.
		if (mulits.size() > 0) {
			checkId = 0;
		} else {
			checkId = -1;
		}
		
		mAdapter = new MultiAdapter(mContext, mulits);
		lvAddr.setAdapter(mAdapter);
		lvAddr.setOnItemClickListener(new lvItem(id));
		tvOk.setOnClickListener(new okClickListern(id));
	}
	

	private class lvItem implements AdapterView.OnItemClickListener {
		int id;
		public lvItem(int id) {
			this.id = id;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			mAdapter.setchoice(position);
			choiceItem = mAdapter.getItem(position);
			checkId = position;
		}
	}

	public class okClickListern implements View.OnClickListener {
		int id;

		public okClickListern(int id) {
			this.id = id;
		}
		
		@Override
		public void onClick(View v) {
			// Reports the latest tapped position, or the setData default, paired with the id
			// captured when setData ran.
			myOkListener.onSureClickForMulti(checkId, id);
		}
	}

	private void setWidows() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A 1080x1920 display yields a window of 864 by 1152 px.
		lp.width = display.getWidth() * 4 / 5;
		lp.height = display.getHeight() * 3 / 5;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}
}
