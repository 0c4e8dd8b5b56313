/*
 * Lists the replies of one post, each as a single line of text whose author and target names are
 * clickable spans. Tapping a name reports that person's id through LookDataListener, while a click
 * on the line's text view asks ReplyListener to answer the reply unless the logged-in user wrote
 * it. dynamicId is fixed per adapter and sent with every reply request.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordezo.bean.ReplyBean;
import com.nordezo.biaoqing.ExpressionUtil;
import com.nordezo.config.MyApp;
import com.nordezo.zhongxing.R;

import java.util.ArrayList;

/**
 * 动态回复adapter
 * 
 */
public class DynamicReplyAdapter extends BaseAdapter {
	Context context;
	ArrayList<ReplyBean> replys;
	LookDataListener callback;
	ReplyListener replyListen;
	/**
	 * Id of the post these replies belong to; passed as did on each reply request.
	 */
	String dynamicId;

	public DynamicReplyAdapter(Context context, ArrayList<ReplyBean> replys,
			LookDataListener callback, ReplyListener listen, String dynamicId) {
		this.context = context;
		this.replys = replys;
		this.callback = callback;
		this.replyListen = listen;
		this.dynamicId = dynamicId;
	}

	@Override
	public int getCount() {
		return replys.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int posrtion, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_f_lv_dynamic_reply, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ReplyBean reply = replys.get(posrtion);
		holder.tv_name.setText(getClickableSpan(reply));
		holder.tv_name.setMovementMethod(LinkMovementMethod.getInstance());
		holder.tv_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Own replies are skipped: no request when the author fid equals the logged-in
				// uid. The argument order here is reply id, post id, name.
				if (!reply.getFid().equals(MyApp.getmInstance().getUid())) {
					replyListen.reply(reply.getReply_id(), dynamicId,
							reply.getFname());
				}
			}
		});
		return convertView;
	}

	public interface LookDataListener {
		/**
		 * Receives the author fid or the target tid of the tapped name span.
		 */
		public void onLookdata(String uid);
	}
	public interface ReplyListener {
		/**
		 * rid is the reply being answered, did the post id, name the reply's author.
		 */
		public void reply(String rid,String did,String name);
	}
	class ViewHolder {
		TextView tv_name;
		TextView tv_content;
		TextView tv_reply;
	}

	/**
	 * Text is "fname:content" when tname is null or empty, else "fname 回复 tname:content"; the span
	 * tagged 0 covers fname and the one tagged 1 covers tname.
	 */
	private SpannableString getClickableSpan(final ReplyBean reply) {
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (((Integer) view.getTag()) == 0) {
					callback.onLookdata(reply.getFid());
				} else {
					callback.onLookdata(reply.getTid());
				}
			}
		};
		int start, end, start2, end2;
		String fname = reply.getFname();
		String tname = reply.getTname();
		String content = reply.getContent();
		SpannableString spanableInfo;
		String zhengze = "f0[0-9]{2}|f10[0-7]"; // 正则表达式，用来判断消息内是否有表情
		if (tname == null || tname.equals("")) {
			String string = fname + ":" + content;
			spanableInfo = ExpressionUtil.getExpressionString(context, string,
					zhengze);
			start = 0;
			end = fname.length();
			spanableInfo.setSpan(new Clickable(l, 0), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			String string = fname + " 回复 " + tname + ":" + content;

			spanableInfo = ExpressionUtil.getExpressionString(context, string,
					zhengze);
			start = 0;
			end = fname.length();
			// Four characters separate the names: for fname "Li" and tname "Wu" the spans are 0 to
			// 2 and 6 to 8.
			start2 = fname.length() + 4;
			end2 = fname.length() + 4 + tname.length();
			spanableInfo.setSpan(new Clickable(l, 0), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new Clickable(l, 1), start2, end2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spanableInfo;
	}

	class Clickable extends ClickableSpan implements OnClickListener {
		private final View.OnClickListener mListener;
		int tag;

		public Clickable(View.OnClickListener l, int tag) {
			mListener = l;
			this.tag = tag;
		}

		/**
		 * 重写父类点击事件
		 */
		@Override
		public void onClick(View v) {
			// Tag 0 or 1 is written on the tapped TextView so the shared listener can choose fid
			// or tid.
			v.setTag(tag);
			mListener.onClick(v);
		}

	}

}
