package com.pelmevex.zozo.xframe;

/**
 * Frame manager states in connect order, followed by the input start and stop events.
 */
public enum XFMgrStateEvent {
	STATE_XFMGR_DISCONNECTED,		// 断开
	STATE_XFMGR_CONNECTING,			// 连接中
	STATE_XFMGR_OPENING,			// IO 打开中
	STATE_XFMGR_NEGOTIATING,		// 协商中
	STATE_XFMGR_LOGINING,			// 登陆中
	STATE_XFMGR_CONNECTED,			// 已连接
	STATE_XFMGR_SHURUSTART,			// 输入开始事件
	STATE_XFMGR_SHURUSTOP			// 输入停止事件
}
