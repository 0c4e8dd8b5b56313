/*
 * Checks the RSA signature inside an Alipay result string and maps the outcome to one of three
 * codes.
 */
package com.talletia.pay.zhifubao;

/**
 * 对支付宝返回的结果验签
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	String mContent;

	public ResultChecker(String content) {
		this.mContent = content;
	}

	public int checkSign() {
		int retVal = RESULT_CHECK_SIGN_SUCCEED;
		try {
			// resultStatus={..};memo={..};result={..}
			String result = getValue(mContent, ";", "result");
			// Strips the braces around the result value.
			result = result.substring(1, result.length() - 1);
			// The signed content is everything before "&sign_type=". For example, for
			// partner="1"&sign_type="RSA"&sign="xyz" it is partner="1", the sign type is RSA and
			// the sign is xyz.
			String signContent = result.substring(0, result.indexOf("&sign_type="));
			String signType = getValue(result, "&", "sign_type").replace("\"", "");
			String sign = getValue(result, "&", "sign").replace("\"", "");
			// Signature verification runs only when sign_type is RSA, ignoring case.
			if (signType.equalsIgnoreCase("RSA")
					&& !Rsa.doCheck(signContent, sign, PartnerConfig.RSA_ALIPAY_PUBLIC)) {
				retVal = RESULT_CHECK_SIGN_FAILED;
			}
		} catch (Exception e) {
			// Any parse failure gives RESULT_INVALID_PARAM, for example a missing result (null), a
			// missing "&sign_type=" (index -1) or a missing sign_type.
			retVal = RESULT_INVALID_PARAM;
			e.printStackTrace();
		}
		return retVal;
	}

	private static String getValue(String src, String split, String key) {
		for (String item : src.split(split)) {
			int i = item.indexOf("=");
			// Matches the key exactly, so looking up "sign" skips the "sign_type" entry; returns
			// null when no entry matches.
			if (i > 0 && item.substring(0, i).equals(key)) {
				return item.substring(i + 1);
			}
		}
		return null;
	}
}
