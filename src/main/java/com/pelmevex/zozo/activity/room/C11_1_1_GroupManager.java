/*
 * Group management screen for the room whose id comes from the "roomid" extra (default 0). The
 * scale row opens C11_1_1_EditGroupActivity with that id and tag 18; the transfer row's click
 * handler has an empty body.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;

/**
 * @功能描述：群管理
 */
public class C11_1_1_GroupManager extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c11_1_1__group_manager);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("群管理");
		roomId = this.getIntent().getLongExtra("roomid", 0);
		initView();
	}
	/**
	 * The action bar home arrow closes this screen; other menu items return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return false;
	}
	private void initView() {
		managerLinearLayout = (LinearLayout)findViewById(R.id.c11_1_edit_groupguimo_linearlayout);
		asignmentLinearLayout = (LinearLayout)findViewById(R.id.c11_1_edit_groupzhuanrang_linearlayout);
		asignmentLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		managerLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(C11_1_1_GroupManager.this,C11_1_1_EditGroupActivity.class);
				intent.putExtra("roomid", roomId);
				//从群管理的群规模跳转到编辑群资料
				intent.putExtra("tag", 18);
				startActivity(intent);
			}
		});
	}
	
	private LinearLayout managerLinearLayout;
	private LinearLayout asignmentLinearLayout;
	private Long roomId;
}
