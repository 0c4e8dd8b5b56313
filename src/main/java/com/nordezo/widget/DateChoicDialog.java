/*
 * Date picker with separate year, month and day NumberPickers, shown full width along the bottom
 * of the screen. onCreate sets the window layout first, then inflates the layout and fills the
 * pickers. The OK button reads the three values, passes them to MyOnClickListener as year, month
 * 1–12 and day, and dismisses. Touching outside cancels without calling the listener.
 */
package com.nordezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.nordezo.zhongxing.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.simonvt.numberpicker.NumberPicker;

public class DateChoicDialog extends Dialog implements View.OnClickListener {
	private MyOnClickListener click;
	private NumberPicker numYear;
	private NumberPicker numMonth;
	private NumberPicker numDay;

	public DateChoicDialog(Context context, MyOnClickListener click) {
		super(context, R.style.myDateDialog);
		this.click = click;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window width, bottom gravity and animation are applied before setContentView inflates
        // the layout.
        setWidows();

		setContentView(R.layout.layout_dialog_date);
		init();
	}

	private void init() {
		findViewById(R.id.btn_date_ok).setOnClickListener(this);
		numYear = (NumberPicker) findViewById(R.id.num_year);
		numMonth = (NumberPicker) findViewById(R.id.num_month);
		numDay = (NumberPicker) findViewById(R.id.num_day);
		numYear.setOnScrollListener(new NumberPicker.OnScrollListener() {
			
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				
				
			}
		});
		// 获取当前日期
		Calendar c = Calendar.getInstance();
		// 获取当前年
		int year = c.get(Calendar.YEAR);
		// 获取当前月
		int month = c.get(Calendar.MONTH) + 1;
		// 获取当前日
		int day = c.get(Calendar.DATE);

		SimpleDateFormat format = new SimpleDateFormat("yyyy");
		String date = format.format(new Date());

		// The year formatted with "yyyy" is parsed back to an int; with Y as the current year, the
		// picker spans 1950 to Y - 19.
		numYear.setMaxValue(Integer.parseInt(date) - 19);// 用户年龄至少19岁
		numYear.setMinValue(1950);// 最早年份1950
		numYear.setFocusable(true);
		numYear.setFocusableInTouchMode(true);

		numYear.setValue(year);// 设置当前年

		numMonth.setMaxValue(12);// 设置最大月
		numMonth.setMinValue(1);// 设置最小月
		numMonth.setFocusable(true);
		numMonth.setFocusableInTouchMode(true);
		// month was built from Calendar's zero-based MONTH plus 1, so March gives 2 + 1 = 3, which
		// matches the 1–12 range.
		numMonth.setValue(month);// 设置当前月

		numDay.setMaxValue(31);// 天数范围1-31
		numDay.setMinValue(1);
		numDay.setFocusable(true);
		numDay.setFocusableInTouchMode(true);
		numDay.setValue(day);// 设置当前天
	}

	private void getData() {
		int year;
		int month;
		int day;
		year = numYear.getValue();
		month = numMonth.getValue();
		day = numDay.getValue();
		// click is used without a null check, so the dialog must be constructed with a listener.
		click.OnClickOklistener(year, month, day);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_date_ok:// 确定
			getData();
			if (isShowing()) {
				dismiss();
			}
			
			break;
		default:
			break;
		}
	}
	private void setWidows() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		 getWindow().setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		 // Full display width with bottom gravity pins the dialog to the bottom edge; the height
		 // is left as the attributes already give it.
		 lp.width = display.getWidth();
		 lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}

	public interface MyOnClickListener {

		public void OnClickOklistener(int year, int month, int day);
	}
}
