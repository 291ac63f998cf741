package com.pelmevex.zozo.interf;

/**
 * Callbacks for frames from the box (hezi) channel, one method per frame kind. HZXFrameMgr
 * implements it; its own dispatcher calls only the negotiation and login answers.
 */
public interface HZXFrameHandler {

	public abstract void onHandleErrorFrame(int errtp);

	public abstract void onHandleUnknownFrame(byte[] frame);

	public abstract void onHandleAckFrame(long toDeviceId);

	public abstract void onHandleFrame_NegoRsp(byte[] buf);

	public abstract void onHandleFrame_LoginRsp(byte[] frame);

	public abstract void onHandleFrame_KickOut(long device, byte[] body, byte encFlag);

	public abstract void onHandleGenerelFrame(byte dataScope, byte encFlag, long deviceId, long customerId, long toDeviceId, long toCustomerId, byte protoID, byte[] body, int timestamp);

	public abstract void onHandleRoomFrame(byte dataScope, byte encFlag, long deviceId, long customerId, long toDeviceId, long toCustomerId, long roomId, byte protoID, byte[] body, int timestamp);

	public abstract void onHandleTimeFrame(long serverTimestamp);

	public abstract void onHandleAckErrorFrame(long toDeviceId, byte errCode);

	public abstract void onHandleHeartFrame();

}
