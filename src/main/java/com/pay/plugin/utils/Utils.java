/*
 * Android helpers: copying an asset to a file, random hex strings, device and network identifiers,
 * screen size, timestamps, a private SharedPreferences store, password format checks, and per-type
 * tables of amounts and card-number lengths. Most methods are independent static functions.
 * getMetrics also writes the screen size into Data's static fields, and caculateRealAmount applies
 * the fixed rate held in CARD_RECHARGE_HANDLING_CHARGE.
 */
package com.pay.plugin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.nordezo.zhongxing.R;
import com.pay.plugin.Data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class Utils {

	private static final String TAG=Utils.class.getName();
	
	/**
	 * Name of the SharedPreferences file read and written by getOrSaveInXml.
	 */
	private static String Prefer_Name="one.nine.pay";
	
	
	/**
	 * An existing output file is kept unless reWrite is true, in which case it is deleted and
	 * copied again. The copy runs in 1024-byte chunks. An IOException is printed and swallowed, so
	 * the caller gets no sign of failure.
	 */
	public static void copyAssetsFile(Context con,String strIn,String strOut,boolean reWrite){
		
		File fileOut=new File(strOut);
		Log.e(TAG,"file parent="+fileOut.getParent());
		if(fileOut.exists()){
			if(reWrite)
				fileOut.delete();
			else
				return;
		}
		try {
			Log.e(TAG,"strIn="+strIn);
			InputStream isIn=con.getAssets().open(strIn);
			OutputStream	osOut = new FileOutputStream(strOut);
			byte[] buf=new byte[1024];
			int len=0;
			while((len=isIn.read(buf))>0){
				osOut.write(buf, 0, len);
			}
			osOut.flush();
			osOut.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

  /**
   * Each pass appends the hex form of a random number from 0 to 999, which is 1 to 3 lowercase hex
   * digits (0 to 3e7). The loop stops once at least weishu characters exist, and the excess is cut
   * off. Example with weishu 5: 1f4 + 3e7 gives 1f43e. A weishu of 0 returns an empty string.
   */
  public static String getRandom(int weishu) {
    StringBuffer sb = new StringBuffer();
    while (sb.toString().length() < weishu) {
      int tmp = new Random().nextInt(1000);
      String hex = Integer.toHexString(tmp);
      sb.append(hex);
    }

    return sb.toString().substring(0, weishu);
  }
  
  /**
   * Precondition: start + len must not exceed origin.length, or the copy loop throws
   * ArrayIndexOutOfBoundsException.
   */
  public static byte[] getSomeArray(byte[] origin,int start,int len){
  	
  	byte[] bRet=new byte[len];
  	Log.e(TAG, "or="+origin.length+"start="+start+"len="+len);
  	for(int i=0;i<len;i++)
  		bRet[i]=origin[start+i];
  	return bRet;
  }
  //背景透明
  public static void setDialogBack(Activity act,float alpha){

  	Window window = act.getWindow();
  	WindowManager.LayoutParams lp = window.getAttributes();
  	// Alpha applies to the whole window, from 0 (fully transparent) to 1 (opaque).
  	lp.alpha =alpha;
  	window.setAttributes(lp);



  }
  
  public static String getOsVersion(){
  	// The API level, as a string.
  	return Build.VERSION.SDK;
  }
  
  public static String getOsModel(){
  	// Spaces are removed, so a model "A B" is returned as "AB".
  	return Build.MODEL.replace(" ", "");
  	
  }
  
  /**
   * Returns the first non-loopback IPv4 address in interface enumeration order. IPv6 addresses are
   * skipped, and null is returned when none is found or enumeration fails.
   */
  public static String getIp(){
  	 try {   
         List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());   
         for (NetworkInterface ni : nilist){   
             List<InetAddress> ialist = Collections.list(ni.getInetAddresses());   
             for (InetAddress address : ialist){   
                 if (!address.isLoopbackAddress())   
                     {   
                         String ipv4=address.getHostAddress();   
                         if(InetAddressUtils.isIPv4Address(ipv4))   
                             return ipv4;   
                     }   
             }   
         }   

	     } catch (SocketException ex) {   
	         Log.e("getLocalIpAddress", ex.toString());   
	     }   
	     return null;   
  }
  
  public static String getIMEI(Context con){
  	
  	TelephonyManager telMan=(TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);
  	
  	return telMan.getDeviceId();
  	
  }
  
  public static String getIMSI(Context con){
  	
  	TelephonyManager telMan=(TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);
  	
  	return telMan.getSubscriberId();
  	
  }
  
  public static String getMetrics(Activity act){
   	DisplayMetrics metric = new DisplayMetrics();
   act.getWindowManager().getDefaultDisplay().getMetrics(metric);
   float density  = metric.density; // 屏幕密度
   Log.e(TAG,"wid="+metric.widthPixels+"hig="+metric.heightPixels+"density"+density);
   int wid=metric.widthPixels;
   int hig = metric.heightPixels ;
   // As a side effect the size is stored in Data's static fields before the width*height string,
   // e.g. 1080*1920, is returned.
   Data.SCREEN_HIG=hig;
   Data.SCREEN_WID=wid;
   return wid+"*"+hig;
  }
  
  public static String getTime(){
  	// The current local time as 14 digits, year through seconds, on a 24-hour clock.
  	SimpleDateFormat sim=new SimpleDateFormat("yyyyMMddHHmmss");
  	return sim.format(new Date());
  }
  
  public static String getDate(){
  	// The current local date as 8 digits: year, month, day.
  	SimpleDateFormat sim=new SimpleDateFormat("yyyyMMdd");
  	return sim.format(new Date());
  }
  /**
   * 读取或保存偏好设置中的字符串，保存时返回"1"
   */
  public static String getOrSaveInXml(Context con,String key,String msg,boolean save){
  	
  	// MODE_PRIVATE keeps the file to this app. commit writes synchronously before "1" is returned,
  	// and reading an absent key returns null.
  	SharedPreferences sp=con.getSharedPreferences(Prefer_Name, Context.MODE_PRIVATE);
  	String s=null;
  	if(save){
  		SharedPreferences.Editor se=sp.edit();
  		se.putString(key, msg);
  		se.commit();
  		s="1";
  	}else{
  		s=sp.getString(key, null);
  	}
  	return s;
  }
  
  
  /**
   * 密码需要在6-19位之间的.字母,数字,特殊字符(~!@#$%^&*\;',./_+|{}[]:"<>?)至少两种组合
   * @param str
   * @return
   */
  public static boolean isPwdOk(String str){
  	// Three patterns are tried in turn, each requiring a different pair of categories
  	// (digit+letter, digit+special, letter+special) over the same allowed characters at length 6
  	// to 19. The password passes if any one pattern matches. Examples: abc123 matches the first;
  	// abcdef matches none because it has only letters; a 20-character mix fails on length.
  	boolean isOk=true;
  	String regex="^(?=.*\\d)(?=.*[a-zA-Z])[\\da-zA-Z~!@#$%^&*\\;',./_+|{}\\[\\]:\"<>?]{6,19}$";
  	Pattern pat=Pattern.compile(regex);
  	Matcher match=pat.matcher(str);
  	if(!match.find()){
  		regex="^(?=.*\\d)(?=.*[~!@#$%^&*\\;',./_+|{}\\[\\]:\"<>?])[\\da-zA-Z~!@#$%^&*\\;',./_+|{}\\[\\]:\"<>?]{6,19}$";
  		pat=Pattern.compile(regex);
  		match=pat.matcher(str);
  		if(!match.find()){
  			regex="^(?=.*[a-zA-Z])(?=.*[~!@#$%^&*\\;',./_+|{}\\[\\]:\"<>?])[\\da-zA-Z~!@#$%^&*\\;',./_+|{}\\[\\]:\"<>?]{6,19}$";
  	  	pat=Pattern.compile(regex);
  	  	match=pat.matcher(str);
  			if(!match.find()){
  				isOk=false;
  				Log.e("","密码验证失败！");
  				return isOk;
  			}
  		}
  	}
  	

  	return isOk;
  }
  
  
	/*
	 * 中国移动行列表
	 */
	public static ArrayList<String> getCmccType(Context con){
		
		ArrayList<String> listRet=new ArrayList<String>();

		// Copies the resource array in order; getYueType does the same with its own array.
		String tmp[]=con.getResources().getStringArray(R.array.cmcc_type);
		for(int i=0;i<tmp.length;i++){
			listRet.add(tmp[i]);
		}
		return listRet;
	}
	/*
	 * 易联卡、点卡列表 
	 */
	public static ArrayList<String> getYueType(Context con){
		
		ArrayList<String> listRet=new ArrayList<String>();

		String tmp[]=con.getResources().getStringArray(R.array.yue_type);
		for(int i=0;i<tmp.length;i++){
			listRet.add(tmp[i]);
		}
		return listRet;
	}
	/*
	 * 金额row amountSupport
	 */

	public static ArrayList<String> getSupportedAmountList(int type,String unit){
		// Base list of eight amounts with unit appended. Types with no case in the switch keep all
		// eight.
		ArrayList<String> amountSupport=new ArrayList<String>();
		amountSupport.add(10+unit);
		amountSupport.add(20+unit);
		amountSupport.add(30+unit);
		amountSupport.add(50+unit);
		amountSupport.add(100+unit);
		amountSupport.add(200+unit);
		amountSupport.add(300+unit);
		amountSupport.add(500+unit);
		// Removals are by index, and each remove shifts later items left, so repeating one index
		// deletes consecutive entries. Type 2 gives 20 to 500. Type 3 drops 10 and then 200, 300
		// and 500, leaving 20, 30, 50, 100. Types 11 and 12 leave 10 to 100, type 13 leaves 50 and
		// 100, and type 14 leaves 10 to 200.
		switch (type) {
		case 2:
			amountSupport.remove(0);
			break;
		case 3:
			amountSupport.remove(0);
			
			amountSupport.remove(4);
			amountSupport.remove(4);
			amountSupport.remove(4);
			break;
			case 11:	
			case 12:
				amountSupport.remove(5);
				amountSupport.remove(5);
				amountSupport.remove(5);
				break;
			case 13:
				amountSupport.remove(5);
				amountSupport.remove(5);
				amountSupport.remove(5);
				
				amountSupport.remove(0);
				amountSupport.remove(0);
				amountSupport.remove(0);
				break;
			case 14:
				amountSupport.remove(6);
				amountSupport.remove(6);
				break;
		default:
			break;
		}
		
		return amountSupport;
	}
	/*
	 * 卡号长度
	 */
	public static int[] getCardNumLen(int type){
		// Types without a case get the pair {16,17}. The pair is not kept in ascending order (type
		// 3 gives {19,18} and type 14 gives {10,8}), so callers cannot assume index 0 holds the
		// smaller value.
		int iArrRet[]={16,17};
		switch (type) {
		case 1:
			iArrRet[0]=17;
			iArrRet[1]=18;
			break;
		case 2:
			iArrRet[0]=15;
			iArrRet[1]=19;
			break;
		case 3:
			iArrRet[0]=19;
			iArrRet[1]=18;
			break;
			case 12:
				iArrRet[0]=16;
				iArrRet[1]=21;
				break;
			case 14:
				iArrRet[0]=10;
				iArrRet[1]=8;
				break;
		}
		
		return iArrRet;
	}
	
	  /**
	   * Rate deducted by caculateRealAmount; 0.05 means 5 percent.
	   */
	  private  static double CARD_RECHARGE_HANDLING_CHARGE;

	  static{
	    CARD_RECHARGE_HANDLING_CHARGE=0.05;
	  }

	  /**
	   * 实际到账金额
	   * @param amount
	   * @return
	   */
	  public static String caculateRealAmount(String amount){
		 // A non-numeric amount makes Double.valueOf throw NumberFormatException.
		 double dAmount = Double.valueOf(amount);
		 //扣除手续费
		 int i= (int)Math.round(dAmount*(1-CARD_RECHARGE_HANDLING_CHARGE)*100);
		 DecimalFormat df=new DecimalFormat("###.##");
		return df.format(i/100.0d);
	  }
}
