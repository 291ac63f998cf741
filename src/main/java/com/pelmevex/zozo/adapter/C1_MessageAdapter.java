/*
 * Backs a chat message list whose items are hint models and message models, held in the adapter's
 * own list. getView asks getItemViewType for a MsgCellType ordinal, turns it back into the enum
 * and passes the row to one render helper per cell kind. Each helper reuses or inflates the cell
 * view for that kind and sets listeners that forward taps and long presses to the delegate. It
 * then renders the message and reports the display to the delegate. The item list is replaced only
 * through the constructor or resetMsgArray.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.PreviewTextActivity;
import com.pelmevex.zozo.interf.MsgCellDelegate;
import com.pelmevex.zozo.interf.OnDoubleClickListener;
import com.pelmevex.zozo.message.MsgCellType;
import com.pelmevex.zozo.message.XHintStringModel;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.message.MsgCellDestoryView;
import com.pelmevex.zozo.view.message.MsgCellEmotionView;
import com.pelmevex.zozo.view.message.MsgCellHintView;
import com.pelmevex.zozo.view.message.MsgCellImageView;
import com.pelmevex.zozo.view.message.MsgCellMapView;
import com.pelmevex.zozo.view.message.MsgCellNamecardView;
import com.pelmevex.zozo.view.message.MsgCellRedBagView;
import com.pelmevex.zozo.view.message.MsgCellTextView;
import com.pelmevex.zozo.view.message.MsgCellVoiceTextView;
import com.pelmevex.zozo.view.message.MsgCellVoiceView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表适配器
 * 
 */
public class C1_MessageAdapter extends BaseAdapter {
	/**
	 * Used to inflate every cell, passed to each cell's render call, and used to start
	 * PreviewTextActivity from a double tap on text.
	 */
	private Context ctx;
	/**
	 * Gets the user actions from every cell (popup menu, avatar taps, media taps, edit-again) and
	 * a display notice after each render.
	 */
	private MsgCellDelegate delegate;
	/**
	 * Holds XHintStringModel and XMessageModel items; any other object maps to MCT_INVALID. The
	 * constructor and resetMsgArray copy into it, so later changes to the caller's list show only
	 * after another reset.
	 */
	private ArrayList<Object> msgArray = new ArrayList<Object>();
	/**
	 * Passed to every message cell inflater. When true, long-pressing the avatar of a received
	 * message is also forwarded.
	 */
	private boolean isRoom;

	private static String TAG = "C1_MessageAdapter";

	/**
	 * A null msgArr leaves the adapter empty rather than failing.
	 */
	public C1_MessageAdapter(Context ctx, MsgCellDelegate delegate, ArrayList<Object> msgArr, boolean isRoom) {
		this.ctx = ctx;
		this.delegate = delegate;
		this.isRoom = isRoom;
		if (msgArr != null) {
			msgArray.clear();
			msgArray.addAll(msgArr);
		}
	}

	/**
	 * A null newArray keeps the current items. The method does not call notifyDataSetChanged, so
	 * the list shows the new items only after the caller notifies it.
	 */
	public void resetMsgArray(ArrayList<Object> newArray) {
		if (newArray != null) {
			msgArray.clear();
			msgArray.addAll(newArray);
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
		// Out-of-range positions give null instead of throwing; the render helpers read msgArray
		// directly and do not go through this check.
		if (position >= getCount() || position < 0) {
			return null;
		}

		return msgArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it does not stay with a message when items are inserted
		// or the list is reset.
		return position;
	}

	@Override
	public int getViewTypeCount() {

		// One view type per MsgCellType constant. Every ordinal returned below is therefore in the
		// range 0 to count minus 1, as the list view requires for recycling.
		return MsgCellType.values().length;
	}

	/*
	 * 这个方法很重要. 不能返回负数,值也不能超过ViewType总个数. 返回的值其实就是标识当前要使用的是第几种Item布局.
	 * 
	 */
	public int getItemViewType(int position) {
		// Stays MCT_INVALID for items that are neither a hint nor a message model.
		MsgCellType cellType = MsgCellType.MCT_INVALID;

		Object msg = msgArray.get(position);
		if (msg instanceof XHintStringModel) {
			cellType = MsgCellType.MCT_HINT;
		} else if (msg instanceof XMessageModel) {
			XMessageModel oneMsg = (XMessageModel) msg;
			// The destroy control is checked before the message type, so a destroy-controlled
			// message gets a destroy cell whatever its msgtype is.
			if (oneMsg.getControl() == DBConst.MC_DESTROY) {
				cellType = (oneMsg.getMsgdir() == DBConst.MD_FROMME ? MsgCellType.MCT_DESTORY_FROMME : MsgCellType.MCT_DESTORY_TOME);
			} else {
				// Each type splits by direction into separate view types. This keeps recycled
				// views for sent and received layouts apart, because the cell inflaters take
				// isFromMe.
				switch (oneMsg.getMsgtype()) {
				case DBConst.MMT_TEXT:
					cellType = (oneMsg.getMsgdir() == DBConst.MD_FROMME ? MsgCellType.MCT_TEXT_FROMME : MsgCellType.MCT_TEXT_TOME);
					break;

				case DBConst.MMT_VOICE:
					cellType = (oneMsg.getMsgdir() == DBConst.MD_FROMME ? MsgCellType.MCT_VOICE_FROMME : MsgCellType.MCT_VOICE_TOME);
					break;

				case DBConst.MMT_EMOTION:
					cellType = (oneMsg.getMsgdir() == DBConst.MD_FROMME ? MsgCellType.MCT_EMOTION_FROMME : MsgCellType.MCT_EMOTION_TOME);
					break;

				case DBConst.MMT_PICTURE:
					cellType = (oneMsg.getMsgdir() == DBConst.MD_FROMME ? MsgCellType.MCT_PICTURE_FROMME : MsgCellType.MCT_PICTURE_TOME);
					break;

				case DBConst.MMT_VIDEO:
					cellType = (oneMsg.getMsgdir() == DBConst.MD_FROMME ? MsgCellType.MCT_VIDEO_FROMME : MsgCellType.MCT_VIDEO_TOME);
					break;

				case DBConst.MMT_FILE:
					cellType = (oneMsg.getMsgdir() == DBConst.MD_FROMME ? MsgCellType.MCT_FILE_FROMME : MsgCellType.MCT_FILE_TOME);
					break;

				case DBConst.MMT_MAP:
					cellType = (oneMsg.getMsgdir() == DBConst.MD_FROMME ? MsgCellType.MCT_MAP_FROMME : MsgCellType.MCT_MAP_TOME);
					break;

				case DBConst.MMT_NAMECARD:
					cellType = (oneMsg.getMsgdir() == DBConst.MD_FROMME ? MsgCellType.MCT_NAMECARD_FROMME : MsgCellType.MCT_NAMECARD_TOME);
					break;

				case DBConst.MMT_GIF:
					cellType = (oneMsg.getMsgdir() == DBConst.MD_FROMME ? MsgCellType.MCT_GIF_FROMME : MsgCellType.MCT_GIF_TOME);
					break;
				case DBConst.MMT_REDBAG:
					cellType = (oneMsg.getMsgdir() == DBConst.MD_FROMME ? MsgCellType.MCT_REDBAG_FROMME : MsgCellType.MCT_REDBAG_TOME);
					break;
				case DBConst.MMT_REDBAG_OPEN:
					// Both branches give the same notice type, so direction does not pick the
					// view. hintRedBagCellRender reads the direction instead to choose the
					// wording.
					cellType = (oneMsg.getMsgdir() == DBConst.MD_FROMME ? MsgCellType.MCT_REDBAG_NOTI : MsgCellType.MCT_REDBAG_NOTI);
					break;

				case DBConst.MMT_VOICE_TEXT:
					cellType = (oneMsg.getMsgdir() == DBConst.MD_FROMME ? MsgCellType.MCT_VOICE_TEXT_FROMME : MsgCellType.MCT_VOICE_TEXT_TOME);
					break;
				default:
					cellType = MsgCellType.MCT_INVALID;
					Log.e("[ZOZO]", "MESSAGE ADAPTER INVALID MSG FOUND.");
					break;
				}
			}
		}

		// The ordinal is the view-type id; getView maps it back with values(), so the two stay
		// consistent even if the enum is reordered.
		return cellType.ordinal();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View targetView = convertView;

		// The list view passes back only a convertView that was created for this same view type.
		// That is what lets each helper cast convertView to its own cell class.
		int viewType = getItemViewType(position);
		MsgCellType cellType = MsgCellType.values()[viewType];
		switch (cellType) {
		case MCT_HINT:
			targetView = hintCellRender(position, targetView, parent);
			break;

		case MCT_TEXT_FROMME:
			// The boolean tells the helper whether the message was sent by me (true) or received
			// (false).
			targetView = textCellRender(position, targetView, parent, true);
			break;

		case MCT_TEXT_TOME:
			targetView = textCellRender(position, targetView, parent, false);
			break;

		case MCT_PICTURE_FROMME:
			targetView = imageCellRender(position, targetView, parent, true);
			break;

		case MCT_PICTURE_TOME:
			targetView = imageCellRender(position, targetView, parent, false);
			break;

		case MCT_VOICE_FROMME:
			targetView = voiceCellRender(position, targetView, parent, true);
			break;

		case MCT_VOICE_TOME:
			targetView = voiceCellRender(position, targetView, parent, false);
			break;

		case MCT_VOICE_TEXT_FROMME:
			targetView = voiceTextCellRender(position, targetView, parent, true);
			break;

		case MCT_VOICE_TEXT_TOME:
			targetView = voiceTextCellRender(position, targetView, parent, false);
			break;

		case MCT_EMOTION_FROMME:
			targetView = emotionCellRender(position, targetView, parent, true);
			break;

		case MCT_EMOTION_TOME:
			targetView = emotionCellRender(position, targetView, parent, false);
			break;

		case MCT_MAP_FROMME:
			targetView = mapCellRender(position, targetView, parent, true);
			break;

		case MCT_MAP_TOME:
			targetView = mapCellRender(position, targetView, parent, false);
			break;

		case MCT_NAMECARD_FROMME:
			targetView = namecardCellRender(position, targetView, parent, true);
			break;

		case MCT_NAMECARD_TOME:
			targetView = namecardCellRender(position, targetView, parent, false);
			break;

		case MCT_DESTORY_FROMME:
			targetView = destoryCellRender(position, targetView, parent, true);
			break;

		case MCT_DESTORY_TOME:
			targetView = destoryCellRender(position, targetView, parent, false);
			break;

		case MCT_REDBAG_TOME:
			Log.e(TAG, "别人发给我的红包");
			targetView = redbagCellRender(position, targetView, parent, false);
			break;

		case MCT_REDBAG_FROMME:
			targetView = redbagCellRender(position, targetView, parent, true);
			break;

		case MCT_REDBAG_NOTI:
			targetView = hintRedBagCellRender(position, targetView, parent);
			break;
		// Items that are not models, or messages of an unhandled msgtype, arrive here and get an
		// empty placeholder.
		case MCT_INVALID:
			targetView = invalidCellRender(position, targetView, parent);
			Log.e(TAG, "Unknow cell type");
			break;

		// Reached for constants that getItemViewType can return but that have no case here. For
		// example, an MMT_VIDEO message from me maps to MCT_VIDEO_FROMME and is drawn as the empty
		// placeholder.
		default:
			targetView = invalidCellRender(position, targetView, parent);
			Log.e(TAG, "C1_MessageAdaptar unknown msg cell found");
			break;
		}

		return targetView;
	}

	/**
	 * Reuses any recycled view unchanged, since the placeholder shows no per-item data.
	 */
	private View invalidCellRender(int position, View convertView, ViewGroup parent) {
		View targetView = convertView;

		if (targetView == null) {
			LayoutInflater inflater = LayoutInflater.from(ctx);
			targetView = inflater.inflate(R.layout.empty_text_layout, parent, false);
		}

		return targetView;
	}

	/**
	 * Builds a red-bag-opened notice from the message body. The first character is dropped and the
	 * rest is parsed as JSON with keys "u" and "n". If parsing fails, the hint model stays null
	 * and an empty hint string is shown.
	 */
	private View hintRedBagCellRender(int position, View convertView, ViewGroup parent) {

		MsgCellHintView targetView = (MsgCellHintView) convertView;
		String hintString = "";
		XMessageModel mCurrentMsg = (XMessageModel) msgArray.get(position);

		String messageString = mCurrentMsg.getMessage();

		// The body carries one leading character before the JSON object, and it has to be removed
		// for JSONObject to parse it.
		messageString = messageString.substring(1);
		XHintStringModel xHintStringModel = null;
		try {
			JSONObject jsObject = new JSONObject(messageString);
			// optString gives an empty string for a missing key, so a partial object still
			// produces a notice, with a blank name.
			String useridString = jsObject.optString("u");
			String userNickName = jsObject.optString("n");
			xHintStringModel = new XHintStringModel();
			if (mCurrentMsg.getMsgdir() == DBConst.MD_FROMME) {
				xHintStringModel.dtstring = "你领取了 " + userNickName + " 的红包";// 表示我领取了别人发的红包
			} else {
				xHintStringModel.dtstring = useridString + " 领了你的红包";// 表示别人领了我的红包
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		if (targetView == null) {
			targetView = MsgCellHintView.inflater(ctx, parent);
		}
		// Falls back to the empty hintString when the JSON could not be parsed.
		targetView.setHintString(xHintStringModel != null ? xHintStringModel.dtstring : hintString);

		return targetView;
	}

	/**
	 * Shows the hint text. It also controls an edit-again link that appears only for retracted
	 * text messages sent by me within the last two minutes.
	 */
	private View hintCellRender(int position, View convertView, ViewGroup parent) {

		XHintStringModel hintMsg = (XHintStringModel) msgArray.get(position);
		MsgCellHintView targetView = (MsgCellHintView) convertView;
		if (targetView == null) {
			targetView = MsgCellHintView.inflater(ctx, parent);
		}
		targetView.setHintString(hintMsg.dtstring);

		// Every path sets the link's visibility explicitly, because a recycled hint view may still
		// show the link from an earlier row.
		if (hintMsg.type == XHintStringModel.HINTSTRING_TYPE.HST_RETREATED) {
			// getMsgdate is compared in seconds. For example, a message dated 1000 with the clock
			// at 1100 gives 100 < 120, so the link is shown; at 1130 it gives 130, so the link is
			// hidden.
			if (hintMsg.xmessage != null && hintMsg.xmessage.getMsgtype() == DBConst.MMT_TEXT && hintMsg.xmessage.getMsgdir() == DBConst.MD_FROMME
					&& System.currentTimeMillis() / 1000 - hintMsg.xmessage.getMsgdate() < 60 * 2) {
				targetView.getClickView().setVisibility(View.VISIBLE);

				// Captured in a final local so the click listener edits this retracted message,
				// not whatever the row shows later.
				final XMessageModel xm = hintMsg.xmessage;
				targetView.getClickView().setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						delegate.retreatedEditAgain(xm);
					}
				});
			} else {
				targetView.getClickView().setVisibility(View.GONE);
			}
		} else {
			targetView.getClickView().setVisibility(View.GONE);
		}

		return targetView;
	}

	/**
	 * Builds a text cell. A long press on the text asks the delegate for the popup menu, a double
	 * tap opens the full text in PreviewTextActivity, and an avatar tap goes to the delegate.
	 * Listeners are set again on every call, so they capture this row's message and position even
	 * when the view is recycled.
	 */
	private View textCellRender(final int position, View convertView, ViewGroup parent, boolean isFromMe) {
		final XMessageModel textMessage = (XMessageModel) msgArray.get(position);
		MsgCellTextView targetView = (MsgCellTextView) convertView;

		if (targetView == null) {
			// The layout depends on isFromMe and isRoom, so only fresh views need them; recycled
			// views already match because view types are split by direction.
			targetView = MsgCellTextView.inflater(ctx, parent, isFromMe, isRoom);
		}

		// Final alias so the listener can hand the delegate the exact cell the menu belongs to.
		final MsgCellTextView ftextRenderView = targetView;

		targetView.getMessageTV().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				delegate.needPopMenu(textMessage, ftextRenderView, position);
				return true;
			}
		});

		final String content = textMessage.getMessage();

		// The touch listener separates double taps from single taps; a single tap is handled as a
		// no-op.
		targetView.getMessageTV().setOnTouchListener(new OnDoubleClickListener() {

			@Override
			public void onDoubleClick(View v) {
				Intent i = new Intent(ctx, PreviewTextActivity.class);
				i.putExtra("content", content);
				ctx.startActivity(i);
			}

			@Override
			public void onClick(View v) {

			}
		});

		targetView.getAvatarView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delegate.didSelectedAvatarOnMessage(textMessage, position);
			}
		});

		// Avatar long press is wired only for received messages in a room. Since each view type is
		// only one direction and isRoom is fixed per adapter, a recycled view never carries this
		// listener when it should not.
		if (!isFromMe && isRoom) {
			targetView.getAvatarView().setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					delegate.didonLongAvatarOnMessage(textMessage, position);
					return true;
				}
			});
		}

		// Render runs before the display notice, so the delegate sees a cell that already shows
		// this message.
		targetView.render(textMessage, ctx);
		// Called on every getView for the row, including re-renders while scrolling, so the
		// delegate can be told about the same message many times.
		delegate.onCellDisplayed(textMessage);
		return targetView;

	}

	/**
	 * Builds a picture cell. A tap on the image goes to multiMediaMessageDidSelectedOnMessage with
	 * the cell view, and a long press opens the popup menu; avatar handling matches the text cell.
	 */
	private View imageCellRender(final int position, View convertView, ViewGroup parent, boolean isFromMe) {
		final XMessageModel imageMessage = (XMessageModel) msgArray.get(position);
		MsgCellImageView targetView = (MsgCellImageView) convertView;

		if (targetView == null) {
			targetView = MsgCellImageView.inflater(ctx, parent, isFromMe, isRoom);
		}

		final MsgCellImageView fimageRenderView = targetView;

		targetView.getMessageBIV().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (delegate != null) {
					delegate.multiMediaMessageDidSelectedOnMessage(imageMessage, position, fimageRenderView);
				}
			}
		});

		targetView.getMessageBIV().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				delegate.needPopMenu(imageMessage, fimageRenderView, position);
				return true;
			}
		});

		targetView.getAvatarView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delegate.didSelectedAvatarOnMessage(imageMessage, position);
			}
		});

		if (!isFromMe && isRoom) {
			targetView.getAvatarView().setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					delegate.didonLongAvatarOnMessage(imageMessage, position);
					return true;
				}
			});
		}
		targetView.render(imageMessage, ctx);
		delegate.onCellDisplayed(imageMessage);
		return targetView;

	}

	/**
	 * Builds a voice cell. The whole message layout takes the tap, which goes to the delegate's
	 * multimedia handler together with the cell view, and the long press for the menu.
	 */
	private View voiceCellRender(final int position, View convertView, ViewGroup parent, boolean isFromMe) {
		final XMessageModel vocieMessage = (XMessageModel) msgArray.get(position);
		MsgCellVoiceView targetView = (MsgCellVoiceView) convertView;

		if (targetView == null) {
			targetView = MsgCellVoiceView.inflater(ctx, parent, isFromMe, isRoom);
		}

		final MsgCellVoiceView fvoiceRenderView = targetView;

		targetView.getMessageLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (delegate != null) {
					delegate.multiMediaMessageDidSelectedOnMessage(vocieMessage, position, fvoiceRenderView);
				}
			}
		});

		targetView.getMessageLayout().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				delegate.needPopMenu(vocieMessage, fvoiceRenderView, position);
				return true;
			}
		});
		targetView.getAvatarView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delegate.didSelectedAvatarOnMessage(vocieMessage, position);
			}
		});
		if (!isFromMe && isRoom) {
			targetView.getAvatarView().setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					delegate.didonLongAvatarOnMessage(vocieMessage, position);
					return true;
				}
			});
		}
		targetView.render(vocieMessage, ctx);
		delegate.onCellDisplayed(vocieMessage);
		return targetView;

	}
	
	/**
	 * Same wiring as voiceCellRender but with the voice-with-text cell class. Its view type is
	 * separate, so the two cell classes are never recycled into each other.
	 */
	private View voiceTextCellRender(final int position, View convertView, ViewGroup parent, boolean isFromMe) {
		final XMessageModel vocieMessage = (XMessageModel) msgArray.get(position);
		MsgCellVoiceTextView targetView = (MsgCellVoiceTextView) convertView;

		if (targetView == null) {
			targetView = MsgCellVoiceTextView.inflater(ctx, parent, isFromMe, isRoom);
		}

		final MsgCellVoiceTextView fvoiceTextRenderView = targetView;

		targetView.getMessageLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (delegate != null) {
					delegate.multiMediaMessageDidSelectedOnMessage(vocieMessage, position, fvoiceTextRenderView);
				}
			}
		});

		targetView.getMessageLayout().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				delegate.needPopMenu(vocieMessage, fvoiceTextRenderView, position);
				return true;
			}
		});
		targetView.getAvatarView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delegate.didSelectedAvatarOnMessage(vocieMessage, position);
			}
		});
		if (!isFromMe && isRoom) {
			targetView.getAvatarView().setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					delegate.didonLongAvatarOnMessage(vocieMessage, position);
					return true;
				}
			});
		}
		targetView.render(vocieMessage, ctx);
		delegate.onCellDisplayed(vocieMessage);
		return targetView;

	}

	/**
	 * Builds an emotion cell. The long-press listener is on the whole cell rather than a message
	 * child view, and there is no tap action on the content.
	 */
	private View emotionCellRender(final int position, View convertView, ViewGroup parent, boolean isFromMe) {
		final XMessageModel emotionMessage = (XMessageModel) msgArray.get(position);
		MsgCellEmotionView targetView = (MsgCellEmotionView) convertView;

		if (targetView == null) {
			targetView = MsgCellEmotionView.inflater(ctx, parent, isFromMe, isRoom);
		}

		final MsgCellEmotionView femotionRenderView = targetView;

		targetView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				delegate.needPopMenu(emotionMessage, femotionRenderView, position);
				return true;
			}
		});

		targetView.getAvatarView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delegate.didSelectedAvatarOnMessage(emotionMessage, position);
			}
		});

		if (!isFromMe && isRoom) {
			targetView.getAvatarView().setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					delegate.didonLongAvatarOnMessage(emotionMessage, position);
					return true;
				}
			});
		}
		targetView.render(emotionMessage, ctx);
		delegate.onCellDisplayed(emotionMessage);
		return targetView;

	}

	/**
	 * Builds a map cell. A tap on the map image goes to the delegate's multimedia handler, which
	 * gets the cell view too, and a long press opens the popup menu.
	 */
	private View mapCellRender(final int position, View convertView, ViewGroup parent, boolean isFromMe) {
		final XMessageModel mapMessage = (XMessageModel) msgArray.get(position);
		MsgCellMapView targetView = (MsgCellMapView) convertView;

		if (targetView == null) {
			targetView = MsgCellMapView.inflater(ctx, parent, isFromMe, isRoom);
		}

		final MsgCellMapView fmapRenderView = targetView;

		targetView.getMessageBIV().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (delegate != null) {
					delegate.multiMediaMessageDidSelectedOnMessage(mapMessage, position, fmapRenderView);
				}
			}
		});

		targetView.getMessageBIV().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				delegate.needPopMenu(mapMessage, fmapRenderView, position);
				return true;
			}
		});
		targetView.getAvatarView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delegate.didSelectedAvatarOnMessage(mapMessage, position);
			}
		});

		if (!isFromMe && isRoom) {
			targetView.getAvatarView().setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					delegate.didonLongAvatarOnMessage(mapMessage, position);
					return true;
				}
			});
		}
		targetView.render(mapMessage, ctx);
		delegate.onCellDisplayed(mapMessage);
		return targetView;

	}

	/**
	 * Builds a name card cell. Tap and long press are taken by the message layout, and the tap
	 * goes to the same multimedia handler as media messages.
	 */
	private View namecardCellRender(final int position, View convertView, ViewGroup parent, boolean isFromMe) {
		final XMessageModel namecardMessage = (XMessageModel) msgArray.get(position);
		MsgCellNamecardView targetView = (MsgCellNamecardView) convertView;

		if (targetView == null) {
			targetView = MsgCellNamecardView.inflater(ctx, parent, isFromMe, isRoom);
		}

		final MsgCellNamecardView fnamecardRenderView = targetView;

		targetView.getMessageLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (delegate != null) {
					delegate.multiMediaMessageDidSelectedOnMessage(namecardMessage, position, fnamecardRenderView);
				}
			}
		});

		targetView.getMessageLayout().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				delegate.needPopMenu(namecardMessage, fnamecardRenderView, position);
				return true;
			}
		});
		targetView.getAvatarView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delegate.didSelectedAvatarOnMessage(namecardMessage, position);
			}
		});

		if (!isFromMe && isRoom) {
			targetView.getAvatarView().setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					delegate.didonLongAvatarOnMessage(namecardMessage, position);
					return true;
				}
			});
		}
		targetView.render(namecardMessage, ctx);
		delegate.onCellDisplayed(namecardMessage);
		return targetView;

	}

	/**
	 * Builds a destroy-control cell. Only a tap on the cover is forwarded; there is no long-press
	 * menu on the message content.
	 */
	private View destoryCellRender(final int position, View convertView, ViewGroup parent, boolean isFromMe) {
		final XMessageModel destoryMessage = (XMessageModel) msgArray.get(position);
		MsgCellDestoryView targetView = (MsgCellDestoryView) convertView;

		if (targetView == null) {
			targetView = MsgCellDestoryView.inflater(ctx, parent, isFromMe, isRoom);
		}

		final MsgCellDestoryView fdestoryRenderView = targetView;
		// The cover, not the message body, takes the tap. The delegate gets the cell view so it
		// can act on this cell.
		targetView.getMessageCover().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					Log.e("", "我发的焚毁消息被点击.............");
					delegate.multiMediaMessageDidSelectedOnMessage(destoryMessage, position, fdestoryRenderView);
				}
			}
		});

		targetView.getAvatarView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delegate.didSelectedAvatarOnMessage(destoryMessage, position);
			}
		});

		if (!isFromMe && isRoom) {
			targetView.getAvatarView().setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					delegate.didonLongAvatarOnMessage(destoryMessage, position);
					return true;
				}
			});
		}

		targetView.render(destoryMessage, ctx);
		delegate.onCellDisplayed(destoryMessage);
		return targetView;

	}

	/**
	 * Builds a red bag cell and ignores convertView. The message is passed to the inflater, and a
	 * tap on the red bag cover goes to the delegate's multimedia handler. There is no popup menu
	 * for this cell.
	 */
	private View redbagCellRender(final int position, View convertView, ViewGroup parent, boolean isFromMe) {
		final XMessageModel redbagMessage = (XMessageModel) msgArray.get(position);

		// Red bag cells are always inflated anew, the recycled view is not reused
		final MsgCellRedBagView fredbagRenderView = MsgCellRedBagView.inflater(ctx, parent, isFromMe, isRoom, redbagMessage);
		fredbagRenderView.getRedBagCover().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.multiMediaMessageDidSelectedOnMessage(redbagMessage, position, fredbagRenderView);
				}
			}
		});

		fredbagRenderView.getAvatarView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delegate.didSelectedAvatarOnMessage(redbagMessage, position);
			}
		});

		if (!isFromMe && isRoom) {
			fredbagRenderView.getAvatarView().setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					delegate.didonLongAvatarOnMessage(redbagMessage, position);
					return true;
				}
			});
		}

		// Render still runs after inflation with the same message, and the display notice follows
		// as it does for the other cell kinds.
		fredbagRenderView.render(redbagMessage, ctx);
		delegate.onCellDisplayed(redbagMessage);
		return fredbagRenderView;

	}
	
}
