/*
 * Lets the user pick one sex option and one time-window option, then returns both choices to the
 * caller that started this screen for a result. The starting choices arrive as int extras under
 * EXTRA_FILTER_SEX and EXTRA_FILTER_TIME. Each button click stores a new value in filter_sex or
 * filter_time and repaints that button group. Choosing submit from the menu puts the current
 * values under EXTRA_SEXVALUE and EXTRA_TIMEVALUE, sets RESULT_OK and finishes; leaving any other
 * way returns no data.
 */
package com.pelmevex.zozo.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;

public class B3_1_FilterActivity extends BackActivity implements View.OnClickListener{
	/**
	 * Result keys that the caller reads back; they differ from the input keys EXTRA_FILTER_SEX and
	 * EXTRA_FILTER_TIME below.
	 */
	public static final String EXTRA_SEXVALUE = "sex";
	public static final String EXTRA_TIMEVALUE = "time";
	
	/**
	 * These values double as indexes into the button array in showsex, so girl, boy and all must
	 * stay 0, 1 and 2 in that order.
	 */
	public static final int PFS_GIRL = 0;
	public static final int PFS_BOY = 1;
	public static final int PFS_ALL = 2;
	
	/**
	 * These also index showtime's array of time_1h, time_1d, time_3d and time_3do; for example
	 * PFT_3D is 2 and highlights time_3d.
	 */
	public static final int PFT_1H = 0;
	public static final int PFT_1D = 1;
	public static final int PFT_3D = 2;
	public static final int PFT_3DO = 3;
	
	public static String EXTRA_FILTER_SEX = "filter_sex";//值是PFS_XXX
	public static String EXTRA_FILTER_TIME = "filter_time";//值是PFT_XXX

	private Button sex_girl,sex_boy,sex_none;
	private Button time_1h,time_1d,time_3d,time_3do;
	
	int filter_sex,filter_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.b3_1_activity_filter);
        
        // With no extra supplied, the screen starts on all sexes and the widest time option.
        filter_sex = getIntent().getIntExtra(EXTRA_FILTER_SEX, PFS_ALL);
        filter_time = getIntent().getIntExtra(EXTRA_FILTER_TIME, PFT_3DO);
        
        initView();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_common_ok, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Only the submit item returns a result; other items fall through to the base class.
		if(item.getItemId() == R.id.submit){
			submit();
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	public void initView(){
		sex_girl = (Button) findViewById(R.id.sex_girl);
		sex_girl.setOnClickListener(this);
		sex_boy = (Button) findViewById(R.id.sex_boy);
		sex_boy.setOnClickListener(this);
		sex_none = (Button) findViewById(R.id.sex_none);
		sex_none.setOnClickListener(this);
		
		time_1d = (Button) findViewById(R.id.time_1d);
		time_1d.setOnClickListener(this);
		time_1h = (Button) findViewById(R.id.time_1h);
		time_1h.setOnClickListener(this);
		time_3d = (Button) findViewById(R.id.time_3d);
		time_3d.setOnClickListener(this);
		time_3do = (Button) findViewById(R.id.time_3do);
		time_3do.setOnClickListener(this);
		
		showsex();
		showtime();
	}
	/**
	 * Paints the button at index filter_sex green with white text and the other two grey; a value
	 * outside 0..2 leaves all three grey.
	 */
	private void showsex(){
		Button [] btns = new Button[]{sex_girl,sex_boy,sex_none};
		for(int i = 0; i <= 2; i++){
			if(filter_sex == i){
				btns[i].setBackgroundResource(R.drawable.button_round_green);
				btns[i].setTextColor(getResources().getColor(R.color.white));
			}else{
				btns[i].setBackgroundResource(R.drawable.button_round_grey);
				btns[i].setTextColor(getResources().getColor(R.color.font_black_content));
			}
		}
	}
	private void showtime(){
		Button [] btns = new Button[]{time_1h,time_1d,time_3d,time_3do};
		for(int i = 0; i <= 3; i++){
			if(filter_time == i){
				btns[i].setBackgroundResource(R.drawable.button_round_green);
				btns[i].setTextColor(getResources().getColor(R.color.white));
			}else{
				btns[i].setBackgroundResource(R.drawable.button_round_grey);
				btns[i].setTextColor(getResources().getColor(R.color.font_black_content));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each case only changes one field and repaints; nothing goes back to the caller until
		// submit.
		switch(v.getId()){
		case R.id.sex_girl:
			sex_girl();
			break;
		case R.id.sex_boy:
			sex_boy();
			break;
		case R.id.sex_none:
			sex_none();
			break;
		case R.id.time_1h:
			time_1h();
			break;
		case R.id.time_1d:
			time_1d();
			break;
		case R.id.time_3d:
			time_3d();
			break;
		case R.id.time_3do:
			time_3do();
			break;
		}
	}
	void sex_girl(){
		filter_sex = PFS_GIRL;
		showsex();
	}
	void sex_boy(){
		filter_sex = PFS_BOY;
		showsex();
	}
	void sex_none(){
		filter_sex = PFS_ALL;
		showsex();
	}
	
	void time_1h(){
		filter_time = PFT_1H;
		showtime();
	}
	void time_1d(){
		filter_time = PFT_1D;
		showtime();
	}
	void time_3d(){
		filter_time = PFT_3D;
		showtime();
	}
	void time_3do(){
		filter_time = PFT_3DO;
		showtime();
	}
	
	/**
	 * Sends the current selections back; the caller must have used startActivityForResult to
	 * receive them.
	 */
	private void submit(){
		Intent data = new Intent();
		data.putExtra(EXTRA_SEXVALUE, filter_sex);
		data.putExtra(EXTRA_TIMEVALUE, filter_time);
        setResult(RESULT_OK, data);
        finish();
	}
}
