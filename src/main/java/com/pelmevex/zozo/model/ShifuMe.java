/*
 * Process-wide eager singleton holding balance amounts and a shared Shifu list. getShifuV and
 * getUserMe create their object on first call and return that same object afterwards.
 */
package com.pelmevex.zozo.model;

import java.util.ArrayList;
import java.util.List;

public class ShifuMe {
	public double usable;	//可使用金额;
	public double frozen; //冻结金额;
	public double taskfrozen; //发布任务冻结金额;
	
	private ShifuV shifuV = null;
	private ShifuUser me = null;
	
	public List<Shifu> dataSource = new ArrayList<Shifu>();
	
	private static ShifuMe inst = new ShifuMe();
	public static ShifuMe instance(){return inst;}
	
	public ShifuV getShifuV(){
		if(shifuV == null){
			shifuV = new ShifuV();
		}
		return shifuV;
	}
	
	public ShifuUser getUserMe(){
		if( me == null){
			me = new ShifuUser();
		}
		return me;
	}
	
	//提现时的操作;
	public boolean bsetpwd = false;
}
