/*
 * Holds two strings, path and serviceUri, both starting empty.
 */
package com.pelmevex.zozo.model;

public class DreamPhoto {

	public String path = "";
	public String serviceUri = "";

}
