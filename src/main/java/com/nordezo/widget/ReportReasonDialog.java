/*
 * Lets the user pick one reason from a string array and, on OK, reports its position with a caller
 * id; cancel dismisses. setData needs the views bound in onCreate, so call it after show(). Each
 * call replaces the adapter and resets the selection to the first entry, or to -1 for an empty
 * array. Row taps keep the adapter highlight and checkId in step, and OK leaves closing to the
 * listener.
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

import com.nordezo.adapter.ReportReasonAdapter;
import com.nordezo.zhongxing.R;

public class ReportReasonDialog extends Dialog {

	private TextView tvOk;
	private TextView tvCancel;
	private ListView lvAddr;
	private ReportReasonAdapter mAdapter;
	private OnSureListener myOkListener;
	/**
	 * Set only by row taps, so it is null if OK is pressed with the default selection.
	 */
	private Object choiceItem = null;
	private Context mContext;
	private int checkId = 0;

	public ReportReasonDialog(Context context, OnSureListener myOkListener) {
		super(context, R.style.myDialog);
		this.mContext = context;
		this.myOkListener = myOkListener;
	}

	public interface OnSureListener {
		public void onSureClick(int position, int id);
	}

	public Object getChoiceItem() {
		return choiceItem;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_report_reason);
		init();
		setWidows();
	}

	private void init() {
		lvAddr = (ListView) findViewById(R.id.lv_addr);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setData(String[] group, int id) {
		if (group.length > 0) {
			checkId = 0;
		} else {
			checkId = -1;
		}
		mAdapter = new ReportReasonAdapter(mContext, group);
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

			mAdapter.setchoice(position);
			choiceItem = mAdapter.getItem(position);
			// checkId is the value OK reports, so it must follow the adapter's choice.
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
			myOkListener.onSureClick(checkId, id);
		}
	}

	private void setWidows() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Both sizes are taken from the display width: a 1080 px wide display gives 864 by 648 px.
		lp.width = display.getWidth() * 4 / 5;
		lp.height = display.getWidth() * 3 / 5;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}
}
