/*
 * Constant tables for the frame protocol: size bounds, frame-type codes, byte offsets inside a
 * frame, head, end and encoding marker bytes, function codes and fixed frame lengths.
 * PickupFrameDecoder reads the head and end bytes, the function range and lengths, the frame-type
 * offset and FRAME_FORM_NORMAL_START to cut frames. The private constructor stops instances being
 * created from outside.
 */
package com.pelmevex.zozo.xframe;

public class XFrameConst {

	public static final int MAX_FRAME_SIZE = 0x2000;
	/**
	 * Shorter runs never form a frame: decode returns null below this size, and readAFrame drops
	 * or holds shorter head-bounded runs.
	 */
	public static final int MIN_FRAME_SIZE = 3;
	
	public static final byte PRAME_TYPE_PRE_LOGIN = 0x2B;		// 预登陆
	
	// 帧类型定义
	public static final byte FRAME_TYPE_NEGOTIATION = 0x25;				// 协商
	/**
	 * NEGO_RSP and LOGIN_RSP make the decoder look for the end from byte 4, and KICK, LOGIN and
	 * LOGOUT look from byte 10. All of these are below FRAME_FORM_NORMAL_START, so they reach that
	 * switch, while other codes under 0x30, such as 0x25 and 0x2B, use the default 5.
	 */
	public static final byte FRAME_TYPE_NEGO_RSP = 0x26;					// 协商返回
	public static final byte FRAME_TYPE_LOGIN = 0x28;						// 登陆
	public static final byte FRAME_TYPE_LOGOUT = 0x29;						// 注销
	public static final byte FRAME_TYPE_LOGIN_RSP = 0x2A;					// 登陆返回
	public static final byte FRAME_TYPE_KICK = 0x21;						// 踢人
	public static final byte FRAME_TYPE_BOX_STATE = 0x42;					// 车机状态
	public static final byte FRAME_TYPE_FILL_BOX_LOGIN = 0x23;				// 车机自动填充账号
	
	public static final byte FRAME_TYPE_TEXT_MSG_P2P = 0x61;				// 文本请求
	public static final byte FRAME_TYPE_VOICE_MSG_P2P = 0x62;				// 声音请求
	public static final byte FRAME_TYPE_PICTURE_MSG_P2P = 0x64;				// 图片请求
	public static final byte FRAME_TYPE_FILE_MSG_P2P = 0x66;				// 文件请求
	public static final byte FRAME_TYPE_EMOTION_MSG_P2P = 0x63;				// 大表情请求
	public static final byte FRAME_TYPE_VIDEO_MSG_P2P = 0x65;				// 视频请求
	public static final byte FRAME_TYPE_MAP_MSG_P2P = 0x67;				// 位置请求
	public static final byte FRAME_TYPE_NAMECARD_MSG_P2P = 0x68;		// 名片请求	
	// 扩展请求组帧
	public static final byte FRAME_TYPE_MSG_EXTEND_P2P = 0x69;		//扩展文本请求
	public static final byte FRAME_TYPE_VOICE_TEXT_MSG_P2P = 0x6A;	//扩展音频转文本请求
	// 群组消息
	public static final byte FRAME_TYPE_NOTI_MSG_Q2P = 0x76;				// 群组消息应答
	public static final byte FRAME_TYPE_TEXT_MSG_Q2P = 0x6E;				// 文本应答
	public static final byte FRAME_TYPE_VOICE_MSG_Q2P = 0x6F;				// 声音应答
	public static final byte FRAME_TYPE_EMOTION_MSG_Q2P = 0x70;				// 大表情应答
	public static final byte FRAME_TYPE_PICTURE_MSG_Q2P = 0x71;				// 图片应答
	public static final byte FRAME_TYPE_FILE_MSG_Q2P = 0x73;				// 文件应答
	public static final byte FRAME_TYPE_VIDEO_MSG_Q2P = 0x72;				// 视频应答
	public static final byte FRAME_TYPE_MAP_MSG_Q2P = 0x74;				// 位置应答
	public static final byte FRAME_TYPE_NAMECARD_MSG_Q2P = 0x75;		// 名片应答
	// 扩展应答组帧
	public static final byte FRAME_TYPE_MSG_EXTEND_Q2P = 0x77;				// 扩展文本应答
	public static final byte FRAME_TYPE_VOICE_TEXT_MSG_Q2P = 0x78;				// 压缩音频转文本应答
	
	// 广播消息
	public static final byte FRAME_TYPE_NOTI_ADDFRIEND = 0x41;		// 加好友通知消息
	/**
	 * Shares 0x42 with FRAME_TYPE_BOX_STATE, so one switch cannot list both as cases.
	 */
	public static final byte FRAME_TYPE_NOTI_ANSWERADDFRIEND = 0x42;		// 回答好友通知消息
	public static final byte FRAME_TYPE_NOTI_MSGCENTER = 0x4D;		// 消息中心通知消息
	public static final byte FRAME_TYPE_NOTI_COMPANY = 0x4C;		// 企业(0x4C)广播通知消息


	public static final byte FRAME_TYPE_NOTI_READ = 0x30;		// 读消息通知
	public static final byte FRAME_TYPE_NOTI_RETREAT = 0x31;	// 撤回消息通知
	public static final byte FRAME_TYPE_NOTI_START = 0x30;
	public static final byte FRAME_TYPE_NOTI_END = 0x5A;

	public static final byte FRAME_TYPE_NOTI_MSG_EXTEND = 0x4E;	//企业扩展消息
	
	// 帧序号
	public static final int FRAME_FUNC_OFFSET = 1;
	
	public static final int FRAME_CHECKSUM1_OFFSET = 2;
	public static final int FRAME_CHECKSUM2_OFFSET = 3;
	/**
	 * Same position as FRAME_FUNC_OFFSET; the decoder reads that byte as the function code.
	 */
	public static final int FRAME_ENCODETYPE_OFFSET = 1;
	public static final int FRAME_FRAMETYPE_OFFSET = 4;
	public static final byte FRAME_STX = (byte)0xFE;// 协议头
	/**
	 * The decoder ends a frame at the first 0x00 at or after the search offset, or at the fixed
	 * length for function frames.
	 */
	public static final byte FRAME_END = (byte)0x00;// 协议尾
	/**
	 * The decoder starts a new candidate frame at every 0xFF, so this value cannot appear inside a
	 * frame body.
	 */
	public static final byte FRAME_HEAD = (byte)0xff;// 协议     头
	public static final byte FRAME_ENCODE_PLAIN =(byte) 0xa1;		// 透明传输
	public static final byte FRAME_ENCODE_D1 =(byte) 0xd1;			// 加密传输
	
	/**
	 * The heartbeat codes share their values with FRAME_STX (0xFE) and FRAME_SDX (0xFD).
	 */
	public static final byte FRAME_C2S_HEART_CHAR = (byte)0xFE;		// 客户端心跳
	public static final byte FRAME_S2C_HEART_CHAR = (byte)0xFD;		// 服务端心跳
	public static final byte FRAME_ACK_CHAR = (byte)0xFC;			// 应答功能
	public static final byte FRAME_ACK_ERROR_CHAR = (byte)0xFB;		// 错误ACK
	public static final byte FRAME_TIME_BROADCAST = (byte)0xFA;	// 时间广播
	public static final byte FRAME_SDX = (byte)0xFD;				// 停留功能
	// (0xF0<=func) && (func<=0xFE)为总包功能号
	public static final byte FRAME_FUNC_CAT_MIN = (byte)0xF0;	// 总包功能号区间最小值
	public static final byte FRAME_FUNC_CAT_MAX = (byte)0xFE;	// 总包功能号区间最大值
	
	public static final int FRAME_NEGOSTRING_LEN = 4;
	public static final int FRAME_NEGOSTRING_BOX_LEN = 8;
	/**
	 * Whole-frame lengths from the head through the end byte, which the decoder expects at index
	 * length minus 1.
	 */
	public static final int FRAME_FUNC_HEART_LEN = 3;
	public static final int FRAME_FUNC_ACK_LEN = 8;
	public static final int FRAME_FUNC_ACK_ERROR_LEN = 9;
	/**
	 * Five bytes, the size XFrameUtil.PACKDATA writes; the offsets 5, 10, 15, 20 and 25 below step
	 * by this width.
	 */
	public static final int FRAME_ID_COMPRESS_LEN = 5;
	public static final int FRAME_PROT_EXTRA_LEN = 6;
	public static final int FRAME_SESSION_OFFSET = 10;
	public static final int FRAME_SESSION_LEN = 2;
	public static final int FRAME_PWD_OFFSET = 10;
	public static final int FRAME_FROMGK_OFFSET = 10;
	public static final int FRAME_GLOBALKEY_OFFSET = 5;
	public static final int FRAME_MESSAGEID_OFFSET = 5;
	public static final int FRAME_TIME_OFFSET = 20;
	public static final int FRAME_TOGK_OFFSET = 15;
	public static final int FRAME_SESSIONID_OFFSET = 25;
	public static final int FRAME_SESSIONID_LEN = 2;
	public static final int FRAME_NORMAL_EXTRA_LEN = 29;
	public static final int FRAME_MSG_CONTROLBIT_OFFSET = 27;
	public static final int FRAME_MSG_UTF8_OFFSET = 28;
	/**
	 * Frame types at or above this value start the end search at byte 27, the value of
	 * FRAME_MSG_CONTROLBIT_OFFSET.
	 */
	public static final byte FRAME_FORM_NORMAL_START = 0x30;

	private XFrameConst() {}
}
