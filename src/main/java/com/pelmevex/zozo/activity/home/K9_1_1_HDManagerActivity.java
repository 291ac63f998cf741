/*
 * Shows an owner's management screen for one activity, identified by the intent's "id" extra. On
 * create it builds a fixed seven-item grid and requests the activity's details. Those details fill
 * the apply, read and comment counts and are kept in event. Grid taps open other screens, show an
 * export action sheet or ask to confirm deletion. Export first fetches a file path from the
 * server. The first sheet option copies a full link to the clipboard, and the second passes the
 * path on to a mail request, which can only go out once event has been loaded.
 */
package com.pelmevex.zozo.activity.home;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Home.EventApply;
import com.pelmevex.zozo.model.Home.HomeEvent;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * K-房主管理活动
 *
 */
public class K9_1_1_HDManagerActivity  extends BaseActivity {
	/**
	 * Activity id from the "id" extra, 0 when the extra is absent; it is sent as "aid" in every
	 * request and handed on to the screens opened from the grid.
	 */
	private int aid;
	
	private GridView gridView;

	
	private TextView applyTextView;
	private TextView readTextView;
	private TextView commentTextView;
	private TextView shareTextView;
	
	/**
	 * Grid items in display order; each map must hold a String under "title" and a drawable id
	 * under "picture", because getView casts both without checks.
	 */
	private ArrayList<Map<String, Object>> gridviewList = new ArrayList<Map<String, Object>>();
	/**
	 * Stays null until RequsteHostDetail gets status 1; sendRequestExporte2 reads its title.
	 */
	private HomeEvent event;
	
	private boolean isLoading = false;
	
	private EventApply ea = null;
	private String content;
	
	// 标题
	public static final String TITLE = "示例云分享";

	public static final int MARKET_TYPE_WECHAT = 1;

	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_hddetail);

		Intent intent = this.getIntent();
		aid = intent.getIntExtra("id", 0);
		content=intent.getStringExtra("content");

	
		// 初始化标题栏
		initTitleBar();

		// 初始化视图
		initViews();
		
		// Runs after initViews because the response callback writes into the count views found
		// there.
		RequsteHostDetail();
	}
	
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(Color.WHITE);
		titleBar.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("活动管理");
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
	}

	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		gridView = (GridView) findViewById(R.id.gridview);
        applyTextView=(TextView) findViewById(R.id.apply);
        readTextView=(TextView) findViewById(R.id.du);
        commentTextView=(TextView) findViewById(R.id.comment);
        shareTextView=(TextView) findViewById(R.id.share);
		
       
    
        // Click positions follow insertion order, not the map names: map6 is added before map5, so
        // "查看活动" is position 4 and "协助验票" is position 5.
        Map<String,Object> map1=new HashMap<String,Object>();
      
        map1.put("title", "报名管理");
        map1.put("picture", R.drawable.hdfx);
        gridviewList.add(map1);
        
        Map<String,Object> map2=new HashMap<String,Object>();
        map2.put("title", "修改");
        map2.put("picture", R.drawable.hddc);
        gridviewList.add(map2);
        
        Map<String,Object> map3=new HashMap<String,Object>();
        map3.put("title", "导出名单");
        map3.put("picture", R.drawable.hdyq);
        gridviewList.add(map3);
        
        
        Map<String,Object> map4=new HashMap<String,Object>();
        map4.put("title", "分享");
        map4.put("picture", R.drawable.zfyg);
        gridviewList.add(map4);
        
        Map<String,Object> map6=new HashMap<String,Object>();
        map6.put("title", "查看活动");
        map6.put("picture", R.drawable.hdkq);
        gridviewList.add(map6);
        
        Map<String,Object> map5=new HashMap<String,Object>();
        map5.put("title", "协助验票");
        map5.put("picture", R.drawable.hdadd);
        gridviewList.add(map5);
        
        Map<String,Object> map7=new HashMap<String,Object>();
        map7.put("title", "删除活动");
        map7.put("picture", R.drawable.hdadd);
        gridviewList.add(map7);
        
		// The adapter keeps a reference to this same list object rather than a copy.
		ChatTypeAdapter adapter = new ChatTypeAdapter(this, gridviewList);
		gridView.setAdapter(adapter);
		
		  // Keeps only characters in the range U+4E00 to U+9FA5; for example "Hi 你好!" becomes
		  // "你好".
		  content = content.replaceAll("[^\u4e00-\u9fa5]", "");

	}
	
	
	/**
	 * Requests an export for aid; on status 1 the "data" field holds a file path. Type 1 copies a
	 * link and shows a notice, and any other type forwards the path and mail to
	 * sendRequestExporte2. A nonzero error only hides the progress bar, while a status other than
	 * 1 shows a toast.
	 */
	private void sendRequestExporte(final int type,final String mail) {
		

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("aid",aid);

		Log.d("[ZOZO]", "params"+params.toString());

		WebMgr.instance().request_Export(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject jo, int error) {
				showProgressBar(false);
				if(error==0)
				{
				if(jo.optInt("status")==1)
				{
					Log.d("[ZOZO]", "textjson"+jo+";error:"+error);
					
					String url=jo.optString("data");
					ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					String shareText=url.toString();
					// Strips every dot from the path and then puts one back before each "xls"; for
					// example "up/list.xls" becomes "up/listxls" and then "up/list.xls" before the
					// host prefix is added.
					cbm.setText("http://www.appserver.example/"+shareText.replace("." , "").replace("xls", ".xls"));	
					if(type==1)
					{
						showDialog("提示", "网址已复制",new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								cancelAlertDialog();
							}
						}, new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												cancelAlertDialog();
											}
										}, "知道了", null);
					}
					else{
						// Receives shareText as returned by the server, without the host prefix or
						// the dot rewrite that went to the clipboard.
						sendRequestExporte2(mail,shareText);
					}
				}
			else {
				
				showMiddleToast("复制失败，请检查网络");
				
			}
			}
		}
			
			@Override
			public void done() {
				
			}
		});
	}
	
	
	/**
	 * Sends a "sendmail" request carrying the session credentials, the address exactly as typed
	 * (possibly empty), the path and the event title. On status 1 it shows the address in a
	 * dialog.
	 */
	private void sendRequestExporte2(final String mail,String url) {
		

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("aid",aid);
		params.put("type","sendmail");
		params.put("globalkey",Login.instance().globalkey);
		params.put("session",Login.instance().websession);
		params.put("mail",mail);
		params.put("url", url);
		// Needs event, which is only set once RequsteHostDetail has received status 1. Before
		// that, no mail request is sent.
		if (event == null) {
			showMiddleToast("复制失败，请检查网络");
			return;
		}
		params.put("title",event.title);
		
		

		Log.d("[ZOZO]", "params aid:"+aid);

		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject jo, int error) {
				showProgressBar(false);
				if(error==0)
				{
					Log.d("[ZOZO]", "textjson"+jo+";error:"+error);
					if(jo.optInt("status")==1)
					{

						showDialog("","已发送到邮箱"+mail+",如遇到网络延迟，请耐心等待",new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								cancelAlertDialog();
							}
						}, new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												cancelAlertDialog();
											}
										}, "知道了", null);
							}
							else {
								
								showMiddleToast("复制失败，请检查网络");
								
							}
				}
			}
			
			@Override
			public void done() {
				
			}
		});
	}
	
	/**
	 * Loads details for aid with type "roomactixq" through the zipped request. Status 1 builds a
	 * new HomeEvent from "data" and fills the counts, and any other outcome leaves both event and
	 * the views unchanged.
	 */
	public void RequsteHostDetail()
	{

		
		showProgressBar(true);
		 HashMap<String,Object> params = new HashMap<String,Object>();
		 params.put("type","roomactixq");
		 params.put("globalkey", Login.instance().globalkey);
		 params.put("session", Login.instance().websession);
		 params.put("aid",aid);
			
			Log.d("[ZOZO]", "seachRoomRequestList params aid:" + aid);
			WebMgr.instance().request_RoomDiscuWithZip(params,
					new WebMgrCompletion() {
						@Override
						public void parseJson(JSONObject jo, int error) {
							showProgressBar(false);
							if(error == 0)
							{
								if(jo.optInt("status") == 1)
								{
									JSONObject data=jo.optJSONObject("data");
							
									
									event=new HomeEvent();
									event.fromJson(data);
									
								
									applyTextView.setText(""+event.num);
									readTextView.setText(""+event.readnum);
									commentTextView.setText(""+event.reply);
									// The share count is fixed text, not a value from the
									// response.
									shareTextView.setText("2");
									
								}
								
							}
						}
						
						@Override
						public void done() {
							
						}
					});
	}
	
	
	/**
	 * Sends "delactive" for aid. On status 1 it shows a toast and posts SetEvent.DEL_DD on the
	 * default EventBus so subscribers elsewhere can react to the deletion.
	 */
	public void detelHd()
	{

		
		showProgressBar(true);
		 HashMap<String,Object> params = new HashMap<String,Object>();
		 params.put("type","delactive");
		 params.put("globalkey", Login.instance().globalkey);
		 params.put("session", Login.instance().websession);
		 params.put("aid",aid);
			
		
			WebMgr.instance().request_RoomDiscu(params,
					new WebMgrCompletion() {
						@Override
						public void parseJson(JSONObject jo, int error) {
							showProgressBar(false);
							if(error == 0)
							{
								if(jo.optInt("status") == 1)
								{
								
									showMiddleToast("删除成功");
									EventBus.getDefault().post(SetEvent.DEL_DD);
									
								}
								
							}
						}
						
						@Override
						public void done() {
							
						}
					});
	}
	
	/**
	 * 显示操作栏动作列表
	 */
	public void onCreateActionBarMenu(String... list) {
		// Builds a sheet from the given titles. The listener handles only indexes 0 and 1, which
		// match the two titles passed in from grid position 2.
		ActionSheet.Builder builder = ActionSheet.createBuilder(K9_1_1_HDManagerActivity.this,
				getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		

		builder.setOtherButtonTitles(list);
		builder.setListener(new ActionSheet.ActionSheetListener() {

			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, final int index) {
				if (index == 0) {
					
	
					// Type 1 takes the clipboard branch of sendRequestExporte; the empty mail is
					// not used there.
					sendRequestExporte(1,"");

				}
				else if(index == 1)
				{
					
					final AlertDialog.Builder builderK5_Invent = new AlertDialog.Builder(K9_1_1_HDManagerActivity.this);
					// The inflated layout supplies the EditText that the positive button reads.
					View view = getLayoutInflater().inflate(R.layout.c11_1_1_groupphotoname, null);
					final EditText editText=(EditText) view.findViewById(R.id.eidttext);
					
					builderK5_Invent.setTitle("请输入邮箱地址");
					builderK5_Invent.setView(view);
					builderK5_Invent.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String mail=editText.getText().toString();
							// Type 2 makes the export callback go on to the mail request with
							// whatever text was entered.
							sendRequestExporte(2, mail);
						}
					});
					builderK5_Invent.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
		
					
					builderK5_Invent.create().show();
				}
				
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		});
		builder.show();
	}
	
	/*
	 * 页面适配器
	 */
	class ChatTypeAdapter extends BaseAdapter {

		private Context ctx;
		private LayoutInflater mLayoutInflater = null;
		/**
		 * After construction this refers to the list passed in. resetData clears that list first,
		 * so passing the same list back to it would leave the grid empty.
		 */
		private List<Map<String, Object>> checkinList = new ArrayList<Map<String, Object>>();

		public ChatTypeAdapter(Context context, List<Map<String, Object>> list) {
			ctx = context;
			this.mLayoutInflater = LayoutInflater.from(context);
			checkinList = list;
		}

		public void resetData(List<Map<String, Object>> list) {
			checkinList.clear();
			if (list != null && list.size() > 0)
				checkinList.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return checkinList.size();
		}

		@Override
		public Object getItem(int position) {
			return checkinList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View rowView, ViewGroup parent) {

			Map<String, Object> address = checkinList.get(position);

			ViewHolder1 view;

			// Inflates the row only when no recycled view is given and caches its child views in
			// the tag; recycled rows reuse the cached holder.
			if (rowView == null) {
				view = new ViewHolder1();
				rowView = mLayoutInflater.inflate(R.layout.hdfragmentmanager, parent, false);

				view.avatar = (ImageView) rowView.findViewById(R.id.imageview);

				view.name = (TextView) rowView.findViewById(R.id.textview);

				rowView.setTag(view);

			} else {
				view = (ViewHolder1) rowView.getTag();
			}
			Map<String, Object> value = checkinList.get(position);
			String title = (String) value.get("title");
			int picture = (Integer) value.get("picture");
			
			view.avatar.setImageResource(picture);
			view.name.setText(title);

			// The listener is replaced on every bind, so the captured position always matches the
			// row now shown.
			rowView.setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View v) {
			if(position==0)
			{
				Intent intent = new Intent(K9_1_1_HDManagerActivity.this, K9_1_1_AplayManagerActivity.class);
				intent.putExtra("aid",aid);
				startActivity(intent);
			}
			
			if(position==1)
			{
					Intent intent = new Intent(K9_1_1_HDManagerActivity.this, K9_1_1_ModifiedHD.class);
					intent.putExtra("id", aid);
					startActivity(intent);
			}
			
			if(position==4)
			{
				Intent intent = new Intent(K9_1_1_HDManagerActivity.this, K1_2_EventDetailActivity.class);
				intent.putExtra("id",aid);
			
				startActivity(intent);
			}
			if(position==2)
			{
				
				// These two titles become indexes 0 and 1 in onCreateActionBarMenu's listener.
				onCreateActionBarMenu("复制下载链接","发送到邮箱");
				
			}
			if(position==5)
			{
				Intent intent = new Intent(K9_1_1_HDManagerActivity.this, K10_1_1_AplayManagerActivity.class);
				intent.putExtra("aid",aid);
				startActivity(intent);
			}
			int pos = position;
			if(position==6)
			{
				showDialog("", "删除该活动", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The delete request is sent, then the dialog closes and the screen
						// finishes without waiting; the toast and event post come later from the
						// request callback.
						detelHd();
						cancelAlertDialog();
						finish();
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancelAlertDialog();
					}
				}, "确定", "取消");
			}
					
				}
			});
			return rowView;
		}

	}

	/**
	 * 功能网格项的控件
	 * 
	 */
	class ViewHolder1 {

		ImageView avatar;
        TextView name;

	}
	

}
