/*
 * Sends free-text feedback to the server on a worker thread and reports the outcome in dialogs.
 * commit strips spaces and rejects empty text before it starts commitThread, which posts codes to
 * myHandle: 0 shows a loading message, 1 shows a success dialog whose OK closes the screen, -1
 * carries a failed ResultBean and -2 means no answer. A session-expired code instead sets the
 * dialog's OK button to open the login screen.
 */
package com.nordezo.zhongxing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText etContent;
    private LoadingDialog loading;
    private InfoDialog infoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setbodyView(R.layout.activity_feedback);
        init();
    }

    private void init() {
        setTitleRid(R.string.str_feedBack_title);
        loading = new LoadingDialog(this);
        infoDialog = new InfoDialog(this);
        etContent = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.btn_commit).setOnClickListener(this);

    }

    private void commit() {
        // Every space is removed, including those between words, so "a b" is sent as "ab". Text
        // made only of spaces is refused with a toast.
        String content = etContent.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(content)) {
            MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_feedBack_content));
            return;
        }
        new commitThread(content).start();
    }

    @Override
    public void onClick(View v) {
        // Serves the commit button and, after a session error, the dialog's OK button (tv_ok). Any
        // other view closes the dialog and the screen.
        switch (v.getId()) {
            case R.id.btn_commit: {
                commit();
                break;
            }
            case R.id.tv_ok: {
                Intent Login = new Intent(this, LoginActivity.class);
                startActivity(Login);
                infoDialog.dismiss();
                break;
            }
            default:
                if (infoDialog.isShowing()) {
                    infoDialog.dismiss();
                }
                finish();
                break;
        }
    }

    private class commitThread extends Thread {
        String content;

        /**
         * Receives the already stripped text, so the thread never reads the EditText.
         */
        public commitThread(String content) {
            this.content = content;
        }

        @Override
        public void run() {
            myHandle.sendEmptyMessage(0);

            // A null result means no answer and becomes -2. Status 1 is success, and any other
            // status forwards the result for case -1.
            ResultBean result = InterFace.feedBack(content);
            if (result != null) {
                if (result.status == 1) {
                    myHandle.sendEmptyMessage(1);
                } else {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = result;
                    myHandle.sendMessage(msg);
                }
            } else {
                myHandle.sendEmptyMessage(-2);
            }

        }
    }

    private Handler myHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The screen was left before the answer came: nothing is shown on it.
            if (isFinishing())
                return;
            switch (msg.what) {
                case 0:
                    // Shows the loading dialog with the feedback-sending text.
                    loading.showStr(getResources().getString(R.string.str_feedBack_load));
                    break;
                case -2:
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    MyApp.getmInstance().ShowToast(getResources().getString(R.string.thread_faile));
                    break;
                case 1:
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    infoDialog.showText(getResources().getString(R.string.str_feedBack_success));
                    // The box is cleared on success, so another send needs new text.
                    etContent.setText("");
                    // The success dialog's OK button goes to onclick, which closes the screen
                    // instead of opening the login screen.
                    infoDialog.setOkClickListenr(onclick);
                    break;
                case -1:
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    ResultBean result = (ResultBean) msg.obj;
                    // Config.ERRCODE marks an expired login, and the dialog's OK button then
                    // reaches onClick's tv_ok branch. Other failures toast the server's message.
                    if (result.error_code != null && result.error_code.equals(Config.ERRCODE)) {
                        infoDialog.showText(getResources().getString(R.string.str_login_again));
                        infoDialog.setOkClickListenr(FeedBackActivity.this);
                    } else {
                        MyApp.getmInstance().ShowToast(result.message);
                    }
                    break;
            }

        }

    };
    /**
     * OK listener used only by the success dialog.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
