/*
 * Base for managers that hold an Android Context and expose four lifecycle hooks: init, login
 * init, finish and logout finish.
 */
package com.pelmevex.zozo.manager;

import android.content.Context;

public abstract class BaseManager {
	protected Context	ctx;
	
	public BaseManager() {
	}
	
	public BaseManager(Context context) {
		this.ctx = context;
	}
	
	public void setContext(Context context) {
		this.ctx = context;
	}
	
	public abstract void onInit();
	
	public abstract void onLoginInit();
	
	public abstract void onFini();
	
	public abstract void onLogoutFini();
	
}
