/*
 * Shows a two-row menu, with each icon in imgArr paired by index with a label from
 * R.array.arr_inter. Tapping the first row opens PhoneListActivity. Tapping the second opens an
 * email chooser with the subject and body taken from string resources.
 */
package com.nordezo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordezo.adapter.lvSettingAdapter;
import com.nordezo.user.PhoneListActivity;
import com.nordezo.zhongxing.R;

public class FriendFragment extends Fragment implements AdapterView.OnItemClickListener {


	public static final String MENU_POSITION = "menu_position";

	/**
	 * Must have one icon for each label in strArr, in the same order as the positions handled in
	 * onItemClick.
	 */
	private int[] imgArr = {R.drawable.invite_menu_01, R.drawable.invite_menu_05};
	private String[] strArr;
	private lvSettingAdapter mAdapter;
	private ListView lvContent;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, null);		
		lvContent = (ListView)view.findViewById(R.id.lv_content); 
		init();
		return view;
	}

	private void init(){
		strArr = getActivity().getResources().getStringArray(R.array.arr_inter);
		mAdapter = new lvSettingAdapter(getActivity(), imgArr, strArr);
		lvContent.setAdapter(mAdapter);
		lvContent.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the row order of imgArr and strArr; other positions do nothing.
		switch (position) {
		case 0:
			Intent intent = new Intent(getActivity(), PhoneListActivity.class);
			getActivity().startActivity(intent);
			break;
		case 1:
			
			sendEmail("");
			break;
		}
	}
	
	private void sendEmail(String addr){
		Intent i = new Intent(Intent.ACTION_SEND);  
        // The message/rfc822 type limits the chooser to apps that handle email.
        i.setType("message/rfc822") ;  
        i .putExtra(Intent.EXTRA_EMAIL, new String[]{addr});  
        i .putExtra(Intent.EXTRA_SUBJECT,  
        		getActivity().getResources().getString(R.string.str_message_content));  
        i .putExtra(Intent.EXTRA_TEXT,  
        		getActivity().getResources().getString(R.string.str_message_text));  
        // createChooser shows the app picker every time instead of reusing a default app.
        getActivity().startActivity(Intent.createChooser(i, "Select email application."));  
	}
	

}
