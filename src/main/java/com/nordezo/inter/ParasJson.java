/*
 * Turns server response text into app beans in two stages. The getResult* methods read an envelope
 * JSON object into a ResultBean: status code, message, error code, follower counts and the raw
 * "data" text. The Para* methods then take that bean and run its data string through Gson, either
 * as a single object via getObjectByJson or as a JSON array via getListByJson, which parses each
 * element on its own. Callers therefore call a getResult* method first and pass its bean on. No
 * state is shared: every method is static and builds a fresh Gson or bean per call.
 */
package com.nordezo.inter;

import android.util.Log;

import com.google.gson.Gson;
import com.nordezo.bean.AccountBean;
import com.nordezo.bean.AddressBean;
import com.nordezo.bean.AlbumBean;
import com.nordezo.bean.ApplicationBean;
import com.nordezo.bean.DataBean;
import com.nordezo.bean.DynamicBean;
import com.nordezo.bean.ExChangeBean;
import com.nordezo.bean.GalleryBean;
import com.nordezo.bean.GiftListBean;
import com.nordezo.bean.MemberDataBean;
import com.nordezo.bean.PersonBgBean;
import com.nordezo.bean.PhotoBean;
import com.nordezo.bean.PhotoListBean;
import com.nordezo.bean.RegCode;
import com.nordezo.bean.ResultBean;
import com.nordezo.bean.StatusBean;
import com.nordezo.bean.TokenCode;
import com.nordezo.bean.UidCode;
import com.nordezo.bean.UserDataBean;
import com.nordezo.bean.VersionBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParasJson {
	
	/**
	 * Tag for the error-level marker line written when a parse fails; the exception text itself
	 * goes to debug level with an empty tag.
	 */
	public static final String Tag = "zhongxingParas";
	
	/**
	 * 返回泛型所转换的list，解析失败返回null
	 */
	public static <T,E> ArrayList<E> getListByJson(String pData, Class<T> pClass) {
		// Each array element is read back as text with getString and parsed on its own. An element
		// that Gson rejects becomes a null entry rather than failing the whole call. Only a pData
		// that is not a JSON array reaches the catch and makes the result null. Example:
		// "[{...},{...}]" gives a two-item list, and "{}" gives null.
		ArrayList<E> msg = new ArrayList<E>();
		try {
			JSONArray jsonarray = new JSONArray(pData);
			for (int i = 0; i < jsonarray.length(); i++) { 
				String data = jsonarray.getString(i);
				// The cast to E is unchecked and erased, so it cannot fail here. A mismatch
				// between E and pClass only surfaces when the caller reads an element.
				E temp = (E) getObjectByJson(data,pClass);
				msg.add(temp);
			}
		} catch (Exception e) {
			Log.e(Tag, "====================== Paras List ======================");
			Log.d("", e.toString());
			msg = null;
		}
		return msg;
	}

	/**
	 * 解析单个实体类的json
	 * 返回泛型所指向的类，解析失败返回null
	 */
	public static<T> Object getObjectByJson(String pData, Class<T> pClass) {
		// This placeholder Object is always replaced, either by Gson's result or by null in the
		// catch.
		Object msg = new Object();
		try {
			// A new Gson is built per call, and pClass decides which bean fields are filled from
			// matching JSON keys.
			Gson gson = new Gson();
			msg = gson.fromJson(pData, pClass);
		} catch (Exception e) {
			Log.e(Tag, "====================== Paras obj ======================");
			Log.d("", e.toString());
			msg = null;
		}
		return msg;
	}
	
	/**
	 * 解析返回的json错误信息 状态码和提示
	 */
	public static ResultBean getResult(String result) {
		if (result == null) return null;
		// getString and getInt throw on a missing key, and the three fields are set in order. So a
		// missing "error_code" leaves status and message unset too, while a missing "message"
		// still keeps error_code and status.
		ResultBean resultBean = new ResultBean();
		try {
			JSONObject obj = new JSONObject(result);
			resultBean.error_code = obj.getString("error_code");
			resultBean.status = obj.getInt("status");
			resultBean.message = obj.getString("message");
		} catch (Exception e) {}
		// Null only for null input (no response); malformed input gives a partly filled bean.
		return resultBean;
	}
	/**
	 * 解析返回的json错误信息 状态码、提示和data
	 */
	public static ResultBean getResultfor(String result) {
		ResultBean resultBean = new ResultBean();
		if(result!=null){
			try {
				JSONObject obj = new JSONObject(result);
				// optString lets error_code be absent (it becomes null) without stopping the reads
				// after it. Status, message and data are still required in that order, so a
				// missing "data" keeps the first three. getString returns a nested object or array
				// as its JSON text, which is what the Para* methods later parse.
				resultBean.error_code = obj.optString("error_code", null);
				resultBean.status = obj.getInt("status");
				resultBean.message = obj.getString("message");
				resultBean.data = obj.getString("data");
			} catch (Exception e) {}
		}else {
			resultBean = null;
		}
		return resultBean;
	}
	
	/**
	 * 解析返回的json中的follower和following数
	 */
	public static ResultBean getResultFollow(String result) {
		ResultBean resultBean = new ResultBean();
		if(result!=null){
			try {
				JSONObject obj = new JSONObject(result);
				// Reads only the two counters; if "follower" is missing, neither is set and the
				// bean keeps its defaults.
				resultBean.follower = obj.getInt("follower");
				resultBean.following = obj.getInt("following");
			} catch (Exception e) {}
		}else {
			resultBean = null;
		}
		return resultBean;
	}

	/**
	 * 解析返回的json错误信息 状态码、提示和data
	 */
	public static ResultBean getResultPic(String result) {
		ResultBean resultBean = new ResultBean();
		if(result!=null){
			try {
				// Unlike getResultfor, message is optional here too, so only status and data are
				// required. Status is read first, so a missing status leaves data unset.
				JSONObject obj = new JSONObject(result);
				resultBean.error_code = obj.optString("error_code", null);
				resultBean.message = obj.optString("message", null);
				resultBean.status = obj.getInt("status");
				resultBean.data = obj.getString("data");
			} catch (Exception e) {}
		}else {
			resultBean = null;
		}
		return resultBean;
	}
	
	/**
	 * 解析返回的json错误信息 状态码和提示和没用的data
	 */
	public static ResultBean getResultRegCode(String result) {
		ResultBean resultBean = new ResultBean();
		if(result!=null){
			try {
				JSONObject obj = new JSONObject(result);
				// Same required keys as getResult plus data, all read through throwing getters, so
				// filling stops at the first missing key.
				resultBean.error_code = obj.getString("error_code");
				resultBean.status = obj.getInt("status");
				resultBean.message = obj.getString("message");
				resultBean.data = obj.getString("data");
			} catch (Exception e) {}
		}else {
			resultBean = null;
		}
		return resultBean;
	}
	
	/**
	 * 解析返回的json错误信息 状态码和data
	 */
	public static ResultBean getResultToken(String result) {
		// There is no null check on result, so this method never returns null. Any exception
		// raised while parsing is swallowed, leaving a bean filled up to the failed key.
		ResultBean resultBean = new ResultBean();
		try {
			JSONObject obj = new JSONObject(result);
			resultBean.error_code = obj.getString("error_code");
			resultBean.status = obj.getInt("status");
			resultBean.data = obj.getString("data");
		} catch (Exception e) {}
		return resultBean;
	}

	/**
	 * 解析返回的json错误信息 状态码、提示和data
	 */
	public static ResultBean getResultPhoto(String result) {
		// Same optional error_code and message as getResultPic, but null input returns before a
		// bean is built.
		if (result == null) return null;
		ResultBean resultBean = new ResultBean();
		try {
			JSONObject obj = new JSONObject(result);
			resultBean.error_code = obj.optString("error_code", null);
			resultBean.message = obj.optString("message", null);
			resultBean.status = obj.getInt("status");
			resultBean.data = obj.getString("data");
		} catch (Exception e) {}
		return resultBean;
	}
	
	/**
	 *     注册验证码
	 */
	public static RegCode ParasRegCode(ResultBean result) {
		// The read of result.data is inside the try, so a null result, like a failed parse, gives
		// null back.
		RegCode regCode=null;
		try{
			String codedata = result.data;
			regCode=(RegCode) ParasJson.getObjectByJson(codedata, RegCode.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		return regCode;
	}

	/**
	 *    TokenCode
	 */
	
	public static TokenCode ParasTokenCode(ResultBean result) {
		// Same pattern as ParasRegCode, with TokenCode as the target class.
		TokenCode tokenCode=null;
		try{
			String codedata = result.data;
			tokenCode=(TokenCode) ParasJson.getObjectByJson(codedata, TokenCode.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		return tokenCode;
	}
	
	/**
	 *    UID JID 等信息  json
	 */
	
	public static UidCode ParasUidCode(ResultBean result) {
		UidCode uidCode=null;
		try{
			String codedata = result.data;
			uidCode=(UidCode) ParasJson.getObjectByJson(codedata, UidCode.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		return uidCode;
	}
	
	/**
	 *    照片 url地址
	 */
	public static PhotoBean ParasPhotoUrl(ResultBean result) {
		// Same pattern again, with PhotoBean as the target; null on a null result or a rejected
		// data string.
		PhotoBean url=null;
		try{
			String codedata = result.data;
			url=(PhotoBean) ParasJson.getObjectByJson(codedata, PhotoBean.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 *    用户资料
	 */
	public static DataBean ParasProfile(ResultBean result) {
		// A default empty DataBean is returned when data is null or "". Otherwise the result is
		// whatever getObjectByJson gives, which is null when Gson rejects the text. result.data is
		// read before the try, so a null result throws to the caller.
		DataBean data=new DataBean();
		 String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
				data=(DataBean) getObjectByJson(codedata,DataBean.class);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	
	/**
	 *账号中心
	 */
	public static  ArrayList<UserDataBean>  ParasUserData(ResultBean result) {
	   // Returns an empty list when data is null or "". getListByJson catches its own errors and
	   // returns null when data is not a JSON array, so this method can also return null. The same
	   // holds for every list reader below.
	   ArrayList<UserDataBean> Userdatas= new  ArrayList<UserDataBean>();
		 String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
					Userdatas = getListByJson(codedata,UserDataBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Userdatas;
	}
	
	/**
	 *我的成员列表
	 */
	public static  ArrayList<MemberDataBean>  ParaMemberData(ResultBean result) {
		ArrayList<MemberDataBean> historyList= new  ArrayList<MemberDataBean>();
		 String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
					historyList = getListByJson(codedata,MemberDataBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return historyList;
	}
	
	/**
	 *我的礼物列表
	 */
	public static  ArrayList<GiftListBean>  ParaGiftList(ResultBean result) {
		ArrayList<GiftListBean> giftList= new  ArrayList<GiftListBean>();
		 String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
					giftList = getListByJson(codedata,GiftListBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return giftList;
	}
	
	/**
	 * 照片列表
	 */
	public static  ArrayList<PhotoListBean>  ParaPhotoList(ResultBean result) {
		ArrayList<PhotoListBean> photoList= new  ArrayList<PhotoListBean>();
		 String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
					photoList = getListByJson(codedata,PhotoListBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return photoList;
	}
	
	/**
	 * VIP专属服务
	 */
	public static  ArrayList<DataBean>  ParaVipList(ResultBean result) {
		// Reads the data array with the same DataBean class that ParasProfile uses for a single
		// object.
		ArrayList<DataBean> datalist= new  ArrayList<DataBean>();
		 String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
					datalist = getListByJson(codedata,DataBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return datalist;
	}
	
	/**
	 * 地址
	 */
	public static  ArrayList<AddressBean>  ParaAddList(ResultBean result) {
		ArrayList<AddressBean> addlist= new  ArrayList<AddressBean>();
		 String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
					addlist = getListByJson(codedata,AddressBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return addlist;
	}
	/**
	 *应用详细
	 */
	public static  ArrayList<ApplicationBean>  ParaAppList(ResultBean result) {
		ArrayList<ApplicationBean> applist= new  ArrayList<ApplicationBean>();
		 String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
					applist = getListByJson(codedata,ApplicationBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return applist;
	}
	
	/**
	 *用户状态
	 */
	public static  StatusBean  ParasUserStatus(ResultBean result) {
		// Same defaulting as ParasProfile: a fresh StatusBean unless data holds text, and null if
		// Gson rejects it.
		StatusBean data=new StatusBean();
		 String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
				data=(StatusBean) getObjectByJson(codedata,StatusBean.class);
					
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
	}
		return data;
	}
	
	/**
	 *兑换列表
	 */
	public static  ArrayList<ExChangeBean>  ParaExchangeList(ResultBean result) {
		// A data string of "[]" also gives an empty list, the same outcome as null or empty data.
		ArrayList<ExChangeBean> exchanges= new  ArrayList<ExChangeBean>();
		 String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
					exchanges = getListByJson(codedata,ExChangeBean.class);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return exchanges;
	}
	
	/**
	 *相册列表
	 */
	public static  ArrayList<AlbumBean>  ParaAlbumList(ResultBean result) {
		ArrayList<AlbumBean> photolists= new  ArrayList<AlbumBean>();
		 String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
					photolists = getListByJson(codedata,AlbumBean.class);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return photolists;
	}
	
	/**
	 *举报原因列表
	 */
	public static  String[]  getReportReason(String result) {
		// Takes raw JSON array text, not a ResultBean. The array is sized from the parsed length,
		// and each element is kept in its string form. If parsing fails, the method returns null
		// rather than an empty array.
		JSONArray jsonarray;
		String[] str=null ;
		try {
			jsonarray = new JSONArray(result);
			str=new String[jsonarray.length()];
			for (int i = 0; i < jsonarray.length(); i++) { 
				str[i]=jsonarray.getString(i);
		 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 *人物专题图
	 */
	public static  ArrayList<PersonBgBean>  ParaPersonBg(ResultBean result) {
		ArrayList<PersonBgBean> photolists= new  ArrayList<PersonBgBean>();
		 String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
					photolists = getListByJson(codedata,PersonBgBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return photolists;
	}
	
	/**
	 *图库图片列表
	 */
	public static  ArrayList<GalleryBean>  ParaGalleryImg(ResultBean result) {
		ArrayList<GalleryBean> photolists= new  ArrayList<GalleryBean>();
		 String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
					photolists = getListByJson(codedata,GalleryBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return photolists;
	}
	
	/**
	 *   人状动态列表
	 */
	public  static ArrayList<DynamicBean>  ParaDynamic(ResultBean result){
	
		// Parses the same DynamicBean class as ParasDy, but as an array.
		ArrayList<DynamicBean> dynamiclists= new  ArrayList<DynamicBean>();
		String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
					dynamiclists = getListByJson(codedata,DynamicBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dynamiclists;
	}
	
	/**
	 *   单条动态
	 */
	public static DynamicBean ParasDy(ResultBean result) {
		// Single-object form of ParaDynamic, with the same empty-bean default and null on a Gson
		// failure.
		DynamicBean data=new DynamicBean();
		String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
				data=(DynamicBean) getObjectByJson(codedata,DynamicBean.class);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	/**
	 *   账号信息
	 */
	public static AccountBean ParaAccount(ResultBean result) {
		// Follows the ParasProfile pattern: a fresh bean for null or empty data, the parsed bean
		// otherwise, and null if Gson throws.
		AccountBean account=new AccountBean();
		String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
					account=(AccountBean) getObjectByJson(codedata,AccountBean.class);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return account;
	}
	
	/**
	 *   版本信息
	 */
	public static VersionBean ParaVersion(ResultBean result) {
		// When data is non-empty, the default VersionBean is always replaced, so a rejected string
		// yields null rather than an empty bean.
		VersionBean version=new VersionBean();
		String codedata = result.data;
		if(codedata!=null){
			try {
				if(!codedata.equals("")){
					version=(VersionBean) getObjectByJson(codedata,VersionBean.class);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return version;
	}
}
