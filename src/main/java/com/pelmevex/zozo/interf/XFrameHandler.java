package com.pelmevex.zozo.interf;

/**
 * Callbacks for received frames, one method per frame kind. Frames that carry a body pass it as
 * raw payload bytes.
 */
public interface XFrameHandler {
	
	public abstract void onHandleErrorFrame(int code);
	
	public abstract void onHandleUnknownFrame(byte[] data);
	
	public abstract void onHandleAckFrame(long sequenceNo);
	
	public abstract void onHandleFrame_NegoRsp(byte[] data);
	
	public abstract void onHandleFrame_LoginRsp(byte[] data);
	
	public abstract void onHandleFrame_KickOut(long sequenceNo, byte[] data, byte reason);
	
	public abstract void onHandleGenerelFrame(byte flags, byte extFlags, long sequenceNo, long uid, long sid, long msgid, byte msgType, byte[] data, int length);
	
	/**
	 * Takes the same arguments as onHandleGenerelFrame, plus rid.
	 */
	public abstract void onHandleRoomFrame(byte flags, byte extFlags, long sequenceNo, long uid, long sid, long msgid, long rid, byte msgType, byte[] data, int length);
	
	public abstract void onHandleTimeFrame(long nowtime);
	
	public abstract void onHandleAckErrorFrame(long sequenceNo, byte errorCode);
	
	public abstract void onHandleHeartFrame();
	
}
