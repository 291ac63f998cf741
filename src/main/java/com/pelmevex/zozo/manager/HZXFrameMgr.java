/*
 * Speaks a binary frame protocol with a box server over a SocketThread. Once connected,
 * onConnected sends a negotiation frame. The negotiation response supplies an 8-byte session
 * string, which doLogin folds into the encrypted login frame. The login response starts a
 * heartbeat that repeats every 20 seconds on a Handler. Incoming frames enter through
 * diapatchHZXFramePacket, which routes by type byte to the negotiation, login and box-state
 * handlers, and box state is published on the EventBus as MsgMgrEvent. Outgoing frames share one
 * layout: 0xff, 0xa1, two checksum bytes, a type byte, then fields.
 */
package com.pelmevex.zozo.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.HZXFrameHandler;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.xframe.BoxMsgChannelHandler;
import com.pelmevex.zozo.xframe.XFMgrStateEvent;
import com.pelmevex.zozo.xframe.XFrameConst;
import com.pelmevex.zozo.xframe.socket.SocketThread;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import de.greenrobot.event.EventBus;

import java.nio.ByteBuffer;

public class HZXFrameMgr extends BaseManager implements HZXFrameHandler{
	private static String TAG = "HZXFrameMgr";
	public boolean loginByManual;
	private static final byte XFLT_Manual = 1;
	private static final byte XFLT_Auto = 2;
	private static volatile HZXFrameMgr inst;
	
	private String watchId = "";
	/**
	 * Double-checked locking on the volatile field creates one instance; a later context is stored
	 * only when the instance has none, so the first non-null context is kept.
	 */
	public static HZXFrameMgr instance(Context c){
		if(inst == null){
			synchronized (HZXFrameMgr.class) {
				if(inst == null){
					inst = new HZXFrameMgr(c);
				}
			}
		}
		if(inst.ctx==null){
			inst.ctx = c;
		}
		return inst;
	}

	/**
	 * Connection state; only onInit and setSocketStatus change it, and both connect methods refuse
	 * to open a socket unless it equals STATE_XFMGR_DISCONNECTED.
	 */
	private XFMgrStateEvent hzxfMgrState = XFMgrStateEvent.STATE_XFMGR_DISCONNECTED;

	private String negomd5pwd_keep;
    private String strA_keep;
    /**
     * Session string taken from bytes 5 to 12 of the last negotiation response; it stays null
     * until one arrives, and prepareOpenBoxFrame calls getBytes on it, so openBox needs a
     * completed negotiation first.
     */
    private String cSession;
    private String password;

    private SocketThread socketThread;
    private String hostName = "203.0.113.1";
    private int hostPort = 5570;
    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper and
     * keepAliveRunable runs on that thread.
     */
    private Handler handler = new Handler();

    // periodically sends a heartbeat frame while logged in
    private Runnable keepAliveRunable = new Runnable() {
        @Override
        public void run() {
            try {
                Log.e(TAG, "keepAliveRunable_running");
                byte[] frame = prepareHeartFrame();
                if (frame.length > 0) {
                    sendAFramePreConnected(frame, frame.length);
                    Log.e(TAG, "SEND KEEP ALIVE,len=" + frame.length);
                }
                // Reposting itself keeps the cycle going until onDisconnected or onConnectFail
                // removes it; an exception thrown before this line ends the cycle.
                handler.postDelayed(this, DEFAULT_KEEPALIVE_INTERVAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


	public HZXFrameMgr(Context c) {
		super(c);
		onInit();
		Log.e(TAG, "HZXFrameMgr——is——creating");
	}
	/**
	 * With isfill true the old socket is closed, the new values are stored and a connect is
	 * attempted; with false the values are only stored for the next doStartupConnect or
	 * doCheckCreateLogin. The reconnect still requires the state to be disconnected, which
	 * disconnect itself does not set.
	 */
	public void doSetHZXServerHost(String host , int port,boolean isfill,String watch , String gkpwd){
		
		if(isfill == true){
			this.disconnect();
		}
		
		Log.e(TAG, "host: " + host + " port: " + port);
		hostName = host;
		hostPort = port;
		password = gkpwd;
		watchId = watch;
		if(isfill == true){
			doStartupConnect();
		}
	}

	@Override
	public void onInit() {
		
		hzxfMgrState = XFMgrStateEvent.STATE_XFMGR_DISCONNECTED;

		xserversession = new byte[3];
		for(int i=0; i<2; i++) {
			xserversession[i] = 'A';
		}
		xserversession[2] = (byte)0;
		loginByManual = false;

	}

	@Override
	public void onFini() { }

	@Override
	public void onLoginInit() { }

	@Override
	public void onLogoutFini() {
		disconnect();
	}

	/**
	 * Closes and drops the socket thread but leaves hzxfMgrState and the heartbeat as they are;
	 * those change through setSocketStatus and onDisconnected.
	 */
	public void disconnect() {

		
		Log.d("[ZOZO]", "XFrameMgr#disconnect");
		if(socketThread != null){
			socketThread.close();
			socketThread = null;
			Log.d("[ZOZO]", "XFrameMgr#disconnect ok");
			
		}
		
	}

	/**
	 * Returns without connecting when no host is set or the state is not disconnected; otherwise
	 * starts a fresh SocketThread with a new BoxMsgChannelHandler.
	 */
	public void doStartupConnect() {
		if(this.hostName == null || hostName.length() == 0){
			Log.e(TAG, "case1");
			return;
		}

		if(!isDisconnected() ){
			Log.e(TAG, "case2");
			return;
		}

		Log.e(TAG, String.format("XFrameMgr#doStartupConnect -> (%s:%d)", this.hostName, this.hostPort));
		socketThread = new SocketThread(this.hostName, this.hostPort, new BoxMsgChannelHandler());
		Log.e(TAG, "hostName: " + hostName + "   hostPort: " + hostPort);
		socketThread.start();
		
	}

	public boolean isDisconnected() {
		return hzxfMgrState.equals(XFMgrStateEvent.STATE_XFMGR_DISCONNECTED);
	}

	public void setSocketStatus(XFMgrStateEvent socketStatus  ) {
		this.hzxfMgrState = socketStatus;
	}

	public void triggerEvent(XFMgrStateEvent evt){



	}
	/**
	 * Same as doStartupConnect, but also requires a non-zero global key in Login, so no socket
	 * opens before login data exists.
	 */
	public void doCheckCreateLogin() {
		Log.d("[ZOZO]", "call doCheckCreateLogin");
		
		if(this.hostName == null || hostName.length() == 0 ||(Login.instance().globalkey == 0) ){
			Log.d("[ZOZO]", "doCheckCreateLogin gk == 0 || hostName == null");
			return;
		}

		if(!isDisconnected()){
			Log.d("[ZOZO]", "doCheckCreateLogin not disconnect");
			return;
		}

		Log.d(TAG, String.format("XFrameMgr#doCheckCreateLogin -> (%s:%d)", this.hostName, this.hostPort));
		socketThread = new SocketThread(this.hostName, this.hostPort, new BoxMsgChannelHandler());
		socketThread.start();
	}

	/**
	 * Starts the handshake; the negotiation frame carries the account string built from Login's
	 * phone.
	 */
	public void onConnected() {
		Log.d("[ZOZO]", "XFrameMgr#onDisconnected");
		String phpNum = Login.instance().phone + "XXXXX";
		this.doNegotiate(phpNum);
		}

	/**
	 * Only stops the heartbeat; the socket itself is released by disconnect.
	 */
	public void onDisconnected() {

		Log.d("[ZOZO]", "XFrameMgr#onDisconnected");
		handler.removeCallbacks(keepAliveRunable);
		}

    private static final char HEX_CHAR[] = { '0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    
    /**
     * Sums and XORs bytes 4 through len-2, leaving out the last byte, and writes the results into
     * bytes 2 and 3; a result of 0xff becomes 0. For example, bytes 4 to 6 of 0x01, 0x02, 0x03
     * with the rest zero give sum 0x06 and xor 0x00. Buffers under 8 bytes return false, and
     * diapatchHZXFramePacket then drops the frame.
     */
    private static boolean calcChecksum(byte[] buf) {
    	int len = buf.length;
    	
    	if(len >= 8) {
    		byte sum = 0;
    		byte xor = 0;
    		for(int i=4; i<(len-1); i++) {
    			sum += buf[i];
    			xor = (byte) (xor ^ buf[i]);
    		}

    		if(xor == (byte)0xff) {
    			xor = (byte)0;
    		}
    		if(sum == (byte)0xff) {
    			sum = (byte)0;
    		}
    		
    		buf[2] = sum;
    		buf[3] = xor;
    		return true;
    	} else {
    		Log.e(TAG, "wrong_data_orginzed" );
    		return false;
    	}
    }

    /**
     * Builds and sends the open-box frame in one step.
     */
    public void openBox(int boxNo,String gkeypwd){
    	
	  			
		byte[] frame = prepareOpenBoxFrame(boxNo,gkeypwd);
		this.sendAFramePreConnected(frame, frame.length);
    	
    }
    /**
     * Drops anything under 3 bytes and treats types 0xf0 to 0xfe as control frames. For all other
     * frames it recomputes bytes 2 and 3 and routes on the type in byte 4.
     */
    public void diapatchHZXFramePacket(ByteBuffer aframe){
    	Log.e(TAG, "HZXFrameMgr_dispatch" );
    	byte[] frame = aframe.array();
		if (frame.length < 3) {
			return;
		}
		Log.e(TAG ,"HZXFrameMgr" + String.format("diapatchXFramePacket len=%d TYPE=0x%x", frame.length, frame[1]));
    	
    	// Bytes are signed, so 0xf0 to 0xfe compare as -16 to -2; a type such as 0xa1 (-95) falls
    	// outside and goes on to the checksum path.
    	if (frame[1] >= (byte) 0xf0 && frame[1] <= (byte) 0xfe) {
			// control frames carry no checksum
			switch(frame[1]) {
	    	case (byte) 0xfd:
	    	{
	    		Log.e(TAG, "receiced_heart_beat");
	    	}break;
	    	}
			return;
		}
		if(!calcChecksum(frame)) {
    		return;
    		}
		
		byte whatFrameType = frame[4];
		Log.e(TAG ,"whatFrameType: "+ whatFrameType );
		switch(whatFrameType) {
		case XFrameConst.FRAME_TYPE_NEGO_RSP: // negotiation response
        	this.onHandleFrame_NegoRsp(frame);			
			Log.e(TAG ,"FRAME_TYPE_NEGO_RSP__"  );
			break;
		case XFrameConst.FRAME_TYPE_LOGIN_RSP: // login response
			Log.e(TAG ,"FRAME_TYPE_LOGIN_RSP__"  );
			this.onHandleFrame_LoginRsp(frame);
			break;
		case XFrameConst.FRAME_TYPE_BOX_STATE: // box state
			handleFrame_BoxState(frame);
			break;
			
		default:
			break;
		}

		
    }
    /**
     * Reads the status from byte 49, a lock count from byte 50, then count*2 lock bytes starting
     * at byte 51; a count of 3 needs at least 57 bytes and copies bytes 51 to 56. A negative count
     * or a short frame is dropped without an event.
     */
    private void handleFrame_BoxState(byte[] frame) {
    	int len ;
        byte stt = 0;
		byte numList = 0;
		byte[] lockList = null;
    	
    	Log.e(TAG,"s2c_box_state"  );
		 if (frame.length < 51) {
			 return;
		 }
		 stt = frame[49];
		 numList = frame[50];
		 len = numList * 2;
		 if (numList < 0 || frame.length - 51 < len) {
			 return;
		 }
		 lockList = new byte[len];
		 System.arraycopy(frame, 51, lockList, 0, len);
		    	// Status 1 posts MME_DOORCLOSED with the count and lock bytes; any other status
		    	// posts MME_BOXOFFLINE.
		    	if(stt == 1){
		    		
		    		EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_DOORCLOSED,Integer.valueOf(numList),lockList));
		    	
		    	}else{
		    		Log.e(TAG, "Box_is_offline");
		    		EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_BOXOFFLINE));
		    		
		    	}
	}
	@Override
	public void onHandleFrame_NegoRsp(byte[] buf) {
        Log.e(TAG ,"negostringSize: " + buf.length);
        if (buf.length < 5 + 8) {
            return;
        }
        byte[] stra = new byte[8];
        System.arraycopy(buf, 5, stra, 0, 8);
       
    	
    	String strA = new String(stra,0,8);
    	
        cSession = strA;
        Log.e(TAG ,"协商stra: " + cSession);
        doLogin(cSession);
	
	}

	@Override
	public void onHandleFrame_LoginRsp(byte[] frame) {

    	Log.e(TAG, "onHandleFrame_LoginRsp");
         handler.postDelayed(keepAliveRunable, DEFAULT_KEEPALIVE_INTERVAL);
       
    }

	@Override
	public void onHandleFrame_KickOut(long device, byte[] body, byte encFlag) {
		Log.e(TAG, "onHandleFrame_KickOut");
		
	}

	@Override
	public void onHandleGenerelFrame(byte dataScope, byte encFlag,
			long deviceId, long customerId, long toDeviceId, long toCustomerId, byte protoID,
			byte[] body, int timestamp) {
		Log.e(TAG, "onHandleGenerelFrame");
		
	}

	@Override
	public void onHandleRoomFrame(byte dataScope, byte encFlag,
			long deviceId, long customerId, long toDeviceId, long toCustomerId, long roomId, byte protoID,
			byte[] body, int timestamp) {
		Log.e(TAG, "onHandleRoomFrame");
	}

	@Override
	public void onHandleAckFrame(long toDeviceId) {
		Log.e(TAG, "onHandleAckFrame");
	}

	@Override
	public void onHandleAckErrorFrame(long toDeviceId, byte errCode) {
		Log.e(TAG, "onHandleAckErrorFrame");
	}

	@Override
	public void onHandleTimeFrame(long serverTimestamp) {
		Log.e(TAG, "onHandleTimeFrame");
		
	}

	@Override
	public void onHandleHeartFrame() {
		Log.e(TAG, "onHandleHeartFrame_h");
		
	}

	@Override
	public void onHandleErrorFrame(int errtp) {
		Log.e(TAG, "onHandleErrorFrame");
	}

	@Override
	public void onHandleUnknownFrame(byte[] frame) {
		Log.e(TAG, "onHandleUnknownFrame");
	}
	  
	


	/**
	 * Stops the heartbeat as onDisconnected does, without touching the socket or the state.
	 */
	public void	onConnectFail(){
		Log.e(TAG ,"onConnectFail"  );
		handler.removeCallbacks(keepAliveRunable);
	}

	private static final int MESSAGEID_LEN = 4;
    /**
     * Pre-increments, so the first id is 1; past Integer.MAX_VALUE the int wraps to negative
     * values.
     */
    public int getMessageId(){
        messageId++;
        return messageId;
    }
    
    /**
     * Big-endian order: 258 gives {0, 0, 1, 2}.
     */
    public static byte[] int2byte(int res) { 
          byte[] targets = new byte[4]; 
          
          targets[3] = (byte) (res & 0xff);
          targets[2]= (byte) ((res >> 8) & 0xff);
          targets[1] = (byte) ((res >> 16) & 0xff);
          targets[0] = (byte) (res >>> 24);
          return targets; 
    }
   
    /**
     * Fills a 255-byte buffer: header with type 0x41 at 0 to 4, big-endian message id at 5 to 8,
     * the first 16 account bytes at 9 to 24, and 8 session bytes at 25 to 32. Then comes the
     * password padded with spaces to 16 bytes at 33 to 48, a 1 at 49, the box number at 50, eight
     * crypt characters at 51 to 58 and a zero at 59. The account and session must supply at least
     * 16 and 8 bytes, or arraycopy throws.
     */
    private byte[] prepareOpenBoxFrame(int boxnum,String gpwd){
    	int size = 255;
    	 byte[] ret = new byte[size];
         int i = 0;
         ret[i]=(byte)0xff; i++;
         ret[i]=(byte)0xa1; i++;
         ret[i]=0; i++;
         ret[i]=0; i++;
         ret[i]=0x41; i++;
         
         byte[] body = int2byte(this.getMessageId());
         System.arraycopy(body, 0, ret, i, MESSAGEID_LEN);
         i = i + MESSAGEID_LEN;
         
         String useracc = Login.instance().phone + "XXXXX";
         byte[] accbody = useracc.getBytes();
         
         
         System.arraycopy(accbody, 0, ret, i, DEVICEID_LEN);
         i = i + DEVICEID_LEN;
         byte[] strSConvArray = cSession.getBytes();
         System.arraycopy(strSConvArray, 0, ret, i, (4+4));
         i = i + 8;
        
         int lenServName = gpwd.length();
         if(lenServName == DEVICEID_LEN){
         	System.arraycopy(gpwd.getBytes(), 0, ret, i, lenServName);
         
         }else{
         	System.arraycopy(gpwd.getBytes(), 0, ret, i, gpwd.length());
         	for(int j = gpwd.length(); j < DEVICEID_LEN; j++){
         		ret[i+j]=0x20;
         	}
         }
         i = i + DEVICEID_LEN;
         ret[i]=(byte)1; i++;
                     
         ret[i]=(byte)boxnum; i++;
         
         // Signs the 47 bytes from index 4 through the box number at 50, which excludes the header
         // and checksum bytes and has to happen before bytes 51 onward are written.
         String checksumS = doCheck_strc(ret,47);
         byte[] checksumCall = checksumS.getBytes();
         System.arraycopy(checksumCall, 0, ret, i, 8);
         i += 8;
         ret[i]=0;i += 1;
         
        // The checksum runs last because it covers the signature bytes.
        doCheckSum(ret);
         
        return ret;
    }
    
    /**
     * The 3-byte frame 0xff 0xfe 0 has a type in the 0xf0 to 0xfe control range, so it carries no
     * checksum.
     */
    private byte[] prepareHeartFrame(){
    	byte[] ret = new byte[ 3];
        ret[0]=(byte)0xff; 
        ret[1]=(byte)0xfe; 
        ret[2]=0; 
    	return ret;
    }
    
    /**
     * Decodes bodylen bytes starting at index 4 with the default charset, runs them through
     * make_crypt_ec_m and keeps the first 8 characters; a result shorter than 8 makes substring
     * throw.
     */
    private String doCheck_strc(byte[] acdb,int bodylen){
    	String ckS = "";
    	String ckSHead = "";
    	String c_check = "";
    	String s_checkOk = "";
    	byte[] agbdj = new byte[bodylen];
    	System.arraycopy(acdb, 4, agbdj, 0, bodylen);
    	ckSHead = new String(agbdj);
    	
 		ckS = ckSHead;
 		Log.e(TAG ,"ckS: " + ckS);
 		
 		c_check = ZzcryptWrapper.instance().make_crypt_ec_m(ckS);
 		
 		Log.e(TAG ,"c_check: " + c_check +"   c_check_Length: " + c_check.length());
 		
 		s_checkOk = c_check.substring(0, 8);
 		
 		Log.e(TAG ,"s_checkOk: " + s_checkOk );
    	return s_checkOk;
    }
   
	public void managerFillLogin() {
		Log.e(TAG ,"doFillGoodsLogin"  );
	}
	
	public void doNegotiate(String phoneN) {
		// 发送协商包
		
		Log.e(TAG ,"doNegotiate_mgr"  );
		byte[] frame = prepareNegotiationFrame(phoneN);
		
		// Sends only 22 of the 255 bytes: the 5-byte header, the 16-byte account field and one
		// zero byte.
		this.sendAFramePreConnected(frame, 22);
	}
	

	
	/**
	 * Writes the first length bytes of frame and ignores empty frames or a zero length. Any
	 * exception from writeData, including a null socketThread after disconnect, is logged and
	 * swallowed, so callers never learn whether the frame went out.
	 */
	private void sendAFramePreConnected(byte[] frame, int length) {
		if(frame.length == 0  || length == 0){
			return;
		}
		
				try {
					socketThread.writeData(frame, length);
					Log.e(TAG ,"sendAFramePreConnected_pre"  );
				} catch (Exception ex) {
					Log.e(TAG ,"#sendAFrame#channel_is_close!"  );
					
				
			}

	
	}
	
	protected void doLogin(String sessionKey) {  
		// 服务端返回的session与盐b、strB拼接后加密，得到登录密码
		// 发送登录包
		String phone_,loginPwd,strA,strB;
		// Read only to log its length.
		loginPwd = Login.instance().md5pwd;
		
			// The crypt input is the session, the password stored by doSetHZXServerHost, and the
			// same fixed 8 characters that are sent as strB.
			strA = sessionKey+password+"abcdefgh";
			
			strB = "abcdefgh";
			Log.e(TAG ,"session_strA: " + sessionKey + "  pwb_B: ***" +
					"   strB: " +strB  );
			
			phone_ = Login.instance().phone + "XXXXX"; 
			byte[] frame = prepareLoginFrame(phone_,ZzcryptWrapper.instance().make_crypt_ec_m(strA),strB);
		
			Log.e(TAG ,"phone_: " + phone_ + "  loginPwd: ***" + "  length_p: " + loginPwd.length() );
			if(frame.length == 0){
				Log.d(TAG, "prepareLoginFrame FAILED");
				return;
			}
			this.sendAFramePreConnected(frame, frame.length);

			Log.e(TAG ,"doLogin send login frame"  );

	}
	
	/**
	 * Layout in the 255-byte buffer: header with type 0x23 at 0 to 4, 16 account bytes at 5 to 20,
	 * 0x02 at 21, and strB at 22 to 29. After that come the first 32 bytes of the encrypted
	 * password at 30 to 61, the watch id at 62 to 77 and a zero at 78. The encrypted string must
	 * give at least 32 bytes, or arraycopy throws.
	 */
	private byte[] prepareLoginFrame(String phoneNum,String startPwd,String  strB) {
		byte[] ret = new byte[255];
		int i = 0;
		ret[i]=(byte)0xff; i++;
		ret[i]=(byte)0xa1; i++;
		ret[i]=0; i++; // CS 1
		ret[i]=0; i++; // CS 2
		ret[i]=0x23; i++;
		
		Log.e(TAG ,"prepareLoginFrame phoneNum: " + phoneNum  );
		byte[] bodyWrpP = phoneNum.getBytes();
		System.arraycopy(bodyWrpP, 0, ret, i, DEVICEID_LEN);
		i+= DEVICEID_LEN;
		
		ret[i]=(byte)0x02; i++;
		System.arraycopy(strB.getBytes(), 0, ret, i, (4+4));
		i+= 8;
		
		byte[] strCconvArray = startPwd.getBytes();
		System.arraycopy(strCconvArray, 0, ret, i, (4+16+12));
		i+= 32;
		// Shorter watch ids are padded with spaces: a 10-character id fills 62 to 71, and 72 to 77
		// become 0x20.
		int lenServName = watchId.length();
	        if(lenServName == DEVICEID_LEN){
	        	System.arraycopy(watchId.getBytes(), 0, ret, i, lenServName);
	        
	        }else{
	        	System.arraycopy(watchId.getBytes(), 0, ret, i, watchId.length());
	        	for(int j = watchId.length(); j < DEVICEID_LEN; j++){
	        		ret[i+j]=0x20;
	        	}
	        }
	        i+=DEVICEID_LEN;

	        ret[i] = 0; i++;
	        
	        // calcChecksum
	        doCheckSum(ret);
		return ret;
	}


	
	/**
	 * Same computation as calcChecksum, run on the full 255-byte buffer; trailing zero bytes add
	 * nothing to sum or xor, so only the filled fields count.
	 */
	private void doCheckSum(byte[] acdb){
		int len = acdb.length;
		
    	if(len >= 8) {
    		byte sum = 0;
    		byte xor = 0;
    		for(int i=4; i<(len-1); i++) {
    			sum += acdb[i];
    			xor = (byte) (xor ^ acdb[i]);
    		}

    		if(xor == (byte)0xff) {
    			xor = (byte)0;
    		}
    		if(sum == (byte)0xff) {
    			sum = (byte)0;
    		}
    		acdb[2] = sum;
    		acdb[3] = xor;
    		Log.e(TAG ,"frame2: "+ (int)acdb[2] + "  frame3: " + (int)acdb[3]);
    	}
    
	}
	
	/**
	 * A header of type 0x25 followed by the first 16 bytes of the account string at 5 to 20;
	 * everything after that stays zero.
	 */
	private byte[] prepareNegotiationFrame(String phoneNumS) {
		String phoneNum = phoneNumS;
		byte[] ret = new byte[255];
		int i = 0;
		
		ret[i]=(byte)0xff; i++;
		ret[i]=(byte)0xa1; i++;
		ret[i]=(byte)0; i++;
		ret[i]=(byte)0; i++;
		ret[i]=(byte)0x25; i++;
		System.arraycopy(phoneNum.getBytes(), 0, ret, i, DEVICEID_LEN);
		i+= DEVICEID_LEN;
        ret[i + 1] = (byte)0;
        
        doCheckSum(ret);
        Log.e(TAG ,"frame21: "+ (int)ret[2] + "  frame31: " + (int)ret[3]);
		return ret;
		
	}

	
    /**
     * Fixed width of each account, password and watch-id field in outgoing frames.
     */
    private static final int DEVICEID_LEN = 16;
	private byte[] xserversession;
	private int messageId;

	
	/**
	 * Heartbeat delay in milliseconds, used both before the first heartbeat and between later
	 * ones.
	 */
	private static final int DEFAULT_KEEPALIVE_INTERVAL = 20000;
	
}
