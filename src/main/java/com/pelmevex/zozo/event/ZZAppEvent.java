/*
 * Enum with three constants that serve as plain event values.
 */
package com.pelmevex.zozo.event;

public enum ZZAppEvent {
	ZZE_LOGINING, ZZE_LOGIN, ZZE_LOGOUT
}
