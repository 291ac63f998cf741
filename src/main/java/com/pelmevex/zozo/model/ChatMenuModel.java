/*
 * Plain holder for an image id, a title and an index, built either by the three-argument
 * constructor or by createInstance, which wraps it.
 */
package com.pelmevex.zozo.model;

public class ChatMenuModel {
	
	public int imgID;
	public String title;
	public int idx;
	
	public static ChatMenuModel createInstance(int imgID, String title, int idx) {
		return new ChatMenuModel(imgID, title, idx);
	}
	
	public ChatMenuModel(int imgID, String title, int idx) {
		this.imgID = imgID;
		this.title = title;
		this.idx = idx;
	}
	
	/**
	 * Leaves title null and both ints at 0.
	 */
	public ChatMenuModel() {
		
	}
}
