package com.pelmevex.zozo.interf;

/**
 * Callbacks for received frames, one method per frame kind. Frames that carry a body pass it as
 * payload bytes, already decoded when the frame was D1-encoded.
 */
public interface XFrameHandler {
	
	public abstract void onHandleErrorFrame(int code);
	
	public abstract void onHandleUnknownFrame(byte[] data);
	
	public abstract void onHandleAckFrame(long sequenceNo);
	
	public abstract void onHandleFrame_NegoRsp(byte[] data);
	
	public abstract void onHandleFrame_LoginRsp(byte[] data);
	
	public abstract void onHandleFrame_KickOut(long gk, byte[] session, byte devicetype);
	
	public abstract void onHandleGenerelFrame(byte frametype, byte flag, long msgseq, long fromgk, long togk, long timestamp, byte control, byte[] data, int datalen);
	
	/**
	 * Takes the same arguments as onHandleGenerelFrame, plus the room message's server sequence
	 * id (sid) after timestamp.
	 */
	public abstract void onHandleRoomFrame(byte frametype, byte flag, long msgseq, long fromgk, long togk, long timestamp, long sid, byte control, byte[] data, int datalen);
	
	public abstract void onHandleTimeFrame(long nowtime);
	
	public abstract void onHandleAckErrorFrame(long sequenceNo, byte errorCode);
	
	public abstract void onHandleHeartFrame();
	
}
