/*
 * Offers group categories: tapping a category row starts C11_1_1_EditGroupActivity with roomtype 0
 * and that category's class code, then finishes the host activity. initView registers this
 * fragment as the click listener only on the rl_industry_talk row, and onClick maps each row id to
 * its code.
 */
package com.pelmevex.zozo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.room.C11_1_1_EditGroupActivity;

public class CreateByTypeFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Set through getName.
	 */
	public String shopNme;
	/**
	 * Stored by setIndex, which otherwise only logs the value.
	 */
	int index = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_creategroup_bytype, container, false);
		
		initView(convertView);
		initTime();
		return convertView;
	}
	public void getName(String shopNme){
		this.shopNme = shopNme;
	}

	private void initView(View convertView) {
		convertView.findViewById(R.id.rl_industry_talk).setOnClickListener(this); //行业交流
	}

	public void setIndex(int index) {
		Log.e("[ZOZO]", "INDEX" + index);
		this.index = index;
		if (index==1) {
			Log.e("[ZOZO]", "隐藏");
		}else{
			Log.e("[ZOZO]", "出现" + index);
		}
	}
	
	private void initTime() {
		
	}

	/**
	 * Each row id maps to a fixed class code, listed in the trailing comments. An id not in the
	 * switch does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_industry_talk: //行业交流
			startCreateGroup(0);//0-行业交流
			break;
		case R.id.rl_company_faculties: // 公司院系
			startCreateGroup(3);//3-公司院系
			break;
		case R.id.rl_product_brand: //产品品牌
			startCreateGroup(2);//2-产品品牌
			break;
		case R.id.rl_bisness_group: //工商
			startCreateGroup(1);//1-工商
			break;
		case R.id.rl_college_mates: //大学同学
			startCreateGroup(6);//6-大学同学
			break;
		case R.id.rl_relatives: //亲戚好友
			startCreateGroup(5);//5-亲戚好友
			break;
		case R.id.rl_interest: //兴趣圈子
			startCreateGroup(8);//8-兴趣圈子
			break;
		case R.id.rl_extras: //灌水聊天
			startCreateGroup(11); //11-灌水聊天
			break;
		case R.id.rl_car_friends: //车友会
			startCreateGroup(10);//10-车友会
			break;
		case R.id.rl_leisure_time: //休闲时间
			startCreateGroup(7);//7-休闲时间
			break;
		case R.id.rl_school_mates: //校园同学
			startCreateGroup(4);//4-校园同学
			break;
		case R.id.rl_residence_community_service: //居住社区/服务
			startCreateGroup(9);//9-居住社区/服务
			break;
		}
	}
	
	/**
	 * Finishing the host activity removes this picker from the back stack, so pressing back from
	 * the editor does not return to it.
	 */
	private void startCreateGroup(int roomClass){
		Intent mIntent = new Intent(getActivity(), C11_1_1_EditGroupActivity.class);
		mIntent.putExtra("roomtype", 0);
		mIntent.putExtra("class", roomClass);
		startActivity(mIntent);
		getActivity().finish();
	}
}
