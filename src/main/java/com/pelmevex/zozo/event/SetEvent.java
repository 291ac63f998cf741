/*
 * Flat enum of constants; the comma after the last one is legal Java.
 */
package com.pelmevex.zozo.event;

/**
 * 设置用户信息相关event
 * 
 */

public enum SetEvent {
	SET_ANQUAN, SET_ZZ, SET_FJ, SET_SG, SET_SJ, SET_MS,
	HOST_INTRODUCE, CHAT_ROOM, PAY_PP, DEL_DD,
	RENMAI, CHECKS_ZAN, CHECKS_VISIBILITY, CHECK_GONE, TWEET_RFRESH, 
	ADDFRIENTD, NEARBY,MME_REFRESHMOMENTS,
}
