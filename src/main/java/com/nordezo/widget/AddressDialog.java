/*
 * List dialog for picking one address. The caller builds it with an OnSureListener, shows it, then
 * passes the list through setData, which fills the ListView through AddressAdapter. Tapping a row
 * marks it in the adapter, keeps its AddressBean, and only then wires the OK text. OK therefore
 * does nothing before a row is picked, and afterwards reports the last tapped address. Cancel
 * dismisses the dialog; OK leaves it open.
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

import com.nordezo.adapter.AddressAdapter;
import com.nordezo.bean.AddressBean;
import com.nordezo.zhongxing.R;

import java.util.ArrayList;

public class AddressDialog extends Dialog  {
    private Context mContext;
    private ListView lvAddr;
    private TextView tvCancel;
    private TextView tvOk;
    private AddressAdapter mAdapter;
    private OnSureListener myOkListener;
    /**
     * Last row tapped; it stays null until a row is chosen and is what OK hands to the listener.
     */
    AddressBean address;
    private Object choiceItem = null;

    public Object getChoiceItem() {
        return choiceItem;
    }

    public AddressDialog(Context context, OnSureListener myOkListener) {
        super(context, R.style.myDialog);
        mContext = context;
        this.myOkListener = myOkListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_address);
        init();
        setWidows();
    }

    private void init() {
        lvAddr = (ListView) findViewById(R.id.lv_addr);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }

            }
        });
    }

    /**
     * Call only after the dialog has been shown, since lvAddr is looked up in onCreate. Each call
     * replaces the adapter, while the address field and OK wiring from an earlier tap remain.
     */
    public void setData(ArrayList<AddressBean> addList) {

        mAdapter = new AddressAdapter(mContext, addList);
        lvAddr.setAdapter(mAdapter);
        lvAddr.setOnItemClickListener(new lvItem());
    }

    private class lvItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            mAdapter.setchoice(position);
            address = mAdapter.getItem(position);
            // A new OK listener is attached on every tap; each one reads the address field when
            // clicked, so the latest tap wins.
            tvOk.setOnClickListener(new okClickListern());

        }

    }

    public class okClickListern implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (myOkListener != null) {
                myOkListener
                        .onSureClick(
                                address);
            }

        }

    }

    private void setWidows() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sizes the window from the display; on a 1080 x 1920 screen the dialog is 864 wide and
        // 1152 high.
        lp.width = display.getWidth() * 4 / 5;
        lp.height = display.getHeight() * 3 / 5;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    public interface OnSureListener {
        void onSureClick(AddressBean addResult);
    }

}
