/*
 * Turns a mixed list of hint strings and notification messages into rows for a message center
 * list. getItemViewType sorts each entry into one of the MsgCenterCellType kinds, by its Java
 * class and, for messages, by message type. getView maps that ordinal back to the enum and hands
 * the row to one of four render methods. Each render method inflates or reuses a row, parses the
 * JSON in the message body and builds the row text. Button rows also check the message state and
 * membership data from Login and MsgMgr to choose between an accept button and a status label, and
 * clicks go to the delegate with the position and message.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.StringUtil;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.interf.MsgCenterCellDelegate;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.XHintStringModel;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Shifu;
import com.pelmevex.zozo.view.message.MsgCellHintView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class C2_MsgCenterAdapter extends BaseAdapter {

    private static String TAG = "C2_MsgCenterAdapter";
    private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * The ordinals of these constants are the ListView view types: getItemViewType returns
	 * ordinal() and getView turns it back with values()[viewType]. Reordering the constants
	 * changes which layout a recycled row is taken to hold, and adding one raises
	 * getViewTypeCount.
	 */
	enum MsgCenterCellType{
		MCCT_INVALID,
		MCCT_HINT,
		MCCT_TEXT,
		MCCT_TEXT_BTN,
		MCCT_SHIFU_TEXT,
	}
	
	private LayoutInflater mLayoutInflater = null;
	/**
	 * The adapter's own list of rows, holding XHintStringModel and XMessageModel entries; an entry
	 * of any other class is classified as MCCT_INVALID. It is replaced only by the constructor or
	 * resetMsgArray.
	 */
	private ArrayList<Object> msgArray = new ArrayList<Object>();
	public static int MODE = 3;
	/**
	 * Receives row and button clicks; it may be null, and every click handler checks for null
	 * before calling it.
	 */
	private MsgCenterCellDelegate delegate;
	private Context ctx;
	
	/**
	 * Collects the TRoomMember entries whose room id matches the room in a room invite or room
	 * apply cell, appended each time such a cell is bound while its message state is below 44.
	 */
	private List<TRoomMember> tStaffsList = new ArrayList<TRoomMember>();


	/**
	 * Copies the caller's entries into msgArray rather than keeping the caller's list, so later
	 * changes to that list do not reach the adapter until resetMsgArray is called. A null list
	 * leaves the adapter empty.
	 */
	public C2_MsgCenterAdapter(Context _ctx, MsgCenterCellDelegate _d, ArrayList<Object> _msgArray) {
		super();
		ctx = _ctx;
		mLayoutInflater = LayoutInflater.from(ctx);
		delegate = _d;
		if (_msgArray != null) {
			msgArray.clear();
			msgArray.addAll(_msgArray);
			Log.e(TAG, "msgArray是："+msgArray.toString());
		}	
	}

	/**
	 * Replaces all entries with a copy of the given list; null keeps the current entries. The
	 * ListView redraws only after notifyDataSetChanged, which this method does not call, so the
	 * caller must call it after a reset.
	 */
	public void resetMsgArray(ArrayList<Object> _msgArray) {
		if (_msgArray != null) {
			msgArray.clear();
			msgArray.addAll(_msgArray);
		}
	}

	@Override
	public int getCount() {
		if (msgArray == null) {
			return 0;
		}

		return msgArray.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null here, while getItemViewType and getView index msgArray
		// directly and expect a valid position.
		if (position >= getCount() || position < 0) {
			return null;
		}

		return msgArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so the id of a message changes when the list is reset with
		// entries in a different order.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Returns 5, one per enum constant, MCCT_INVALID included, so every ordinal from
		// getItemViewType lies in the range 0 to 4 that ListView requires.
		return MsgCenterCellType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Stays MCCT_INVALID (ordinal 0) only when the entry is neither a hint nor a message;
		// every message gets one of the three content kinds.
		MsgCenterCellType t = MsgCenterCellType.MCCT_INVALID;
		Object obj = msgArray.get(position);
		if (obj instanceof XHintStringModel) {
			t = MsgCenterCellType.MCCT_HINT;
		} else if (obj instanceof XMessageModel) {
			XMessageModel m = (XMessageModel)obj;
			// Message types not listed fall to the default branch and become MCCT_TEXT. For
			// example MMT_NOTI_ROOM_TRANSFER appears in no case here, so it is drawn by
			// contentCellRender, which has its own case for it.
			switch (m.getMsgtype()) {
			case DBConst.MMT_NOTI_COMPANY_APPLY:
			case DBConst.MMT_NOTI_COMPANY_INVITE:
			
			case DBConst.MMT_NOTI_ROOM_INVITE:
			case DBConst.MMT_NOTI_ROOM_APPLY:
				t = MsgCenterCellType.MCCT_TEXT_BTN;
				 Log.e(TAG, "入群的通知消息type是"+t);
				break;
				
			// These two types share the single-text shifu layout with the order notifications
			// below, so their text is built in contentShifuCellRender rather than
			// contentCellRender.
			case DBConst.MMT_NOTI_MONEY_TIXIAN:
			case DBConst.MMT_NOTI_COMPANY_RENZHEN:
				t = MsgCenterCellType.MCCT_SHIFU_TEXT;
				break;
				
			case DBConst.MMT_NOTI_COMPANY_APPLY_ANSWER:
			case DBConst.MMT_NOTI_COMPANY_INVITE_ANSWER:
			case DBConst.MMT_NOTI_COMPANY_EXIT:
			case DBConst.MMT_NOTI_COMPANY_KICKOFF:
				t = MsgCenterCellType.MCCT_TEXT;
				break;
				
			case DBConst.MMT_NOTI_ROOM_INVITE_ANSWER:
			case DBConst.MMT_NOTI_ROOM_APPLY_ANSWER:
			case DBConst.MMT_NOTI_ROOM_KICKOFF:
			case DBConst.MMT_NOTI_ROOM_EXIT:
				t = MsgCenterCellType.MCCT_TEXT;
				break;
			
			case DBConst.MMT_NOTI_APPLY_ORDER:
			case DBConst.MMT_NOTI_APPLY_ORDER_ANSWER:
			case DBConst.MMT_NOTI_CANCEL_ORDER:
			case DBConst.MMT_NOTI_CANCEL_ORDER_ANSWER:
				
			case DBConst.MMT_NOTI_ORDER_STATUS_CHANGE:
			case DBConst.MMT_NOTI_NEWORDER_BROADCAST:
			case DBConst.MMT_NOTI_CHECKIN_B:
			case DBConst.MMT_NOTI_RENZHEN_RESULT:
				t = MsgCenterCellType.MCCT_SHIFU_TEXT;
				break;
			
			default:
				t = MsgCenterCellType.MCCT_TEXT;
				break;
			}
		}
		
		return t.ordinal();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Object obj = msgArray.get(position);

		int viewType = getItemViewType(position);
		// Derives the kind from the same method ListView uses to pick convertView, so the casts in
		// the render methods see a view inflated by the same render method.
		MsgCenterCellType t = MsgCenterCellType.values()[viewType];

		View cv = convertView;
		switch (t) {
		case MCCT_HINT:
			cv = hintCellRender((XHintStringModel)obj,position,cv,parent);
			break;
		case MCCT_TEXT:
			cv = contentCellRender((XMessageModel)obj,position,cv,parent);
			break;
		case MCCT_TEXT_BTN:
			cv = contentBtnCellRender((XMessageModel)obj,position,cv,parent);
			break;
		case MCCT_SHIFU_TEXT:
			cv = contentShifuCellRender((XMessageModel)obj,position,cv,parent);
			break;
		// No render method runs for an unclassified entry, and the incoming convertView is
		// returned as it is.
		case MCCT_INVALID:
		default:
			break;
		}
		
		return cv;
	}
	
	private View hintCellRender(XHintStringModel obj, int position, View convertView, ViewGroup parent) {
		MsgCellHintView cv;
		// A non-null convertView is reused only because ListView passes back views of the same
		// view type, which here means a hint view.
		if (convertView == null) {
			cv = MsgCellHintView.inflater(ctx, parent);
		} else {
			cv = (MsgCellHintView)convertView;
		}
		
		cv.setHintString(obj.dtstring);
		
		return cv;
	}
	
	private View contentBtnCellRender(final XMessageModel msg, final int position, View convertView, ViewGroup parent) {
		ContentBtnViewHolder vh;
		View cv = null;
		
		// On first use the layout is inflated and its three views are stored in a holder set as
		// the row's tag; recycled rows read the holder back from the tag instead of looking the
		// views up again.
		if (convertView == null) {
			cv = mLayoutInflater.inflate(R.layout.c2_content_rbutton_item, parent, false);
			vh = new ContentBtnViewHolder();
			vh.content = (TextView)cv.findViewById(R.id.content);
			vh.status = (TextView)cv.findViewById(R.id.status);
			vh.rbutton = (Button)cv.findViewById(R.id.rbutton);
			cv.setTag(vh);
		} else {
			vh = (ContentBtnViewHolder)convertView.getTag();
			cv = convertView;
		}

		// The message body is a one-character prefix followed by JSON; a state below 44 means not yet handled
		String content = "";
		switch (msg.getMsgtype()) {
		case DBConst.MMT_NOTI_COMPANY_INVITE:// 邀请加入公司
		{
			long companyId = 0;
			// Requires at least one character after the prefix. An empty or one-character body
			// skips parsing and leaves content empty.
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String inviter = jsonObject.optString("u");
						String companyName = jsonObject.optString("c");
						// optLong gives 0 when "d" is missing or not a number, which is why the
						// check below requires companyId > 0 before comparing it with the current
						// company.
						companyId = jsonObject.optLong("d");
						
						// Text is set only when both names are non-empty; otherwise the row shows
						// an empty string.
						if (inviter.length() > 0 && companyName.length() > 0) {
							content = inviter + ctx.getString(R.string.msg_title_noti_invite_company) + companyName;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if (msg.getMsgstate() < 44) {
				// Example: body prefix plus {"u":"u1","c":"c1","d":12} with state below 44 and a
				// logged-in company whose comid is 12 shows the already-accepted label and hides
				// the button; with any other comid the accept button is shown.
				if (companyId > 0 && Login.instance().getCompany().comid == companyId) {
					vh.status.setText(ctx.getString(R.string.msgcenter_company_already_accept));
					vh.status.setVisibility(View.VISIBLE);
					vh.rbutton.setVisibility(View.GONE);
				} else {
					vh.rbutton.setText(ctx.getString(R.string.msgcenter_company_accept));
					vh.status.setVisibility(View.GONE);
					vh.rbutton.setVisibility(View.VISIBLE);
				}
			} else {
				vh.status.setText(ctx.getString(R.string.msgcenter_common_done));
				vh.status.setVisibility(View.VISIBLE);
				vh.rbutton.setVisibility(View.GONE);
			}
		}
		break;
		case DBConst.MMT_NOTI_COMPANY_APPLY:// 申请加入公司
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String requestor = jsonObject.optString("u");
						String companyName = jsonObject.optString("i");
						
						if (requestor.length() > 0 && companyName.length() > 0) {
							content = requestor + ctx.getString(R.string.msg_title_noti_apply_company) + companyName;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if (msg.getMsgstate() < 44) {
				// Here the check is whether the sender (getFromgk) is already a staff member of
				// the logged-in company, not whether the current user is.
				if (Login.instance().getCompany().queryAStaff(msg.getFromgk()) != null) {
					vh.status.setText(ctx.getString(R.string.msgcenter_company_already_accept));
					vh.status.setVisibility(View.VISIBLE);
					vh.rbutton.setVisibility(View.GONE);
				} else {
					vh.rbutton.setText(ctx.getString(R.string.msgcenter_company_accept));
					vh.status.setVisibility(View.GONE);
					vh.rbutton.setVisibility(View.VISIBLE);
				}
			} else {
				vh.status.setText(ctx.getString(R.string.msgcenter_common_done));
				vh.status.setVisibility(View.VISIBLE);
				vh.rbutton.setVisibility(View.GONE);
			}
		}
		break;
		
		case DBConst.MMT_NOTI_ROOM_INVITE:// 邀请入群
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String inviter = jsonObject.optString("u");
						String roomName = jsonObject.optString("n");

						// optLong gives 0 for a missing "d", so no room member matches in the loop
						// below and queryARoomMember is asked about room 0.
						Long roomId = jsonObject.optLong("d");
						
						// Built without checking for empty fields, so a body missing "u" or "n"
						// still produces text with blanks in place of the names.
						content = inviter + ctx.getString(R.string.msg_title_noti_yaoqingruqun) + ": " + roomName + "群";
						
						if (msg.getMsgstate() < 44) {
							// Scans every entry of MsgMgr's room member map and keeps those whose
							// room id equals roomId.
							Map<String, TRoomMember> map =MsgMgr.instance(ctx)._roomMembersDict;
							Log.e(TAG+"========", "======map"+map);
							Iterator iter = map.keySet().iterator();
							while (iter.hasNext()) {
								String key = (String) iter.next();
								TRoomMember room = MsgMgr.instance(ctx)._roomMembersDict.get(key);
								Log.e(TAG+"========", "======troommember"+room.getNamecard()+"  "+room.getName());
								if(room.getRoomid() == roomId.longValue()){
									tStaffsList.add(room);
								}
								}
							
							// The invitation reads as accepted once I (not the inviter, who is
							// in the room anyway) am a member of the room.
							TRoomMember me = MsgMgr.instance(ctx).queryARoomMember(roomId, Login.instance().globalkey);
							if (me != null) {
								vh.status.setText(ctx.getString(R.string.msgcenter_company_already_accept));
								vh.status.setVisibility(View.VISIBLE);
								vh.rbutton.setVisibility(View.GONE);
							} else {
								vh.rbutton.setText(ctx.getString(R.string.msgcenter_company_accept));
								vh.status.setVisibility(View.GONE);
								vh.rbutton.setVisibility(View.VISIBLE);
							}
						} else {
							vh.status.setText(ctx.getString(R.string.msgcenter_common_done));
							vh.status.setVisibility(View.VISIBLE);
							vh.rbutton.setVisibility(View.GONE);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		break;
		
		case DBConst.MMT_NOTI_ROOM_APPLY:// 入群申请通知
		{Log.e(TAG, "MMT_NOTI_ROOM_APPLY：109");
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				Log.e(TAG, "入群消息是："+msg.getMessage());
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					Long roomId = null;
					if (jsonObject != null) {
						Log.e(TAG, "jsonObject是"+jsonObject.toString());
						String requestor = jsonObject.optString("u");
						String roomName = jsonObject.optString("n");
						String requestInfo = jsonObject.optString("m");
						
						roomId = jsonObject.optLong("d");
						Log.e(TAG, "管理员答复请求roomId是："+roomId);
						
						content = requestor + "请求加入: " + roomName + "群       附加消息:" + requestInfo;
						Log.e(TAG, "content:"+content);					
					}
					// The state check sits outside the jsonObject block, and roomId has always
					// been set by then because the JSONObject constructor either returns an object
					// or throws.
					if (msg.getMsgstate() < 44) {
						Log.e(TAG, "入群msg.getMsgstate()是"+msg.getMsgstate());
						Map<String, TRoomMember> map =MsgMgr.instance(ctx)._roomMembersDict;
						Iterator iter = map.keySet().iterator();
						while (iter.hasNext()) {
							String key = (String) iter.next();
							TRoomMember room = map.get(key);
							if(room.getRoomid() == roomId.longValue()){
								tStaffsList.add(room);
							}
						}
						
						// Unlike the invite case, this looks up the requester (getFromgk) in the
						// room: once the requester is a member, the application reads as already
						// accepted.
						TRoomMember staff = MsgMgr.instance(ctx).queryARoomMember(roomId,msg.getFromgk());
						if (staff != null) {
							vh.status.setText(ctx.getString(R.string.msgcenter_company_already_accept));
							vh.status.setVisibility(View.VISIBLE);
							vh.rbutton.setVisibility(View.GONE);
						} else {
							vh.rbutton.setText(ctx.getString(R.string.msgcenter_company_accept));
							vh.status.setVisibility(View.GONE);
							vh.rbutton.setVisibility(View.VISIBLE);
						}
					} else {
						vh.status.setText(ctx.getString(R.string.msgcenter_common_done));
						vh.status.setVisibility(View.VISIBLE);
						vh.rbutton.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		default:
			break;
		}

		// Set on every bind, even when content is still empty, so a recycled row never keeps text
		// from the message it showed before.
		vh.content.setText(content);
		
		// Listeners are attached again on every bind because they capture the position and message
		// of this bind; a recycled row would otherwise report the message it showed earlier.
		vh.rbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (delegate != null) {
					delegate.onRButtonClick(position, msg);
				}
			}
		});
		
		// Clicking the row itself reports onItemClick, separate from the button's onRButtonClick.
		cv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (delegate != null) {
					delegate.onItemClick(position, msg);
				}
			}
		});
		
		return cv;
	}
	
	/**
	 * Renders notification types that have text only and no action. It uses the button holder, so
	 * its layout is read through the same three ids as the button layout.
	 */
	private View contentCellRender(final XMessageModel msg,final int position, View convertView, ViewGroup parent) {
		ContentBtnViewHolder vh;
		View cv = null;
		
		// Same inflate-or-reuse pattern as contentBtnCellRender; the holder comes from a row of
		// this layout because the view type matches.
		if (convertView == null) {
			vh = new ContentBtnViewHolder();
			cv = mLayoutInflater.inflate(R.layout.c2_content_item, parent, false);
			vh.content = (TextView)cv.findViewById(R.id.content);
			vh.status = (TextView)cv.findViewById(R.id.status);
			vh.rbutton = (Button)cv.findViewById(R.id.rbutton);
			cv.setTag(vh);
		} else {
			vh = (ContentBtnViewHolder)convertView.getTag();
			cv = convertView;
		}

		String content = "";
		switch (msg.getMsgtype()) {
		
		case DBConst.MMT_NOTI_COMPANY_APPLY_ANSWER:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String companyAdmin = jsonObject.optString("u");
						int state = jsonObject.optInt("r");
						if (companyAdmin.length() > 0) {
							// optInt gives 0 when "r" is missing, so a body without "r" is shown
							// as a denial; any non-zero value is shown as acceptance.
							if (state == 0) {// 拒绝
								content = ctx.getString(R.string.msg_title_noti_comadmin) + companyAdmin + ctx.getString(R.string.msg_title_noti_deny_apply_company);
							} else {
								content = ctx.getString(R.string.msg_title_noti_comadmin) + companyAdmin + ctx.getString(R.string.msg_title_noti_accept_apply_company);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		case DBConst.MMT_NOTI_COMPANY_INVITE_ANSWER:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String companyAdmin = jsonObject.optString("u");
						int state = jsonObject.optInt("r");
						if (companyAdmin.length() > 0) {
							// Same rule as the apply answer: "r" equal to 0, or missing, gives the
							// deny text.
							if (state == 0) {
								content = companyAdmin + ctx.getString(R.string.msg_title_noti_deny_invite_company);
							} else {
								content = companyAdmin + ctx.getString(R.string.msg_title_noti_accept_invite_company);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		case DBConst.MMT_NOTI_COMPANY_EXIT:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String user = jsonObject.optString("u");
						if (user.length() > 0) {
							content = user + ctx.getString(R.string.msg_title_noti_exit_company);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		case DBConst.MMT_NOTI_COMPANY_KICKOFF:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String admin = jsonObject.optString("u");
						String company = jsonObject.optString("c");
						if (admin.length() > 0) {
							// Only the admin name is checked, so an empty "c" still produces text
							// with no company name between the two string parts.
							content = ctx.getString(R.string.msg_title_noti_comadmin) + admin + ctx.getString(R.string.msg_title_noti_kickoff_company_1) + company + ctx.getString(R.string.msg_title_noti_kickoff_company_2);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		case DBConst.MMT_NOTI_ROOM_INVITE_ANSWER:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String requestor = jsonObject.optString("u");
						String roomName = jsonObject.optString("n");
						
						content = requestor + "已同意加入: " + roomName + "群";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		case DBConst.MMT_NOTI_ROOM_APPLY_ANSWER:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String requestor = jsonObject.optString("u");
						String roomName = jsonObject.optString("n");
						
						// Room apply answers and room invite answers produce the same text pattern
						// from "u" and "n".
						content = requestor + "已同意加入: " + roomName + "群";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		case DBConst.MMT_NOTI_ROOM_KICKOFF:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String user = jsonObject.optString("u");
						String roomName = jsonObject.optString("n");
						
						
						content = user  + "将你从: " + roomName+"群移出";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		
		case DBConst.MMT_NOTI_ROOM_EXIT:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String user = jsonObject.optString("u");
						String roomName = jsonObject.optString("n");
						
						
						content = user + "从: "+roomName +"群退出";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		
		// Reached through the default branch of getItemViewType, since room transfer has no case
		// there.
		case DBConst.MMT_NOTI_ROOM_TRANSFER:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String user = jsonObject.optString("u");
						String roomName = jsonObject.optString("n");
						
						
						content = user + "把你设置为了"+ roomName+"群的群主。";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		}
		break;
		
		// Any other message type that reached MCCT_TEXT through the default branch shows an empty
		// row that is still clickable.
		default:
			break;
		}

		// Reset on every bind so recycled rows drop earlier text; this layout gets no button
		// listener, only a row click handler.
		vh.content.setText(content);
		
		cv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (delegate != null) {
					delegate.onItemClick(position, msg);
				}
			}
		});
		
		return cv;
	}
	
	/**
	 * Renders order, withdrawal and verification notices into a layout with one text view, held by
	 * ContentViewHolder. Each of the ten message types routed here by getItemViewType has its own
	 * case below.
	 */
	private View contentShifuCellRender(final XMessageModel msg,final int position, View convertView, ViewGroup parent) {
		ContentViewHolder vh;
		View cv = null;
		
		if (convertView == null) {
			vh = new ContentViewHolder();
			cv = mLayoutInflater.inflate(R.layout.c2_shifu_view_item, parent, false);
			vh.content = (TextView)cv.findViewById(R.id.content);
			cv.setTag(vh);
		} else {
			vh = (ContentViewHolder)convertView.getTag();
			cv = convertView;
		}

		String content = "";
		switch (msg.getMsgtype()) {
		case DBConst.MMT_NOTI_COMPANY_RENZHEN:
		{	
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						int r = jsonObject.optInt("r");
						// Only r equal to 1 counts as passed; any other value, including a missing
						// "r" read as 0, gives the rejection text.
						if (r == 1) {
							content = ctx.getString(R.string.msg_title_noti_verify) + "您的公司认证申请已通过";
						} else {
							content = ctx.getString(R.string.msg_title_noti_verify) + "您的公司认证申请未能通过审核，请到认证中查看并重新提交有关资料，图片确保清晰，相关证书确保在有效期内。";
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		break;
		
		case DBConst.MMT_NOTI_RENZHEN_RESULT:
		{	
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						int r = jsonObject.optInt("r");
						if (r == 1) {
							content = ctx.getString(R.string.msg_title_noti_verify) + "您的认证申请已通过";
						} else {
							content = ctx.getString(R.string.msg_title_noti_verify) + "您的认证申请未能通过审核，请到认证中查看并重新提交有关资料，图片确保清晰，相关证书确保在有效期内。";
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		break;
		
		case DBConst.MMT_NOTI_ORDER_STATUS_CHANGE:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String shifuTitle = jsonObject.optString("t");
						int shfuState = jsonObject.optInt("s");
						String extrainfo = jsonObject.optString("i");
						// An empty or missing "i" is replaced with msg_shifu_empty_msg, so the
						// extra-info part of the text is never blank.
						if (extrainfo.length() == 0) {
							extrainfo = ctx.getString(R.string.msg_shifu_empty_msg);
						}
						
						// Example: {"t":"T","s":2,"i":""} gives the status-change title, then
						// Shifu.statusString for 2, then the title label followed by T, then the
						// extra-info label followed by the msg_shifu_empty_msg text, joined by
						// commas.
						content = ctx.getString(R.string.msg_title_noti_order_status_change) + Shifu.statusString(ctx,shfuState) + ","
								+ ctx.getString(R.string.msg_title_noti_title) + shifuTitle + ","
								+ ctx.getString(R.string.msg_shifu_extrainfo) + extrainfo;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		
		case DBConst.MMT_NOTI_NEWORDER_BROADCAST:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String extrainfo = jsonObject.optString("i");
						if (extrainfo.length() == 0) {
							extrainfo = ctx.getString(R.string.msg_shifu_empty_msg);
						}
						
						content = ctx.getString(R.string.msg_title_noti_order_status_qiang) + extrainfo;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		
		case DBConst.MMT_NOTI_APPLY_ORDER:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String candidate = jsonObject.optString("u");
						String shifu = jsonObject.optString("t");
						if (candidate.length() > 0) {
							content = candidate + ctx.getString(R.string.msg_title_noti_apply_order) + shifu;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		case DBConst.MMT_NOTI_MONEY_TIXIAN:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						int state = jsonObject.optInt("r");
						int type = jsonObject.optInt("d");
						String price = jsonObject.optString("p");
						jsonObject.optLong("t");
						String note = jsonObject.optString("i");
						
						String typeString = "";
						// Values 1, 2 and 3 select an account label; any other value leaves
						// typeString empty, so the success text has nothing where the account
						// label would go.
						switch (type) {
							case 1:
								typeString = "支付宝账户";
								break;
							case 2:
								typeString = "微信账户";
								break;
							case 3:
								typeString = "银联账户";
								break;
									
							default:
								break;
						}
						
						String noticeString = "";
						// Only state 1 produces the success text with account label and amount;
						// every other value, including a missing "r", produces the failure text.
						if (state == 1) {
							noticeString = "您有一笔提现申请到" + typeString + price + "元已处理完毕,具体到账时间以" + typeString + "通知为准。";
						} else {
							noticeString = "你的提现未能通过,原因是";
							// The reason from "i" is appended only when StringUtil.isValid accepts
							// it; otherwise the failure text ends after its fixed prefix.
							if (StringUtil.isValid(note)) {
								noticeString = "你的提现未能通过,原因是" + note;
							}
						}
						content = ctx.getString(R.string.msg_title_noti_tixian) + noticeString;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		case DBConst.MMT_NOTI_CANCEL_ORDER:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String applier = jsonObject.optString("u");
						String extrainfo = jsonObject.optString("i");
						if (extrainfo.length() == 0) {
							extrainfo = ctx.getString(R.string.msg_shifu_empty_msg);
						}
						content = applier + ctx.getString(R.string.msg_title_noti_apply_cancelorder) + extrainfo;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		case DBConst.MMT_NOTI_CANCEL_ORDER_ANSWER:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String approver = jsonObject.optString("u");
						// "a" equal to 1 selects the agree text; 0 or a missing "a" selects the
						// disagree text, and both append the extra info.
						int agreed = jsonObject.optInt("a");
						String extrainfo = jsonObject.optString("i");
						if (extrainfo.length() == 0) {
							extrainfo = ctx.getString(R.string.msg_shifu_empty_msg);
						}
						if (agreed == 1) {
							content = approver + ctx.getString(R.string.msg_title_noti_agree_cancelorder) + extrainfo;
						} else {
							content = approver + ctx.getString(R.string.msg_title_noti_disagree_cancelorder) + extrainfo;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		case DBConst.MMT_NOTI_APPLY_ORDER_ANSWER:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String shifuTitle = jsonObject.optString("t");
						content = ctx.getString(R.string.msg_title_noti_apply_order_success) + shifuTitle + ctx.getString(R.string.web_submit_success_zhipai_y);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		case DBConst.MMT_NOTI_CHECKIN_B:
		{
			if (msg.getMessage().length() > 1) {
				String jsonStr = msg.getMessage().substring(1);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						String shifuTitle = jsonObject.optString("t");
						content = ctx.getString(R.string.msg_title_noti_order_sign) + "接单方已经到达现场并签到成功,订单名称:" + shifuTitle;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		
		default:
			break;
		}

		// Set on every bind, so a body that fails to parse shows an empty row instead of text from
		// the recycled row's earlier message.
		vh.content.setText(content);
		
		cv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (delegate != null) {
					delegate.onItemClick(position, msg);
				}
			}
		});
		
		return cv;
	}
	
	/**
	 * Holder for the shifu layout, stored as the row's tag so recycled rows skip findViewById.
	 */
	static class ContentViewHolder {
		public TextView content;
	}
	
	/**
	 * Holder shared by the button layout and the plain text layout; both layouts are read through
	 * the ids content, status and rbutton.
	 */
	static class ContentBtnViewHolder {
		public TextView content;
		public TextView status;
		public Button rbutton;
	}
}
