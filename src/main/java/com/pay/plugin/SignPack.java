/*
 * Builds the request URLs the payment plugin sends to its server, one public method per server
 * command. Each method collects key=value pairs from its arguments and the static Data fields,
 * then takes one of three paths. getFullUrl sorts and joins the pairs and appends a keyed hmac.
 * getSortUrl only sorts and joins, so that securePackage can encrypt the whole string with a
 * one-time random key, wrap that key with the server public key, and sign the outer request.
 * getLatLongOn and sendMobileInfo sign inline with a keyless double hash and also write
 * Data.strTime; the URL prefixes are fixed at class load from system properties and Data.STR_IMEI.
 */
package com.pay.plugin;

import android.app.Activity;
import android.util.Log;

import com.pay.plugin.secure.CipherUtil;
import com.pay.plugin.secure.MD5Utils;
import com.pay.plugin.secure.RSAHelper;
import com.pay.plugin.utils.StringUtils;
import com.pay.plugin.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

public class SignPack {
	public final static String PHONE_IP = System.getProperty("pay.plugin.phone_ip", "127.0.0.1");
	public final static String LOCALE_IP = System.getProperty("pay.plugin.locale_ip", "127.0.0.1");
	/**
	 * Separator placed between sorted pairs and before the trailing hmac pair.
	 */
	private static String SPACE = "&";
	/**
	 * Each prefix already ends in '='. They are public and not final, so reassigning one changes
	 * that key in every request built afterwards.
	 */
	public static String TIME = "appreqdate=";
	public static String IMEI = "imei=";
	public static String IMSI = "imsi=";
	public static String VERSION = "version=";
	public static String APPID = "appid=";
	public static String MERCHANT_ID = "merchant_id=";
	public static String CUSTIDENTIFIERVALUE = "custidentifiervalue=";
	public static String LOGINPWD = "custloginpwd=";
	public static String PAYPWD = "custpaypwd=";
	public static String IDENTITYCARD = "identitycard=";
	public static String TRUENAME = "custrealname=";
	public static String PHONENUMBER = "phonenumber=";
	public static String RECHARGETYPE = "rechargetype=";
	public static String IP = "custip=";
	public static String BUSINESSNAME = "businessName=";
	public static String ACCESSTYPE = "accessType=";
	public static String HMAC = "hmac=";
	public static String CMD = "cmd=";
	public static String MXID = "mxid=";
	public static String ORDERID = "orderid=";
	public static String ORDER_DESC = "orderdesc=";
	public static String ORDER_DATE = "orderdate=";
	public static String AMOUNT = "amount=";
	public static String PAY_PWD = "pupaypwd=";
	public static String NOTIFY_URL = "notifyurl=";
	public static String ORDER_NAME = "ordername=";
	public static String USER_NAME = "username=";
	public static String STR_TEL = "userphone=";
	public static String STR_MOB = "usemobile=";
	public static String STR_EMAIL = "useremail=";
	public static String PUNAME = "puname=";

	// 插件加密
	public static String TIME_TS = "ts=";
	public static String MODEL = "model=";
	public static String OS_VER = "os_version=";
	public static String PLUGIN_ID = "plugin_id=";
	/**
	 * Holds the same text as IMEI.
	 */
	public static String CONTENT = "imei=";
	/**
	 * Holds the same text as IP; securePackage puts the RSA-wrapped random key under this name and
	 * passes it to replaceGetArgu as the argument name.
	 */
	public static String KEY = "custip=";

	public static String protocol = "https://";
	/**
	 * Evaluated once, during class initialization: a non-null Data.STR_IMEI that differs from the
	 * all-zero literal selects PHONE_IP, and anything else selects LOCALE_IP. Setting
	 * Data.STR_IMEI after SignPack is loaded has no effect here.
	 */
	public static final String SER_IP = Data.STR_IMEI!=null && Data.STR_IMEI.equals("000000000000000")==false?
			 PHONE_IP : LOCALE_IP;
	private static final String Tag = SignPack.class.getName();

	private static String flag_maohao = ":";
	/**
	 * Integer.getInteger returns the default 8443 when the property is missing or not a valid
	 * integer.
	 */
	private static int port = Integer.getInteger("pay.plugin.port", 8443);
	private static String flag_xiegang = "/";
	private static String webService = "plugInfo/inter?";
	private static String urlPre_plugin = protocol + SER_IP + flag_maohao
			+ port + flag_xiegang + webService;
    private static String urlPre_card = protocol + SER_IP + flag_maohao+ port + flag_xiegang + "CardExchange/index?";

	private static String PAY_PMID = "JXPU00010001";

	/**
	 * 
	 * @param orderId
	 *            订单号
	 * @param strMxId
	 *            商户号
	 * @param puName
	 *            用户名
	 * @param paypwd
	 *            用户支付密码
	 * @param notifyUrl
	 *            服务通知地址
	 * @param orderName
	 *            产品名称
	 * @param amount
	 *            订单价格
	 */
	public static String sendPayInfo(String orderId, String strMxId,
			String puName, String paypwd, String notifyUrl, String orderName,
			String amount, String orderDesc, String userName, String strTel,
			String strMob, String strEmail) {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add(IMEI + Data.STR_IMEI);
		strList.add(VERSION + Data.VERSION_INTERFACE);
		// puName fills both puname and custidentifiervalue.
		strList.add(PUNAME + puName);
		strList.add(CUSTIDENTIFIERVALUE + puName);
		strList.add("pmid=" + PAY_PMID);
		strList.add(CMD + "pu_direct_pay_passwd");
		strList.add(IP + Utils.getIp());
		strList.add(MXID + strMxId);
		strList.add(ORDERID + orderId);
		// Takes the first eight characters of Utils.getTime(), so a shorter result makes substring
		// throw StringIndexOutOfBoundsException.
		strList.add(ORDER_DATE + Utils.getTime().substring(0, 8));
		strList.add(ORDER_NAME + orderName);
		strList.add(ORDER_DESC + orderDesc);
		strList.add(AMOUNT + amount);
		strList.add(PAY_PWD + paypwd);
		strList.add(NOTIFY_URL + notifyUrl);
		strList.add(USER_NAME + userName);
		strList.add(STR_TEL + strTel);
		strList.add(STR_MOB + strMob);
		strList.add(STR_EMAIL + strEmail);

		// The sorted pairs are not sent as they are: securePackage encrypts them into the imei
		// field of the outer request and signs that request.
		return securePackage("pu_direct_pay_passwd", getSortUrl(strList)
				.toString(), urlPre_plugin);
	}

	/**
	 * 
	 * @param cardType卡类型
	 * @param amount金额
	 * @param cardNum卡卡号
	 * @param cardPwd卡密码
	 * @return 接口需要的字串
	 */
	public static String rechargeByCard(int cardType, String amount,
			String cardNum, String cardPwd) {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add(APPID + Data.STR_APP_ID);
		strList.add(CMD + "5022");
		strList.add(CUSTIDENTIFIERVALUE + "13800000000");
		strList.add(IP + Data.STR_IP);
		strList.add(IMEI + Data.STR_IMEI);
		strList.add(VERSION + Data.VERSION_INTERFACE);
		strList.add(TIME + Utils.getTime());
		strList.add("cardtype=" + cardType);
		strList.add("amount=" + amount);
		strList.add("cardnumber=" + cardNum);
		strList.add("cardpwd=" + cardPwd);
		strList.add(ACCESSTYPE + 1);

		// Unlike the other card methods, this one signs the plain pairs directly and skips
		// securePackage, so cardnumber and cardpwd travel unencrypted in the query.
		StringBuffer sb = getFullUrl(strList, urlPre_plugin);
		return sb.toString();
	}
	public static String rechargeByCard(String order_id,String amount,String notifyUrl,String mxId,String merchant_key ,int cardType, String cardNum, String cardPwd,String userName,String userPhone,String userMobile,String userEmail,String orderDesc) {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add(IMEI + Data.STR_IMEI);
		strList.add(VERSION + Data.VERSION_INTERFACE);
		strList.add(MERCHANT_ID + mxId);
		strList.add(CUSTIDENTIFIERVALUE + mxId);
		strList.add(CMD + 6050);
		strList.add(PLUGIN_ID + Data.pluginId);
		strList.add("cardtype=" + cardType);
		// notify_url and returl are built from PHONE_IP on port 8080 over plain http.
		strList.add("notify_url=http://" + PHONE_IP + ":8080/emobile/plugInfo/notifyCallBack");
		strList.add("returl=http://" + PHONE_IP + ":8080/emobile/plugInfo/notifyCallBack");
		strList.add(AMOUNT + amount);
		strList.add("order_id=" + order_id);
		strList.add("order_date=" + Utils.getDate());
		strList.add(IP + Utils.getIp());
		strList.add(ACCESSTYPE + 6050);
		// The request carries both order_date, from Utils.getDate(), and orderdate, from the first
		// eight characters of Utils.getTime(); the two keys sort as separate pairs.
		strList.add(ORDER_DATE + Utils.getTime().substring(0, 8));
		strList.add("currency=RMB");
		strList.add("merchant_key=" + merchant_key);
		strList.add("order_pdesc=" + orderDesc);
		strList.add("user_name=" + userName);
		strList.add("user_phone=" + userPhone);
		strList.add("user_mobile=" + userMobile);
		strList.add("user_email=" + userEmail);
		strList.add("pc_id=CMJFK00010001");
		strList.add("pm_id=CMJFK");
		// Both adds run only after their encryption succeeds. If the first encryption throws,
		// neither card field is sent; if only the second throws, cardnum1 is sent without
		// cardnum2.
		try {
			strList.add("cardnum1=" + CipherUtil.encryptData(cardNum, Data.test_key));
			strList.add("cardnum2=" + CipherUtil.encryptData(cardPwd, Data.test_key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sb = getSortUrl(strList);
		return SignPack.securePackage("6050",sb.toString(),urlPre_card);
	}

	/**
	 *点卡支付接口
	 */
    public static String rechargeByYueCard(String order_id,String amount,String notifyUrl,String mxId,String merchant_key ,int cardType, String cardNum, String cardPwd,String userName,String userPhone,String userMobile,String userEmail,String orderDesc,String yueamount) {
        ArrayList<String> strList = new ArrayList<String>();
        strList.add(IMEI + Data.STR_IMEI);
        strList.add(VERSION + Data.VERSION_INTERFACE);
        strList.add(MERCHANT_ID + mxId);
        strList.add(CUSTIDENTIFIERVALUE + mxId);
        strList.add(CMD + 6052);
        strList.add(TIME + Utils.getTime());
        strList.add(PLUGIN_ID + Data.pluginId);
        strList.add("cardtype=" + cardType);
        strList.add("notify_url=http://" + PHONE_IP + ":8080/emobile/plugInfo/notifyCallBack");
        strList.add("returl=");
        // The amount key carries yueamount, while the amount argument is sent as select_amount.
        strList.add(AMOUNT + yueamount);
        strList.add("select_amount=" + amount);
        strList.add("order_id=" + order_id);
        strList.add("order_date=" + Utils.getDate());
        strList.add(IP + Utils.getIp());
        strList.add(ACCESSTYPE + 6052);
        strList.add("currency=RMB");
        strList.add("merchant_key=" + merchant_key);
        strList.add("order_pdesc=" + orderDesc);
        strList.add("user_name=" + userName);
        strList.add("user_phone=" + userPhone);
        strList.add("user_mobile=" + userMobile);
        strList.add("user_email=" + userEmail);
        strList.add("pc_id=CMJFK00010001");
        strList.add("pm_id=CMJFK");

        try {
            strList.add("cardnum1=" + CipherUtil.encryptData(cardNum, Data.test_key));
            strList.add("cardnum2=" + CipherUtil.encryptData(cardPwd, Data.test_key));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sb = getSortUrl(strList);
        return SignPack.securePackage("6052",sb.toString(),urlPre_card);
    }
	//订单查询
	public static String rechargeQuery(String mxId,String merchant_key ,int cardType, String cardNum, String cardPwd) {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add(IMEI + Data.STR_IMEI);
		strList.add(VERSION + Data.VERSION_INTERFACE);
		// Unlike 6050 and 6052, the merchant is sent under mxid rather than merchant_id.
		strList.add(MXID + mxId);
		strList.add(CUSTIDENTIFIERVALUE + mxId);
		strList.add(CMD + 6051);
		strList.add(TIME + Utils.getTime());
		strList.add(PLUGIN_ID + Data.pluginId);
		strList.add("cardtype=" + cardType);

		strList.add(IP + Utils.getIp());
		strList.add(ACCESSTYPE + 6051);

		strList.add("merchant_key=" + merchant_key);

		try {
			strList.add("cardnum1=" + CipherUtil.encryptData(cardNum, Data.test_key));
			strList.add("cardnum2=" + CipherUtil.encryptData(cardPwd, Data.test_key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sb = getSortUrl(strList);
		return SignPack.securePackage("6051",sb.toString(),urlPre_card);
	}
	public static String securePackage(String cmd,
			String content, String urlPre) {
		// 随机密钥，用于加密内容，再经服务器公钥加密后传送
		String strRan = Utils.getRandom(8);
		ArrayList<String> strList = new ArrayList<String>();
		strList.add(SignPack.ACCESSTYPE +1);
		// The encrypted inner query rides under the imei key. If encryption throws, getEncrypt
		// returns null and the value becomes the text null.
		strList.add(SignPack.IMEI + SignPack.getEncrypt(content, strRan));
		strList.add(SignPack.PLUGIN_ID + Data.pluginId);
		strList.add(SignPack.VERSION + Data.VERSION_INTERFACE);
		strList.add(SignPack.CMD+ cmd);
		strList.add(SignPack.TIME + Utils.getTime());
		strList.add(SignPack.MXID + Data.strMxId);
		String strRsa = null;
		String strRsaEncoded = null;
			try {
				// If RSA encryption or encoding throws, the stack trace is printed and processing
				// continues with strRsa or strRsaEncoded left null.
				strRsa = RSAHelper.encryptSplit(strRan, Data.server_public_key);
				strRsaEncoded = URLEncoder.encode(strRsa);
			} catch (
					Exception e) {
				e.printStackTrace();
			}

		Log.e(Tag, "rsa=" + strRsa);
		Log.e(Tag, "public key=" + Data.plugin_public_key);

		// The raw, unencoded RSA text is what getFullUrl signs, so the hmac covers that value and
		// not its URL-encoded form.
		strList.add(SignPack.KEY + strRsa);
		StringBuffer sb = SignPack.getFullUrl(strList, urlPre);
		String ret = StringUtils
				.replaceGetArgu(sb.toString(), KEY, strRsaEncoded);
		Log.e(Tag, "after secure=" + ret);
		return ret;
	}

	/**
	 * 获取平台公钥
	 * 
	 * @param puk
	 *            插件公钥
	 */
	public static String getServerPublicKey(String puk) {
		String strEncry = null;
		try {
			// If this throws, strEncry stays null and the request carries puk=null.
			strEncry = CipherUtil.encryptData(puk, Data.test_key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<String> strList = new ArrayList<String>();
		strList.add(CMD + 6001);
		strList.add(IMEI + Data.STR_IMEI);
		strList.add(VERSION + Data.VERSION_INTERFACE);
		strList.add("custip=" + Data.STR_IP);
		strList.add("puk=" + strEncry);
		strList.add(ACCESSTYPE + 6001);
		strList.add(MXID + Data.strMxId);
		StringBuffer sb = SignPack.getFullUrl(strList, urlPre_plugin);
		return sb.toString();
	}

	/**
	 * 作废key
	 * 
	 * @param sId
	 */
	public static String invalidateKey(String sId, String pId) {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add(CMD + 6002);
		strList.add(IMEI + Data.STR_IMEI);
		strList.add(VERSION + Data.VERSION_INTERFACE);
		strList.add("custip=" + Data.STR_IP);
		strList.add("sid=" + sId);
		strList.add(ACCESSTYPE + 6002);
		strList.add(TIME + Utils.getTime());
		strList.add(MXID + Data.strMxId);
		strList.add(PLUGIN_ID + pId);
		StringBuffer sb = SignPack.getFullUrl(strList, urlPre_plugin);
		return sb.toString();
	}

	/**
	 * 同步其他机的key
	 * 
	 */
	public static String get3PublicKey(String mxid, String pId) {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add(CMD + 6004);
		strList.add(IMEI + Data.STR_IMEI);
		strList.add(VERSION + Data.VERSION_INTERFACE);
		strList.add("custip=" + Data.STR_IP);
		strList.add(ACCESSTYPE + 6004);
		strList.add(TIME + Utils.getTime());
		strList.add(MXID + mxid);
		strList.add(PLUGIN_ID + pId);
		StringBuffer sb = SignPack.getFullUrl(strList, urlPre_plugin);
		return sb.toString();
	}

	public static String getLatLongOn(Activity act, String mxId) {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add(SignPack.CMD + 6005);
		strList.add(SignPack.IMEI + Data.STR_IMEI);
		strList.add(SignPack.IMSI + Data.STR_IMSI);
		strList.add(SignPack.VERSION + Data.VERSION_INTERFACE);
		// Stores the timestamp in shared Data.strTime so that it matches the appreciate value sent
		// in this URL.
		Data.strTime = Utils.getTime();
		strList.add(SignPack.TIME + Data.strTime);

		strList.add("ip=" + Utils.getIp());
		strList.add(SignPack.MXID + mxId);

		// Repeats getFullUrl's sort and join steps, but signs with a different hash below.
		String[] urlArr = new String[strList.size()];
		strList.toArray(urlArr);
		Arrays.sort(urlArr);

		StringBuffer sb = new StringBuffer(urlPre_plugin);
		StringBuffer sbAfter = new StringBuffer();
		sbAfter.append(urlArr[0]);
		for (int i = 1; i < urlArr.length; i++) {
			sbAfter.append(SignPack.SPACE + urlArr[i]);
		}

		sb.append(sbAfter);

		// Keyless two-pass hash: with X as the hash of the joined pairs, hmac is the hash of X
		// concatenated with X.
		String md5 = MD5Utils.getSecureStrNoKey(sbAfter.toString());
		sb.append(SignPack.SPACE + SignPack.HMAC
				+ MD5Utils.getSecureStrNoKey(md5 + md5));
		return sb.toString();
	}

	public static String sendMobileInfo(Activity act, String mxId,
			String latlong_on, String latitude, String longitude) {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add(CMD + 6003);
		strList.add(IMEI + Data.STR_IMEI);
		strList.add(IMSI + Data.STR_IMSI);
		strList.add(VERSION + Data.VERSION_INTERFACE);
		strList.add("os=android");
		// Sets Data.strTime to the same timestamp that is sent as appreqdate.
		Data.strTime = Utils.getTime();
		strList.add(TIME + Data.strTime);

		strList.add("osversion=" + Utils.getOsVersion());
		strList.add("phonemodel=" + Utils.getOsModel());
		strList.add("resolution=" + Utils.getMetrics(act));

		strList.add("ip=" + Utils.getIp());
		strList.add("latlong_on=" + latlong_on);
		strList.add("latitude=" + latitude);
		strList.add("longitude=" + longitude);

		strList.add(MXID + mxId);

		String[] urlArr = new String[strList.size()];
		strList.toArray(urlArr);
		Arrays.sort(urlArr);

		StringBuffer sb = new StringBuffer(urlPre_plugin);
		StringBuffer sbAfter = new StringBuffer();
		sbAfter.append(urlArr[0]);
		for (int i = 1; i < urlArr.length; i++) {
			sbAfter.append(SignPack.SPACE + urlArr[i]);
		}

		sb.append(sbAfter);

		String md5 = MD5Utils.getSecureStrNoKey(sbAfter.toString());
		sb.append(SignPack.SPACE + SignPack.HMAC
				+ MD5Utils.getSecureStrNoKey(md5 + md5));
		return sb.toString();
	}

	private static StringBuffer getFullUrl(ArrayList<String> strList,
			String urlPre) {
		// Arrays.sort compares whole key=value strings by char code, so '_' (95) sorts before 'd'
		// (100): order_id=... comes before orderdate=..., and cmd=... comes before custip=....
		String[] urlArr = new String[strList.size()];
		strList.toArray(urlArr);
		Arrays.sort(urlArr);

		StringBuffer sb = new StringBuffer(urlPre);
		StringBuffer sbAfter = new StringBuffer();
		// An empty list makes urlArr[0] throw ArrayIndexOutOfBoundsException; every caller shown
		// adds at least one pair.
		sbAfter.append(urlArr[0]);
		for (int i = 1; i < urlArr.length; i++) {
			sbAfter.append(SPACE + urlArr[i]);
		}

		sb.append(sbAfter);
		// The hmac pair is appended after sorting, so it is always last. The signature, computed
		// with Data.test_key, covers only the joined pairs and not the URL prefix.
		sb.append(SPACE + HMAC
				+ MD5Utils.getSecureStr(sbAfter.toString(), Data.test_key));
		return sb;
	}

	/**
	 * Same ordering and join as getFullUrl, but returns only the joined pairs, without a prefix or
	 * hmac, so securePackage can encrypt them as one block.
	 */
	private static String getSortUrl(ArrayList<String> strList) {
		String[] urlArr = new String[strList.size()];
		strList.toArray(urlArr);
		Arrays.sort(urlArr);

		StringBuffer sbAfter = new StringBuffer();
		sbAfter.append(urlArr[0]);
		for (int i = 1; i < urlArr.length; i++) {
			sbAfter.append(SPACE + urlArr[i]);
		}
		return sbAfter.toString();
	}

	/**
	 * Returns null when encryption throws, after printing the stack trace, instead of passing the
	 * exception on.
	 */
	private static String getEncrypt(String content, String key) {
		String s = null;
		try {
			s = CipherUtil.encryptData(content, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
}
