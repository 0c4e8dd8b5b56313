/*
 * A TextView that passes taps on a ClickableSpan to that span and consumes touches that land on a
 * link.
 */
package com.nordezo.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class myLinkText extends TextView {

	public myLinkText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public myLinkText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public myLinkText(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Requires the text to be Spannable; spans are looked up over the current selection, which
		// the super call may have just moved for this touch.
		Spannable sp = (Spannable) getText();
		ClickableSpan[] link = sp.getSpans(getSelectionStart(),
				getSelectionEnd(), ClickableSpan.class);
		// Only the first span is clicked, once, on UP; every touch action on a link is consumed.
		if (link.length != 0) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				link[0].onClick(this);// 这里会调用到span的内容方法，
			}
			return true;
		}
		return false;
	}

}
