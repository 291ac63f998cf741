/*
 * Holds response codes; a successful response is marked by 1.
 */
package com.pelmevex.zozo;

public class ErrorCodeConst {
	/** 成功、不解释 */
	public final static int ResponseSucceed = 1;
}
