/*
 * Shows the price plans and privilege text for one membership grade, and starts payment for the
 * plan the user picks. onCreate reads the grade from the launching Intent, and Loadingclub fetches
 * the plan list for it; the adapter is attached only once that response is parsed. The rows work
 * as a single choice, and both action buttons read the selected plan's price and day count from
 * clubList. One button opens ClupPayActivity directly. The other first opens Clublinkman, and the
 * globkey it returns is passed to the payment screen. A successful payment posts an update event
 * and shows a confirmation, and closing with RESULT_OK lets the caller close too.
 */
package com.pelmevex.zozo.activity.club;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Clubprice;
import com.pelmevex.zozo.model.Login;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubDetail_1Activity extends BaseActivity {
	private TextView OpenTextView;
	private TextView sendTexVie;
	private ListView listView;
	private TextView textView;
	private Intent intent;
	/**
	 * Privilege lines from the response's data array, joined into the footer text.
	 */
	private ArrayList<String> list =new ArrayList<String>();
	/**
	 * Plans from the response's price array. Each Clubprice's b flag marks the selected row, and
	 * the row click handler clears every other flag when one is set.
	 */
	private ArrayList<Clubprice> clubList = new ArrayList<Clubprice>();
	/**
	 * Price and day count of the selected plan. Every button tap refreshes them from clubList
	 * before they are sent on.
	 */
	private double money2 ;
	private int day ;
	private int grade;
	private static final int RESULT_REQUEST_PAY = 1005;
	private static final int RESULT_LINK_PAY = 1009;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		intent = getIntent();
		String  name = intent.getStringExtra("name");
		 // grade defaults to 0 when the caller leaves it out. That value is sent both as the
		 // list's level and to the payment screen.
		 grade = intent.getIntExtra("grade", 0);
		setTitle(name);
		
		setContentView(R.layout.activity_club_detail_1);		
		initView();
		Loadingclub(grade);
		

	}
	

	private void initView() {
		OpenTextView = (TextView) findViewById(R.id.open);
		listView = (ListView) findViewById(R.id.listview);
		
	
		// The footer is inflated without a parent and added before any adapter is set. textView
		// holds the privilege text, which is filled in after loading.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_clubpricetextview, null);
		textView = (TextView) view.findViewById(R.id.price);
		listView.addFooterView(view);

		sendTexVie = (TextView) findViewById(R.id.send);
		
		
		OpenTextView.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag is reset on each tap so that an earlier check does not carry
						// over. The first loop only checks that some plan is chosen.
						isnotChoice = false;
						for(int i = 0, j = clubList.size(); i<j;i++){
							if(clubList.get(i).b){
								isnotChoice = true;
							}					
						}						

						if(isnotChoice){
							// With one selected row this starts a single payment screen. The
							// extras carry the plan price as pay, its day count as tid, the grade,
							// and the current globkey, which is 0 unless a Clublinkman result set
							// it earlier.
							for(int i = 0, j = clubList.size(); i<j;i++){
								if(clubList.get(i).b){
									money2 = DataUtil.getDouble(clubList.get(i).biao, 0.0);
									day = DataUtil.getInt(clubList.get(i).day);
									Intent intent = new Intent(ClubDetail_1Activity.this, ClupPayActivity.class);
									intent.putExtra("pay", money2);
									intent.putExtra("tid", day);
									intent.putExtra("grade", grade);
									intent.putExtra("globkey", globkey);
									startActivityForResult(intent, RESULT_REQUEST_PAY);
								}					
							}
						}else{
							ClubDetail_1Activity.this.showMiddleToast("请选择条目");
						}
					
						
					
					}
				}
				);
		
		
		sendTexVie.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isnotChoice = false;
						for(int i = 0, j = clubList.size(); i<j;i++){
							if(clubList.get(i).b){
								isnotChoice = true;
							}					
						}						
					
						if(isnotChoice){
							for(int i = 0, j = clubList.size(); i<j;i++){
								if(clubList.get(i).b){
									// money2 and day are taken from the selection here. The
									// payment itself starts after Clublinkman returns, in
									// onActivityResult, which reads them again.
									money2 = DataUtil.getDouble(clubList.get(i).biao, 0.0);
									day = DataUtil.getInt(clubList.get(i).day);
									
									
									Intent intent = new Intent(ClubDetail_1Activity.this, Clublinkman.class);
									startActivityForResult(intent, RESULT_LINK_PAY);
								}

							}
						}else{
							ClubDetail_1Activity.this.showMiddleToast("请选择条目");
						}
					
					}
				}
				);

	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// The row count comes from clubList. getItem returns null, so rows are bound straight
			// from clubList by position.
			return clubList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// Reuses recycled rows through the ViewHolder tag, then rebinds every field and a fresh
		// click listener, because a recycled row may have shown another plan.
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.activity_clubprice, parent,
						false);
				holder.name = (TextView) view.findViewById(R.id.price);
				holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
				holder.numble = (TextView) view.findViewById(R.id.money);
				holder.price = (TextView) view.findViewById(R.id.price2);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final Clubprice club = clubList.get(position);

			holder.name.setText(club.day + "天");
			holder.price.setText(club.biao +"元");
			holder.numble.setText("原价"+club.yuan+"元");
			// Strikes through the original-price text. The flag is set on each bind because the
			// row may be recycled.
			holder.numble.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			
			holder.checkbox.setChecked(club.b);
			final ViewHolder rowHolder = holder;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Single-choice toggle. With rows 0 to 2 and row 1 chosen, tapping row 2 sets
					// its flag and clears rows 0 and 1. Tapping the chosen row again leaves no row
					// selected. notifyDataSetChanged then rebinds all checkboxes from the flags.
					if (!club.b) {
						club.b = true;
						rowHolder.checkbox.setChecked(true);
						for (int i = 0, j = clubList.size(); i < j; i++) {
							if (position != i)
								clubList.get(i).b = false;
						}
						notifyDataSetChanged();
					} else {
						rowHolder.checkbox.setChecked(false);
						club.b = false;
						rowHolder.checkbox.setChecked(false);
						notifyDataSetChanged();
					}

				}

			});
			return view;
		}

		class ViewHolder {
			TextView name, price, numble;
			CheckBox checkbox;
		}
	};
	
	private void Loadingclub(int level) {
		// The spinner is hidden in the callback whatever the outcome.
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "paylist");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("level", level);

		Log.d("[ZOZO]", "PARAMrecord type:" + params.get("type"));

		WebMgr.instance().request_roomdiscuz(params,
				new WebMgrCompletion() {

					@Override
					public void parseJson(JSONObject result, int error_code) {
						// Both lists are cleared before the status check, so a failed reply leaves
						// them empty and the adapter unset.
						clubList.clear();
						list.clear();
						showProgressBar(false);				
						if (error_code == 0 && result.optInt("status") == 1) {
							JSONArray	price = null;	
							JSONArray	data = null;
							 price = result.optJSONArray("price");
							 data  = result.optJSONArray("data");
							if (price != null && price.length() > 0){
								for (int i = 0; i < price.length(); i++) {
									JSONObject pr = price.optJSONObject(i);
									Clubprice	club = new Clubprice();
									club.fromJson(pr);
									clubList.add(club);
								}
							}
							if (data != null && data.length() > 0){
								for (int i = 0; i < data.length(); i++) {
									JSONObject  dat=data.optJSONObject(i);
									String power = dat.optString("power");
									list.add(power);
								}
							}
							// Lines are joined with a blank line between them and nothing after
							// the last. For example, a, b, c become a, blank line, b, blank line,
							// c. An empty list gives empty text.
							StringBuffer b = new StringBuffer();
							
							for(int k =0;k<list.size();k++){
								if(k!=list.size()-1){
									b.append(list.get(k)+"\n\n");
								}
								else{
									b.append(list.get(k));
								}	
							}
							
							textView.setText(b.toString());
						
							// Setting the adapter here, after clubList is filled, is what first
							// makes the plans appear.
							listView.setAdapter(adapter);							
						} else {
							ClubDetail_1Activity.this
									.showMiddleToast(R.string.send_feedback_faild);
						}

					}

					@Override
					public void done() {

					}
				});

	}
	
	/**
	 * Account key sent with a purchase. At 0, sendRequest falls back to the logged-in user's
	 * globalkey. Only a Clublinkman result sets it to anything else.
	 */
	private long globkey =0;//会员

	/**
	 * Set true during a button tap if any plan is flagged as selected.
	 */
	private boolean isnotChoice =false;
	@Override
	protected void  onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

			switch(requestCode){
			
			case RESULT_REQUEST_PAY:
				
				// The MME_DIDWEBUPDATECONTACTS event is posted before the dialog opens. Only the
				// first button sets RESULT_OK and finishes, and ClubcenterActivity then closes as
				// well. The second button only dismisses the dialog.
				if(resultCode == RESULT_OK){
					EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_DIDWEBUPDATECONTACTS));
					showDialog("", "你已成功开通会员,请到“我的”界面查看",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cancelAlertDialog();
									setResult(RESULT_OK);
									ClubDetail_1Activity.this.finish();
								}
							},new View.OnClickListener() {					
								@Override
								public void onClick(View v) {
									cancelAlertDialog();
								}
							},"知道了","");
				}
			
				break;
				
			case RESULT_LINK_PAY:
				Log.d("[ZOZO]", "RESULT_LINK_PAY :1009");
				if(resultCode == RESULT_OK){
					
					// data is read only on RESULT_OK. The key defaults to 0 when the extra is
					// missing, and the payment screen started below receives it.
					globkey = data.getLongExtra("globkey", 0);
					Log.d("[ZOZO]", "globkey"+globkey);
					// Starts payment for the first selected plan and stops, so one Clublinkman
					// result opens at most one payment screen.
					for(int i = 0, j = clubList.size(); i<j;i++){
						if(clubList.get(i).b){
							money2 = DataUtil.getDouble(clubList.get(i).biao, 0.0);
							day = DataUtil.getInt(clubList.get(i).day);
							Intent intent = new Intent(ClubDetail_1Activity.this, ClupPayActivity.class);
							intent.putExtra("pay", money2);
							intent.putExtra("tid", day);
							intent.putExtra("grade", grade);
							intent.putExtra("globkey", globkey);
							startActivityForResult(intent, RESULT_REQUEST_PAY);
							break;

						}					
					}
					
				}

				break;

			}
	
			
		

	}
	/*开通会员*/
	private void sendRequest() {
		// Posts a membership request for grade and day, using globkey if it is set and the
		// logged-in key otherwise. It then resets globkey to 0, so a later request defaults to the
		// current user. A nonzero error_code only hides the spinner, and a status other than 1
		// shows the failure toast.
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();	
		params.put("type", "cremem");

		if (globkey == 0) {
			params.put("globalkey", Login.instance().globalkey);
		} else {
			params.put("globalkey", globkey);
		}
		globkey = 0;		
		params.put("session", Login.instance().websession);
		params.put("level", grade);		
		params.put("day", day);
		Log.d("[ZOZO]", "投票 params type:" + params.get("type"));

		WebMgr.instance().request_RoomDiscu(params,
				new WebMgrCompletion() {

					@Override
					public void parseJson(JSONObject result, int error_code) {
						showProgressBar(false);
						if (error_code == 0) {
							if (result.optInt("status") == 1) {		
								
								JSONArray	data= result.optJSONArray("data");
								
								EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_DIDWEBUPDATECONTACTS));
								showDialog("", "你已成功开通会员,请到“我的”界面查看",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												cancelAlertDialog();
												setResult(RESULT_OK);
												ClubDetail_1Activity.this.finish();
											}
										},new View.OnClickListener() {					
											@Override
											public void onClick(View v) {
												cancelAlertDialog();
											}
										},"知道了","");
								
								
								
							} else {
								ClubDetail_1Activity.this
										.showMiddleToast(R.string.send_feedback_faild);
							}

						}
					}

					@Override
					public void done() {

					}
				});

	}

}
