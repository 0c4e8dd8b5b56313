/*
 * Composes a post of text, with a 140-character countdown, plus photos shown in a grid whose first
 * cell opens the picture dialog. Pictures come back through onActivityResult from the gallery or
 * the camera and are kept twice, with the same index in each list: as file URLs in Photos for the
 * grid and as bare paths in uriStrings for upload. Tapping the title's right text starts
 * setPicToViewThread, which uploads each picture and joins the returned attach ids. Its message 11
 * then starts postDynamicThread, which sends the text and ids, and message 1 opens DynamicActivity
 * for the current user and closes this screen.
 */
package com.nordezo.zhongxing;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.nordezo.adapter.EditDynamicPhotoAdapter;
import com.nordezo.bean.DynamicBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.tools.Tools;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.widget.MyUpLoadImgDialog;
import com.nordezo.widget.NoScrollGridView;

import java.util.ArrayList;

public class EditDynamicActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, EditDynamicPhotoAdapter.onDelClickListener {
    private EditText etDynamic;
    private TextView tvHint;
    private NoScrollGridView myGv;

    private EditDynamicPhotoAdapter adapter;

    /**
     * The grid width, measured on the first layout and passed to the adapter to size its cells.
     */
    private int viewWidht;
    private LoadingDialog loadingDialog;
    private InfoDialog infoDialog;

    /**
     * Photos and uriStrings must keep the same length and order, so onDelClick removes the same
     * index from both.
     */
    private ArrayList<String> Photos = new ArrayList<String>();
    private ArrayList<String> uriStrings = new ArrayList<String>();

    /**
     * Holds either the path the camera dialog reported or the path picked from the gallery. An
     * empty string means there is no pending picture.
     */
    private String CarmerFilePath = "";

    /**
     * The dialog reports the target path here, so the path is known when the FROMCAMERAREQUEST
     * result arrives.
     */
    private MyUpLoadImgDialog.onCameraListern cameraListener = new MyUpLoadImgDialog.onCameraListern() {

        @Override
        public void onCameraStart(String filePath) {
            CarmerFilePath = filePath;

        }
    };

    /**
     * Comma-separated attach ids built by the upload thread, for example ids 12 and 15 give
     * "12,15". postDynamicThread reads this value later.
     */
    private String dynamic_attachs = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setbodyView(R.layout.activity_edit_dynamic);
        Log.i("PHOTO", "onCreate");
        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initView();
        initListener();

    }

    private void initView() {
        setTitleRid(R.string.str_dynamic_title2);
        setRightText(R.string.str_dynamic_sure);
        setRightListener(this);
        infoDialog = new InfoDialog(this);
        loadingDialog = new LoadingDialog(this);
        infoDialog = new InfoDialog(this);
        tvHint = (TextView) findViewById(R.id.tv_size);
        etDynamic = (EditText) findViewById(R.id.et_dynamic);
        myGv = (NoScrollGridView) findViewById(R.id.gv_photo);

        ViewTreeObserver vto = myGv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener is removed at once, so the adapter is built only on the first
                // layout, when the grid width is known.
                myGv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                viewWidht = myGv.getWidth();
                adapter = new EditDynamicPhotoAdapter(EditDynamicActivity.this, Photos, viewWidht, imageLoader,
                        EditDynamicActivity.this);
                myGv.setAdapter(adapter);
            }
        });

    }

    private void initListener() {
        etDynamic.addTextChangedListener(this);
        myGv.setOnItemClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.length();
        // Shows 140 minus the current length, so 25 characters shows "115".
        tvHint.setText(140 - length + "");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With 9 pictures, any tap only shows the error toast. Below that, only position 0 opens
        // the picture dialog.
        if (Photos.size() < 9) {
            if (position == 0) {
                MyUpLoadImgDialog upLoadImgDialog = new MyUpLoadImgDialog(EditDynamicActivity.this, R.style.myDialog,
                        cameraListener);
                upLoadImgDialog.show();
                upLoadImgDialog.setCanceledOnTouchOutside(true);

            }
        } else {
            MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_dynamic_error));
        }

    }

    @Override
    public void onClick(View v) {
        // tv_right is the title's right text set in initView, and tv_ok is the info dialog's OK
        // button after a session error.
        switch (v.getId()) {
            case R.id.tv_right:
                // The upload chain also runs with no pictures: the loop is skipped, 11 is sent at
                // once, and the text is posted with an empty attach list.
                new setPicToViewThread().start();
                break;
            case R.id.tv_ok:
                infoDialog.dismiss();
                Intent Login = new Intent(this, LoginActivity.class);
                startActivity(Login);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("PHOTO", "onActivityResult");

        // Only the camera branch checks resultCode. The gallery branch relies on data being
        // non-null.
        switch (requestCode) {

            case Config.FROMGALLERYREQUEST:
                // 相册选择图片
                if (data != null) {
                    Uri uri = data.getData();
                    CarmerFilePath = Tools.getFilePathFromUri(uri, this);
                    MyApp.getmInstance().setimage(CarmerFilePath);
                    setPic(CarmerFilePath);
                } else {
                    CarmerFilePath = "";
                }
                break;
            case Config.FROMCAMERAREQUEST:
                // 拍照
                Log.i("Shaitu_img", "Carmera" + CarmerFilePath);
                // An empty path means the camera dialog never reported a target file.
                if (resultCode == RESULT_OK && !CarmerFilePath.equals("")) {
                    MyApp.getmInstance().setimage(CarmerFilePath);
                    setPic(CarmerFilePath);
                } else
                    CarmerFilePath = "";
                break;

        }
    }

    private void setPic(String CarmerFilePath) {
        Photos.add("file:///" + CarmerFilePath);
        // Before the grid's first layout there is no adapter yet; the layout builds it with Photos.
        if (adapter != null)
            adapter.setData(Photos);
        uriStrings.add(CarmerFilePath);
    }

    private class setPicToViewThread extends Thread {

        @Override
        public void run() {

            // Code 0 shows the loading dialog, which stays up until -1, -2 or 1 closes it. Code 11
            // leaves it showing while the text is posted.
            handler.sendEmptyMessage(0);
            // A retry after a failure uploads every picture again.
            dynamic_attachs = "";

            // Pictures upload one at a time in list order, so the ids in dynamic_attachs follow
            // the grid order.
            for (int i = 0; i < uriStrings.size(); i++) {
                String filePath = uriStrings.get(i);
                try {
                    String result = InterFace.uploadImage(filePath);
                    // A null parse result ends the run with -2. A status other than 1 ends it with
                    // -1, so no partial post is sent.
                    ResultBean resultBean = ParasJson.getResultRegCode(result);
                    if (resultBean != null) {
                        if (resultBean.status == 1) {

                            DynamicBean Dynamic = ParasJson.ParasDy(resultBean);
                            // The first id is taken as it is, and each later id is added after a
                            // comma.
                            if (dynamic_attachs.length() == 0) {
                                dynamic_attachs = Dynamic.getAttach_id();
                            } else {
                                dynamic_attachs = dynamic_attachs + "," + Dynamic.getAttach_id();
                            }

                        } else {
                            Message msg = new Message();
                            msg.what = -1;
                            msg.obj = resultBean;
                            handler.sendMessage(msg);
                            return;
                        }
                    } else {
                        handler.sendEmptyMessage(-2);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A picture that fails to upload stops the post.
                    handler.sendEmptyMessage(-2);
                    return;
                }

            }
            handler.sendEmptyMessage(11);

        }
    }

    /**
     * Queries the MediaStore DATA column for the uri and returns the first row's path, or null
     * when the query returns no cursor.
     */
    public String uirtoString(Uri uri) {
        String s = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            ContentResolver cr = this.getContentResolver();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            s = cursor.getString(column_index);
        }

        return s;
    }

    /**
     * Runs on the main thread, and the worker threads only post codes to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!loadingDialog.isShowing())
                        loadingDialog.show();
                    break;

                case -2:
                    loadingDialog.dismiss();
                    MyApp.getmInstance().ShowToast(getResources().getString(R.string.thread_faile));
                    break;
                case -1:
                    loadingDialog.dismiss();
                    ResultBean result = (ResultBean) msg.obj;
                    // An expired login shows the dialog asking the user to log in again, and its
                    // OK button reaches onClick's tv_ok branch. Other failures toast the server's
                    // message.
                    if (result.error_code != null && result.error_code.equals(Config.ERRCODE)) {
                        infoDialog.showText(getResources().getString(R.string.str_login_again));
                        infoDialog.setOkClickListenr(EditDynamicActivity.this);
                    } else {
                        MyApp.getmInstance().ShowToast(result.message);
                    }
                    break;

                case 1:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // After a successful post, opens the current user's list of posts and closes
                    // this editor.
                    Intent intent = new Intent(EditDynamicActivity.this, DynamicActivity.class);
                    intent.putExtra("userid", MyApp.getmInstance().getUid());
                    startActivity(intent);
                    finish();
                    break;

                case 11:
                    // Code 11 is sent only after every picture has uploaded, and it starts the
                    // text post on a new worker thread.
                    new postDynamicThread().start();
                    break;

            }
        }

    };

    private class postDynamicThread extends Thread {

        @Override
        public void run() {
            String dynamic_desc = etDynamic.getText().toString();
            // An empty dynamic_attachs makes this a text-only post.
            ResultBean result = InterFace.postDynamic(dynamic_desc, dynamic_attachs);
            if (result != null) {
                if (result.status == 1) {
                    handler.sendEmptyMessage(1);
                } else {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            } else {
                handler.sendEmptyMessage(-2);
            }
        }
    }

    @Override
    public void onDelClick(int position) {
        // The same index is removed from both lists to keep them aligned before the grid redraws.
        Photos.remove(position);
        uriStrings.remove(position);
        adapter.notifyDataSetChanged();

    }
}
