/*
 * Keeps one socket session to a message server and runs its handshake as a state machine. The
 * states run from disconnected through connecting, opening, negotiating and logining to connected.
 * doStartupConnect or doCheckCreateLogin starts a SocketThread, then onConnected sends a
 * negotiation frame. onHandleFrame_NegoRsp answers it with a login frame, and
 * onHandleFrame_LoginRsp stores the server session bytes, marks the link connected and starts the
 * keep-alive cycle. Inbound raw packets go through diapatchXFramePacket to ZzsecWrapper, and the
 * overridden XFrameHandler callbacks turn decoded fields into TMessage objects posted to MsgMgr on
 * the handler's thread. Every status change made through setSocketStatus is stored in xfMgrState
 * and broadcast as a sticky EventBus event, and the send methods read that state.
 */
package com.pelmevex.zozo.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.db.entity.TMessage;
import com.pelmevex.zozo.interf.XFrameHandler;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.xframe.MsgChannelHandler;
import com.pelmevex.zozo.xframe.XFMgrStateEvent;
import com.pelmevex.zozo.xframe.XFrameConst;
import com.pelmevex.zozo.xframe.socket.SocketThread;
import com.pelmevex.zozocrypt.ZzcryptWrapper;
import com.pelmevex.zozoseckit.ZzsecWrapper;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide manager reached through instance(Context); the ctx field it uses throughout is not
 * declared here, so it is inherited from BaseManager.
 */
public class XFrameMgr extends BaseManager implements XFrameHandler
{

    private static String TAG="XFrameMgr";
    /**
     * Login type byte sent in the login frame; doLogin picks this one when loginByManual is true
     * and XFLT_Auto otherwise.
     */
    private static final byte XFLT_Manual = 1;
    private static final byte XFLT_Auto = 2;
    /**
     * Set by callers before a connect to mark a user-initiated login; onInit and every login
     * response clear it, so the flag covers a single login attempt only.
     */
    public boolean loginByManual;


   /**
    * Milliseconds, so 120000 is two minutes; used both as the delay before the first heartbeat
    * after login and as the period between later ones.
    */
   private static final int DEFAULT_KEEPALIVE_INTERVAL = 120000;
    /**
     * volatile so the double-checked locking in instance() never hands out a reference to a partly
     * constructed object.
     */
    private static volatile XFrameMgr inst = null;


    /**
     * Current link state; sendAFrame, doLogout and doSendNormalMessage require CONNECTED, and
     * sendAFramePreConnected compares its ordinal against OPENING.
     */
    private XFMgrStateEvent xfMgrState = XFMgrStateEvent.STATE_XFMGR_DISCONNECTED;
    private int keepAliveInterval;
    /**
     * Three bytes: the first two come from the server's login response, and the third is always
     * zero. The array goes into logout and outgoing message frames, and kick-out frames are
     * checked against its first two bytes.
     */
    private byte[] xserversession ;
    /**
     * A Handler built with no Looper argument binds to the thread that creates this object, so
     * keep-alive runs and every MsgMgr delivery posted below execute on that thread.
     */
    private Handler handler=new Handler();

    private String hostName;
    private int hostPort;
    /**
     * Null until a connect starts and set back to null by disconnect(); a send while it is null
     * throws inside the send methods' try blocks and is only logged.
     */
    private SocketThread socketThread;


    /**
     * Heartbeat loop. Each run sends one heart frame if the state is CONNECTED and then schedules
     * itself again, so the chain keeps going only while the link stays connected.
     */
    private Runnable keepAliveRunable=new Runnable() {
        @Override
        public void run() {
            try {
                // Returning here skips the repost, which ends the chain; the next login response
                // schedules a fresh one.
                if (!xfMgrState.equals(XFMgrStateEvent.STATE_XFMGR_CONNECTED))
                    return;
                // An empty array from prepareHeartFrame means no frame was built, so nothing is
                // sent, but the loop is still rescheduled below.
                byte[] heartframe=ZzsecWrapper.instance(null).prepareHeartFrame();
                if (heartframe.length>0)
                {
                    sendAFrame(heartframe,heartframe.length);
                    Log.d("[ZOZO]","SEND KEEP ALIVE,len="+heartframe.length);
                }
                // Reposting comes last, so an exception thrown above jumps to the catch and the
                // heartbeat chain stops until the next login response.
                handler.postDelayed(this,DEFAULT_KEEPALIVE_INTERVAL);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };


    // 单例模式.
    public static XFrameMgr instance(Context c) {
        // Double-checked locking: the unsynchronised test keeps the fast path lock-free, and the
        // second test inside the lock stops two threads that both saw null from each building an
        // instance.
        if (inst == null) {
            synchronized (XFrameMgr.class) {
                if (inst == null) {
                    inst = new XFrameMgr(c);
                }
            }
        }
        // Fills in the context only when the stored one is null, for example when the first call
        // passed null; a later call with a different non-null context does not replace it.
        if(inst.ctx == null) {
            inst.ctx = c;
        }
        return inst;
    }

    public XFrameMgr(Context context){
        super(context);
        // Puts the state, session bytes and manual-login flag into their starting values before
        // any connect can happen.
        onInit();
        Log.d("[ZOZO]","XFrameMgr#creating XFrameMgr");

    }

    @Override
    public void onInit()
    {
        // Assigns the field directly instead of calling setSocketStatus, so no EventBus event is
        // posted during initialisation.
        xfMgrState = XFMgrStateEvent.STATE_XFMGR_DISCONNECTED;
        xserversession=new byte[3];
        // Seeds the first two session bytes with a fixed value and the third with zero, giving the
        // array the same three-byte layout that onHandleFrame_LoginRsp later overwrites.
        for (int i=0;i<2;i++)
        xserversession[i]=0x41;
        xserversession[2]=0x00;
        loginByManual=false;
    }



    @Override
    public void onFini()
    {

    }


    @Override
    public void onLoginInit()
    {

    }

    /**
     * disconnect() changes the state without posting an event, so the setSocketStatus call that
     * follows is what publishes DISCONNECTED to subscribers. The pending keep-alive is not removed
     * here, but its state check stops it on the next run.
     */
    @Override
    public void onLogoutFini() {
        disconnect();
        setSocketStatus(XFMgrStateEvent.STATE_XFMGR_DISCONNECTED);
    }




    public void triggerEvent(XFMgrStateEvent event)
    {
        // postSticky keeps the latest state event, so a subscriber that registers later still
        // receives the current link state right away.
        EventBus.getDefault().postSticky(event);
        Log.d("[ZOZO]","XFrameMgr trigger event = "+event);
    }



    // 获取socket最新的状态.
    public XFMgrStateEvent getSocketStatus() {
        return xfMgrState;
    }

    // 设置socket最新的状态.
    public void setSocketStatus(XFMgrStateEvent xfMgrState) {
        // The field is written before the event is posted, so a subscriber that calls
        // getSocketStatus while handling the event sees the new value.
        this.xfMgrState = xfMgrState;
        triggerEvent(xfMgrState);
    }

    public void setHostName(String name)
    {
        hostName=name;
    }
    public void setHostPort(int port)
    {
        hostPort=port;
    }

    /**
     * Starts a connection only when a non-empty host is set, the login global key is non-zero and
     * no connection is in progress; any failed check returns silently.
     */
    public void doStartupConnect()
    {
        if (hostName==null)
            return;
        if (hostName.length()==0)
            return;
        if (Login.instance().globalkey ==0)
            return;
        // Any state other than DISCONNECTED, including CONNECTING, blocks a second SocketThread
        // from being created over the existing one.
        if (!isDisconnected())
            return;
        // The state moves to CONNECTING before the thread starts, so a second call arriving
        // meanwhile fails the isDisconnected check above.
        setSocketStatus(XFMgrStateEvent.STATE_XFMGR_CONNECTING);
        Log.d("[ZOZO]",String.format("XFrameMgr#doStartupConnect -> (%s:%d)",hostName,hostPort));
        socketThread =new SocketThread(hostName,hostPort,new MsgChannelHandler());
        socketThread.start();

    }
    /**
     * Closes and drops the socket thread if there is one. The state is reset directly without an
     * event; callers that need subscribers told call setSocketStatus afterwards, as onLogoutFini
     * does.
     */
    public void disconnect()
    {
        Log.d("[ZOZO]","XFrameMgr#disconnect");
        if (socketThread!=null) {
            socketThread.close();
            socketThread =null;
            Log.d("[ZOZO]","XFrameMgr#disconnect ok");
        }
        xfMgrState = XFMgrStateEvent.STATE_XFMGR_DISCONNECTED;
    }

    /**
     * Stores a new server address. With disconReconected true, the old link is closed first so
     * isDisconnected() passes and doStartupConnect dials the new address at once; with false, only
     * the address changes and the next connect uses it.
     */
    public void doSetXServerHost(String hostName,int port,boolean disconReconected)
    {
        if (disconReconected)
            disconnect();
        this.hostName=hostName;
        this.hostPort=port;
        if (disconReconected)
            doStartupConnect();
    }

    /**
     * Same preconditions and start sequence as doStartupConnect, but each rejected case writes a
     * log line before returning.
     */
    public void doCheckCreateLogin()
    {
        Log.d("[ZOZO]","call doCheckCreateLogin");
        if (hostName==null)
        {
            Log.d("[ZOZO]","doCheckCreateLogin gk == 0 || hostName == null");
            return;
        }
        if (hostName.length()==0)
        {
            Log.d("[ZOZO]","doCheckCreateLogin gk == 0 || hostName == null");
            return;
        }
        if (Login.instance().globalkey ==0)
        {
            Log.d("[ZOZO]","doCheckCreateLogin gk == 0 || hostName == null");
            return;
        }
        if (!isDisconnected())
        {
            Log.d("[ZOZO]","doCheckCreateLogin not disconnect");
            return;
        }
        // Moved to CONNECTING before start() for the same reason as in doStartupConnect: a
        // repeated call while the thread is connecting is turned away.
        setSocketStatus(XFMgrStateEvent.STATE_XFMGR_CONNECTING);
        Log.d("[ZOZO]",String.format("XFrameMgr#doCheckCreateLogin -> (%s:%d)",hostName,hostPort));
        socketThread =new SocketThread(hostName,hostPort,new MsgChannelHandler());
        socketThread.start();
    }



    /**
     * Called once the socket is up. The state must be OPENING before doNegotiation runs, because
     * sendAFramePreConnected drops any frame while the state's ordinal is below OPENING.
     */
    public void onConnected()
    {
        Log.d("[ZOZO]","XFrameMgr#onConnected");
        setSocketStatus(XFMgrStateEvent.STATE_XFMGR_OPENING);
        doNegotiation(Login.instance().globalkey);

    }

    public void onDisconnected()
    {
        // Besides publishing DISCONNECTED, this cancels a heartbeat that is still waiting so it
        // does not run against a closed link.
        Log.d("[ZOZO]","XFrameMgr#onDisconnected");
        setSocketStatus(XFMgrStateEvent.STATE_XFMGR_DISCONNECTED);
        handler.removeCallbacks(keepAliveRunable);

    }

    public void onConnectFail()
    {
        // A failed connect is handled the same way as a dropped link: the state returns to
        // DISCONNECTED, which lets doStartupConnect try again, and any queued heartbeat is
        // cancelled.
        Log.d("[ZOZO]","XFrameMgr#onConnectFail");
        setSocketStatus(XFMgrStateEvent.STATE_XFMGR_DISCONNECTED);
        handler.removeCallbacks(keepAliveRunable);

    }

    public boolean isDisconnected()
    {
        return this.xfMgrState.equals(XFMgrStateEvent.STATE_XFMGR_DISCONNECTED);
    }

    /**
     * Writes an application frame only while CONNECTED; in any other state the frame is dropped
     * and the caller gets no signal. A null data array throws NullPointerException at the length
     * check, before the try.
     */
    public void sendAFrame(byte[] data,int len)
    {
        if (data.length==0)
            return;
        if (len ==0)
            return;
        if (!xfMgrState.equals(XFMgrStateEvent.STATE_XFMGR_CONNECTED))
            return;

        try {
            Log.e(TAG,"由socket发送消息到服务器");
            // Any write failure, or a null socketThread, lands in the catch below and is only
            // logged; the state is not changed here.
            socketThread.writeData(data, len);
        }catch (Exception e)
        {
            Log.e("[ZOZO]","#sendAFrame#channel is close!");

        }
    }


    /**
     * Used during the handshake, before CONNECTED. It relies on the declaration order of
     * XFMgrStateEvent: a state whose ordinal is at least OPENING's is accepted, and any state
     * declared earlier drops the frame.
     */
    public void sendAFramePreConnected(byte[] data,int len)
    {
        if (data.length==0)
            return;
        if (len ==0)
            return;
        if (xfMgrState.ordinal()< XFMgrStateEvent.STATE_XFMGR_OPENING.ordinal())
            return;

        try {
            socketThread.writeData(data, len);
        }catch (Exception e)
        {
            Log.e("[ZOZO]","#sendAFrame#channel is close!");

        }
    }





    /**
     * Builds the challenge answer by joining the stored md5pwd with the first four bytes of the
     * server's tag, decoded with the platform default charset. The result goes through
     * make_crypt_ec_m and then to doLogin. A tag shorter than four bytes makes the String
     * constructor throw IndexOutOfBoundsException.
     */
    @Override
    public void onHandleFrame_NegoRsp(byte[] xserverturntag) {

        String pwdturn=String.format("%s%s",
                Login.instance().md5pwd,new String(xserverturntag,0,4));
        String pwdturn_md5crypt=ZzcryptWrapper.instance().make_crypt_ec_m(pwdturn);
        doLogin(Login.instance().globalkey,pwdturn_md5crypt);
    }

    /**
     * Assembles and sends the login frame. It carries the global key, the crypted password bytes,
     * the login type chosen from loginByManual, the device type and the device uuid from
     * SettingMgr.
     */
    protected void doLogin(long gk,String crypt_pwdturn_md5) {
        byte[] passwordbytes = crypt_pwdturn_md5.getBytes();
        byte[] deviceToken=SettingMgr.instance(ctx).uuid().getBytes();
        byte localLoginType=loginByManual?XFLT_Manual:XFLT_Auto;
        byte[] loginFrame = ZzsecWrapper.instance(this).prepareLoginFrame(gk, passwordbytes, passwordbytes.length, localLoginType, Login.instance().deviceType,deviceToken,deviceToken.length);
        // An empty frame means preparation failed: the method returns with the state still
        // NEGOTIATING and sends nothing, and nothing here retries.
        if (loginFrame.length == 0) {
            Log.d("[ZOZO]", "prepareLoginFrame FAILED");
            return;
        }
        // LOGINING is published before the send, and the frame goes through the pre-connected path
        // because CONNECTED is only set once the login response arrives.
        setSocketStatus(XFMgrStateEvent.STATE_XFMGR_LOGINING);
        sendAFramePreConnected(loginFrame, loginFrame.length);
        Log.d("[ZOZO]", "doLogin send login frame");
    }

    /**
     * Sends a logout carrying the session bytes from the last login response; it does nothing
     * unless the link is CONNECTED.
     */
    public void doLogout(long gk)
    {
        if (xfMgrState != XFMgrStateEvent.STATE_XFMGR_CONNECTED)
            return;
        byte[] logoutframe = ZzsecWrapper.instance(this).prepareLogoutFrame(gk,xserversession);
        if (logoutframe.length==0) {
            Log.d("[ZOZO]", "prepareLogoutFrame FAILED");
            return;
        }
        sendAFrame(logoutframe,logoutframe.length);
        Log.d("[ZOZO]", "doLogout send logout frame");
    }

    /**
     * First handshake step after onConnected. If frame preparation fails, the state stays OPENING
     * and no frame is sent.
     */
    protected void doNegotiation(long gk)
    {
        byte[] negoframe = ZzsecWrapper.instance(this).prepareNegotiationFrame(gk);
        if (negoframe.length==0) {
            Log.d("[ZOZO]", "prepareNegotiationFrame FAILED");
            return;
        }
        setSocketStatus(XFMgrStateEvent.STATE_XFMGR_NEGOTIATING);
        sendAFramePreConnected(negoframe, negoframe.length);
        Log.d("[ZOZO]", "doNegotiation send nego frame");
    }




    @Override
    public void onHandleFrame_LoginRsp(byte[] xserversession) {
        Log.d("[ZOZO]", "handleFrame_LoginRsp");


        // Cleared on every successful login, so a later automatic reconnect reports XFLT_Auto
        // unless a caller sets the flag again.
        loginByManual=false;

        // Only the first two bytes of the server's value are kept, and the third stays zero,
        // matching the layout onInit set up. The incoming array must hold at least two bytes.
        for (int i=0;i<2;i++)
            this.xserversession[i]=xserversession[i];
        this.xserversession[2]=0;
        setSocketStatus(XFMgrStateEvent.STATE_XFMGR_CONNECTED);



        // The first heartbeat runs 120000 ms after login; each run then schedules the next one
        // itself.
        handler.postDelayed(keepAliveRunable, DEFAULT_KEEPALIVE_INTERVAL);

        // Offline messages are fetched 500 ms after login. WebMgr's state is checked when the
        // runnable runs, not now, so if the web login has not reached WLS_LOGINED by then, nothing
        // is fetched.
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                if(WebMgr.instance().webState >= WebConst.WLS_LOGINED) {
                    MsgMgr msgMgr = MsgMgr.instance(ctx);
                    Log.d("[ZOZO]", "onHandleFrame_LoginRsp 离线消息 min=" + msgMgr._offmsgMinID + ", max=" + msgMgr._offmsgMaxID);
                    // Uses the minimum and maximum offline message IDs MsgMgr currently holds,
                    // then asks separately for room offline messages.
                    msgMgr.fetchOfflineMsg(msgMgr._offmsgMinID, msgMgr._offmsgMaxID);
                    Log.e(TAG, "444_");
                    msgMgr.fetchRoomOfflineMsg();
                    Log.e(TAG, "time_fetch_wanted: " + System.currentTimeMillis());
                }
            }
        }, 500); // 500ms之后再拿离线消息.
    }

    @Override
    public void onHandleFrame_KickOut(long gk,byte[] xserversession,byte devicetype) {

        // The kick-out is acted on only if the frame's first two session bytes match ours and the
        // global key equals the logged-in one; a mismatch on either is logged and ignored.
        boolean verifysession=true;
        for (int i=0;i<2;i++)
        {
            if (xserversession[i]!=this.xserversession[i])
            {
                verifysession=false;
                break;
            }
        }
        Log.d("[ZOZO]","被踢 devicetype="+devicetype);
        if (verifysession&&gk==Login.instance().globalkey) {

            final JSONObject extraData = new JSONObject();
            try {

                Log.d("[ZOZO]","被踢 2  devicetype="+devicetype);
                // The byte is widened with its sign, so a device type byte of -1 is stored as -1,
                // not 255.
                extraData.put("devtype", Short.valueOf((short)devicetype));
                // Seconds rather than milliseconds: for example, 5999 ms becomes 5.
                extraData.put("time", System.currentTimeMillis()/1000);
                extraData.put("devid", "hello");
            }catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Posted so that MsgMgr.beKickOut runs on the handler's thread, not on the thread that
            // decoded the frame.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("[ZOZO]", "onHandleFrame_KickOut ");
                    MsgMgr.instance(ctx).beKickOut(extraData);
                }
            });
        }
    }

    /**
     * Encodes and sends one outgoing message; it returns without sending when the link is not
     * CONNECTED, when encoding fails, when the size limit is exceeded or when frame preparation
     * fails.
     */
    public void doSendNormalMessage(long fromgk, long togk, long messageid,byte stype, String body,byte control,long msgdate) {

        if (xfMgrState != XFMgrStateEvent.STATE_XFMGR_CONNECTED)
            return;
        byte[] bodyData = null;
        try {
            bodyData = body.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        // The UTF-8 body plus the 29-byte header must fit in 8192 bytes, so the largest body is
        // 8163 bytes. A body of 8164 bytes gives 8193, which is rejected.
        if (bodyData.length + 29/*基本头的长度*/ > 8 * 1024) {
            Log.e("[ZOZO]", "doSendNormalMessage exceeds max frame size.");
            return;
        }

        // Default flag byte passed to prepareOutFrame. Each of the six listed stype letters a, n,
        // w, u, h and i replaces it with the other value; any other stype keeps this one.
        byte localflag=-95;
        switch (stype)
        {
            case 'a':
                localflag=-47;
                break;
            case 'n':
                localflag=-47;
                break;
            case 'w':
                localflag=-47;
                break;
            case 'u':
                localflag=-47;
                break;
            case 'h':
                localflag=-47;
                break;
            case 'i':
                localflag=-47;
                break;
        }
        // The stored session bytes go into every outgoing frame, so messages sent before a login
        // response carry the values onInit set.
        byte[] outframe=ZzsecWrapper.instance(this).prepareOutFrame(fromgk,togk,messageid,stype,localflag,xserversession,bodyData,bodyData.length,control,msgdate);

        if (outframe.length==0)
        {
            Log.e("[ZOZO]","prepareOutFrame FAILED");
            return;
        }
        Log.d("[ZOZO]", String.format("XFRAMEMGR SEND A MESSAGE msgid=%d",messageid));
        sendAFrame(outframe, outframe.length);
    }

    /**
     * Unlike the message handlers, acks, ack errors and server time are forwarded to MsgMgr
     * directly on the calling thread, without going through the handler.
     */
    @Override
    public void onHandleAckFrame(long messageid) {
        Log.d("[ZOZO]", String.format("XFRAME RECEIVE A ACK = %d", messageid));
        MsgMgr.instance(ctx).didReceiveACK(messageid);
    }

    @Override
    public void onHandleAckErrorFrame(long messageid, byte error) {
        Log.d("[ZOZO]", String.format("XFRAME RECEIVE A ACK ERROR = %d,error=%d", messageid,error));
        MsgMgr.instance(ctx).didReceiveACKWithError(messageid,error);
    }




    @Override
    public void onHandleTimeFrame(long servertime) {
        Log.d("[ZOZO]",String.format("XFRAME RECEIVE A TIME = %d",servertime));
        MsgMgr.instance(ctx).didReceiveTime(servertime);
    }
    /**
     * ByteBuffer.array() returns the whole backing array and ignores position and limit, so the
     * frame length passed on is the array's length. Arrays shorter than three bytes are dropped
     * before parsing.
     */
    public void diapatchXFramePacket(ByteBuffer buff){
        byte[] xframedata = buff.array();
        if(xframedata.length < 3){
            return ;
        }
        // Passing this to instance() registers this object with the wrapper as its XFrameHandler.
        ZzsecWrapper.instance(this).processFrame(xframedata,xframedata.length);
    }

    @Override
    public void onHandleHeartFrame() {
        Log.d("[ZOZO]","RECEIVE HEART FRAME");
    }

    @Override
    public void onHandleErrorFrame(int control) {
        Log.d("[ZOZO]",String.format("RECEIVE ERROR FRAME error = %d",control));
    }

    @Override
    public void onHandleUnknownFrame(byte[] frame) {
        Log.d("[ZOZO]","RECEIVE UNKNOWN FRAME");
    }

    /**
     * Builds an incoming one-to-one text message: fixed received state and to-me direction, with
     * the sequence number used as message ID. The body is the first datalen bytes decoded as
     * UTF-8.
     */
    private void handleFrame_P2PTextMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_TEXT);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2P);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        // An empty body drops the message; onHandleGenerelFrame still acks its sequence number
        // afterwards.
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        // The message is handed to MsgMgr on the handler's thread; msg is final so the anonymous
        // Runnable can capture it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
                Log.e(TAG,"接受到了文本消息**********************************************************");
            }
        });

    }

    /**
     * Same build-and-post sequence as the text handler, with message type MMT_VOICE; the payload
     * is still decoded as UTF-8 text and stored as the message string.
     */
    private void handleFrame_P2PVoiceMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_VOICE);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2P);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });

    }

    /**
     * Builds a one-to-one MMT_VOICE_TEXT message; only the message type differs from the voice
     * handler.
     */
    private void handleFrame_P2PVoiceTextMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_VOICE_TEXT);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2P);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });

    }

    /**
     * Builds a one-to-one MMT_PICTURE message; the body is stored as UTF-8 text like the others.
     */
    private void handleFrame_P2PPictureMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_PICTURE);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2P);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });

    }

    /**
     * Builds a one-to-one MMT_EMOTION message in the same way.
     */
    private void handleFrame_P2PEmotionMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_EMOTION);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2P);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });

    }

    /**
     * Builds a one-to-one MMT_NAMECARD message in the same way.
     */
    private void handleFrame_P2PNamecardMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_NAMECARD);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2P);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });

    }

    /**
     * Builds a one-to-one MMT_MAP message in the same way.
     */
    private void handleFrame_P2PMapMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_MAP);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2P);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });

    }

    /**
     * Here the type comes from the body itself, so the body is decoded before the TMessage is
     * built. A leading 'a' selects MMT_REDBAG and 'b' selects MMT_REDBAG_OPEN.
     */
    private void handleFrame_P2PMsgExtendMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,byte control,byte[] data,int datalen)
    {
        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        char charmt=bodyTxt.charAt(0);
        Log.e(TAG,"charmt是："+charmt);
        int msg_t=3;
        switch (charmt)
        {
            case 'a':
                msg_t=DBConst.MMT_REDBAG;
                break;
            case 'b':
                msg_t=DBConst.MMT_REDBAG_OPEN;
                break;
            // Any other first character is logged and dropped; the frame is still acked by the
            // caller.
            default:
                Log.e("[ZOZO]","BAD MSGCENTER FRAME FOUND did you know");
                return;
        }
        final TMessage msg=new TMessage();
        msg.setMsgtype((short)msg_t);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2P);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);


        // The whole body, including its leading type character, is stored as the message text.
        msg.setMessage(bodyTxt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });

    }

    /**
     * Room variant of the text handler: chat type is CMT_P2Q and the extra sid argument is stored
     * on the message.
     */
    private void handleFrame_Q2PTextMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,
                                            long timestamp,long sid,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_TEXT);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2Q);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);
        msg.setSid(sid);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        Log.d("[ZOZO]","群消息:text:"+msg.getMessage()+" sid="+sid);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });

    }

    /**
     * Room voice message: CMT_P2Q chat type with the sid attached, delivered through the same
     * didReceiveAMessage call as one-to-one messages.
     */
    private void handleFrame_Q2PVoiceMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,long sid,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_VOICE);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2Q);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);
        msg.setSid(sid);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        Log.d("[ZOZO]","群消息:VOICE:"+msg.getMessage());

        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });

    }

    /**
     * Room MMT_VOICE_TEXT message, otherwise identical to the room voice handler.
     */
    private void handleFrame_Q2PVoiceTextMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,long sid,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_VOICE_TEXT);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2Q);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);
        msg.setSid(sid);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        Log.d("[ZOZO]","群消息:VOICE_TEXT:"+msg.getMessage());

        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });

    }

    /**
     * Room MMT_PICTURE message with the sid attached.
     */
    private void handleFrame_Q2PPictureMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,long sid,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_PICTURE);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2Q);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);
        msg.setSid(sid);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        Log.d("[ZOZO]","群消息:PICTURE:"+msg.getMessage());

        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });

    }

    /**
     * Room MMT_EMOTION message with the sid attached.
     */
    private void handleFrame_Q2PEmotionMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,long sid,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_EMOTION);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2Q);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);
        msg.setSid(sid);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        Log.d("[ZOZO]","群消息:EMOTION:"+msg.getMessage());

        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });

    }

    /**
     * Room MMT_NAMECARD message with the sid attached.
     */
    private void handleFrame_Q2PNamecardMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,long sid,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_NAMECARD);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2Q);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);
        msg.setSid(sid);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        Log.d("[ZOZO]","群消息:NAMECARD:"+msg.getMessage());

        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });

    }

    /**
     * Room MMT_MAP message with the sid attached.
     */
    private void handleFrame_Q2PMapMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,long sid,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_MAP);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2Q);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);
        msg.setSid(sid);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        Log.d("[ZOZO]","群消息:MAP:"+msg.getMessage());

        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });

    }

    /**
     * Room notice text, type MMT_NOTITEXT; unlike the one-to-one notify handlers it still goes
     * through didReceiveAMessage, not didReceiveANotify.
     */
    private void handleFrame_Q2PNotiMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,long sid,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_NOTITEXT);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2Q);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);
        msg.setSid(sid);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        Log.d("[ZOZO]","群消息:text:"+msg.getMessage());

        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });
    }

    /**
     * Room version of the extend handler: the first body character picks MMT_REDBAG ('a') or
     * MMT_REDBAG_OPEN ('b'), any other character drops the frame, and the sid is attached.
     */
    private void handleFrame_Q2PMsgExtendMessage(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,long sid,byte control,byte[] data,int datalen)
    {
        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;

        int msgType=0;
        switch (bodyTxt.charAt(0))
        {
            case 'a':
                msgType=DBConst.MMT_REDBAG;
                break;
            case 'b':
                msgType=DBConst.MMT_REDBAG_OPEN;
                break;
            default:
                Log.e("[ZOZO]","BAD MSGCENTER FRAME FOUND");
                return;
        }

        final TMessage msg=new TMessage();
        msg.setMsgtype((short)msgType);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2Q);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);
        msg.setSid(sid);
        msg.setMessage(bodyTxt);
        Log.d("[ZOZO]","群消息:MAP:"+msg.getMessage());

        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveAMessage(msg, true);
            }
        });
    }

    /**
     * Read receipt built as a one-to-one message of type MMT_NOTI_READ, but delivered through
     * didReceiveANotify instead of didReceiveAMessage.
     */
    private void handleFrame_Notify_Read(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_NOTI_READ);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2P);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveANotify(msg, true);
            }
        });


    }

    /**
     * Message-withdrawal notice, type MMT_NOTI_RETREATMSG, delivered through didReceiveANotify.
     */
    private void handleFrame_Notify_Retreat(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_NOTI_RETREATMSG);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2P);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveANotify(msg, true);
            }
        });


    }

    /**
     * Friend-request notice, type MMT_NOTI_ADDFRIEND, delivered through didReceiveANotify with the
     * body as its text.
     */
    private void handleFrame_Notify_AddFriend(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_NOTI_ADDFRIEND);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2P);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveANotify(msg, true);
            }
        });


    }

    /**
     * Reply to a friend request, type MMT_NOTI_ADDFRIEND_ANSWER, delivered through
     * didReceiveANotify.
     */
    private void handleFrame_Notify_AnswerAddFriend(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,byte control,byte[] data,int datalen)
    {
        final TMessage msg=new TMessage();
        msg.setMsgtype(DBConst.MMT_NOTI_ADDFRIEND_ANSWER);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2P);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);

        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        msg.setMessage(bodyTxt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveANotify(msg, true);
            }
        });


    }

    /**
     * The first body character picks one of eight company notice types, 'a' through 'h', and the
     * chat type is CMT_P2P_COMPANY.
     */
    private void handleFrame_Notify_Company(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,byte control,byte[] data,int datalen)
    {
        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        Log.d("[ZOZO]","RCV COMPANY:"+bodyTxt);

        int msgType=0;
        switch (bodyTxt.charAt(0))
        {
            case 'a':
                msgType=DBConst.MMT_NOTI_COM_NOTICE;
                break;
            case 'b':
                msgType=DBConst.MMT_NOTI_COM_WORKLOG;
                break;
            case 'c':
                msgType=DBConst.MMT_NOTI_COM_MEETING;
                break;
            case 'd':
                msgType=DBConst.MMT_NOTI_COM_EVENT;
                break;
            case 'e':
                msgType=DBConst.MMT_NOTI_COM_VOTE;
                break;
            case 'f':
                msgType=DBConst.MMT_NOTI_COM_REVIEW;
                break;
            case 'g':
                msgType=DBConst.MMT_NOTI_COM_APPROVE;
                break;
            case 'h':
                msgType=DBConst.MMT_NOTI_COM_ANONY_LETTER;
                break;
            // Unlike the other dispatchers, an unrecognised first character only logs and breaks,
            // so the notice is still delivered with msgType left at 0.
            default:
                Log.e("[ZOZO]","BAD COM FRAME FOUND");
                break;
        }

        final TMessage msg=new TMessage();
        msg.setMsgtype((short)msgType);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2P_COMPANY);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);
        msg.setMessage(bodyTxt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveANotify(msg, true);
            }
        });
    }

    /**
     * The first body character picks both the notice type and the chat type. The chat type
     * defaults to CMT_P2P_MSGCENTER, 'g' through 'n' switch it to CMT_P2P_SHIFU, and 'y' and 'z'
     * switch it to CMT_P2P_REDBAG. For example, a body beginning with 'k' becomes
     * MMT_NOTI_ORDER_STATUS_CHANGE with the SHIFU chat type.
     */
    private void handleFrame_Notify_MsgCenter(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,byte control,byte[] data,int datalen)
    {
        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        Log.d("[ZOZO]","RCV MSGCENTER:"+bodyTxt);

        int msgType=3;
        int chatType=DBConst.CMT_P2P_MSGCENTER;
        switch (bodyTxt.charAt(0))
        {
            case 'a':
                msgType=DBConst.MMT_NOTI_COMPANY_INVITE;
                break;
            case 'b':
                msgType=DBConst.MMT_NOTI_COMPANY_INVITE_ANSWER;
                break;
            case 'c':
                msgType=DBConst.MMT_NOTI_COMPANY_APPLY;
                break;
            case 'd':
                msgType=DBConst.MMT_NOTI_COMPANY_APPLY_ANSWER;
                break;
            case 'e':
                msgType=DBConst.MMT_NOTI_COMPANY_EXIT;
                break;
            case 'f':
                msgType=DBConst.MMT_NOTI_COMPANY_KICKOFF;
                break;
            case 'g':
                msgType=DBConst.MMT_NOTI_APPLY_ORDER;
                chatType=DBConst.CMT_P2P_SHIFU;
                break;
            case 'h':
                msgType=DBConst.MMT_NOTI_APPLY_ORDER_ANSWER;
                chatType=DBConst.CMT_P2P_SHIFU;
                break;
            case 'i':
                msgType=DBConst.MMT_NOTI_CANCEL_ORDER;
                chatType=DBConst.CMT_P2P_SHIFU;
                break;
            case 'j':
                msgType=DBConst.MMT_NOTI_CANCEL_ORDER_ANSWER;
                chatType=DBConst.CMT_P2P_SHIFU;
                break;
            case 'k':
                msgType=DBConst.MMT_NOTI_ORDER_STATUS_CHANGE;
                chatType=DBConst.CMT_P2P_SHIFU;
                break;
            case 'l':
                msgType=DBConst.MMT_NOTI_NEWORDER_BROADCAST;
                chatType=DBConst.CMT_P2P_SHIFU;
                break;
            case 'm':
                msgType=DBConst.MMT_NOTI_CHECKIN_B;
                chatType=DBConst.CMT_P2P_SHIFU;
                break;
            case 'n':
                msgType=DBConst.MMT_NOTI_RENZHEN_RESULT;
                chatType=DBConst.CMT_P2P_SHIFU;
                break;
            case 'o':
                msgType=DBConst.MMT_NOTI_MONEY_TIXIAN;
                break;
            case 'p':
                msgType=DBConst.MMT_NOTI_COMPANY_RENZHEN;
                break;
            case 'r':
                msgType=DBConst.MMT_NOTI_ROOM_INVITE;
                break;
            case 's':
                msgType=DBConst.MMT_NOTI_ROOM_APPLY;
                break;
            case 't':
                msgType=DBConst.MMT_NOTI_ROOM_INVITE_ANSWER;
                break;
            case 'u':
                msgType=DBConst.MMT_NOTI_ROOM_APPLY_ANSWER;
                break;
            case 'v':
                msgType=DBConst.MMT_NOTI_ROOM_KICKOFF;
                break;
            case 'w':
                msgType=DBConst.MMT_NOTI_ROOM_EXIT;
                break;
            case 'x':
                msgType=DBConst.MMT_NOTI_ROOM_TRANSFER;
                break;
            case 'y':
                msgType=DBConst.MMT_NOTI_NEW_REDBAG;
                chatType=DBConst.CMT_P2P_REDBAG;
                break;
            case 'z':
                msgType=DBConst.MMT_NOTI_GET_REDBAG;
                chatType=DBConst.CMT_P2P_REDBAG;
                break;
            // Characters with no case, such as 'q' or any uppercase letter, are logged and dropped
            // without delivery.
            default:
                Log.e("[ZOZO]","BAD MSGCENTER FRAME FOUND");
                return;
        }

        final TMessage msg=new TMessage();
        msg.setMsgtype((short)msgType);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype((short) chatType);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);
        msg.setMessage(bodyTxt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgMgr.instance(ctx).didReceiveANotify(msg, true);
            }
        });
    }

    /**
     * Only a leading 'a' is accepted, giving MMT_NOTI_MSG_WRITING; any other character drops the
     * frame.
     */
    private void handleFrame_Notify_MsgExtend(byte frametype,byte flag,long msgseq,long fromgk,long togk,long timestamp,byte control,byte[] data,int datalen)
    {
        String bodyTxt=null;
        try {
            bodyTxt=new String(data,0,datalen,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        if (bodyTxt==null)
            return;
        if (bodyTxt.length()==0)
            return;
        Log.d("[ZOZO]","RCV MSG:"+bodyTxt);

        int msgType=0;

        switch (bodyTxt.charAt(0))
        {
            case 'a':
                msgType=DBConst.MMT_NOTI_MSG_WRITING;
                break;
            default:
                Log.e("[ZOZO]","BAD MSG FRAME FOUND");
                return;
        }

        final TMessage msg=new TMessage();
        msg.setMsgtype((short)msgType);
        msg.setMessageid(msgseq);
        msg.setFromgk(fromgk);
        msg.setTogk(togk);
        msg.setMsgdate(timestamp);
        msg.setControl((short)control);
        msg.setChattype(DBConst.CMT_P2P_MSGEXTEND);
        msg.setMsgstate(DBConst.MS_RECEIVED);
        msg.setMsgdir(DBConst.MD_TOME);
        msg.setMessage(bodyTxt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Delivered through the WithoutSave variant, unlike every other notice in this
                // class.
                MsgMgr.instance(ctx).didReceiveANotifyWithoutSave(msg, true);
            }
        });
    }

    /**
     * Dispatches a one-to-one or notice frame to its builder by frame type, then acks its sequence
     * number.
     */
    @Override
    public void onHandleGenerelFrame(byte frametype, byte flag, long msgseq, long fromgk, long togk, long timestamp, byte control, byte[] data, int datalen) {
        switch (frametype)
        {

            //一对一消息内容
            case XFrameConst.FRAME_TYPE_TEXT_MSG_P2P://(byte)'a'
                handleFrame_P2PTextMessage(frametype,flag,msgseq,fromgk,togk,timestamp,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_VOICE_MSG_P2P:
                handleFrame_P2PVoiceMessage(frametype,flag,msgseq,fromgk,togk,timestamp,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_VOICE_TEXT_MSG_P2P:
                handleFrame_P2PVoiceTextMessage(frametype,flag,msgseq,fromgk,togk,timestamp,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_PICTURE_MSG_P2P:
                handleFrame_P2PPictureMessage(frametype,flag,msgseq,fromgk,togk,timestamp,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_EMOTION_MSG_P2P:
                handleFrame_P2PEmotionMessage(frametype,flag,msgseq,fromgk,togk,timestamp,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_NAMECARD_MSG_P2P:
                handleFrame_P2PNamecardMessage(frametype,flag,msgseq,fromgk,togk,timestamp,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_MAP_MSG_P2P:
                handleFrame_P2PMapMessage(frametype,flag,msgseq,fromgk,togk,timestamp,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_MSG_EXTEND_P2P:
                handleFrame_P2PMsgExtendMessage(frametype,flag,msgseq,fromgk,togk,timestamp,control,data,datalen);
                break;


                //提醒
            //读取对方消息

            case XFrameConst.FRAME_TYPE_NOTI_READ:
                handleFrame_Notify_Read(frametype,flag,msgseq,fromgk,togk,timestamp,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_NOTI_RETREAT:
                handleFrame_Notify_Retreat(frametype,flag,msgseq,fromgk,togk,timestamp,control,data,datalen);
                break;

            //添加好友
            case XFrameConst.FRAME_TYPE_NOTI_ADDFRIEND:
                //收到请求添加好友
                handleFrame_Notify_AddFriend(frametype,flag,msgseq,fromgk,togk,timestamp,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_NOTI_ANSWERADDFRIEND:
                //回复好友请求
                handleFrame_Notify_AnswerAddFriend(frametype,flag,msgseq,fromgk,togk,timestamp,control,data,datalen);
                break;


            //消息中心
            case XFrameConst.FRAME_TYPE_NOTI_MSGCENTER:
                handleFrame_Notify_MsgCenter(frametype,flag,msgseq,fromgk,togk,timestamp,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_NOTI_MSG_EXTEND:
                handleFrame_Notify_MsgExtend(frametype,flag,msgseq,fromgk,togk,timestamp,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_NOTI_COMPANY:
                handleFrame_Notify_Company(frametype,flag,msgseq,fromgk,togk,timestamp,control,data,datalen);
                break;

            // Unknown frame types are only logged and still fall through to the ack below.
            default:
                Log.e("[ZOZO]","handleframe unknown frame found!");
                break;
        }
      // The ack is sent for every frame, including unknown types and frames whose body was dropped
      // as empty or unrecognised. sendAFrame discards it silently unless the link is CONNECTED.
      byte[] ackframe = ZzsecWrapper.instance(this).prepareAckFrame(msgseq);
        if (ackframe.length>0)
            sendAFrame(ackframe,ackframe.length);
    }

    /**
     * Room counterpart of onHandleGenerelFrame: it passes sid through to the Q2P builders and acks
     * every frame the same way.
     */
    @Override
    public void onHandleRoomFrame(byte frametype, byte flag, long msgseq, long fromgk, long togk, long timestamp, long sid, byte control, byte[] data, int datalen) {
        switch (frametype)
        {

            //群消息内容
            case XFrameConst.FRAME_TYPE_TEXT_MSG_Q2P:
                handleFrame_Q2PTextMessage(frametype,flag,msgseq,fromgk,togk,timestamp,sid,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_VOICE_MSG_Q2P:
                handleFrame_Q2PVoiceMessage(frametype,flag,msgseq,fromgk,togk,timestamp,sid,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_VOICE_TEXT_MSG_Q2P:
                handleFrame_Q2PVoiceTextMessage(frametype,flag,msgseq,fromgk,togk,timestamp,sid,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_PICTURE_MSG_Q2P:
                handleFrame_Q2PPictureMessage(frametype,flag,msgseq,fromgk,togk,timestamp,sid,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_EMOTION_MSG_Q2P:
                handleFrame_Q2PEmotionMessage(frametype,flag,msgseq,fromgk,togk,timestamp,sid,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_NAMECARD_MSG_Q2P:
                handleFrame_Q2PNamecardMessage(frametype,flag,msgseq,fromgk,togk,timestamp,sid,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_MAP_MSG_Q2P:
                handleFrame_Q2PMapMessage(frametype,flag,msgseq,fromgk,togk,timestamp,sid,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_MSG_EXTEND_Q2P:
                handleFrame_Q2PMsgExtendMessage(frametype,flag,msgseq,fromgk,togk,timestamp,sid,control,data,datalen);
                break;
            case XFrameConst.FRAME_TYPE_NOTI_MSG_Q2P:
                handleFrame_Q2PNotiMessage(frametype,flag,msgseq,fromgk,togk,timestamp,sid,control,data,datalen);
                break;

            default:
                Log.e("[ZOZO]","handleframe unknown frame found!");
                break;
        }

        // As with one-to-one frames, the ack is prepared and sent whether or not the frame type
        // was recognised.
        byte[] ackframe = ZzsecWrapper.instance(this).prepareAckFrame(msgseq);
        if (ackframe.length>0)
            sendAFrame(ackframe,ackframe.length);
    }


    /**
     * Null or empty input returns an empty string. Otherwise the UTF-8 bytes go through encodeD1
     * and then Android Base64 with DEFAULT flags, which adds line breaks and a trailing newline to
     * the output.
     */
    public String encryptTypeD1AndBase64(String text)
    {
        if (text==null)
            return "";
        if (text.length()==0)
            return "";
        byte[] textUtfData;
        try {
            textUtfData = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        byte[] d1data=ZzsecWrapper.instance(this).encodeD1(textUtfData,textUtfData.length);
        // If encodeD1 gives null or an empty array, the plain input text is returned unchanged
        // instead of an encoded string.
        if (d1data==null)
            return text;
        if (d1data.length==0)
            return text;
        byte[] base64bytes= Base64.encode(d1data,android.util.Base64.DEFAULT);
        return new String(base64bytes);
    }

    /**
     * Reverses encryptTypeD1AndBase64: Base64-decode, then decodeD1, then UTF-8 decode. Null,
     * empty input and an empty Base64 result all return an empty string.
     */
    public String decryptTypeD1AndBase64(String textBase64)
    {
        if (textBase64==null)
            return "";
        if (textBase64.length()==0)
            return "";
        // Android's Base64.decode throws IllegalArgumentException on malformed input such as bad
        // padding, and that exception is not caught here.
        byte[] base64data=Base64.decode(textBase64,android.util.Base64.DEFAULT);
        if (base64data==null)
            return "";
        if (base64data.length==0)
            return "";
        byte[] d1data=ZzsecWrapper.instance(this).decodeD1(base64data,base64data.length);
        try {
            return new String(d1data,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }



}
