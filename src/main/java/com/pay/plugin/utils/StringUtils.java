/*
 * Parses key=value&key=value strings into maps and checks them against an MD5-based MAC computed
 * by MD5Utils with a secret key. It handles two layouts. In the first, the request string ends in
 * a 38-character trailer whose last 32 characters are the MAC (getSourceString, getMD5String,
 * analyzeWithMd5). In the second, the MAC is carried as one of the string's own parameters
 * (getMapFromSourceString, analyze). Both analyze methods return the parsed map only when the MAC
 * matches, and null otherwise.
 */
package com.pay.plugin.utils;

import android.util.Log;

import com.pay.plugin.secure.MD5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class StringUtils
{
		private static String TAG="STRINGUTILS";
    /**
     * Parses only the part before the 38-character trailer; the length > 41 check makes sure
     * something is left after stripping. Pairs without '=' are skipped, and split with limit 2
     * keeps any further '=' inside the value, e.g. k=a=b gives k -> a=b. With duplicate keys the
     * last value wins.
     */
    public static Map<String,String> getMapFromRequestString(String requestString) 
    {
    	if(requestString == null || requestString.length() <= 41) return null;
    	if(!requestString.contains("="))return null;
    	
    	String sourceString = getSourceString(requestString);
    	String[] keyValues = sourceString.split("&");
    	
    	Map<String,String> map = new HashMap<String, String>();
    	for(String s : keyValues) 
    	{
    		String[] temp = s.split("=", 2);
    		if(temp.length > 1) {
    			Log.e(TAG, "temp[0] = "+temp[0]+";temp[1] = "+temp[1]);
    			map.put(temp[0], temp[1]);
			}
    		
    	}
    	
		return map;
	}
    
    /**
     * Stricter than getMapFromRequestString: a single pair without '=' makes the whole result
     * null. Double quotes are stripped from every value, e.g. name="x" gives name -> x.
     */
    public static Map<String,String> getMapFromSourceString(String sourceString) 
    {
    	if(sourceString == null || sourceString.length() <= 3) return null;
    	if(!sourceString.contains("="))return null;
    	
    	String[] keyValues = sourceString.split("&");
    	
    	Map<String,String> map = new HashMap<String, String>();
    	for(String s : keyValues) 
    	{
    		String[] temp = s.split("=", 2);
    		if(temp.length <=1)
    			return null;
    		map.put(temp[0], temp[1].replace("\"", ""));
    	}

		return map;
	}
    
    
    public static String getSourceString(String requestString){
    	if(requestString == null || requestString.length() <= 39) return null;
    	
    	// Drops the 38-character trailer, so a 50-character string yields its first 12 characters.
    	return requestString.substring(0, requestString.length() - 38);
    }
    
    
    public static String getMD5String(String requestString){
    	if(requestString == null || requestString.length() <= 33) return null;
    	
    	// The last 32 characters are the MAC and lie inside the 38-character trailer that
    	// getSourceString removes. The 6 characters before them belong to neither part.
    	return requestString.substring(requestString.length()-32, requestString.length());
    }
    
    
    
    /**
     * The value under the key named by hmac is the received MAC. Its pair is cut out by deleting
     * "&sign=" plus that value, and the remainder is signed with seckey and compared. Example:
     * a=1&b=2&sign=XYZ with hmac "sign" compares getSecureStr("a=1&b=2", seckey) against XYZ. The
     * returned map still holds the MAC entry.
     */
    public static Map<String, String> analyze(String str,String hmac,String seckey) {
    	if(str == null) return null;
    	Log.e(TAG,str);
    	Map<String,String> map = getMapFromSourceString(str);
    	if(map==null)return null;
    	String strHmac = map.get(hmac);
    	// This logs a hash of a different input made without seckey; the decision below does not
    	// use it.
    	Log.e(TAG,MD5Utils.getSecureStr(getSourceString(str)) + "|mac|" + strHmac);
    	String strSrc= str.replace("&sign="+strHmac, "");
    	Log.e(TAG,"src="+strSrc);
    	if(strHmac != null && strHmac.equals(MD5Utils.getSecureStr(strSrc,seckey))){
    		Log.e(TAG, "equal" + map);
    		return map;
    	}else{
    		Log.e(TAG, "!!equal");
    		return null;
    	}
    }
    /**
     * The source part is URL-encoded as UTF-8 before signing, so the MAC covers the encoded form.
     * The 6 characters between the source and the MAC are neither parsed nor signed.
     */
    public static Map<String, String> analyzeWithMd5(String str,String seckey) {
    	if(str == null) return null;
    	Map<String,String> map = getMapFromRequestString(str);

    	if(map != null){
    		String strHmac = StringUtils.getMD5String(str);
    		try {
        	String sec= MD5Utils.getSecureStr(URLEncoder.encode(StringUtils.getSourceString(str),"UTF-8"),seckey );
					Log.e(TAG,sec + "|mac|" + strHmac);
    			if(strHmac != null && strHmac.equals(sec)){
    				Log.e(TAG, "equal" + map);
    				
    			}else{
    				Log.e(TAG, "!!equal");
    				map = null;
    			}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				map=null;
			}
    	}
    	
    	return map;
    }
    
    /**
     * Expects getArgu to occur in str. Replaces the text after its first occurrence, up to the
     * next '&', with strDst. Example: str a=1&b=2&c=3, getArgu "b=", strDst "9": index is 4, the
     * prefix is a=1&b=, the rest is &c=3, and the result is a=1&b=9&c=3.
     */
    public static String replaceGetArgu(String str,String getArgu,String strDst){
    	int index = str.indexOf(getArgu);
    	StringBuffer sbRet=new StringBuffer();
    	
    	sbRet.append(str.substring(0, index+getArgu.length()));
    	sbRet.append(strDst);
    	// 保留原值之后从“&”开始的剩余部分，没有“&”时不再追加
    	int ampIndex=str.substring(index).indexOf("&");
    	String strRest = ampIndex < 0 ? "" : str.substring(index).substring(ampIndex);
    	sbRet.append(strRest);
    	
    	return sbRet.toString();
    }
}
