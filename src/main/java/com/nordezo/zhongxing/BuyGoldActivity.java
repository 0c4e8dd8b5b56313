/*
 * Lists gold packages fetched from the server and opens a payment screen for the one tapped, then
 * reports the purchase to the server when payment returns. The worker threads getGoldThread and
 * RechargeThread only post codes to the main-thread handler: 0 shows loading, 1 delivers the
 * package list, 11 ends a recharge, -1 carries a failed ResultBean and -2 means no answer. checkId
 * ties the tapped row to the later recharge, so exchanges must still hold the same list when
 * onActivityResult runs. A session-expired error opens a dialog whose OK button leads to the login
 * screen through onClick.
 */
package com.nordezo.zhongxing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordezo.adapter.GoldAdapter;
import com.nordezo.bean.ExChangeBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.talletia.pay.MainPay;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;

import java.util.ArrayList;

/***
 * 购买金币
 * 
 */
public class BuyGoldActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private InfoDialog infoDialog;
    private LoadingDialog loadDialog;
    private ListView myList;
    private ArrayList<ExChangeBean> exchanges;
    private GoldAdapter gAdapter;
    /**
     * Row position of the package last sent to payment. It stays -1 until a row is tapped.
     */
    int checkId = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setbodyView(R.layout.activity_buy_gold);
        initView();
        initListener();
        // The list loads off the main thread, and its result reaches the UI only through handler.
        new getGoldThread().start();
    }

    private void initView()
    {
        setTitleRid(R.string.tv_gold_title);
        loadDialog = new LoadingDialog(this);
        infoDialog = new InfoDialog(this);
        myList = (ListView) findViewById(R.id.my_listView);
    }

    private void initListener()
    {
        myList.setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 triggers the recharge for the row in checkId. Any other code, such as
        // a back press returning 0, shows the fixed failure toast.
        if (resultCode == 1)
        {
            new RechargeThread(checkId).start();
        }
        else
        {
            MyApp.getmInstance().ShowToast("\u652f\u4ed8\u5931\u8d25\uff01");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        checkId = position;
        // exchanges is the list delivered by handler case 1, and the adapter is built from that
        // same list, so position indexes it directly.
        ExChangeBean item = exchanges.get(position);

        Intent intent = new Intent();
        intent.setClass(this, MainPay.class);
        Bundle bundle = new Bundle();
        // The exchange id and RMB price come from the tapped item, while chargePoint and serialNum
        // are fixed. The describe text joins the buy string, the gold count and the gold string.
        bundle.putString("exChange_id", item.getExchange_id());
        bundle.putString("amount", item.getRmb());
        bundle.putString("chargePoint", "01");
        bundle.putString("serialNum", "010-111111");
        bundle.putString("describe", getResources().getString(R.string.str_buy) + item.getGold()+ getResources().getString(R.string.str_gold));
        bundle.putString("order_details", getResources().getString(R.string.str_buy) + getResources().getString(R.string.str_gold));
        intent.putExtras(bundle);

        // onActivityResult acts on the result code alone, not on this request code.
        startActivityForResult(intent, 1111);
    }

    @Override
    public void onClick(View v)
    {
        // This listener is attached only to the info dialog's OK button in handler case -1, so a
        // click here always means logging in again.
        Intent Login = new Intent(this, LoginActivity.class);
        startActivity(Login);
        infoDialog.dismiss();
    }

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // The loading dialog is shown only if it is not already visible, so repeated 0
                    // messages do not stack dialogs.
                    if (!loadDialog.isShowing())
                        loadDialog.show();
                    break;
                case -2:
                    if (loadDialog.isShowing())
                    {
                        loadDialog.dismiss();
                    }
                    MyApp.getmInstance().ShowToast(getResources().getString(R.string.thread_faile));
                    break;
                case -1:
                    if (loadDialog.isShowing())
                    {
                        loadDialog.dismiss();
                    }

                    ResultBean result = (ResultBean) msg.obj;
                    // Config.ERRCODE marks an expired login, so the dialog asks the user to log in
                    // again and its OK button runs onClick. Any other failure toasts the server's
                    // message.
                    if (result.error_code != null && result.error_code.equals(Config.ERRCODE))
                    {
                        infoDialog.showText(getResources().getString(R.string.str_login_again));
                        infoDialog.setOkClickListenr(BuyGoldActivity.this);
                    }
                    else
                    {
                        MyApp.getmInstance().ShowToast(result.message);
                    }
                    break;
                case 1:
                    if (loadDialog.isShowing())
                    {
                        loadDialog.dismiss();
                    }
                    // getGoldThread always puts an ArrayList<ExChangeBean> in msg.obj for code 1.
                    exchanges = (ArrayList<ExChangeBean>) msg.obj;
                    gAdapter = new GoldAdapter(BuyGoldActivity.this, exchanges);
                    myList.setAdapter(gAdapter);
                    break;
                // Code 11 is a successful recharge and only closes the loading dialog.
                case 11:
                    if (loadDialog.isShowing())
                    {
                        loadDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private class getGoldThread extends Thread
    {
        @Override
        public void run()
        {
            handler.sendEmptyMessage(0);
            // The community id is fixed at "1" for both the list request and the recharge request.
            String community_id = "1";
            ResultBean result = InterFace.exchange(community_id);
            // A null result means no answer and is sent as -2. Status 1 is success, and any other
            // status forwards the whole result for case -1.
            if (result != null)
            {
                if (result.status == 1)
                {
                    ArrayList<ExChangeBean> exchanges = ParasJson.ParaExchangeList(result);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = exchanges;
                    handler.sendMessage(msg);
                }
                else
                {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
            else
            {
                handler.sendEmptyMessage(-2);
            }

        }
    }

    private class RechargeThread extends Thread
    {
        /**
         * The position is copied when the thread is built, so a later tap that changes checkId
         * does not alter this request.
         */
        int position;

        public RechargeThread(int position)
        {
            this.position = position;
        }

        @Override
        public void run()
        {
            handler.sendEmptyMessage(0);
            String community_id = "1";
            // This reads exchanges from the worker thread, so it must still hold the list the
            // position came from.
            ResultBean result = InterFace.Recharge(community_id, exchanges.get(position).getExchange_id());
            if (result != null)
            {
                if (result.status == 1)
                {
                    handler.sendEmptyMessage(11);
                }
                else
                {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
            else
            {
                handler.sendEmptyMessage(-2);
            }

        }
    }
}
