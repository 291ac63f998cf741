/*
 * Models one service order. fromJson reads the listing fields, the cover image and a nested "doc"
 * JSON string into jsons, then decodeJsons unpacks that string into the detail fields and the
 * image list. makeJsons does the reverse, packing the detail fields and images back into jsons.
 * Status, cancel and money states are integer codes declared as constants. getStatusString and
 * statusString turn a status into a localized label from the app resources.
 */
package com.pelmevex.zozo.model;

import android.content.Context;
import android.util.Log;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Shifu  implements Serializable {
	/**
	 * Category codes are plain ints and no method in this class reads them.
	 */
	public static final int SHIFU_CATEGORY_BROWSE = 0;//logic
	public static final int SHIFU_CATEGORY_MYPUB = 1;
	public static final int SHIFU_CATEGORY_MYWORKING = 2;
	public static final int SHIFU_CATEGORY_JOINING = 3;
	public static final int SHIFU_CATEGORY_JOINED = 4;
	

	// status_
	public static final int STATUS_SHARE_1 = 1;
	public static final int STATUS_SHARE_201 = 201;
	public static final int STATUS_SHARE_800 = 800;
	public static final int STATUS_SHARE_801 = 801;
	
	
	/**
	 * Order status codes are spaced in tens and hundreds. getStatusString has a case for each of
	 * these except STATUS_FAILED, which, like any unlisted value, maps to an empty string.
	 */
	public static final int STATUS_QIANG  = 0;
	public static final int STATUS_QIANG_END  = 10;
	public static final int STATUS_CHOOSE  = 20;
	public static final int STATUS_START_WORK  = 30;
	public static final int STATUS_SUBMIT_CHECK  = 40;
	public static final int STATUS_CHECK_FAILED  = 50;
	public static final int STATUS_CHECK_SUCCESS  = 60;
	public static final int STATUS_START_PAY  = 70;
	public static final int STATUS_START_PAY_END  = 100;
	public static final int STATUS_PRAISE_END = 230;
	public static final int STATUS_COMPLETE  = 300;
	public static final int STATUS_CLOSE = 400;
	public static final int STATUS_A_PRAISE = 210;
	public static final int STATUS_B_PRAISE = 220;
	public static final int STATUS_A_REMOVE_DIRECT = 310;
	public static final int STATUS_B_REMOVE_DIRECT = 320;
	public static final int STATUS_A_REMOVE_NEGO = 330;
	public static final int STATUS_B_REMOVE_NEGO = 340;
	public static final int STATUS_FAILED = 360;
	
	//cancelstutus
	//1/A_直接取消
	//5:B_直接取消
	//11：A协商取消结束
	//12：A协商取消失败
	//15：B协商取消结束
	//16：B协商取消失败，cancel状态清0
	public static final int CANCELSTATUS_NONE = 0;
	public static final int CANCELSTATUS_FROMA = 1;
	public static final int CANCELSTATUS_FROMADENY = 12;
	public static final int CANCELSTATUS_FROMB = 5;
	public static final int CANCELSTATUS_FROMBEND = 15;
	public static final int CANCELSTATUS_FROMAEND = 11;
	
	public static final int CANCELSTATUS_FROMBDENY = 16;
	
	
	public static final int MONEYSTATUS_NOTPAY  = 0;
	public static final int MONEYSTATUS_PAYED_FROZEN = 20;
	public static final int MONEYSTATUS_PAYED_TOB    = 40;

	public static final int SERVICE_MONEY_VALUE = 200;

	/**
	 * Holds one of the STATUS_ codes, copied by fromJson without checking.
	 */
	public int status;
	public int moneystatus;// 0:未支付，20：冻结，40：给B
	public int cancelstatus;// 0:未操作，1：A直接，5：B直接
	/**
	 * Seconds, not milliseconds: getStatusString multiplies it by 1000 before comparing it with
	 * the clock.
	 */
	public long applyendtime;
	
	public long endtime;
	public long starttime;

	
	public int area2;
	public int tid;
	public long globalkey;
	public long globalkeyb;
	public String name = "";
	public String avatar = "";
	public String nameb = "";
	public String avatarb ="";
	public String title = "";
	public String content = "";
	public int area;
	public int hangye; 
	public int servicetype;
	public int high; /**	身高	*/
	/**
	 * Stays null until an image is set, since the methods that fill it create it lazily. getCover
	 * and makeJsons treat null like an empty list.
	 */
	public List<String> imagelist = null;
	public String addr = "";
	public String citystring = "";
	public int settlement;	//结算方式，0：工作结束结算，1：工作过程结算
	public int qiangdan;
	public int maxqiangdan;
	public int mode; // 贸人惬意模式, 0 h5抢单、1 h5指定、2 app抢单、3 app指定
	public String fapiao="";
	public double fapiaov; /**	发票金额	*/
	public double money; /**	给服务金额	*/
	public String comname = ""; /**	接收开票企业	*/
	public String guige=""; /**	规格	*/
	public String num="";	/**	数量	*/
	public double costv; /**	材料费	*/
	public String telephone = ""; /**	手机	*/
	public double latitude;
	public double longitude;
	/**
	 * Not set by fromJson.
	 */
	public ShifuStop sfstop=null;
	/**
	 * Serialized detail JSON, filled from the "doc" key in fromJson or rebuilt by makeJsons, and
	 * read back by decodeJsons.
	 */
	public String jsons="";
	
	public String voiceurl="";
	public String orderno = "";
	
	/**
	 * A null argument leaves the current list untouched. Otherwise the list's contents are
	 * replaced by the given element references, so later changes to the caller's list do not show
	 * here.
	 */
	public void setImages(List<String> imgss){
		if(imgss != null){
			if(imagelist == null){
				imagelist = new ArrayList<String>();
			}else{
				imagelist.clear();
			}
			imagelist.addAll(imgss);
		}		
	}
	
	public String getCover(){
		if( imagelist!=null && imagelist.size() >0 ){
			return imagelist.get(0);
		}
		return "";
	}
	
	/**
	 * Writes the detail fields plus one imageN key per image, numbered from image0. decodeJsons
	 * reads back only image0 to image5, so a round trip keeps at most six images. If put throws,
	 * for example on a NaN fapiaov or costv, the stack trace is printed and jsons keeps its
	 * previous value.
	 */
	public void makeJsons(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("guige", guige);
			obj.put("num", num); 
			obj.put("high", high);  
			obj.put("telephone", telephone);
			obj.put("comname", comname);
			obj.put("fapiaov", fapiaov);
			obj.put("costv", costv);
		
			if(imagelist != null && imagelist.size()>0 ){
				int len = imagelist.size();
				for (int i = 0; i < len; i++) {
					obj.put("image"+i, imagelist.get(i));
				}
			}
			jsons = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void decodeJsons(){
		// An empty or null jsons returns before anything changes, so the cover set by fromJson and
		// any earlier detail values stay.
		if( jsons == null || jsons.length() == 0)return;
        
		try {
			// If the string is not valid JSON, the constructor throws, which skips the clear below
			// and leaves imagelist as it was.
			JSONObject jsObj = new JSONObject(jsons);
			guige = jsObj.optString("guige"); /**	规格	*/
			num = jsObj.optString("num");	/**	数量	*/
			high  = jsObj.optInt("high");  
			telephone  = jsObj.optString("telephone");
			comname = jsObj.optString("comname");
			fapiaov = jsObj.optDouble("fapiaov", 0);
			costv = jsObj.optDouble("costv", 0);
		
			// Missing keys give empty strings, which the loop below skips.
			String[] imgs = new String[]{
					jsObj.optString("image0"),
					jsObj.optString("image1"),
					jsObj.optString("image2"),
					jsObj.optString("image3"),
					jsObj.optString("image4"),
					jsObj.optString("image5"),
			};
			
			// Clearing here drops the cover that fromJson just added. A doc holding image0 "a" and
			// image1 "b" leaves the list as [a, b], and a doc with no image keys leaves it empty,
			// not null.
			if(imagelist!=null){
				imagelist.clear();
			}
			
			for (int i = 0; i < imgs.length; i++) {
				if(imgs[i].length() >0){
					if(imagelist==null){
						imagelist = new ArrayList<String>();
					}
					imagelist.add(imgs[i]);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Several fields come from keys with other names: service, applynum, applylimit, price, doc
	 * and voice. The detail fields such as guige, high and telephone are set only through the
	 * closing decodeJsons call. That call must come after jsons is read from doc, and with an
	 * empty doc those fields keep whatever this object held before.
	 */
	public void fromJson(JSONObject obj){
		tid = obj.optInt("tid");
		globalkey = obj.optLong("globalkey");
		name = obj.optString("name");
		avatar = obj.optString("avatar");
		
		globalkeyb = obj.optLong("globalkeyb");
		nameb = obj.optString("nameb"); 
		avatarb = obj.optString("avatarb");
		
		title = obj.optString("title");
		hangye = obj.optInt("hangye");
		servicetype = obj.optInt("service");
		// A non-empty cover replaces the whole list with one entry; an empty cover leaves any
		// earlier images in place.
		String titleimage = obj.optString("cover");
		if(titleimage.length()>0){
			if(imagelist == null){
				imagelist = new ArrayList<String>();
			}else{
				imagelist.clear();
			}
			imagelist.add(titleimage);
		}
		
		
		settlement = obj.optInt("settlement");
		qiangdan = obj.optInt("applynum");
		maxqiangdan = obj.optInt("applylimit");
		
		area = obj.optInt("area");
		area2 = obj.optInt("area2");
		addr = obj.optString("addr");
		citystring = obj.optString("citystring");
		
		content = obj.optString("content");
		status = obj.optInt("status");
		moneystatus = obj.optInt("moneystatus");
		cancelstatus = obj.optInt("cancelstatus");	
		
		jsons = obj.optString("doc");
		// optDouble returns NaN when price is missing, and the same holds for latitude and
		// longitude.
		money = obj.optDouble("price");
		
		fapiao = obj.optString("fapiao");
		
		latitude = obj.optDouble("latitude");
		longitude = obj.optDouble("longitude");
		starttime = obj.optLong("starttime");
		endtime = obj.optLong("endtime");
		applyendtime = obj.optLong("applyendtime");
				
		//贸人惬意模式, 0 h5抢单、1 h5指定、2 app抢单、3 app指定
		mode = obj.optInt("mode");
		voiceurl = obj.optString("voice");
		orderno = obj.optString("orderno");
		
		// Values outside 0 to 4 fall back to 0: 7 and -1 both become 0, while 4 is kept.
		if(mode > 4 || mode < 0){
			mode = 0;
		}
		
		//解析jsons
		decodeJsons();		
	}
	
	/**
	 * A null context returns an empty string. Only the STATUS_QIANG case depends on time; every
	 * other listed status maps straight to a resource string.
	 */
	public String getStatusString(final Context context) {
		if (context == null)
			return "";

		Log.d("[ZOZO]", "getStatusString status:" + status);

		String stString = "";
		switch (status) {
		case STATUS_QIANG_END:
			stString = context.getString(R.string.shifu_status_qiang_end);
			break;
		case STATUS_CHOOSE:
			stString = context.getString(R.string.shifu_status_choose);
			break;
		case STATUS_START_WORK:
			stString = context.getString(R.string.shifu_status_startwork);
			break;
		case STATUS_SUBMIT_CHECK:
			stString = context.getString(R.string.shifu_status_submit_check);
			break;
		case STATUS_CHECK_FAILED:
			stString = context.getString(R.string.shifu_status_check_failed);
			break;
		case STATUS_CHECK_SUCCESS:
			stString = context.getString(R.string.shifu_status_check_success);
			break;
		case STATUS_START_PAY:
			stString = context.getString(R.string.shifu_status_start_pay);
			break;
		case STATUS_START_PAY_END:
			stString = context.getString(R.string.shifu_status_pay_end_1);
			break;
		case STATUS_A_PRAISE:
			stString = context.getString(R.string.shifu_status_A_praise);
			break;
		case STATUS_B_PRAISE:
			stString = context.getString(R.string.shifu_status_B_praise);
			break;
		case STATUS_PRAISE_END:
			stString = context.getString(R.string.shifu_status_praise_end);
			break;
		case STATUS_COMPLETE:
			stString = context.getString(R.string.shifu_status_complete);
			break;
		case STATUS_A_REMOVE_DIRECT:
			stString = context.getString(R.string.shifu_status_A_remove);
			break;
		case STATUS_B_REMOVE_DIRECT:
			stString = context.getString(R.string.shifu_status_B_remove);
			break;
		case STATUS_A_REMOVE_NEGO:
			stString = context.getString(R.string.shifu_status_A_remove_nego);
			break;
		case STATUS_B_REMOVE_NEGO:
			stString = context.getString(R.string.shifu_status_B_remove_nego);
			break;
		case STATUS_CLOSE:
			stString = context.getString(R.string.shifu_status_close);
			break;
		case STATUS_QIANG:{
			// applyendtime is in seconds; show the remaining time until it ends
			long serverTimestamp = System.currentTimeMillis();
			// The clock value is the device's System.currentTimeMillis. For example, applyendtime
			// 1000 becomes 1,000,000 ms. While the clock is earlier than that, the label is the
			// in-progress prefix plus Global.getDistanceTime of end and now; otherwise it is the
			// ended label.
			if(serverTimestamp < applyendtime*1000){
				String danbian = Global.getDistanceTime( applyendtime*1000 , serverTimestamp );
				stString = context.getString(R.string.shifu_status_qianging_head) + danbian;
			}else{
				stString = context.getString(R.string.shifu_status_qiang_end);
			}
		}
			break;
		default:
			break;
		}
		return stString;
	}
	/**
	 * Same mapping as getStatusString for a given code, but with no STATUS_QIANG case and no use
	 * of the clock, so 0 returns an empty string.
	 */
	public static String statusString(Context context, int status ) {
		if (context == null)
			return "";

		Log.d("[ZOZO]", "getStatusString status:" + status);

		String stString = "";
		switch (status) {
		case STATUS_QIANG_END:
			stString = context.getString(R.string.shifu_status_qiang_end);
			break;
		case STATUS_CHOOSE:
			stString = context.getString(R.string.shifu_status_choose);
			break;
		case STATUS_START_WORK:
			stString = context.getString(R.string.shifu_status_startwork);
			break;
		case STATUS_SUBMIT_CHECK:
			stString = context.getString(R.string.shifu_status_submit_check);
			break;
		case STATUS_CHECK_FAILED:
			stString = context.getString(R.string.shifu_status_check_failed);
			break;
		case STATUS_CHECK_SUCCESS:
			stString = context.getString(R.string.shifu_status_check_success);
			break;
		case STATUS_START_PAY:
			stString = context.getString(R.string.shifu_status_start_pay);
			break;
		case STATUS_START_PAY_END:
			stString = context.getString(R.string.shifu_status_pay_end_1);
			break;
		case STATUS_A_PRAISE:
			stString = context.getString(R.string.shifu_status_A_praise);
			break;
		case STATUS_B_PRAISE:
			stString = context.getString(R.string.shifu_status_B_praise);
			break;
		case STATUS_PRAISE_END:
			stString = context.getString(R.string.shifu_status_praise_end);
			break;
		case STATUS_COMPLETE:
			stString = context.getString(R.string.shifu_status_complete);
			break;
		case STATUS_A_REMOVE_DIRECT:
			stString = context.getString(R.string.shifu_status_A_remove);
			break;
		case STATUS_B_REMOVE_DIRECT:
			stString = context.getString(R.string.shifu_status_B_remove);
			break;
		case STATUS_A_REMOVE_NEGO:
			stString = context.getString(R.string.shifu_status_A_remove_nego);
			break;
		case STATUS_B_REMOVE_NEGO:
			stString = context.getString(R.string.shifu_status_B_remove_nego);
			break;
		case STATUS_CLOSE:
			stString = context.getString(R.string.shifu_status_close);
			break;
		default:
			break;
		}
		return stString;
	}
	
	//订单类型提供类别;
	public static boolean stIsSevice(int type){
		return type == 102;
	}


}
