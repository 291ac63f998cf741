/*
 * Holds a title and an attach code for a "more" row; the HMA constants give codes 1 to 4.
 */
package com.pelmevex.zozo.model.Home;

public class HomeMore
{

	public String title;
	public int attach;

	static final public int HMA_SMART = 1;
	static final public int HMA_PERSON = 2;
	static final public int HMA_ENT = 3;
	static final public int HMA_GOODS = 4;

}
