/*
 * Plain holder of two message IDs and a room ID.
 */
package com.pelmevex.zozo.model;

/**
 * 房间离线请求
 */
public class TRoomOfflineReq {
	// 最后接收的消息ID
	public long lastrcv;
	public long lastsnd;
	// 房间ID(globalkey)
	public long roomid;

}
