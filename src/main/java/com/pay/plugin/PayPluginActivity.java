/*
 * Drives a prepaid phone-card recharge screen. It first negotiates keys with a payment server,
 * then lets the user pick an operator, region, amount and optional balance card before submitting.
 * onCreate copies the order, merchant and customer extras from the Intent into static fields,
 * builds the skinned form hidden behind a wait dialog, and starts a chain of NetThread requests
 * whose replies all arrive in showRetHandler. The handler moves the chain forward (location check,
 * device info, key fetch or key validation) and finally reveals or rebuilds the form. User actions
 * go through onClick, onItemClick and onCheckedChanged, which share cardRechargeType, the
 * last-selected indexes and isYu with the submit path.
 */
package com.pay.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pay.plugin.secure.CipherUtil;
import com.pay.plugin.secure.RSAHelper;
import com.pay.plugin.utils.StringUtils;
import com.pay.plugin.utils.Utils;
import com.pay.plugin.utils.XMLApkParse;
import com.pay.plugin.view.NoCompressGrid;
import com.pay.plugin.view.NoticeMsgDialog;
import com.pay.plugin.view.WaitDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Registers itself as the click, grid-item and radio-group listener for every control it builds.
 * Each handler method therefore dispatches on the source view or its resource id rather than using
 * separate listener objects.
 */
public class PayPluginActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener{

	// for plugin
	public static String test = "plugin jar test";
	private static final String Tag = PayPluginActivity.class.getName();

	
	
	private NoCompressGrid gridCardType;
	private NoCompressGrid gridAmount;
	private TextView tvOrdName,tvOrderId,tvTitle,tvCardTypeTitle,tvNotice,tvCardAmountTitle;
	private TextView tvMore,tvMoney;
	private TextView tvCardNum,tvCardPwd;
	private TextView btnNoticeMore,btnNoticeCompress;
	private TextView tvCompress,tvTips;
	private TextView tvTypeYue;
	private TextView tvAmountTitleYue;
	private TextView tvAmount;
	private TextView tvYue;
	private Button btnQueryYue;
	private  NoCompressGrid gridYue;
	private Button btnChangeSkin;

	/**
	 * Replaced by a new WaitDialog before each request and dismissed by the matching branch of
	 * showRetHandler. Only the most recent instance is held here.
	 */
	private WaitDialog waitDia;
	
	/**
	 * Static, so these customer fields outlive the instance. onCreate fills them from the Intent,
	 * and both card charge requests in onClick pass them to SignPack.
	 */
	private static String strUserName;
	private static String strUserEmail;
	private static String strUserMobile;
	private static String strUserPhone;
	private static String strOrderDesc;
	private ScrollView scroll;
	private ImageView ivLogo;
	private RelativeLayout rlTitle;
	private RelativeLayout rlBottomImage;
	
	private EditText etCardNum;
	private EditText etCardPwd;
	private ImageView ivCardLongLine;
	
	private Button btnConfirm;
	private Button btnBack;
	private LinearLayout llMidImage;
	
	/**
	 * Map key under which dealPay finds the URL-encoded, RSA-encrypted field in a pay reply.
	 */
	private final String serverEncry = "orderid";
	private ImageView ivSeprater;

	/**
	 * Current card kind: 1, 2 or 3 from the operator radio buttons, or 10 plus the row position
	 * from the region grid. It selects the length rule, the hint row and the amount list. Values
	 * above 3 are sent to the server as 1.
	 */
	private int cardRechargeType = 1;
	
	/**
	 * Kept from startPay or charge and later handed to initFor3App when a key reply arrives for
	 * the KIND_PAY_19 path.
	 */
	private String strPayInfo;
	/**
	 * Context for dialogs, assets and toasts. onCreate sets it to this activity, while startPay
	 * and charge replace it with the caller's activity, which the handler later casts back to
	 * Activity.
	 */
	private Context con;

	/**
	 * diaPayInfo is created in constructPayInfoView. The success dialog in dealPay dismisses both,
	 * and a showing diaPay turns a repeat confirm press into a no-op.
	 */
	private Dialog diaPay,diaPayInfo;
	/**
	 * Created lazily by showOrHideInputMethod on first use.
	 */
	private InputMethodManager inputMethodManager;
	
	 private RadioGroup rgCardType;
	 private RadioButton rbCmcc,rbUnicom,rbCt;
	 
	 /**
	  * Writable copy of the skin selection XML inside the app's private data directory. It is set
	  * in onCreate before any skin lookup reads it.
	  */
	 String skinSelSavePath;
	 /**
	  * Root of the recharge form. The key-reply branches either reveal it or replace it with a
	  * freshly built one.
	  */
	 View view;


/**
 * Lists the views whose background image follows the skin. Its order matches getChangePng entry
 * for entry, because both arrays go to SetSkin.changeSkin together; for example etCardNum, the
 * third entry, lines up with inputbottom.png.
 */
private View[] getChangeViews() {
	View[] v = {
			rlTitle,
			ivLogo,
			etCardNum,etCardPwd,ivCardLongLine,
			btnConfirm,btnBack,tvMore,btnChangeSkin,
			ivSeprater,llMidImage,rlBottomImage,tvCompress
	};
	
	return v;
}

/**
 * Image names parallel to getChangeViews, thirteen entries on each side. Adding a skinned view
 * means adding its image at the same index.
 */
private String[] getChangePng() {
	String[] v = {
			"titlebg.png","title.png",
			"inputbottom.png","inputbottom.png","typeseperater.png",
			"okcancelbtn.png","okcancelbtn.png","showbtn.png","showbtn.png",
			"infoseperater.png","centerbg.png","bottombg.png","showbtn.png"
	};
	
	return v;
}

	/**
	 * Reads the extras, builds the form but keeps it hidden, and starts the server handshake. An
	 * extra missing from the Intent leaves its field null.
	 */
	@Override
	protected void onCreate(Bundle bund) {
		super.onCreate(bund);
		Intent inte = getIntent();		
		// Stored in static Data fields so that SignPack requests and the handler can read them
		// without a reference to this activity.
		Data.strAmount = inte.getStringExtra("amount");
		Data.strOrderId = inte.getStringExtra("order_id");
		Data.strNotify = inte.getStringExtra("notifyUrl");
		Data.strMxId = inte.getStringExtra("merchant_id");
		Data.str3Key = inte.getStringExtra("merchant_key");
		strUserName = inte.getStringExtra("user_name");
		strUserEmail = inte.getStringExtra("user_email");
		strUserMobile = inte.getStringExtra("user_mobile");
		strUserPhone = inte.getStringExtra("user_phone");
		strOrderDesc = inte.getStringExtra("order_pdesc");
		
		Log.e(Tag, "pack name="+getPackageName());
		con = this;
		
		// The file lives under the app's own package directory, so each host app keeps its own
		// skin choice.
		skinSelSavePath = "/data/data/"+getPackageName()+"/skinselect.xml";
		
		// Built before the handshake so the widget fields are non-null when later callbacks touch
		// them. GONE keeps the form off screen until a key reply makes it visible.
		view = constructChargeView(this);
		view.setVisibility(View.GONE);
		setContentView(view);
		waitDia = new WaitDialog(this, "正在建立安全连接");
		waitDia.show();
		// Dims the window behind the wait dialog. The key-reply branches of showRetHandler restore
		// it with F_LIGHT.
		Utils.setDialogBack(this, Data.F_DARD);
		Log.e("jar","setback");
		// Starts the handshake. A nonempty Data.test_key skips straight to the key step; otherwise
		// device details and the location question go to the server first.
		getLatLongOn();
	}
	
	
    /**
     * Picks the best enabled provider for fine accuracy at low power and returns its cached fix
     * without requesting a new one. Returns null when no provider qualifies, or when the provider
     * has no fix yet.
     */
    private Location getLastKnownLocation(LocationManager locationManager)
	{
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setBearingRequired(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// The true argument limits the choice to enabled providers, which is why a null provider
		// can come back.
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider == null)
			return null;
		Location location = locationManager.getLastKnownLocation(provider);	

		return location;
	}
    
    /**
     * Copies the cached coordinates into Data as decimal strings, so 31.5 becomes "31.5", for the
     * later device-info request. Without a fix the Data coordinates keep whatever they held
     * before.
     */
    private void getLocationInfo(){
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		Location location = getLastKnownLocation(locationManager);	
		if(location != null){
			try{
				Data.latitude = "" + location.getLatitude();
				Data.longitude = "" + location.getLongitude();
				Log.i("","Data.latitude = " + Data.latitude);
				Log.i("","Data.longitude = " + Data.longitude);
			}catch(Exception e){ 
				e.printStackTrace();
			}
		}else{
			Log.i("","location is null");
		}	
	}
    
    final Handler getLocationHandler = new Handler();

	/**
	 * Invoked directly with run() rather than posted, so the location is read on the handler's
	 * thread before the next request is built.
	 */
	final Runnable mGetLocationResults = new Runnable() {
		public void run() {
			getLocationInfo();
			
		}
	};

	
	/**
	 * Records the host app's public key: a nonempty one is persisted under "3app_public_key",
	 * otherwise the saved value is restored. Returns an empty string when pluginId equals
	 * Data.pluginId. Otherwise it returns Data.plugin_public_key, a bar and Data.pluginId, for
	 * example "KEY|P2" when the caller passed "P1" and Data.pluginId is "P2".
	 */
	public String initSafeLink(Context con, String appPublicKey,
			String pluginId) {
		String plusUrl = "";

		if (appPublicKey == null || appPublicKey.length() == 0) {
			Data.app_public_key = Utils.getOrSaveInXml(con, "3app_public_key",
					"", false);
		} else {
			Data.app_public_key = appPublicKey;
			Utils.getOrSaveInXml(con, "3app_public_key",
					appPublicKey, true);
		}
		if (pluginId.equals(Data.pluginId)) {
			plusUrl = "";
		} else {
			plusUrl = Data.plugin_public_key + "|" + Data.pluginId;
		}
		return plusUrl;
	}
	
	/**
	 * Entry for an embedding app. It marks the run as KIND_PAY_19, records the merchant, pay info
	 * and caller activity, and starts the handshake. A null or empty account becomes an empty
	 * acct_name. The Handler argument is not kept; replies still go to showRetHandler.
	 */
	public void startPay(String mxId,String payInfo,String account,Activity act,Handler hand){
		Log.e(Tag, "payinfo="+payInfo);
		Data.pay_kind = Data.KIND_PAY_19;
		Data.strMxId = mxId;
		con = act;
		strPayInfo = payInfo;
		if(account == null || account.length() == 0)
			Data.acct_name = "";
		else
			Data.acct_name = account;
		initPlugin();
		waitDia = new WaitDialog(act, "正在建立安全连接");
		waitDia.show();
	}
	
	/**
	 * Same as startPay but marks the run KIND_PAY_CARD, so a successful key reply rebuilds the
	 * recharge form. It also shows the wait dialog before the request starts rather than after.
	 */
	public void charge(String mxId,String payInfo,Activity act,Handler hand){
		Log.e(Tag, "payinfo="+payInfo);
		Data.pay_kind = Data.KIND_PAY_CARD;
		waitDia = new WaitDialog(act, "正在建立安全连接");
		waitDia.show();
		Data.strMxId = mxId;
		con = act;
		strPayInfo = payInfo;
		initPlugin();
	}
	
	private void getLatLongOn(){
		
		if (Data.test_key.length() != 0) {
			try {
				initPluginKey(con);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// Device details are cached in Data here so that the following SignPack requests can
			// include them.
			Data.STR_IMEI = Utils.getIMEI(con);
			Data.STR_IMSI= Utils.getIMSI(con);
			Data.STR_IP = Utils.getIp();
			Data.STR_OS = "android";
			Data.STR_MODEL = Utils.getOsModel();
			Data.STR_OS_VER = Utils.getOsVersion();
			
			// The reply comes back as CMD_IS_NEED_LATLONG. That branch decides whether to read the
			// location and then calls initPlugin.
			new NetThread(Data.CMD_IS_NEED_LATLONG, SignPack.getLatLongOn((Activity)con,Data.strMxId), showRetHandler).start();
		}
		
	}
	
	
	/**
	 * Second handshake step. With a session key already present it goes straight to initPluginKey.
	 * Otherwise it sends device info plus the location flag and coordinates; that reply sets
	 * Data.test_key and then calls initPluginKey.
	 */
	private void initPlugin() {
		if (Data.test_key.length() != 0) {
			try {
				initPluginKey(con);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			new NetThread(Data.CMD_SEND_MOBILEINFO, SignPack.sendMobileInfo((Activity)con,Data.strMxId,Data.latlong_on,Data.latitude,Data.longitude), showRetHandler)
					.start();
		}
	}


	
	public void initFor3App(String mxId, String payInfo, Activity act) {
	}


	
	/**
	 * Resolves a resource id by name at run time in this app's package, so layouts and ids come
	 * from the host package rather than compiled constants. Returns 0 when the name does not
	 * exist.
	 */
	private int getSourceId(String idname,String idtype){
		return getResources().getIdentifier(idname, idtype, getPackageName());
	}
	

	
	/**
	 * Returns the skin folder name stored in the selection XML. The writable copy is read when it
	 * exists; on first run the asset is copied there and the asset itself is parsed. Any IO or
	 * parse error is logged and the result stays an empty string, which makes constructChargeView
	 * return null.
	 */
	private String getSkinsPath() {
		String skinspath = "";
		InputStream setupXmlInput = null;
		Log.e(Tag, "skinSelSavePath="+skinSelSavePath);
		File file = new File(skinSelSavePath);
		if (file.exists()) {
			try {
				setupXmlInput = new FileInputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		} else {
			// The copy is made so that later runs and setSkinPath find the file. This run still
			// reads from the asset.
			Utils.copyAssetsFile(this, "skins/skinselect.xml", skinSelSavePath, true);
			try {
				setupXmlInput = getResources().getAssets().open("skins/skinselect.xml");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		XMLApkParse parser = new XMLApkParse();
		try {
			skinspath = parser.parseMainSetupXML(setupXmlInput);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		return skinspath;
	}
	
	/**
	 * Replaces the text of SkinSelect/SkinPath/Path in the given XML stream with strVal and saves
	 * the whole document back to skinSelSavePath.
	 */
	private void setSkinPath(InputStream is,String strVal ) {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setNamespaceAware(true);
		DocumentBuilder docBuilder = null;
		try {
			docBuilder = docFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		Document doc = null;
		try {

			doc = docBuilder.parse(is);
			NodeList nodelist = doc.getElementsByTagName("SkinSelect");
			for (int k = 0; k < nodelist.getLength(); k++) {
				Node tagnode = nodelist.item(k);
				NodeList list = tagnode.getChildNodes();
				for (int i = 0; i < list.getLength(); i++) {
					Node node = list.item(i);
					if ("SkinPath".equals(node.getNodeName())) {
						list = node.getChildNodes();
						for (int j = 0; j < list.getLength(); j++) {
							Node node2 = list.item(j);
							if ("Path".equals(node2.getNodeName())) {
								// The Path element's first child is its text node. Setting its
								// content replaces the stored folder name.
								node2 = node2.getFirstChild();
								Log.e(Tag, "begin"+node2.getNodeValue()+"name"+node2.getNodeName());
								node2.setTextContent(strVal);
								Log.e(Tag, "after"+node2.getNodeValue()+"name"+node2.getNodeName());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		writer(doc, skinSelSavePath);
	}
	
	/**
	 * Serialises the DOM through a default identity Transformer into the named file, overwriting
	 * it. Errors are only logged.
	 */
	public static void writer(Document document, String xmlfile) {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = null;
		try {
			transformer = transformerFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
		Source xmlSource = new DOMSource(document);
		Result outputTarget = new StreamResult(new File(xmlfile));
		try {
			transformer.transform(xmlSource, outputTarget);
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs the asset skin folders, then parses skins/<skinpath>/skinconfig.xml with
	 * XMLApkParse.parseXmlForSkin. It returns true regardless of what failed. constructChargeView
	 * reads the Data image and colour fields immediately after calling it.
	 */
	private boolean getSkinsValue(String skinpath) {

		InputStream setupXmlInput = null;
		
		String[] list = null;
		try {
			list = getResources().getAssets().list("skins");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		for(int i =0;i<list.length;i++){
			Log.i("","getResources().getAssets() =  " + list[i]);
		}
		try {
			setupXmlInput = getResources().getAssets().open("skins/" + skinpath
					+ "/skinconfig.xml");
		} catch (IOException e) {
			e.printStackTrace();
		}
		XMLApkParse parser = new XMLApkParse();
		try {
			parser.parseXmlForSkin(setupXmlInput, skinpath);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return true;
	}
	
	/**
	 * Inflates card_recharge by name and wires every control. Each view is found by resource name,
	 * given a Data colour, given a background decoded from an asset, and registered with this
	 * activity as listener. Returns null when no skin path is configured. The fields assigned here
	 * are what the click, item and radio handlers use, so this must run before any of them fire.
	 */
	private View constructChargeView(Activity act){
		View view = null;
		String skinspath = getSkinsPath();
		Log.i("","skinspath = " + skinspath);
		if (TextUtils.isEmpty(skinspath)) 
			view = null;
		else {
			getSkinsValue(skinspath);
			
			LayoutInflater li = act.getLayoutInflater();
			
			int id;
			id = getResources().getIdentifier("card_recharge", "layout", getPackageName());
			Log.e(Tag, "id="+id);
			view = li.inflate(id, null);
			
			id = getResources().getIdentifier("card_recharge_type_title", "id", getPackageName());
			tvTypeYue = ((TextView) view.findViewById(id));
			// Color.parseColor takes "#RRGGBB" strings such as "#f08019", the form used by the
			// skin colour arrays in onClick.
			tvTypeYue.setTextColor(Color.parseColor(Data.defaultColor_cardType));
			
			id = getResources().getIdentifier("card_recharge_rg_yue", "id", getPackageName());
			gridYue = (NoCompressGrid)view.findViewById(id);
			// Choices come from Utils.getYueType. onItemClick uses this grid's selection to show
			// or hide the balance controls and to set isYu.
			ArrayList<String> listRegion = Utils.getYueType(con);
			GridViewAdapter yueAdapter = new GridViewAdapter(listRegion,con);
			gridYue.setAdapter(yueAdapter);
			gridYue.setOnItemClickListener(this);
			// Column width is given in pixels.
			gridYue.setColumnWidth(50);
			
			
			id = getResources().getIdentifier("card_recharge_card_yue", "id", getPackageName());
			tvAmountTitleYue = ((TextView) view.findViewById(id));
			tvAmountTitleYue.setTextColor(Color.parseColor(Data.defaultColor_cardNum));
			
			
			id = getResources().getIdentifier("card_recharge_amount", "id", getPackageName());
			tvAmount = ((TextView) view.findViewById(id));
			tvAmount.setTextColor(Color.parseColor(Data.defaultColor_cardNum));
			
			// One stream variable is reused for every asset. Each BitmapDrawable decodes the
			// stream opened just before it.
			InputStream is = null;
			try {
				is = con.getAssets().open(Data.cardPwImage);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			BitmapDrawable bitDraw = new BitmapDrawable(is);
			tvAmount.setBackgroundDrawable(bitDraw);
			// The amount from the launching Intent is shown read-only. It is sent as the extra
			// amount in the balance-card request and returned as "amount" on that success.
			tvAmount.setText(Data.strAmount);
			tvAmount.setEnabled(false);
			
			id = getResources().getIdentifier("card_recharge_query", "id", getPackageName());
			btnQueryYue = ((Button) view.findViewById(id));
			btnQueryYue.setOnClickListener(this);
			btnQueryYue.setTextColor(Color.parseColor(Data.defaultColor_query));
			
			try {
				is = con.getAssets().open(Data.yueImage_query);
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			BitmapDrawable bitDraw1 = new BitmapDrawable(is);
			btnQueryYue.setBackgroundDrawable(bitDraw1);
			
			id = getResources().getIdentifier("card_et_yue", "id", getPackageName());
			tvYue = ((TextView) view.findViewById(id));
			tvYue.setTextColor(Color.parseColor(Data.defaultColor_cardNum));
			try {
				is = con.getAssets().open(Data.cardPwImage);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			BitmapDrawable bitDraw2 = new BitmapDrawable(is);
			tvYue.setBackgroundDrawable(bitDraw2);
			

			
			id = getResources().getIdentifier("title_only_panel", "id", getPackageName());
			rlTitle = ((RelativeLayout) view.findViewById(id));
			try {
				is = con.getAssets().open(Data.titleImage);
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			BitmapDrawable bitDraw3 = new BitmapDrawable(is);
			rlTitle.setBackgroundDrawable(bitDraw3);
			
			id = getResources().getIdentifier("tv_title", "id", getPackageName());
			ivLogo = ((ImageView) view.findViewById(id));
			try {
				is = con.getAssets().open(Data.logoImage);
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			BitmapDrawable bitDraw4 = new BitmapDrawable(is);
			ivLogo.setBackgroundDrawable(bitDraw4);
		
			
			id = getResources().getIdentifier("card_recharge_type", "id", getPackageName());
			rgCardType = ((RadioGroup) view.findViewById(id));
			rgCardType.setOnCheckedChangeListener(this);

			id = getResources().getIdentifier("card_recharge_cmcc", "id", getPackageName());
			rbCmcc = ((RadioButton) view.findViewById(id));
			// CMCC starts selected, matching cardRechargeType's initial value of 1 and the bottom
			// drawable set just below.
			rbCmcc.setChecked(true);
			rbCmcc.setTextColor(Color.parseColor(Data.selectColor_operator));
			try {
				is = con.getAssets().open(Data.cardTypeImage);
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			BitmapDrawable bitDraw5 = new BitmapDrawable(is);
			// The selected operator is marked by a drawable under its label. onCheckedChanged
			// moves it to whichever button becomes checked.
			rbCmcc.setCompoundDrawablesWithIntrinsicBounds(null,null, null, bitDraw5);
			
			id = getResources().getIdentifier("card_recharge_unicom", "id", getPackageName());
			rbUnicom = ((RadioButton) view.findViewById(id));
			rbUnicom.setTextColor(Color.parseColor(Data.defaultColor_operator));
			
			id = getResources().getIdentifier("card_recharge_ct", "id", getPackageName());
			rbCt = ((RadioButton) view.findViewById(id));
			rbCt.setTextColor(Color.parseColor(Data.defaultColor_operator));
			
			
			id = getResources().getIdentifier("card_recharge_long_line", "id", getPackageName());
			ivCardLongLine = ((ImageView) view.findViewById(id));
			try {
				is = con.getAssets().open(Data.cardLongline);
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			BitmapDrawable bitDraw6 = new BitmapDrawable(is);
			ivCardLongLine.setBackgroundDrawable(bitDraw6);
			
			id = getResources().getIdentifier("panel_mid_image", "id", getPackageName());
			llMidImage = ((LinearLayout) view.findViewById(id));
			try {
				is = con.getAssets().open(Data.midImage);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			BitmapDrawable bitDraw7 = new BitmapDrawable(is);
			llMidImage.setBackgroundDrawable(bitDraw7);

			id = getResources().getIdentifier("card_recharge_card_type_title", "id", getPackageName());
			tvCardTypeTitle = ((TextView) view.findViewById(id));
			tvCardTypeTitle.setTextColor(Color.parseColor(Data.defaultColor_cardType));
			
			id = getResources().getIdentifier("card_recharge_card_type", "id", getPackageName());
			gridCardType = (NoCompressGrid)view.findViewById(id);
			listRegion = Utils.getCmccType(con);
			GridViewAdapter cardTypeAdapter = new GridViewAdapter(listRegion,con);
			gridCardType.setAdapter(cardTypeAdapter);
			gridCardType.setOnItemClickListener(this);
			gridCardType.setColumnWidth(50);
			
			id = getResources().getIdentifier("card_recharge_card_amount", "id", getPackageName());
			tvCardAmountTitle = ((TextView) view.findViewById(id));
			tvCardAmountTitle.setTextColor(Color.parseColor(Data.defaultColor_cardType));
			
			
			id = getResources().getIdentifier("card_recharge_money", "id", getPackageName());
			gridAmount = (NoCompressGrid) view.findViewById(id);
			// Initial amounts for card type 1. The list is replaced whenever the operator or
			// region changes, and the submit path indexes it with lastCardAmountIndex.
			listCurrentAmount = Utils.getSupportedAmountList(cardRechargeType,"");
			GridViewAdapter amountAdapter = new GridViewAdapter(listCurrentAmount,con);
			gridAmount.setAdapter(amountAdapter);
			gridAmount.setOnItemClickListener(this);
			
			
			id = getResources().getIdentifier("card_recharge_card_serial", "id", getPackageName());
			tvCardNum = (TextView) view.findViewById(id);
			
			id = getResources().getIdentifier("card_recharge_card_password", "id", getPackageName());
			tvCardPwd = (TextView) view.findViewById(id);
			tvCardNum.setTextColor(Color.parseColor(Data.defaultColor_cardNum));
			tvCardPwd.setTextColor(Color.parseColor(Data.defaultColor_cardNum));
			
			id = getResources().getIdentifier("card_recharge_card_num_et", "id", getPackageName());
			etCardNum = (EditText) view.findViewById(id);
			
			
			id = getResources().getIdentifier("card_recharge_pwd", "id", getPackageName());
			etCardPwd = (EditText) view.findViewById(id);
			
			try {
				is = con.getAssets().open(Data.cardPwImage);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			BitmapDrawable bitDraw8 = new BitmapDrawable(is);
			etCardNum .setBackgroundDrawable(bitDraw8);
			// The same drawable object backs both input fields.
			etCardPwd.setBackgroundDrawable(bitDraw8);
			etCardNum.setTextColor(Color.parseColor(Data.defaultColor_cardNum));
			etCardPwd.setTextColor(Color.parseColor(Data.defaultColor_cardNum));
			
			id = getResources().getIdentifier("card_recharge_ok", "id", getPackageName());
			btnConfirm = (Button) view.findViewById(id);
			btnConfirm.setOnClickListener(this);
			
			// Dims the background to alpha 120 while pressed or dragged and restores 255 on
			// release. Returning false lets the normal click still reach onClick.
			btnConfirm.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					Button btn= (Button) v;
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						btn.getBackground().setAlpha(120);
					}else if(event.getAction() == MotionEvent.ACTION_MOVE) {
						btn.getBackground().setAlpha(120);
					} else if(event.getAction() == MotionEvent.ACTION_UP) {
						btn.getBackground().setAlpha(255);
					}
					return false;
				}
			}
			);
			
			id = getResources().getIdentifier("card_recharge_leave", "id", getPackageName());
			btnBack = (Button) view.findViewById(id);
			btnBack.setOnClickListener(this);
			
			btnBack.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					Button btn= (Button) v;
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						btn.getBackground().setAlpha(120);
					}else if(event.getAction() == MotionEvent.ACTION_MOVE) {
						btn.getBackground().setAlpha(120);
					} else if(event.getAction() == MotionEvent.ACTION_UP) {
						btn.getBackground().setAlpha(255);
					}
					return false;
				}
			}
			);

			try {
				is = con.getAssets().open(Data.btnImage);
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			BitmapDrawable bitDraw9 = new BitmapDrawable(is);
			btnConfirm.setBackgroundDrawable(bitDraw9);
			// Both buttons share this single drawable.
			btnBack.setBackgroundDrawable(bitDraw9);
			btnConfirm.setTextColor(Color.parseColor(Data.defaultColor_btn));
			btnBack.setTextColor(Color.parseColor(Data.defaultColor_btn));
			
			id = getResources().getIdentifier("panel_bottom_image", "id", getPackageName());
			rlBottomImage = ((RelativeLayout) view.findViewById(id));
			try {
				is = con.getAssets().open(Data.bottomeImage);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			BitmapDrawable bitDraw10 = new BitmapDrawable(is);
			rlBottomImage.setBackgroundDrawable(bitDraw10);
			
			id = getResources().getIdentifier("card_recharge_tips", "id", getPackageName());
			tvTips = ((TextView) view.findViewById(id));
			tvTips.setTextColor(Color.parseColor(Data.defaultColor_tips));
			
			id = getResources().getIdentifier("card_recharge_more", "id", getPackageName());
			tvMore = ((TextView) view.findViewById(id));
			try {
				is = con.getAssets().open(Data.moreImage);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			BitmapDrawable bitDraw11 = new BitmapDrawable(is);
			tvMore.setBackgroundDrawable(bitDraw11);
			tvMore.setTextColor(Color.parseColor(Data.defaultColor_more));
			
			id = getResources().getIdentifier("card_recharge_change_skin", "id", getPackageName());
			btnChangeSkin = ((Button) view.findViewById(id));
			try {
				is = con.getAssets().open(Data.moreImage);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			BitmapDrawable bitDraw12 = new BitmapDrawable(is);
			btnChangeSkin.setBackgroundDrawable(bitDraw12);
			btnChangeSkin.setOnClickListener(this);
			btnChangeSkin.setTextColor(Color.parseColor(Data.defaultColor_more));
			
			
			id = getResources().getIdentifier("card_recharge_compress", "id", getPackageName());
			tvCompress = ((TextView) view.findViewById(id));
			try {
				is = con.getAssets().open(Data.moreImage);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			BitmapDrawable bitDraw13 = new BitmapDrawable(is);
			tvCompress.setBackgroundDrawable(bitDraw13);
			tvCompress.setTextColor(Color.parseColor(Data.defaultColor_more));
			
			
			id = getResources().getIdentifier("card_recharge_more", "id", getPackageName());
			// These ids are the same ones looked up for tvMore and tvCompress, so these fields are
			// second references to those views, used by onClick to swap their visibility.
			btnNoticeMore = ((TextView) view.findViewById(id));
			btnNoticeMore.setOnClickListener(this);

			id = getResources().getIdentifier("card_recharge_compress", "id", getPackageName());
			btnNoticeCompress = ((TextView) view.findViewById(id));
			btnNoticeCompress.setOnClickListener(this);
			
			
			id = getResources().getIdentifier("iv_seperater", "id", getPackageName());
			ivSeprater = ((ImageView) view.findViewById(id));
			try {
				is = con.getAssets().open(Data.seperatorImage);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			BitmapDrawable bitDraw14 = new BitmapDrawable(is);
			ivSeprater.setBackgroundDrawable(bitDraw14);
			
			
			id = getResources().getIdentifier("card_recharge_notice", "id", getPackageName());
			tvNotice = ((TextView) view.findViewById(id));
			tvNotice.setTextColor(Color.parseColor(Data.defaultColor_content));
			// The initial notice text comes from the skin data. The expand and collapse buttons
			// later replace it with string resources.
			tvNotice.setText(Data.tips_content);
			
			
			id = getResources().getIdentifier("card_recharge_scroll", "id", getPackageName());
			// Kept so onClick can scroll after the notice text changes.
			scroll = ((ScrollView)view.findViewById(id));
		
			
		}
		return view;

	}



	/**
	 * Dispatches on the clicked view's id, resolved by resource name on every check. It covers the
	 * notice expand and collapse toggles, the order dialog's confirm, balance query, card submit,
	 * leave, and the skin cycle button.
	 */
	public void onClick(View v) {
		
		
		int id = v.getId();
		Log.i("","v.getId() = " + v.getId());
		if(id == getSourceId("card_recharge_compress", "id")){
			Log.i("","getSourceId(card_recharge_compress) = " + getSourceId("card_recharge_compress", "id"));
			// setText with an int treats it as a string resource id, so the notice switches to the
			// short text resource.
			tvNotice.setText(getSourceId("cmcc_notice_simple", "string"));
			btnNoticeCompress.setVisibility(View.GONE);
			btnNoticeMore.setVisibility(View.VISIBLE);
			// Posted so the scroll runs after the text change has been laid out.
			scroll.post(new Runnable() {
                @Override
                public void run() {
                      scroll.smoothScrollTo(0,0); 
                }
            });    
			isCompress = !isCompress;
		}else if(id == getSourceId("card_recharge_more", "id")){
			Log.i("","getSourceId(card_recharge_more) = " + getSourceId("card_recharge_more", "id"));
			tvNotice.setText(getSourceId("cmcc_notice", "string"));
			// The full notice is drawn at 12sp; collapsing does not reset the size.
			tvNotice.setTextSize(12f);
			btnNoticeCompress.setVisibility(View.VISIBLE);
			btnNoticeMore.setVisibility(View.GONE);
			scroll.post(new Runnable() {
               @Override
               public void run() {
                     // Scrolls to y = 415 pixels once the longer notice has been laid out.
                     scroll.smoothScrollTo(0,415); 
               }
           }); 
			isCompress = !isCompress;
		}else if(id == getSourceId("btn_confirm", "id")){
			Log.i("","getSourceId(btn_confirm) = " + getSourceId("btn_confirm", "id"));
			Utils.setDialogBack((Activity) con, Data.F_DARD);
			switch (Data.pay_kind) {
			// 0为上层调用入口，1为插件单独工作的入口
			case Data.KIND_PAY_19:
				// A pay dialog already on screen turns the press into a no-op.
				if (diaPay != null && diaPay.isShowing())
					return;
				showOrHideInputMethod();
				break;

			default:
				break;
			}
			
		}else if(id == getSourceId("card_recharge_query", "id")){		
			String strNum = etCardNum.getText().toString();
			String strPwd = etCardPwd.getText().toString();
			Log.e(Tag, "card type = " + cardRechargeType);
			// getCardNumLen gives {serial length, password length}, and both are exact. With a
			// rule of {17, 18}, a 16-character serial gets the serial toast and nothing is sent.
			int[] cardNumRule = Utils.getCardNumLen(cardRechargeType);
			if (strNum.length() != cardNumRule[0]) {
				Toast.makeText(con, "序列号为"+cardNumRule[0]+"位", Toast.LENGTH_SHORT)
						.show();
			} else if (strPwd.length() != cardNumRule[1]) {
				Toast
						.makeText(con, "卡密码为"+cardNumRule[1]+"位", Toast.LENGTH_SHORT).show();
			} else {
				waitDia = new WaitDialog(con, "正在查询余额");
				waitDia.show();
				// Regional types (10 and up) are sent as 1, while operators 1 to 3 are sent as
				// themselves. For example, cardRechargeType 12 sends 1 and 2 sends 2.
				int type = 1;
				if(cardRechargeType > 3)
					type = 1;
				else 
					type = cardRechargeType;
				new NetThread(Data.CMD_CARD_QUERY, SignPack.rechargeQuery(Data.strMxId,
								Data.str3Key,type,strNum,strPwd), showRetHandler).start();
			}
		}else if (id == getSourceId("card_recharge_ok", "id")) {
			Log.i("","getSourceId(card_recharge_ok) = " + getSourceId("card_recharge_ok", "id"));
			String strNum = etCardNum.getText().toString();
			String strPwd = etCardPwd.getText().toString();
			String strYueAmount = tvAmount.getText().toString();
			Log.e(Tag, "card type = " + cardRechargeType);
			int[] cardNumRule = Utils.getCardNumLen(cardRechargeType);
			if (strNum.length() != cardNumRule[0]) {
				Toast.makeText(con, "序列号为"+cardNumRule[0]+"位", Toast.LENGTH_SHORT)
						.show();
			} else if (strPwd.length() != cardNumRule[1]) {
				Toast
						.makeText(con, "卡密码为"+cardNumRule[1]+"位", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(strYueAmount) ){
				Toast.makeText(con, "请输入订单金额", Toast.LENGTH_SHORT).show();
			}else {
				// The face value comes from the amount grid's current row, not from the read-only
				// amount field.
				String strSelAmount = listCurrentAmount.get(lastCardAmountIndex);
				waitDia = new WaitDialog(con, "正在充值");
				waitDia.show();
				int type = 1;
				if(cardRechargeType > 3)
					type = 1;
				else 
					type = cardRechargeType;
				
				// isYu is set by the balance-card grid. When true, the balance-card request also
				// carries the Intent amount; when false, the plain card recharge is sent.
				if(isYu){
					new NetThread(Data.CMD_CARD_CHARGE_YUE, SignPack.rechargeByYueCard(Data.strOrderId,
						strSelAmount, Data.strNotify, Data.strMxId, Data.str3Key,
						type,strNum,strPwd,strUserName,strUserPhone,
						strUserMobile,strUserEmail,strOrderDesc,strYueAmount),showRetHandler).start();
				}else{
					new NetThread(Data.CMD_CARD_CHARGE, SignPack.rechargeByCard(Data.strOrderId,
						strSelAmount, Data.strNotify, Data.strMxId, Data.str3Key,
						type,strNum,strPwd,strUserName,strUserPhone,
						strUserMobile,strUserEmail,strOrderDesc),showRetHandler).start();
				}
				Log.e(Tag, "send after");
			}
		} else if (id == getSourceId("btn_back", "id") || id == getSourceId("card_recharge_leave", "id")) {
			// Restores window brightness before closing. This branch serves both the dialog's back
			// button and the form's leave button.
			Utils.setDialogBack((Activity) con, Data.F_LIGHT);
			this.finish();
		}else if(id == getSourceId("card_recharge_change_skin", "id")){
			try {
			Log.e(Tag, "skin btn press");
			// The selection file is rewritten to "blue" on every press, independent of which
			// folder the cycle below picks.
			InputStream is1 = new FileInputStream(skinSelSavePath);
			setSkinPath(is1, "blue");
		

				String	[] skinpath={"skins/game/","skins/blue/","skins/green/","skins/normal/"};
				// skinIndex grows by one per press and wraps over four folders: presses 0, 1, 2, 3
				// and 4 pick game, blue, green, normal, game. Both colour arrays are indexed the
				// same way, so they must keep four entries in this order.
				int curindex = skinIndex++ % skinpath.length;
				
				String [] strSelectColor = new String[]{"#f08019","#19c0f0","#65DA1E","#112233"};
				String [] strDefaultColor = new String[]{"#00FF00","#FF0000","#0000FF","#443322"};
				
				
				SetSkin.changeSkin(this, skinpath[curindex], getChangeViews(), getChangePng());
				SetSkin.changeColor(this,strDefaultColor[curindex],strSelectColor[curindex]);
				// These Data paths are updated because later redraws, the grid adapters and other
				// asset loads open images from Data rather than from the folder chosen here.
				Data.yueImage_query = skinpath[curindex] + "querybtn.png";

				Data.cardPwImage = skinpath[curindex] + "inputbottom.png";
				
				
				Data.logoImage_plugin = skinpath[curindex] + "waittitle.png";
				Data.aniImage_plugin = skinpath[curindex] + "waitanimate.png";
				Data.backImage_plugin = skinpath[curindex] + "waitbg.png";
				
				
				// Only the checked operator gets the select colour and the light.png marker. The
				// loop below resets the others to the default colour.
				RadioButton rbcurrent = (RadioButton) findViewById(rgCardType.getCheckedRadioButtonId());
				rbcurrent.setTextColor(Color.parseColor(Data.selectColor_operator));

				tvTypeYue.setTextColor(Color.parseColor(Data.defaultColor_cardType));
				tvAmountTitleYue.setTextColor(Color.parseColor(Data.defaultColor_cardNum));
				tvAmount.setTextColor(Color.parseColor(Data.defaultColor_cardNum));
				InputStream is = null;
				try {
					is = con.getAssets().open(Data.cardPwImage);
				} catch (IOException e3) {
					e3.printStackTrace();
				}
				BitmapDrawable bitDraw = new BitmapDrawable(is);
				tvAmount.setBackgroundDrawable(bitDraw);
				btnQueryYue.setTextColor(Color.parseColor(Data.defaultColor_query));
				
				
				try {
					is = con.getAssets().open(Data.yueImage_query);
				} catch (IOException e3) {
					e3.printStackTrace();
				}
				BitmapDrawable bitDraw1 = new BitmapDrawable(is);
				btnQueryYue.setBackgroundDrawable(bitDraw1);
				tvYue.setTextColor(Color.parseColor(Data.defaultColor_cardNum));

				try {
					is = con.getAssets().open(Data.cardPwImage);
				} catch (IOException e3) {
					e3.printStackTrace();
				}
				BitmapDrawable bitDraw2 = new BitmapDrawable(is);
				tvYue.setBackgroundDrawable(bitDraw2);

				
				// Opened outside an inner try, so a missing light.png jumps to the outer catch and
				// leaves the rest of the restyle undone.
				Data.cardTypeImage = skinpath[curindex] + "light.png";
				
				
				is = con.getAssets().open(Data.cardTypeImage);
				BitmapDrawable bitDraw3 = new BitmapDrawable(is);
				rbcurrent.setCompoundDrawablesWithIntrinsicBounds(null,null, null, bitDraw3);
				
				for(int j = 0;j<rgCardType.getChildCount();j++){
					RadioButton rbcurrent1 = (RadioButton)findViewById(rgCardType.getChildAt(j).getId());
					
					if(rgCardType.getChildAt(j).getId() != rgCardType.getCheckedRadioButtonId())
						rbcurrent1.setTextColor(Color.parseColor(Data.defaultColor_operator));
				}

				tvCardTypeTitle.setTextColor(Color.parseColor(Data.defaultColor_cardType));
				
				
				Data.radioSelImage = skinpath[curindex] + "radio_selected.png";
				Data.radioUnselImage = skinpath[curindex] + "radio_unselected.png";
				// Only rows currently present as grid children are restyled. The row at
				// lastYueIndex gets the selected image and colour; every other row gets the
				// unselected pair.
				for (int i = 0; i < gridYue.getChildCount(); i++) {
					View view = gridYue.getChildAt(i);
					if(view != null )
					if (i != lastYueIndex) {
					ImageView imrb = (ImageView) view.findViewById(getSourceId("card_recharge_item_rb", "id"));
					
					is = con.getAssets().open(Data.radioUnselImage);
					BitmapDrawable bitDraw4 = new BitmapDrawable(is);
					imrb.setBackgroundDrawable(bitDraw4);
					
					TextView tv = (TextView) view.findViewById(getSourceId("card_recharge_item_iv", "id"));
					tv.setTextColor(Color.parseColor(Data.defaultColor_cardType));
				} else {
					ImageView imrb = (ImageView) view.findViewById(getSourceId("card_recharge_item_rb", "id"));
					
					is = con.getAssets().open(Data.radioSelImage);
					BitmapDrawable bitDraw4 = new BitmapDrawable(is);
					imrb.setBackgroundDrawable(bitDraw4);
					
					TextView tv = (TextView) view.findViewById(getSourceId("card_recharge_item_iv", "id"));
					tv.setTextColor(Color.parseColor(Data.selectColor_cardType));
				}
				}

				// Same restyle for the region grid, keyed on lastCardRegionIndex.
				for (int i = 0; i < gridCardType.getChildCount(); i++) {
					View view = gridCardType.getChildAt(i);
					if(view != null )
					if (i != lastCardRegionIndex) {
					ImageView imrb = (ImageView) view.findViewById(getSourceId("card_recharge_item_rb", "id"));
					
					is = con.getAssets().open(Data.radioUnselImage);
					BitmapDrawable bitDraw4 = new BitmapDrawable(is);
					imrb.setBackgroundDrawable(bitDraw4);
					
					TextView tv = (TextView) view.findViewById(getSourceId("card_recharge_item_iv", "id"));
					tv.setTextColor(Color.parseColor(Data.defaultColor_cardType));
				} else {
					ImageView imrb = (ImageView) view.findViewById(getSourceId("card_recharge_item_rb", "id"));
					
					is = con.getAssets().open(Data.radioSelImage);
					BitmapDrawable bitDraw4 = new BitmapDrawable(is);
					imrb.setBackgroundDrawable(bitDraw4);
					
					TextView tv = (TextView) view.findViewById(getSourceId("card_recharge_item_iv", "id"));
					tv.setTextColor(Color.parseColor(Data.selectColor_cardType));
				}
				}


				tvCardAmountTitle.setTextColor(Color.parseColor(Data.defaultColor_cardType));
				
				// Same restyle for the amount grid, keyed on lastCardAmountIndex.
				for (int i = 0; i < gridAmount.getChildCount(); i++) {
					View view = gridAmount.getChildAt(i);
					if(view != null )
					if (i != lastCardAmountIndex) {
					ImageView imrb = (ImageView) view.findViewById(getSourceId("card_recharge_item_rb", "id"));
					
					is = con.getAssets().open(Data.radioUnselImage);
					BitmapDrawable bitDraw4 = new BitmapDrawable(is);
					imrb.setBackgroundDrawable(bitDraw4);
					
					TextView tv = (TextView) view.findViewById(getSourceId("card_recharge_item_iv", "id"));
					tv.setTextColor(Color.parseColor(Data.defaultColor_cardType));
				} else {
					ImageView imrb = (ImageView) view.findViewById(getSourceId("card_recharge_item_rb", "id"));
					
					is = con.getAssets().open(Data.radioSelImage);
					BitmapDrawable bitDraw4 = new BitmapDrawable(is);
					imrb.setBackgroundDrawable(bitDraw4);
					
					TextView tv = (TextView) view.findViewById(getSourceId("card_recharge_item_iv", "id"));
					tv.setTextColor(Color.parseColor(Data.selectColor_cardType));
				}
				}
				tvCardNum.setTextColor(Color.parseColor(Data.defaultColor_cardNum));
				tvCardPwd.setTextColor(Color.parseColor(Data.defaultColor_cardNum));
				etCardNum.setTextColor(Color.parseColor(Data.defaultColor_cardNum));
				etCardPwd.setTextColor(Color.parseColor(Data.defaultColor_cardNum));

				
				btnConfirm.setTextColor(Color.parseColor(Data.defaultColor_btn));
				btnBack.setTextColor(Color.parseColor(Data.defaultColor_btn));
				
				tvTips.setTextColor(Color.parseColor(Data.defaultColor_tips));
				
				tvMore.setTextColor(Color.parseColor(Data.defaultColor_more));
				tvCompress.setTextColor(Color.parseColor(Data.defaultColor_more));
				
				btnChangeSkin.setTextColor(Color.parseColor(Data.defaultColor_more));

				tvNotice.setTextColor(Color.parseColor(Data.defaultColor_content));
				
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds a 15-character id from the month-to-second timestamp followed by a random int, cut to
	 * 15 characters. For example "0412093015" plus "123456789" gives "0412093015123456789", cut to
	 * "041209301512345". A negative int contributes its minus sign.
	 */
	String getOutTradeNo() {  
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");  
		Date date = new Date();  
		String strKey = format.format(date);  

		Random r = new Random();  
		strKey = strKey + r.nextInt();  
		strKey = strKey.substring(0, 15);  
		return strKey;  
	}  
	
	/**
	 * Third handshake step. Without a stored plugin_id it makes a fresh RSA key pair and asks the
	 * server for its public key. With one, it restores the plugin id, server key, server id and
	 * private key from storage and asks the server to validate them. Both replies are handled by
	 * showRetHandler.
	 */
	public void initPluginKey(Context con)
			throws UnsupportedEncodingException {
		if (Utils.getOrSaveInXml(con, "plugin_id", null, false) == null) {
			// Runs before the request is built, because the request sends Data.plugin_public_key.
			RSAHelper.generateKey();
			new NetThread(Data.CMD_GET_SERVER_PUBLICKEY, SignPack
					.getServerPublicKey(Data.plugin_public_key),showRetHandler).start();
		} else {
			Data.pluginId = Utils.getOrSaveInXml(con, "plugin_id", "", false);
			Data.server_public_key = Utils.getOrSaveInXml(con, "sukey", "", false);
			Data.serverId = Utils.getOrSaveInXml(con, "sid", "", false);
			Data.plugin_private_key = Utils.getOrSaveInXml(con, "private_key","", false);
			new NetThread(Data.CMD_INVALIDATE_KEY, SignPack.invalidateKey(Data.serverId,Data.pluginId),showRetHandler).start();
		}
	}



	/**
	 * Receives every NetThread reply on the main thread, keyed by msg.what. Each body is parsed
	 * and checked against Data.test_key. A null map counts as a failed or unverifiable reply: the
	 * wait dialog is dismissed, the activity finishes and dealServerTimeout runs.
	 */
	private Handler showRetHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A local copy shadows the outer field, so the helpers receive whichever context is
			// current when the reply arrives.
			Context con = PayPluginActivity.this.con;
			Map<String, String> strMap = StringUtils.analyzeWithMd5((String) msg.obj, Data.test_key);
			if (strMap != null) {
			// Every branch except the device-info one reads this status, so a reply without it
			// fails on the equals calls below.
			String strStatus = strMap.get(Data.STATUS);
			int msgId = msg.what;
			switch (msgId) {
			case Data.CMD_PAY_ALIAS:
				dealPay(strMap, strStatus);
				break;

			case Data.CMD_GET_SERVER_PUBLICKEY:
				Utils.setDialogBack((Activity) PayPluginActivity.this.con, Data.F_LIGHT);//关闭灰暗特效
				// dealGetServerKey may replace view with a rebuilt form. The visibility call after
				// it therefore applies to whichever view the field then holds.
				dealGetServerKey(con, strMap, strStatus);
				waitDia.dismiss();
				view.setVisibility(View.VISIBLE);
				break;
			case Data.CMD_INVALIDATE_KEY:				
				Utils.setDialogBack((Activity) PayPluginActivity.this.con, Data.F_LIGHT);//关闭灰暗特效
				dealInvalidateKey(con, strMap, strStatus);
				waitDia.dismiss();
				view.setVisibility(View.VISIBLE);
				break;
			case Data.CMD_SEND_MOBILEINFO:
				try {
					String strKey = strMap.get("content");
					if (strKey != null)
						Data.test_key = CipherUtil.decryptData(strKey,Data.strTime);
					try {
						initPluginKey(con);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Data.CMD_GET_3_PUBLICKEY:
				if (strStatus.equals(Data.STATUS_OK)) {
				Data.app3PrivateKey = strMap.get("private_key");
				}
				break;
			case Data.CMD_IS_NEED_LATLONG:
				waitDia.dismiss();
				// Only a "Y" flag, compared ignoring case, triggers the location read before
				// initPlugin. Any other flag sends whatever coordinates Data already holds.
				if (strStatus.equals(Data.STATUS_OK)) {
					try {
						Data.latlong_on = CipherUtil.decryptData(strMap.get("content"),Data.strTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (Data.latlong_on.equalsIgnoreCase("Y")){
											
						mGetLocationResults.run(); // 先取到位置，下面的 initPlugin 才能带上
						
					}
					initPlugin();
				} else{
					// The status string must be numeric, because it is parsed as an int for the
					// dialog.
					msgDia = new NoticeMsgDialog(con, 0, Integer.parseInt(strStatus), "提示信息", "网络连接失败！");
					msgDia.show();
				}
				break;	
			case Data.CMD_CARD_CHARGE:
				waitDia.dismiss();
				if (strStatus.equals(Data.STATUS_OK)) {
					msgDia = new NoticeMsgDialog(con, 0, Integer.parseInt(strStatus), "提示信息", "充值成功，订单号为"+strMap.get("order_id"));
					msgDia.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
						public void onOK() {
							msgDia.dismiss();
							PayPluginActivity.this.finish();
						}
					});
					// The result carries the card serial and the face value from the amount grid.
					// RESULT_OK is set before the dialog, and the activity finishes when the user
					// confirms.
					Intent inte = PayPluginActivity.this.getIntent();
					inte.putExtra("card_no",etCardNum.getText().toString());
					inte.putExtra("amount",listCurrentAmount.get(lastCardAmountIndex));
					setResult(RESULT_OK, inte);
				} else{
					msgDia = new NoticeMsgDialog(con, 0, Integer.parseInt(strStatus), "提示信息", "充值失败！");
				}
				msgDia.show();
				break;
				
			case Data.CMD_CARD_QUERY:
				// The balance text is written before the status is checked, so a failed reply
				// still sets whatever balance field it carries.
				tvYue.setText(strMap.get("balance"));
				waitDia.dismiss();
				if (strStatus.equals(Data.STATUS_OK)) {
					msgDia = new NoticeMsgDialog(con, 0, Integer.parseInt(strStatus), "提示信息", "查询余额成功！余额为："+strMap.get("balance"));
				} else{
					msgDia = new NoticeMsgDialog(con, 0, Integer.parseInt(strStatus), "提示信息", "查询余额失败！");
				}
				msgDia.show();
				break;
			case Data.CMD_CARD_CHARGE_YUE:
				waitDia.dismiss();
				
				if (strStatus.equals(Data.STATUS_OK)) {
					msgDia = new NoticeMsgDialog(con, 0, Integer.parseInt(strStatus), "提示信息", "充值成功，订单号为"+strMap.get("order_id"));
					// Unlike the plain charge, no OK listener is set, so the activity stays open
					// after success. The extras also hold the Intent amount under "amount" and the
					// grid value under "select_amount".
					Intent inte = PayPluginActivity.this.getIntent();
					inte.putExtra("card_no",etCardNum.getText().toString());
					inte.putExtra("amount",tvAmount.getText().toString());
					inte.putExtra("select_amount",listCurrentAmount.get(lastCardAmountIndex));
					setResult(RESULT_OK, inte);
				} else{
					msgDia = new NoticeMsgDialog(con, 0, Integer.parseInt(strStatus), "提示信息", "充值失败！");
				}
				msgDia.show();
				break;
			}
			} else {
				// Reached only when analyzeWithMd5 returned null, whatever command the reply was
				// for.
				waitDia.dismiss();
				PayPluginActivity.this.finish();
				dealServerTimeout();
			}

			super.handleMessage(msg);
		}

		// On an OK reply it decrypts plugin_id and sukey with the session key and saves them,
		// together with the server id and both plugin keys, under fixed names. It then calls
		// initFor3App or rebuilds the form, depending on the pay kind. A non-OK reply changes
		// nothing, and exceptions are only logged.
		private void dealGetServerKey(Context con, Map<String, String> strMap,
				String strStatus) {
			
			if (strStatus.equals(Data.STATUS_OK)) {
				try {
					String strPluginId = strMap.get("plugin_id");
					String strSuKey = strMap.get("sukey");
					// Both fields must be present for anything to be saved. The pay-kind step
					// below runs either way.
					if (strPluginId != null && strSuKey != null) {
						Data.pluginId = CipherUtil.decryptData(strPluginId,Data.test_key);
						Data.serverId = strMap.get("sid");
						
						Data.server_public_key = CipherUtil.decryptData(strSuKey,Data.test_key);
						
						// The saved names match what initPluginKey reads back, so a later start
						// skips key generation and goes to validation.
						Utils.getOrSaveInXml(con, "sid", Data.serverId,true);
						Utils.getOrSaveInXml(con, "sukey", Data.server_public_key , true);
						Utils.getOrSaveInXml(con, "plugin_id", Data.pluginId ,true);
						Utils.getOrSaveInXml(con, "private_key",Data.plugin_private_key , true);
						Utils.getOrSaveInXml(con, "plugin_public_key",Data.plugin_public_key , true);
					}
					Log.e(Tag, "pay kind="+Data.pay_kind);
					switch (Data.pay_kind) {
					// 0为上层调用入口，1为插件单独工作的入口
					case Data.KIND_PAY_19:
						initFor3App(Data.strMxId, strPayInfo,
								(Activity) PayPluginActivity.this.con);
						break;

					case Data.KIND_PAY_CARD:
						// The new view becomes the field that the caller then makes visible.
						view = constructChargeView((Activity) PayPluginActivity.this.con);
						setContentView(view);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		// Decrypts the encrypted field of a pay reply with the plugin private key and shows a
		// success or error dialog built from the reply's description. The decrypted text is only
		// logged.
		private void dealPay(Map<String, String> strMap, String strStatus) {
			// Any exception in either branch, such as a missing field or a failed decrypt, lands
			// in the outer empty handler, and no dialog appears.
			try {
				if (strStatus.equals(Data.STATUS_OK)) {
					String str = strMap.get(serverEncry);
					// The field arrives URL-encoded, so it is decoded before RSA decryption.
					str = URLDecoder.decode(str, "utf-8");
					String strSrc = RSAHelper.decrypt(str,
							Data.plugin_private_key);
					final NoticeMsgDialog notDia = new NoticeMsgDialog(PayPluginActivity.this.con,
							0, 0, "成功", strMap.get(Data.ERRDESC));
					Utils.setDialogBack((Activity) PayPluginActivity.this.con, Data.F_DARD);
					notDia.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
						public void onOK() {
							notDia.dismiss();
							// The success OK closes the notice, the pay dialog and the order
							// dialog together.
							diaPay.dismiss();
							diaPayInfo.dismiss();
						}
					});
					notDia.show();
					Log.e(Tag, "strsrc=" + strSrc);
				} else {
					String str = strMap.get(serverEncry);
					try {
						str = URLDecoder.decode(str, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					String strSrc = RSAHelper.decrypt(str,
							Data.plugin_private_key);
					Log.e(Tag, "error strSrc=" + strSrc);
					final NoticeMsgDialog notDia = new NoticeMsgDialog(
							PayPluginActivity.this.con, 0, 1, "错误", strMap.get(Data.ERRDESC));
					Utils.setDialogBack((Activity) PayPluginActivity.this.con, Data.F_DARD);
					notDia.show();
				}
			} catch (Exception e) {
			}
		}

		// An OK status keeps the stored keys and continues exactly as dealGetServerKey does.
		// STATUS_ERROR carries a new server id and encrypted server key, which are saved without
		// moving on to the form. Any other status regenerates the RSA pair and restarts from the
		// public-key request.
		private void dealInvalidateKey(Context con, Map<String, String> strMap,
				String strStatus) {
			if (strStatus.equals(Data.STATUS_OK)) {
				Log.e(Tag, "pay kind="+Data.pay_kind);
				switch (Data.pay_kind) {
				// 0为上层调用入口，1为插件单独工作的入口
				case Data.KIND_PAY_19:
					initFor3App(Data.strMxId, strPayInfo,
							(Activity) PayPluginActivity.this.con);
					break;

				case Data.KIND_PAY_CARD:
					view = constructChargeView((Activity) PayPluginActivity.this.con);
					setContentView(view);
					break;
				}
			} else if (strStatus.equals(Data.STATUS_ERROR)) {
				Data.serverId = strMap.get("sid");
				try {
					Data.server_public_key = CipherUtil.decryptData(strMap
							.get("sukey"),Data.test_key);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Utils.getOrSaveInXml(con, "sid", Data.serverId, true);
				Utils.getOrSaveInXml(con, "sukey", Data.server_public_key,true);
			} else {
				RSAHelper.generateKey();
				new NetThread(Data.CMD_GET_SERVER_PUBLICKEY, SignPack
						.getServerPublicKey(Data.plugin_public_key),showRetHandler).start();
			}
		}

		// Shows a network error notice whose OK restores window brightness. It shows only when the
		// context is non-null and the activity is not finishing.
		private void dealServerTimeout() {
			
			final Activity act = (Activity)con;
			
			
			if (con != null && !act.isFinishing()){
				final NoticeMsgDialog msgDia = new NoticeMsgDialog(con, 0, 2, "错误", "网络异常,请稍后重试。");
				msgDia.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
					public void onOK() {
						msgDia.dismiss();
						Utils.setDialogBack((Activity) con, Data.F_LIGHT);
					}
				});
				msgDia.show();
			}
		
		}
	};
	
	
	/**
	 * Builds and shows the order summary dialog from recharge_confirm, with the amount in yuan,
	 * the order id and the goods name. It reassigns btnConfirm and btnBack to that dialog's
	 * buttons, whose clicks onClick handles by their btn_ ids.
	 */
	public void constructPayInfoView(Activity act){
		diaPayInfo = new Dialog(act,
				android.R.style.Theme_Light_Panel);
		LayoutInflater li = act.getLayoutInflater();
		View view = li.inflate(getSourceId("recharge_confirm", "layout"), null);
		btnConfirm = (Button) view.findViewById(getSourceId("btn_confirm", "id"));
		btnBack = (Button) view.findViewById(getSourceId("btn_back", "id"));
		btnBack.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		diaPayInfo.setContentView(view);
		diaPayInfo.show();
		// Dims the window behind the dialog right after it is shown.
		Utils.setDialogBack(act, Data.F_DARD);
		
		tvTitle = ((TextView) view.findViewById(getSourceId("tv_title", "id")));
		tvTitle.setText("订单信息");
		tvMoney = ((TextView) view.findViewById(getSourceId("tv_pay_money", "id")));
		tvOrderId = ((TextView) view.findViewById(getSourceId("tv_pay_order_id", "id")));
		tvOrdName = ((TextView) view.findViewById(getSourceId("tv_pay_order_name", "id")));
		tvMoney.setText(Data.strAmount+"元");
		tvOrderId.setText(Data.strOrderId);
		tvOrdName.setText(Data.strGoodName);
	}
	
	/**
	 * Creates the input manager on first use and, 300 ms later on a Timer thread, toggles the soft
	 * keyboard between shown and hidden.
	 */
	private void showOrHideInputMethod(){
		Timer timer = new Timer();
		if(inputMethodManager == null){
			inputMethodManager = (InputMethodManager)con.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		timer.schedule(new TimerTask() {
			public void run() {
				if (inputMethodManager != null) {
					inputMethodManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 300);
	}
	

	boolean isCompress = true;
	/**
	 * All selection indexes start at 0, matching the first row that each adapter draws as
	 * selected.
	 */
	int lastCardAmountIndex = 0;
	int lastYueIndex = 0;
	/**
	 * Set by the balance-card grid. It chooses between the balance-card and plain charge requests
	 * on submit.
	 */
	boolean isYu = false;
	int lastCardRegionIndex = 0;


	/**
	 * Moves the highlight in whichever grid was tapped: the previous row gets the unselected image
	 * and default colour, and the tapped row gets the selected pair. The region grid also changes
	 * the card type, amount list and hints; the balance grid also toggles the balance controls.
	 */
	public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
		if(parent == gridYue){
			Log.i("","lastYueIndex = " + lastYueIndex);
			// The branch reads the index chosen before this tap. If row 1 was selected, the query
			// button and balance field hide and isYu clears; if row 0 was selected, they show and
			// isYu is set.
			if(lastYueIndex == 1){
				btnQueryYue.setVisibility(View.GONE);
				tvYue.setVisibility(View.GONE);
				isYu = false;
			}else if(lastYueIndex == 0){
				btnQueryYue.setVisibility(View.VISIBLE); 
				tvYue.setVisibility(View.VISIBLE);
				isYu = true;
			}
			
			// getChildAt can return null for a position with no child view; the unstyle step is
			// skipped in that case.
			View view = parent.getChildAt(lastYueIndex);
			if(view != null ){
				ImageView rb = (ImageView) view.findViewById(getSourceId("card_recharge_item_rb", "id"));
				InputStream is = null;
				try { 
					is = con.getAssets().open(Data.radioUnselImage);
				} catch (IOException e) {
					e.printStackTrace();
				}
				BitmapDrawable bitDraw = new BitmapDrawable(is);
				rb.setBackgroundDrawable(bitDraw);
				TextView tv = (TextView) view.findViewById(getSourceId("card_recharge_item_iv", "id"));
				tv.setTextColor(Color.parseColor(Data.defaultColor_cardType));
			}
			lastYueIndex = position;
			View viewAmount = parent.getChildAt(lastYueIndex);
			ImageView imrb = (ImageView) viewAmount.findViewById(getSourceId("card_recharge_item_rb", "id"));
			InputStream is = null;
			try {
				is = con.getAssets().open(Data.radioSelImage);
			} catch (IOException e) {
				e.printStackTrace();
			}
			BitmapDrawable bitDraw = new BitmapDrawable(is);
			imrb.setBackgroundDrawable(bitDraw);
			TextView tv = (TextView) viewAmount.findViewById(getSourceId("card_recharge_item_iv", "id"));
			tv.setTextColor(Color.parseColor(Data.selectColor_cardType));
		}else if(parent == gridAmount){
			
			View view = parent.getChildAt(lastCardAmountIndex);
			if(view != null ){
				ImageView rb = (ImageView) view.findViewById(getSourceId("card_recharge_item_rb", "id"));
				InputStream is = null;
				try { 
					is = con.getAssets().open(Data.radioUnselImage);
				} catch (IOException e) {
					e.printStackTrace();
				}
				BitmapDrawable bitDraw = new BitmapDrawable(is);
				rb.setBackgroundDrawable(bitDraw);
				TextView tv = (TextView) view.findViewById(getSourceId("card_recharge_item_iv", "id"));
				tv.setTextColor(Color.parseColor(Data.defaultColor_cardType));
			}
			lastCardAmountIndex = position;
			View viewAmount = parent.getChildAt(lastCardAmountIndex);
			ImageView imrb = (ImageView) viewAmount.findViewById(getSourceId("card_recharge_item_rb", "id"));
			InputStream is = null;
			try {
				is = con.getAssets().open(Data.radioSelImage);
			} catch (IOException e) {
				e.printStackTrace();
			}
			BitmapDrawable bitDraw = new BitmapDrawable(is);
			imrb.setBackgroundDrawable(bitDraw);
			TextView tv = (TextView) viewAmount.findViewById(getSourceId("card_recharge_item_iv", "id"));
			tv.setTextColor(Color.parseColor(Data.selectColor_cardType));
		}else if (parent == gridCardType) {
			
			View viewType = parent.getChildAt(lastCardRegionIndex);
			if(viewType != null ){
				ImageView rb = (ImageView) viewType.findViewById(getSourceId("card_recharge_item_rb", "id"));
				InputStream is = null;
				try {
					is = con.getAssets().open(Data.radioUnselImage);
				} catch (IOException e) {
					e.printStackTrace();
				}
				BitmapDrawable bitDraw = new BitmapDrawable(is);
				rb.setBackgroundDrawable(bitDraw);
				TextView tv = (TextView) viewType.findViewById(getSourceId("card_recharge_item_iv", "id"));
				tv.setTextColor(Color.parseColor(Data.defaultColor_cardType));
			}
			
			lastCardRegionIndex = position;

			View viewCurrent = parent.getChildAt(lastCardRegionIndex);
			ImageView rb1 = (ImageView) viewCurrent.findViewById(getSourceId("card_recharge_item_rb", "id"));
			InputStream is = null;
			try {
				is = con.getAssets().open(Data.radioSelImage);
			} catch (IOException e) {
				e.printStackTrace();
			}
			BitmapDrawable bitDraw = new BitmapDrawable(is);
			rb1.setBackgroundDrawable(bitDraw);
			TextView tv = (TextView) viewCurrent.findViewById(getSourceId("card_recharge_item_iv", "id"));
			tv.setTextColor(Color.parseColor(Data.selectColor_cardType));

			// Position 0 gives 10, position 1 gives 11, and so on. setEditHint and
			// getSupportedAmountList both key off this number.
			cardRechargeType = 10 + position;
			listCurrentAmount = Utils.getSupportedAmountList(cardRechargeType,"");
			GridViewAdapter amountAdapter = new GridViewAdapter(listCurrentAmount,con);
			// A new adapter is installed, but lastCardAmountIndex is kept, so the same row index
			// is drawn selected in the new list.
			gridAmount.setAdapter(amountAdapter);
			gridAmount.setOnItemClickListener(this);
			setEditHint();
		}
	}
	
	/**
	 * Rows of {serial hint, password hint}. The first three serve types 1 to 3, and setEditHint
	 * maps the other types onto the rows.
	 */
	String[][] strArrHintNum = new String[][]{	{"全国移动序列号为17位","全国移动密码为18位"},
			{"全国联通序列号为15位","全国联通密码为19位"},
			{"全国电信序列号为19位","全国电信密码为18位"},
			{"江苏移动序列号为16位","江苏移动密码为17位"},
			{"辽宁移动序列号为16位","辽宁移动密码为21位"},
			{"福建移动呱呱通序列号为16位","福建移动呱呱通密码为17位"},
			{"浙江移动序列号为10位","浙江移动密码为8位"}
		 };
	
	/**
	 * Sets both input hints from the hint table according to cardRechargeType.
	 */
	private void setEditHint(){
		String[] strArr ;
		// Type 2 uses row 1 and type 10 uses row 0. Type 11 gives 11 % 9 + 1 = 3, the fourth row;
		// type 12 gives row 4.
		if(cardRechargeType < 10)
			strArr = strArrHintNum[cardRechargeType-1];
		else if(cardRechargeType == 10)
			strArr = strArrHintNum[0];
		else
			// regional card types (11 and up) map onto the rows after the three national ones
			strArr = strArrHintNum[cardRechargeType%9 + 1];
		etCardNum.setHint(strArr[0]);
		etCardPwd.setHint(strArr[1]);
	}

	/**
	 * Amount labels shown in gridAmount. The submit path and result extras read the entry at
	 * lastCardAmountIndex.
	 */
	ArrayList<String> listCurrentAmount;
	/**
	 * Shared adapter for all three grids. For each position it inflates num_item without reusing
	 * convertView, writes the label, and marks the row selected when the position equals
	 * lastCardAmountIndex, whichever grid it serves.
	 */
	class GridViewAdapter extends BaseAdapter {
		List<String> list;
		Context con;
		
		public GridViewAdapter(ArrayList<String> listArgu, Context conArgu) {
			list = listArgu;
			con = conArgu;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			//加载指定的布局并且填充数据
			LinearLayout view = (LinearLayout) li.inflate(getSourceId("num_item", "layout"), null);
			TextView tv = (TextView) view.findViewById(getSourceId("card_recharge_item_iv", "id"));
			tv.setText(list.get(position));

			ImageView rb = (ImageView) view.findViewById(getSourceId("card_recharge_item_rb", "id"));
			
			if(position == lastCardAmountIndex){
				InputStream is = null;
				try {
					is = con.getAssets().open(Data.radioSelImage);
				} catch (IOException e) {
					e.printStackTrace();
				}
				BitmapDrawable bitDraw = new BitmapDrawable(is);
				rb.setBackgroundDrawable(bitDraw);
				tv.setTextColor(Color.parseColor(Data.selectColor_cardType));
				
			}else {
				InputStream is = null;
				try {
					is = con.getAssets().open(Data.radioUnselImage);
				} catch (IOException e) {
					e.printStackTrace();
				}
				BitmapDrawable bitDraw = new BitmapDrawable(is);
				rb.setBackgroundDrawable(bitDraw);
				tv.setTextColor(Color.parseColor(Data.defaultColor_cardType));
			}
			return view;
		}

	}

	/**
	 * Counts skin button presses; onClick takes it modulo the number of skin folders.
	 */
	int skinIndex = 0;
	
	/**
	 * The most recent notice dialog, kept in a field so the charge success listener can dismiss
	 * it.
	 */
	NoticeMsgDialog msgDia = null;


	/**
	 * Moves the operator highlight and marker drawable to the checked button and sets
	 * cardRechargeType to 1, 2 or 3. The region grid is visible only for CMCC. Then hints, the
	 * amount title colour and the amount list are refreshed for the new type.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == getSourceId("card_recharge_cmcc", "id")){
			Log.e(Tag, "getSourceId(card_recharge_cmcc) = " + getSourceId("card_recharge_cmcc", "id"));
			Log.e(Tag, "oncheck cmcc111");
			gridCardType.setVisibility(View.VISIBLE);
			tvCardTypeTitle.setVisibility(View.VISIBLE);
			tvCardTypeTitle.setTextColor(Color.parseColor(Data.defaultColor_cardType));
			// Choosing CMCC resets the type to 1 even if a region was picked earlier, while the
			// region grid keeps its highlighted row.
			cardRechargeType = 1;
			rbCmcc.setTextColor(Color.parseColor(Data.selectColor_operator));
			rbUnicom.setTextColor(Color.parseColor(Data.defaultColor_operator));
			rbCt.setTextColor(Color.parseColor(Data.defaultColor_operator));
			
			InputStream is = null;
			try {
				is = con.getAssets().open(Data.cardTypeImage);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			BitmapDrawable bitDraw = new BitmapDrawable(is);
			rbCmcc.setCompoundDrawablesWithIntrinsicBounds(null, null, null,bitDraw);
			// Passing zero resource ids clears the marker drawables from the other buttons.
			rbUnicom.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
			rbCt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
			
			// Re-marks the region row that was selected before, so the grid shows a selection when
			// it becomes visible again.
			View v = gridCardType.getChildAt(lastCardRegionIndex);
			ImageView rb = (ImageView) v.findViewById(getSourceId("card_recharge_item_rb", "id"));
			
			try {
				is = con.getAssets().open(Data.radioSelImage);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			BitmapDrawable bitDraw1 = new BitmapDrawable(is);
			rb.setBackgroundDrawable(bitDraw1);
			TextView tv = (TextView) v.findViewById(getSourceId("card_recharge_item_iv", "id"));
			tv.setTextColor(Color.parseColor(Data.selectColor_cardType));
			
		} else if (checkedId == getSourceId("card_recharge_unicom", "id")){
			cardRechargeType = 2;
			gridCardType.setVisibility(View.GONE);
			tvCardTypeTitle.setVisibility(View.GONE);
			
			rbCmcc.setTextColor(Color.parseColor(Data.defaultColor_operator));
			rbUnicom.setTextColor(Color.parseColor(Data.selectColor_operator));
			rbCt.setTextColor(Color.parseColor(Data.defaultColor_operator));
			
			rbCmcc.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
			rbCt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
			
			InputStream is = null;
			try {
				is = con.getAssets().open(Data.cardTypeImage);
			} catch (IOException e) {
				e.printStackTrace();
			}
			BitmapDrawable bitDraw = new BitmapDrawable(is);
			rbUnicom.setCompoundDrawablesWithIntrinsicBounds(null, null, null,bitDraw);
		} else if (checkedId == getSourceId("card_recharge_ct", "id")){
			cardRechargeType = 3;
			tvCardTypeTitle.setVisibility(View.GONE);
			gridCardType.setVisibility(View.GONE);
			
			rbCmcc.setTextColor(Color.parseColor(Data.defaultColor_operator));
			rbUnicom.setTextColor(Color.parseColor(Data.defaultColor_operator));
			rbCt.setTextColor(Color.parseColor(Data.selectColor_operator));
			
			rbCmcc.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
			rbUnicom.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			

			InputStream is = null;
			try {
				is = con.getAssets().open(Data.cardTypeImage);
			} catch (IOException e) {
				e.printStackTrace();
			}
			BitmapDrawable bitDraw = new BitmapDrawable(is);
			rbCt.setCompoundDrawablesWithIntrinsicBounds(null, null, null,bitDraw);
		}
		// The new amount adapter keeps gridAmount's existing item listener and the current
		// lastCardAmountIndex, so the same row index is drawn selected in the new list.
		setEditHint();
		tvCardAmountTitle.setTextColor(Color.parseColor(Data.defaultColor_cardType));
		listCurrentAmount = Utils.getSupportedAmountList(cardRechargeType,"");
		GridViewAdapter amountAdapter = new GridViewAdapter(listCurrentAmount,con);
		gridAmount.setAdapter(amountAdapter);
	}
}
