/*
 * Runs a group or community room chat on top of BaseAsrChatActivity, changing only the
 * room-specific parts. It sets isRoomMode before the base onCreate. Each send hook goes to a
 * MsgMgr send call for the room id chatwith, and red packets are first registered through WebMgr
 * and then sent as an extended message. The title shows the room name with the connection state or
 * an unread count, and the menu opens group info or the community screen depending on roomType.
 * Older messages are loaded with the room-specific MsgMgr call, and the base unread-check timer is
 * turned off.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupInformationActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupRomveListViewActivity;
import com.pelmevex.zozo.common.DateUtil;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.ChatRedBag;
import com.pelmevex.zozo.message.XHintStringModel;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.xframe.XFMgrStateEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间聊天界面
 */
public class C3_ChatRoomActivity extends BaseAsrChatActivity {
    private static String TAG = C3_ChatRoomActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "个人对群聊天");
        // Assigned before super.onCreate, so the base class's setup already sees room mode.
        isRoomMode = true;
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.c3_menu_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            doFinish();
            return true;
        }
        // The target depends on roomType. A normal room opens group info for a result under
        // RESUT_DELETER, and a community room opens L0_CommunityActivity. Other types open
        // nothing, but the tap still counts as handled.
        if (id == R.id.action_contact) {
            Log.e(TAG, "roomType   " + roomType);
            if (roomType == DBConst.CRT_NORMAL) {
                Intent intent = new Intent(this, C11_1_1_GroupInformationActivity.class);
                Log.e(TAG, "C11_1_1_GroupInformationActivity");
                intent.putExtra("roomid", chatwith);
                intent.putExtra("action", true);
                startActivityForResult(intent, RESUT_DELETER);
            } else if (roomType == DBConst.CRT_COMMUNITY) {
                Intent intent = new Intent(this, L0_CommunityActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("roomId", chatwith);
                // 判断是否有群名称
                TChatRoom chatRoom = MsgMgr.instance(this).queryAChatRoom(chatwith);
                // If the room is not stored locally, the community screen gets the default title
                // string as the room name.
                intent.putExtra("rname", chatRoom != null ? chatRoom.getRoomname() : getString(R.string.chat_title_state_normal));
                startActivity(intent);
            }
            return true;
        }
        // After starting the member-removal screen this branch does not return, so the item also
        // goes on to super.onOptionsItemSelected.
        if (id==R.id.action_contact2){
            Intent intent = new Intent(this, C11_1_1_GroupRomveListViewActivity.class);
            intent.putExtra("roomid", chatwith);
            startActivity(intent);


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code shared with onActivityResult. An OK result for it closes this room chat. It
     * stays clear of BaseAsrChatActivity's codes 1001-1006.
     */
    public final static int RESUT_DELETER = 1007;

   @Override
   protected void createUnreadCheckTimer() {
      return;
   }

   @Override
   protected void destroyUnreadCheckTimer() {
      return;
   }

   @Override
   protected void addMsgTime() {
      if (msgArray == null || msgArray.size() == 0)
         return;
      long preMsgTime = 0;
      ArrayList<Object> tempArray = new ArrayList<Object>(msgArray.size());
      tempArray.addAll(msgArray);
      msgArray.clear();
      String name="";
      TContact dbContact = MsgMgr.instance(this).queryAContact(chatwith);
      if (dbContact != null) {
 name=dbContact.getName();
      }
      if(tempArray.size() > 0) {
         for(Object o : tempArray) {
            if (! (o instanceof XMessageModel))
               continue;
            XMessageModel msg = (XMessageModel)o;
            if(msg.getMsgdate() - preMsgTime > 180) {
               XHintStringModel cell = new XHintStringModel();
               cell.dtstring = DateUtil.getTimeDiffDesc(new Date(msg.getMsgdate() * 1000L));
               cell.type = XHintStringModel.HINTSTRING_TYPE.HST_TIME;
               msgArray.add(cell);
            }
            // The time gap is updated for notice messages too, so a notice can stop the next
            // message from getting its own time hint.
            preMsgTime = msg.getMsgdate();
            /// 判断是不是通知消息类型
            if(msg.getMsgtype()== DBConst.MMT_NOTITEXT){
               XHintStringModel cell = new XHintStringModel();
               cell.dtstring = XHintStringModel.decodeRoomNotitext(msg.getMessage(),true);
               cell.type = XHintStringModel.HINTSTRING_TYPE.HST_NOTITEXT;
               msgArray.add(cell);
            }else{
               msgArray.add(msg);
            }

         }
      } else {
         XHintStringModel cell = new XHintStringModel();
         cell.dtstring = getResources().getString(R.string.msg_nomsg);
         cell.type = XHintStringModel.HINTSTRING_TYPE.HST_TIME;
         msgArray.add(cell);
      }
   }
    @Override
    protected void didSendChatRedBag(final ChatRedBag chatBag) {
        HashMap<String,Object> post_data= new HashMap<String,Object>();
        post_data.put("type","sendredbag");
        post_data.put("globalkey", Login.instance().globalkey);
        post_data.put("session",Login.instance().websession);
        post_data.put("way",		"1");
        post_data.put("mode",		String.valueOf(chatBag.bagType));
        post_data.put("friendgk", "");

        // Expiry in epoch seconds one day from now. For example, a current time of 1000000 s gives
        // an endtime of 1086400.
        long endtime=System.currentTimeMillis()/1000+86400;
        String dtimes=String.valueOf(endtime);
        post_data.put("endtime",       dtimes); // 1天过期，单位秒
        post_data.put("money",	chatBag.sendHowMuch);

        post_data.put("maxpeople"	,"1");
        post_data.put("moneytype",	"1");
        post_data.put("blessing",chatBag.wishS); // 祝福语
        post_data.put("extext",chatBag.qusetionOrStir);
        post_data.put("extext2",chatBag.bagSecret);
        post_data.put("password",chatBag.J_pwd);
        post_data.put("content","");
        post_data.put("locahost","");
        post_data.put("roomid","");
        post_data.put("visible","0");
        post_data.put("readmode",		"1");
        post_data.put("fgks", "");
        post_data.put("locahost","");

        WebMgr.instance().request_Redbag(post_data, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject resp, int code) {
                // The progress bar is hidden on every response before the result is checked.
                showProgressBar(false);
                if (code==0){
                    Log.e(TAG, "里面有红包ID吗？upLoadRedBag json = " + resp.toString());
                    int status=resp.optInt("status");
                    showMiddleToast("群红包"+status);
                    if (status==1){
                        String id=resp.optString("data"); //红包id
                        //kJMK_G为房间ID, d为红包ID, o为红包类型, v为祝福语, n为发送者名称, t为过期时间, m为金额, p为包数
                        try {
                            JSONObject json=new JSONObject();
                            json.put("kJMK_G",chatwith);
                            // The red packet id in the message is read as an integer from the same
                            // "data" field of the response.
                            int did = resp.optInt("data");
                            Log.e(TAG, "红包id是：" + did);
                            json.put("d",did);
                            json.put("o",chatBag.bagType);
                            json.put("v",chatBag.wishS);
                            json.put("n", Login.instance().curLoginUser.name);
                            // Computed again from the clock in milliseconds plus one day and then
                            // divided to seconds, so it can be a little later than the endtime
                            // posted above.
                            json.put("t",(double)((System.currentTimeMillis()+86400000)/1000));
                            json.put("m",chatBag.sendHowMuch);
                            json.put("p",1);
                            json.put("a",chatBag.qusetionOrStir);
                            // The payload sent is the letter "a" followed by the JSON text.
                            String message="a"+json.toString();
                            MsgMgr.instance(C3_ChatRoomActivity.this).doSendMsgExtend_RedbagMessage(message, chatwith, (byte) 1, (byte) 2, (byte) 11, chatBag.sendTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // Failure statuses: 513, 1120 and the sensitive-words code each show a
                        // toast. 200 returns with no message, and any other status is dropped
                        // without one.
                        if (status==513){
                            showMiddleToast(R.string.redbag_notset_password);
                        }else if (status==200){
                            return;
                        }else if (status==1120){
                            showMiddleToast("余额不足");
                        }else if (status == WebConst.Error_sensitive_words){
                            showMiddleToast("您的内容包含敏感词汇");
                        }
                        return;
                    }
                }else {
                    // A non-zero transport code means the request itself failed, which is reported
                    // as a send failure.
                    showMiddleToast(R.string.tweet_send_failed);
                }
            }

            @Override
            public void done() {
            }

        });
    }

   @Override
   protected void didSendText(String inText, long sendTime) {
      // 发送
      MsgMgr.instance(this).doSendTextMessage(inText, this.chatwith, (byte) 1, (byte) 2, sendTime);
      return;
   }

   @Override
   protected void didSendPhoto(String reInputText, long sendTime, boolean isRaw) {
      MsgMgr.instance(this).doSendPictureMessage(reInputText, this.chatwith, (byte) 1, (byte) 2, sendTime, isRaw);
      return;
   }

   @Override
   protected void didSendVoice(String filename, String viceToChar, int duration,long sendTime) {
      MsgMgr.instance(this).doSendVoiceTextMessage(filename, duration, viceToChar, this.chatwith, (byte) 1, (byte) 2, sendTime);
      return;
   }

   @Override
   protected void didSendEmotion(String label, long sendTime) {
      MsgMgr.instance(this).doSendEmotionMessage(label, this.chatwith, (byte) 1, (byte) 2, sendTime);
      return;
   }

   @Override
   protected void didSendGeoLocationsPhoto(String imageurl, String where,
                                           double latitude, double longitude, long sendTime) {
      MsgMgr.instance(this).doSendMapMessage("imageurl", where, latitude,longitude,chatwith, (byte) 1, (byte) 2, sendTime);
      return;
   }

   @Override
   protected void didSendNameCard(User user, long sendTime) {
      MsgMgr.instance(this).doSendNamecardMessage(user, this.chatwith, (byte) 1, (byte) 2, sendTime);
      return;
   }

   /**
    * 更新titleUI
    */
   @Override
   protected void updateTitleWithXFrameState(XFMgrStateEvent event) {
      // In community mode, or when no room id is set, the title is left as it is.
      if(bCmuMode)
         return;
      if(chatwith != 0) {
         TChatRoom roo = MsgMgr.instance(this).queryAChatRoom(chatwith);
         String rst = roo != null ? roo.getRoomname() : getString(R.string.chat_title_state_normal);
         switch (event) {
            case STATE_XFMGR_DISCONNECTED: {
               rst = rst+ getString(R.string.title_state_disconnect);
               break;
            }
            case STATE_XFMGR_CONNECTING:
            case STATE_XFMGR_OPENING:
            case STATE_XFMGR_NEGOTIATING:
            case STATE_XFMGR_LOGINING:{
               ///顶部显示连接中状态
               rst = rst+ getString(R.string.title_state_connecting);
               break;
            }
            default: {
               // The unread count leaves out this chat's own cid. Example: with 3 unread messages
               // in other chats, the title becomes the room name followed by "(3)".
               int unreadMsg = MsgMgr.instance(this).getUnreadNumExcludeCid(curCid);
               if (unreadMsg > 0) {
                  rst = rst+ "(" + unreadMsg + ")";
               }
               break;
            }
         }
         getSupportActionBar().setTitle(rst);
      }
   }



   @Override
   public void doLoadMoreData() {
           //判断标识，加载中
           if (loadingMoreMessage) {
               //设置下拉菊花的隐藏
               swipeRefreshLayout.setRefreshing(false);
               return;
           }

           // The first visible message is found before the load changes msgArray, and it is handed
           // to the reload that follows.
           final XMessageModel visiblemsg = getFirstVisibleModel(msgArray, listViewMsg.getFirstVisiblePosition());
           loadingMoreMessage = true;
           //加载更多数据
           Log.d("[ZOZO]", "ROOM loadmore from web");
           // Uses the room-specific loader, which takes both the current cid and the room id.
           MsgMgr.instance(this).doLoadARoomChatMore(curCid, this.chatwith, msgArray, new DBMgrCompletion() {
               @Override
               public void DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType resultType, Object data, int code) {
                   swipeRefreshLayout.setRefreshing(false);
                   // Unlike the base version, only DCRT_CANLOADMORE and DCRT_NOMOREDATA change
                   // bCanLoadMore. Any other result leaves its previous value.
                   if (resultType == DBMgrCompletion.DBCompletionResultType.DCRT_CANLOADMORE)
                       bCanLoadMore = true;
                   else if (resultType == DBMgrCompletion.DBCompletionResultType.DCRT_NOMOREDATA) {
                       bCanLoadMore = false;   ///禁止loadmore
                       Log.d("[ZOZO]", "ROOM loadmore from web NO MORE DATA");
                   }
                   if (resultType != DBMgrCompletion.DBCompletionResultType.DCRT_NO)
                       onReloadWithoutScroll(visiblemsg);
                   loadingMoreMessage = false;
               }
           });
   }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the group info screen started with RESUT_DELETER closes this chat.
        if (requestCode == RESUT_DELETER && resultCode == RESULT_OK) {
            //消除该房间聊天
            finish();
        }
    }
}
