package com.pelmevex.zozo.model;

/**
 * 群退版本结构
 */
public class TRoomStepVer {
	// 房间ID
	public long globalkey;
	// 版本号
	public int ver;
	// 房间类型
	public int type;
}
