/*
 * Shows a list of strings as a single-choice picker and reports the picked row index to an
 * OnSureListener when the OK view is tapped. The dialog must be created before setData runs,
 * because onCreate finds the list and OK views that setData wires up. Tapping a row updates the
 * adapter's highlight, choiceItem and checkId. Tapping OK passes checkId and the id given to
 * setData back to the caller, and does not dismiss the dialog.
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

import com.nordezo.adapter.SingleAdapter;
import com.nordezo.zhongxing.R;

/**
 * 单选列表对话框
 * 
 */
public class SingleDialog extends Dialog {

	private ListView lvAddr;
	private TextView tvOk;
	private SingleAdapter mAdapter;
	private Context mContext;
	private OnSureListener myOkListener;
	private Object choiceItem = null;
	private int type;

	private int way = 0;

	// 点击事件监听器
	public interface OnSureListener {
		/**
		 * checkId is the row index, or -1 when the list is empty and no row was tapped; id is the
		 * caller's tag passed to setData.
		 */
		void onSureClick(int checkId, int id);
	}

	public SingleDialog(Context context, OnSureListener listener) {
		super(context, R.style.myDialog);
		this.mContext = context;
		myOkListener = listener;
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

	private int checkId = 0;

	/**
	 * Each call builds a new adapter and new listeners and resets checkId to row 0, so pressing OK
	 * with no tap reports the first row.
	 */
	public void setData(String[] group,int id) {

		if (group.length > 0) {
			checkId = 0;
		} else {
			checkId = -1;
		}
		mAdapter = new SingleAdapter(mContext, group);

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
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position is the tapped row. checkId follows it, so OK reports the last row
			// tapped.
			mAdapter.setchoice(position);

			choiceItem = mAdapter.getItem(position);

			checkId = position;
		}
	}

	public class okClickListern implements android.view.View.OnClickListener {
		int id;

		public okClickListern(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			myOkListener.onSureClick(checkId, id);
		}
	}

	private void setWidows() {
		Display d = this.getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		// The window takes 4/5 of the display width and 3/5 of its height; on a 1080x1920 display
		// that is 864x1152.
		p.width = d.getWidth() * 4 / 5;
		p.height = d.getHeight() * 3 / 5;
		this.getWindow().setAttributes(p);
		setCanceledOnTouchOutside(true);
	}
}
