/*
 * Loads an existing community room's settings from the server, lets the user edit them, and sends
 * back only the fields that changed. onCreate reads the room id from the launching intent, binds
 * the views and requests the room details. When they arrive, room2 holds the server copy and
 * initData fills the form from it. The logo goes through camera or gallery, then crop, then an
 * immediate upload that stores the returned URL in roomImageUrl. The finish action compares every
 * form value against room2, builds a bitmask of edits, sends those fields, and on success updates
 * the local database and returns the new room data as the result.
 */
package com.pelmevex.zozo.activity.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.external.pickerview.OptionsPickerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.PhotoOperate;
import com.pelmevex.zozo.common.photopick.CameraPhotoUtil;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.CommuTypeMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Communityroom;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * A single onClick handles every tappable field in the form, switching on the view id.
 */
public class ChangeAccountActivity extends BaseActivity implements View.OnClickListener{

	String TAG = ChangeAccountActivity.class.getSimpleName();
	
	private Intent intent;
	/**
	 * The camera and the gallery share this request code, so onActivityResult cannot tell them
	 * apart; it uses the returned data URI when one is present.
	 */
	private final int RESULT_REQUEST_PHOTO = 1000;
	private final int RESULT_REQUEST_PHOTO_CROP = 1001;
	
	/**
	 * Request code for the category picker screen, matched in onActivityResult.
	 */
	public final static int RESULT_REQUEST_COMMUTYPESEL = 1004;
	
	/**
	 * applySel and allowSel are 1 or 2, mapped from the server's jointype and allread values 0 and
	 * 1; they drive the check flags and the values sent on save.
	 */
	private int applySel = 1;
	private int allowSel = 1;
	
	private String logourl = "";
	private ImageView logoView;
	private EditText namevalue;
	private TextView cityvalue;
	private TextView catvalue;
	private TextView licenseLabel;
	private EditText descvalue;
	
	private long roomid;
	private View applyall,applycheck,allowall,allowcheck,applyallflag,applycheckflag,allowallflag,allowcheckflag;
	private View category;
	
	/**
	 * location is a city id taken from room2 or from the picker; commutype is a category id; both
	 * are compared with room2 on save.
	 */
	private int location = 0;
	private int commutype = 0;
	
	private String logopath;
	
	private OptionsPickerView cityOptions;
	
	/**
	 * Starts as an empty Uri; camera() replaces it with the capture target, and a gallery result
	 * replaces it with the returned URI.
	 */
	private Uri fileUri = Uri.parse("");
	private Uri fileCropUri;
	private PhotoOperate photoOperate = new PhotoOperate(this);
	private String roomImageUrl;
	/**
	 * Set to 0 when the form loads and to 8 once a photo result arrives; the avatar only counts as
	 * edited when it is 8 and an upload URL exists.
	 */
	private int picture = 0;
	
	private String applyname;
	private String applydescr;
	
	/**
	 * Bitmask of edited fields, built with setValueEdited and sent as edittag.
	 */
	private int editBit; //记录要修改的字段
	/**
	 * Each UCT constant is a distinct bit; for example, a changed name and city give 1 | 64 = 65.
	 */
	private final int UCT_ROOMNAME   = 1 << 0;  //roomname
	private final int UCT_TYPE   = 1 << 15;  //mode
	private final int UCT_AREA   = 1 << 6;  //city
	private final int UCT_DESCR   = 1 << 9;  //descr
	private final int UCT_JOINTYPE = 1 << 2;  //jointype
	private final int UCT_AVATAR   = 1 << 5;  //avatar
	private final int UCT_READ = 1 << 14;  //allread
	
	private TChatRoom room;//会话对象(根据roomid从本地查询)
	private TChatRoom room2;//从服务器获取的社群详情
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l1_activity_apply_account);
		
		initTiterBar();
		initView();

		// The mask is only ever OR-ed afterwards, so a second tap on finish after a failed request
		// still carries the bits from the first pass.
		editBit = 0;
		
		// Asynchronous; until room2 arrives the form is empty and the finish action does nothing.
		searchUserWithStrComunity();
	}

	/**
	 * 初始化界面
	 */
	private void initData() {
		
		// Reset so that loading the form does not count as a new avatar.
		picture = 0;
		location = room2.getCity();
		commutype = room2.mode;
		namevalue.setText(room2.getRoomname());
		// Maps 0 to 1 and 1 to 2; any other server value leaves the current selection, 1 by
		// default.
		if(room2.allread == 0){
			allowSel = 1;
		}else if(room2.allread == 1){
			allowSel = 2;
		}
		if(room2.getJointype() == 0){
			applySel = 1;
		}else if(room2.getJointype() == 1){
			applySel = 2;
		}
		
		// The server's avatar value is turned into a full path by WebMgr and shown with no default
		// image.
		String logoPath = WebMgr.composeRoomPicPath(room2.getAvatar());
		ImageLoader.getInstance().displayImage(logoPath, logoView, ImageLoadTool.optionsAvatarnodefault);
		Log.e("[ZOZO]", "smi"+(int) room2.getType());
		// The category label is looked up by mode and left blank when CommuTypeMgr has no entry
		// for it.
		CommuTypeMgr.CommuTypeMapIndex data3 = CommuTypeMgr.instance(this).getData(room2.mode);
		if(data3 != null){
			Log.e("[ZOZO]", "smi"+data3.second);
			catvalue.setText(data3.big+"  "+data3.second);
		}
		Log.e("[ZOZO]", "room2.getCity()"+room2.getCity());
		int city = room2.getCity();
		// A city of 0 or less means none is set, so the city label is left as it is.
		if(city > 0){
    		AddressMgr.CityMapIndex cidx = AddressMgr.instance(this).queryCity(city);
    		cityvalue.setText(cidx.prov+"  "+cidx.city);

		}
		String descr = room2.getDescr();
		if(!descr.isEmpty()){
			descvalue.setText(descr);
		}
		// Exactly one flag of each pair is visible, matching applySel and allowSel.
		applyallflag.setVisibility((applySel == 1) ? View.VISIBLE : View.INVISIBLE);
		applycheckflag.setVisibility((applySel == 2) ? View.VISIBLE : View.INVISIBLE);
		allowallflag.setVisibility((allowSel == 1) ? View.VISIBLE : View.INVISIBLE);
		allowcheckflag.setVisibility((allowSel == 2) ? View.VISIBLE : View.INVISIBLE);
	}

	private void initView()
    {
    	intent = getIntent();
    	// Falls back to 0 when the launching intent carries no roomid extra.
    	roomid = intent.getLongExtra("roomid", 0);
    	Log.e("[ZOZO]", "ROOMNAME"+roomid);
    	room = MsgMgr.instance(this).queryAChatRoom(roomid);
    	licenseLabel = (TextView)findViewById(R.id.licenseLabel);
    	catvalue = (TextView)findViewById(R.id.catvalue);
    	logoView = (ImageView)findViewById(R.id.logo);
    	namevalue = (EditText)findViewById(R.id.namevalue);
    	cityvalue  = (TextView)findViewById(R.id.cityvalue);
    	descvalue  = (EditText)findViewById(R.id.descvalue);
		
    	applyall = (View)findViewById(R.id.applyall);
		applycheck = (View)findViewById(R.id.applycheck);
		allowall = (View)findViewById(R.id.allowall);
		allowcheck = (View)findViewById(R.id.allowcheck);
		
		applyallflag = (View)findViewById(R.id.applyallflag);
		applycheckflag = (View)findViewById(R.id.applycheckflag);
		allowallflag = (View)findViewById(R.id.allowallflag);
		allowcheckflag = (View)findViewById(R.id.allowcheckflag);
		category = (View)findViewById(R.id.category);
		
		// Called after cityvalue is bound, because the picker's listener writes into it.
		this.initCity();
    	
    	licenseLabel.setText(Html.fromHtml("创建社群,即表示同意<font color=\"#3bbd79\">《示例社群条款》</font>"));
    	
    	
		licenseLabel.setOnClickListener(this);
		logoView.setOnClickListener(this);
		
		category.setOnClickListener(this);
		cityvalue.setOnClickListener(this);
		applyall.setOnClickListener(this);
		applycheck.setOnClickListener(this);
		allowall.setOnClickListener(this);
		allowcheck.setOnClickListener(this);
		
    }
	/**
	 * 初始化标题栏
	 */
	private void initTiterBar() {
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

		titleBar.setTitle(getString(R.string.l9_modifile_sel_title));
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);

		titleBar.setActionTextColor(Color.WHITE);

		// The finish action is the only path to saving the changes.
		titleBar.addAction(new TitleBar.TextAction(getString(R.string.finish)) {
			@Override
			public void performAction(View view) {

				doApply();
			}
		});
	}
	
	private void initCity(){
		cityOptions = new OptionsPickerView(this);

		// The two lists stay index-aligned: options2Items.get(i) holds the cities of the province
		// at options1Items.get(i), which lets the picker link the two columns.
		final ArrayList<String> options1Items = new ArrayList<String>(); 
		final ArrayList<ArrayList<AddressMgr.CityMapIndex>> options2Items = new ArrayList<ArrayList<AddressMgr.CityMapIndex>>();     
		
		options1Items.addAll(AddressMgr.instance(this).firstLevelArray);                           
		for(String s : options1Items){
			ArrayList<AddressMgr.CityMapIndex> op2 = new ArrayList<AddressMgr.CityMapIndex>();
			op2.addAll(AddressMgr.instance(this).mapProv.get(s));
			options2Items.add(op2);
		}
		//省市联动效果                                                                         
		cityOptions.setPicker(options1Items, options2Items,true);                                   
		cityOptions.setTitle(getString(R.string.shifu_edit_citytype));
		cityOptions.setCyclic(false, false, false);                                                  
		//设置默认选中的项目
		cityOptions.setSelectOptions(0, 0, 0)		;
		//监听确定选择按钮                                                                         
		cityOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {      
			                                                                                               
		    @Override                                                                                  
		    public void onOptionsSelect(int options1, int option2, int options3) {      
		    	// The chosen indices are resolved to a city entry; its lid becomes location, which
		    	// is later compared with room2.getCity().
		    	String first = options1Items.get(options1);
		    	AddressMgr.CityMapIndex cid = options2Items.get(options1).get(option2);
		    	location = cid.lid;
		        cityvalue.setText(first+" "+cid.city);                                   
		        Log.e("[ZOZO]", "prov:"+first+" city:"+cid.city+"location"+location+"city"+(room2 != null ? String.valueOf(room2.getCity()) : "null"));
		    }                                                                                          
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cityvalue:
			cityOptions.show();
			break;
		case R.id.applyall:
			// Tapping the option that is already selected does nothing; otherwise the selection
			// and both flags are updated together.
			if(applySel != 1){
				applySel = 1;
				applyallflag.setVisibility((applySel == 1) ? View.VISIBLE : View.INVISIBLE);
				applycheckflag.setVisibility((applySel == 2) ? View.VISIBLE : View.INVISIBLE);
			}
			break;
		case R.id.applycheck:
			if(applySel != 2){
				applySel = 2;
				applyallflag.setVisibility((applySel == 1) ? View.VISIBLE : View.INVISIBLE);
				applycheckflag.setVisibility((applySel == 2) ? View.VISIBLE : View.INVISIBLE);
			}
			break;
		
		case R.id.allowall:
			if(allowSel != 1){
				allowSel = 1;
				allowallflag.setVisibility((allowSel == 1) ? View.VISIBLE : View.INVISIBLE);
				allowcheckflag.setVisibility((allowSel == 2) ? View.VISIBLE : View.INVISIBLE);
			}
			break;
		case R.id.allowcheck:
			if(allowSel != 2){
				allowSel = 2;
				allowallflag.setVisibility((allowSel == 1) ? View.VISIBLE : View.INVISIBLE);
				allowcheckflag.setVisibility((allowSel == 2) ? View.VISIBLE : View.INVISIBLE);
			}
			break;
		case R.id.logo:
			 // In the dialog, item 0 starts the camera and any other item opens the gallery.
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("更换头像")
		               .setItems(R.array.camera_gallery, new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int which) {
		               if(which == 0){//camera
		            	   camera();
		               }else{//photo
		            	   photo();
		               }

		           }
		    });
		    AlertDialog dialog = builder.create();
		    dialog.show();
		    dialogTitleLineColor(dialog);

			break;
		case R.id.category:
			// Opens the category screen in single-select mode with the current commutype
			// preselected; the answer comes back under RESULT_REQUEST_COMMUTYPESEL.
			Intent categoryIntent = new Intent(this, L9_CommuTypeSelActivity.class);
			categoryIntent.putExtra("multisel", false);
			categoryIntent.putExtra("singlesel", commutype);
			startActivityForResult(categoryIntent, RESULT_REQUEST_COMMUTYPESEL);
			break;
		default:
			break;
		}
	}
	
	private void camera() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Stored in the field so the result handler can still find the photo when the camera
		// returns no data.
		fileUri = CameraPhotoUtil.getOutputMediaFileUri();

		i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		startActivityForResult(i, RESULT_REQUEST_PHOTO);
	}
	
	private void photo() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The gallery uses the same request code as the camera; the picked image comes back as
		// data.getData().
		startActivityForResult(i, RESULT_REQUEST_PHOTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		if (requestCode == RESULT_REQUEST_PHOTO) {
			if (resultCode == RESULT_OK) {
				// 相机拍照时data可能为空,照片已写入fileUri
				picture = 8;
				if (data != null && data.getData() != null) {
					fileUri = data.getData();
				}

				// The crop writes to a new output file at 640 by 640 and reports back under the
				// crop request code.
				fileCropUri = CameraPhotoUtil.getOutputMediaFileUri();
				Helper.cropImageUri(this, fileUri, fileCropUri ,640, 640, RESULT_REQUEST_PHOTO_CROP);
			}
		} 
		else if(requestCode == RESULT_REQUEST_PHOTO_CROP){
			if (resultCode == RESULT_OK) {
				try {
					logopath = Global.getPath(this, fileCropUri);
					String path = "file://"+logopath;
					Log.v("[ZOZO]", "file path="+path);
					ImageLoader.getInstance().displayImage(path, this.logoView, ImageLoadTool.options);
					// Uploads straight after cropping rather than on save; roomImageUrl changes
					// only when the server answers with status 1.
					uploadImage(fileCropUri,roomid);
				} catch (Exception e) {
					// Any failure while handling the crop is only logged, leaving the logo and the
					// upload untouched.
					Log.e("[ZOZO]", e.getMessage());
				}
			}
		}else if(requestCode == RESULT_REQUEST_COMMUTYPESEL){
    		if (resultCode == RESULT_OK) {  
    			// singlesel holds the chosen category id; main_title from the picker is joined
    			// with CommuTypeMgr's second-level name for the label.
    			int seltype = data.getIntExtra("singlesel", 0);
    			commutype = seltype;
    			String mainTitle = data.getStringExtra("main_title");
    			
    			String type = "";
    			CommuTypeMgr.CommuTypeMapIndex ctd = CommuTypeMgr.instance(this).getData(seltype);
    			if(ctd != null){
    				type = ctd.second;
    			}
    			Log.d("[ZOZO]", "COMMU TYPE:"+seltype+" NAME:"+type+";mainTitle:"+mainTitle);
    			catvalue.setText(mainTitle+" "+type);
    		} 
    	}
	}
	/**
	 * 提交修改信息
	 */
	private void doApply() {
		uploardingCreatGroup2(roomid);
	}
	
	private void uploadImage(Uri imageUri,long rid){
		this.showProgressBar(true);
		File file = null;
		try {
			// Called with a limit of 400 * 1024 = 409,600; if it throws, a toast is shown, the
			// progress bar is hidden and nothing is uploaded.
			file = photoOperate.scal(imageUri, 400 * 1024L);
		} catch (Exception e) {
			showMiddleToast("缩放图片失败");	
			this.showProgressBar(false);
			Global.errorLog(e);
			return;
		}
		// With no file produced, the progress bar is hidden without any message.
		if (file != null && file.exists()) {
			this.showProgressBar(true);
			String absolutePath = file.getAbsolutePath();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("file", "upfile");
			params.put("roomid", rid);
			params.put("globalkey",	Login.instance().globalkey);
			params.put("session",	Login.instance().websession);
			// 日志中不输出session
			HashMap<String, Object> logParams = new HashMap<String, Object>(params);
			logParams.remove("session");
			Log.d("[ZOZO]", "PARAM:"+logParams.toString());
			WebMgr.instance().request_Uproompic(params, absolutePath, new WebMgrCompletion() {

				@Override
				public void parseJson(JSONObject json, int requestErrorCode) {
					ChangeAccountActivity.this.showProgressBar(false);
					if (requestErrorCode == 0) {
						Log.d("[ZOZO]", "json"+json+";error:"+requestErrorCode);
						// Status 1 means data holds the uploaded image URL; otherwise roomImageUrl
						// keeps its previous value.
						int status = json.optInt("status");
						if (status == 1) {
							roomImageUrl = json.optString("data");
						} else {
							showMiddleToast("请检查网络");
						}
					} else {
						showMiddleToast("请检查网络");
					}
					
				}

				@Override
				public void done() {
					
				}
				});
		} else {
			this.showProgressBar(false);
		}
	}
	
	/**
	 * 网络服务器修改会话服务
	 * @param rid 社群id
	 */
	private void uploardingCreatGroup2(final long rid)
	{
		// Nothing is sent until the detail request has filled room2.
		if(room2 == null){
			return;
		}
		final String mRoomName = namevalue.getText().toString();
		// Each field is compared with the server copy, and its bit is set only when the values
		// differ.
		if(!mRoomName.equals(room2.getRoomname())){
			setValueEdited(UCT_ROOMNAME);//名称修改
		}
		if(commutype != room2.mode){//修改社群分类
			setValueEdited(UCT_TYPE);
		}
		// The avatar counts only when a photo was chosen and its upload returned a URL.
		if(picture == 8 && roomImageUrl != null){
			setValueEdited(UCT_AVATAR);//头像修改
		}
		if(location != room2.getCity()){
			setValueEdited(UCT_AREA);//区域修改
		}
		final String miaoShu = descvalue.getText().toString();
		if(!room2.getDescr().equals(miaoShu)){
			setValueEdited(UCT_DESCR);//社群描述修改
		}
		// The join bit is set only when the form disagrees with the server; for example, jointype
		// 0 with applySel 2 sets it, while jointype 0 with applySel 1 does not.
		if(room2.getJointype() ==0 && applySel == 2){
			setValueEdited(UCT_JOINTYPE);
		}//joinApply修改 加入时验证
		if(room2.getJointype() == 1 && applySel == 1){
			setValueEdited(UCT_JOINTYPE);
		}
		if(room2.allread == 0 && allowSel == 2){
			setValueEdited(UCT_READ);
		}
		if(room2.allread == 1 && allowSel == 1){
			setValueEdited(UCT_READ);
		}//允许读写主题修改
			// When nothing changed, the screen closes without a request and without setting a
			// result.
			if(editBit ==0){  //如果是0(没有任何修改就直接推出)
			finish();
			return;
		}
		this.showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "updacomm");
		params.put("roomid", rid);
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		
		// Only the flagged fields are added; if only the description changed, the request holds
		// type, roomid, globalkey, session, descr and edittag 512.
		if((editBit & UCT_ROOMNAME) > 0){
			params.put("roomname", mRoomName);
		}
		if((editBit & UCT_TYPE) > 0){
			params.put("mode", commutype);
		}
		if((editBit & UCT_AVATAR) > 0){
			params.put("avatar",roomImageUrl);
		}
		if((editBit & UCT_AREA) > 0){
			params.put("city", location);
		}
		if((editBit & UCT_DESCR) > 0){
			params.put("descr", miaoShu);
		}
		if((editBit & UCT_JOINTYPE) > 0){
			if(applySel == 1){
				params.put("jointype", 0);
			}else if(applySel == 2){
				params.put("jointype", 1);
			}
		}
		if((editBit & UCT_READ) > 0){
			if(allowSel == 1){
				params.put("allread", 0);
			}else if(allowSel == 2){
				params.put("allread", 1);
			}
		}
		// editBit is non-zero here, because the zero case returned earlier.
		if(editBit != 0){
			params.put("edittag", editBit);
		}
		// 日志中不输出session
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("session");
		Log.e("TAG", "PARAM:管理群完成后的参数"+logParams.toString());
		
		WebMgr.instance().request_Community(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int requestErrorCode) {

				ChangeAccountActivity.this.showProgressBar(false);
				
				if (requestErrorCode == 0) {
					int status = json.optInt("status");
					Log.e("[ZOZO]", "json"+json+";error:"+requestErrorCode);
					Log.e("[ZOZO]", "Login.instance().getCompany().ver:"+Login.instance().getCompany().ver);
					// On success the local database is updated, then a Communityroom built from
					// the form values is put on the launching intent and returned with RESULT_OK.
					if (status == 1) {
						//修改本地数据库
						saveSqlite(rid, mRoomName, location,miaoShu,roomImageUrl);
						Communityroom room = new Communityroom();
						room.avatar = roomImageUrl;
						room.name = mRoomName;
						// count is always 1, and creategk is the current user's global key.
						room.count = 1;
						room.present = miaoShu;
						room.roomid = roomid;
						room.creategk = Login.instance().globalkey;
						intent.putExtra("comunity",room);
						setResult(RESULT_OK, intent);
						finish();
					} else if(status == WebConst.Error_room_exceed_max){
						showMiddleToast("一个人最多只能创建10个群，你已达到上限");
						return;
					}else if(status == WebConst.Error_sensitive_words){
						showMiddleToast("群信息中含有敏感词!!!");
					}
				}else {
					// A transport-level failure shows the generic failure text.
					showMiddleToast(R.string.send_feedback_faild);
				}
				
			}

			@Override
			public void done() {

			}
		});
	}
	
	private void setValueEdited(int bit)
	{
		// OR accumulates bits, so setting the same field twice has no extra effect.
		editBit = editBit | bit;
	}
	
	//修改会话后本地数据库更新
	private void saveSqlite(long roomid,String mRoomName,int area,String miaoShu,String headImage) {//群信息发生变更后返回，进行本地数据库的更新。
		//本地聊天会话(更新本地的聊天会话数据)
		final TChatRoom chatRoom = new TChatRoom();
		// Builds a default chat room record for this.roomid with version 0 and hands it to
		// MsgMgr's web update of rooms.
		chatRoom.initDefault();
		chatRoom.setRoomid(this.roomid);
		chatRoom.setVer(0);
		
		ArrayList<TChatRoom> arr = new ArrayList<TChatRoom>();
		arr.add(chatRoom);
		MsgMgr.instance(this).doWebUpdateRooms(arr);
		
		//聊天会话成员(当前登录用户)
		final TRoomMember roomMember = new TRoomMember();
		// Writes a member record for the logged-in user, with name and avatar from the current
		// login and rcvtype from DataUtil.getShort(0, (short)0).
		roomMember.initDefault();
		roomMember.setRoomid(chatRoom.getRoomid());
		roomMember.setGlobalkey(Login.instance().globalkey);
		roomMember.setName(Login.instance().curLoginUser.name);
		roomMember.setRcvtype(DataUtil.getShort(0, (short)0));
		roomMember.setAvatar(Login.instance().curLoginUser.avatar);
		MsgMgr.instance(this).doUpdateARoomMember(roomMember, new DBMgrCompletion(){
			@Override
			public void DBMgrCompletionHandler(
					DBMgrCompletion.DBCompletionResultType resultType, Object proPa2,
					int proPa3) {
				//保存到本地数据库后，发EventBus通知更新
				EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
			}});
	}
	
	
	/**
	 * 社群详情接口
	 */
	private void searchUserWithStrComunity() {
		
		// The progress bar is shown with the loading text and hidden again when the response is
		// parsed.
		this.showProgressBar(true,getString(R.string.loading));
		
		HashMap<String, Object> params = new HashMap<String, Object>();

		// communityxq asks for the room details; this goes through the zip-capable request method.
		params.put("type", "communityxq");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid", roomid);
		// 日志中不输出session
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("session");
		Log.e("[ZOZO]", "88888888searchUserWithStrComunityparams----->"+logParams);
		
		WebMgr.instance().request_CommunityWithZip(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int requestErrorCode) {

				ChangeAccountActivity.this.showProgressBar(false);
				
				if (requestErrorCode == 0) {
					Log.e("[ZOZO]", "888888searchUserWithStrComunityjson----->"+json);
					final int status = json.optInt("status");
					// Only status 1 fills room2 and calls initData; other statuses and errors
					// leave the form empty with no message.
					if (status == 1) {
						final JSONObject jsonData = json.optJSONObject("data");
						room2 = new TChatRoom();
						room2.dataFromJson(jsonData);
						initData();
					}
				}
			}

			@Override
			public void done() {
				
			}
		});

	}
	
}
