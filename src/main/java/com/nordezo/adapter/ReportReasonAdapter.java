/*
 * Reuses SingleAdapter's single-choice list unchanged, only forwarding the context and option
 * strings.
 */
package com.nordezo.adapter;

import android.content.Context;

/**
 * 举报理由单选列表：与 SingleAdapter 相同，只有 choicePosition 那一行显示选中图标
 */
public class ReportReasonAdapter extends SingleAdapter {

	public ReportReasonAdapter(Context pContext, String[] pList) {
		super(pContext, pList);
	}
}
