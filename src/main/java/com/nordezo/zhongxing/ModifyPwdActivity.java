/*
 * Lets the user change the password. The button handler checks that the old, new and repeated
 * fields are non-empty, then a ModifyPasswordThread calls InterFace.ModifyPassword off the UI
 * thread. The thread reports back through handler with what codes 0 (started), 1 (accepted), -1
 * (rejected, with the ResultBean attached) and -2 (no result). On success an info dialog is shown
 * whose OK button opens LoginActivity. A rejection carrying Config.ERRCODE asks the user to log in
 * again and routes the dialog's OK back to onClick.
 */
package com.nordezo.zhongxing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;

public class ModifyPwdActivity extends BaseActivity implements
		OnClickListener {
	private LoadingDialog loadDialog;
	private EditText etOld,etNew,etNewAgain;
	private InfoDialog infoDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_modify_pwd);
		
		initView();
	}
	
	private void initView(){
		setTitleRid(R.string.str_modify_pwd_title);
		loadDialog = new LoadingDialog(this);
		infoDialog = new InfoDialog(this); 
		etOld = (EditText) findViewById(R.id.et_old_pwd);
		etNew = (EditText) findViewById(R.id.et_new_pwd);
		etNewAgain = (EditText) findViewById(R.id.et_new_pwd_again);
		this.findViewById(R.id.btn_modify).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_modify:
			// trim() makes a field holding only spaces count as empty, so the checks below catch
			// it.
			String oldpassword = etOld.getText().toString().trim();
			String password = etNew.getText().toString().trim();
			String repassword = etNewAgain.getText().toString().trim();
			if(oldpassword == null || oldpassword.equals("")){
				MyApp.getmInstance().ShowToast(
						getResources().getString(
								R.string.str_modify_pwd_old));
			}else if(password == null || password.equals("")){
				MyApp.getmInstance().ShowToast(
						getResources().getString(
								R.string.str_modify_pwd_new));
			}else if(repassword == null || repassword.equals("")){
				MyApp.getmInstance().ShowToast(
						getResources().getString(
								R.string.str_modify_pwd_new_again));
			}else{
				// The three values go to the thread unchanged; the UI thread returns at once and
				// the result arrives later in handler.
				new ModifyPasswordThread(oldpassword,password,repassword).start();
			}
			break;
		// Reached when the activity itself is the info dialog's OK listener, set in the -1 branch
		// of handler; it opens the login screen and closes the dialog.
		case R.id.tv_ok:
			Intent Login = new Intent(this,LoginActivity.class);
			startActivity(Login);
			infoDialog.dismiss();
			break;
		}
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * dialogs, while ModifyPasswordThread only posts what codes.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				if (!loadDialog.isShowing())
					loadDialog.show();
				break;
			case 1:
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				if (!infoDialog.isShowing())
					infoDialog.show();
				infoDialog.showText(getResources().getString(
						R.string.str_modify_success));
				// This OK listener only starts LoginActivity; unlike the tv_ok branch of onClick
				// it does not dismiss the dialog.
				infoDialog.setOkClickListenr(listener);
				break;
			case -1:
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				ResultBean result = (ResultBean) msg.obj;
                // Only an error_code equal to Config.ERRCODE leads to the login-again text; any
                // other failure shows the server message as a toast.
                if(result.error_code != null && result.error_code.equals(Config.ERRCODE)){
                	infoDialog.showText(getResources().getString(
							R.string.str_login_again));
    				infoDialog.setOkClickListenr(ModifyPwdActivity.this);
                }else{
                	MyApp.getmInstance().ShowToast(result.message);
                }
				break;
			case -2:
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.no_faile));
				break;
			}
		}
		
	};

	
	private class ModifyPasswordThread extends Thread
	{
		String oldpassword,password,repassword;
		
		public ModifyPasswordThread(String oldpassword, String password,
				String repassword) {
			super();
			this.oldpassword = oldpassword;
			this.password = password;
			this.repassword = repassword;
		}


		@Override
		public void run() {
			// Sent first so the loading dialog is up before the blocking network call; every later
			// outcome dismisses it if it is showing.
			handler.sendEmptyMessage(0);
			ResultBean result = InterFace.ModifyPassword(oldpassword, password, repassword);
			// A null result is treated as a connection failure (-2), while a non-null result with
			// any status other than 1 is a server-side rejection (-1).
			if(result != null){
				if(result.status == 1){
					handler.sendEmptyMessage(1);
				}else{
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}else{
				handler.sendEmptyMessage(-2);
			}
		}
		
	}
	
	private OnClickListener listener = new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(ModifyPwdActivity.this,LoginActivity.class);
		    startActivity(intent);
		    
		}
		
	};
	
}
