/*
 * Collects the fields for a new community (avatar, name, category, city, description, join and
 * read modes) and creates it on the server in three chained steps. The title-bar finish action
 * runs doApply, which validates the form and calls doWebApply to send the create request. On
 * success, the returned roomid drives uploadImage, which scales and uploads the cropped avatar,
 * and that upload's result triggers uploardingCreatGroup2 to set the room avatar. Pickers and
 * activity results fill shared fields that doApply reads, while roomid, roomImageUrl and editBit
 * carry data between the network callbacks. The launching Intent is reused as the result and gets
 * a "comunity" extra before the activity finishes with RESULT_OK.
 */
package com.pelmevex.zozo.activity.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
 * One onClick switch handles every form control registered in initView; the title bar's back and
 * finish actions use their own listeners.
 */
public class L1_ApplyAccountActivity extends BaseActivity implements View.OnClickListener{
    public static final int RESULT_REQUEST_COMMUTYPESEL = 1004;
    /**
     * The camera and the gallery both return under RESULT_REQUEST_PHOTO, because onActivityResult
     * treats them the same and hands the image to the crop step, which returns under
     * RESULT_REQUEST_PHOTO_CROP.
     */
    private final int RESULT_REQUEST_PHOTO = 1000;
    private final int RESULT_REQUEST_PHOTO_CROP = 1001;
    /**
     * Bit OR-ed into editBit by setValueEdited before the update request; 0x0020 is 32, so with
     * editBit starting at 0 the sent edittag is 32.
     */
    private final int UCT_AVATAR = 0x0020;

    /**
     * Radio state for two option pairs: 1 selects the "all" row and 2 the "check" row. doWebApply
     * maps 2 to 1 and 1 to 0 for jointype and allread.
     */
    private int applySel = 1;
    private int allowSel = 1;
    /**
     * Sent as avatar in the create request and set on the first Communityroom extra; the uploaded
     * avatar URL arrives later in roomImageUrl.
     */
    private String logourl = "";
    /**
     * The Intent that started this activity, reused as the result Intent; "comunity" extras are
     * put on it before setResult.
     */
    private Intent intent;

    private TextView licenseLabel;
    private TextView catvalue;
    private ImageView logoView;
    private EditText namevalue;
    private TextView cityvalue;
    private EditText descvalue;
    private View applyall;
    private View applycheck;
    private View allowall;
    private View allowcheck;
    private View applyallflag;
    private View applycheckflag;
    private View allowallflag;
    private View allowcheckflag;
    private View category;

    private TextView chaxue;

    private OptionsPickerView cityOptions;

    /**
     * location holds the lid of the confirmed city and commutype the chosen category id; both stay
     * 0 until picked, and doApply rejects values of 0 or less.
     */
    private int location = 0;
    private int commutype = 0;

    /**
     * fileUri is the source image (the camera output file, or the gallery Uri that replaces it);
     * fileCropUri is the crop output that both the preview and the later upload read.
     */
    private Uri fileUri;
    private Uri fileCropUri;

    /**
     * roomid comes from the create response and is read by the upload and update steps; applyname
     * and applydescr are snapshots taken by doApply for the async callbacks.
     */
    private long roomid;
    private String applyname;
    private String logopath;
    private String applydescr;

    /**
     * Edit flags sent as edittag in the updateroom request; reset to 0 in onCreate and set only
     * through setValueEdited.
     */
    private int editBit;
    /**
     * Avatar URL taken from the upload response's "data" field, then sent in the update request
     * and put on the result Communityroom.
     */
    private String roomImageUrl;

    private PhotoOperate photoOperate = new PhotoOperate(this);
    private int totalNumble;
    /**
     * The title bar is set up before the views, and editBit is cleared so only bits added during
     * this screen's life are sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l1_activity_apply_account);
        initTiterBar();

        initView();
        editBit = 0;
    }

    /**
     * Binds the views, builds the city picker, and shows the flag views matching the default
     * applySel and allowSel of 1, so both "all" rows start checked.
     */
    private void initView() {
        intent = getIntent();

        licenseLabel = (TextView)this.findViewById(R.id.licenseLabel);
        catvalue = (TextView)this.findViewById(R.id.catvalue);
        logoView = (ImageView)this.findViewById(R.id.logo);
        namevalue = (EditText)this.findViewById(R.id.namevalue);
        cityvalue = (TextView)this.findViewById(R.id.cityvalue);
        descvalue = (EditText)this.findViewById(R.id.descvalue);
        applyall = this.findViewById(R.id.applyall);
        applycheck = this.findViewById(R.id.applycheck);
        allowall = this.findViewById(R.id.allowall);
        allowcheck = this.findViewById(R.id.allowcheck);
        applyallflag = this.findViewById(R.id.applyallflag);
        applycheckflag = this.findViewById(R.id.applycheckflag);
        allowallflag = this.findViewById(R.id.allowallflag);
        allowcheckflag = this.findViewById(R.id.allowcheckflag);
        category = this.findViewById(R.id.category);
        chaxue = (TextView)this.findViewById(R.id.chaxue);
        initCity();

        // Renders the terms title in green through Html.fromHtml; tapping the label opens
        // C11_ComunityXXActivity.
        licenseLabel.setText(Html.fromHtml("创建社群,即表示同意<font color=\"#3bbd79\">《掌信云社群条款》</font>"));
        licenseLabel.setOnClickListener(this);
        logoView.setOnClickListener(this);
        category.setOnClickListener(this);
        cityvalue.setOnClickListener(this);
        applyall.setOnClickListener(this);
        applycheck.setOnClickListener(this);
        allowall.setOnClickListener(this);
        allowcheck.setOnClickListener(this);
        chaxue.setOnClickListener(this);

        applyallflag.setVisibility(applySel == 1 ? View.VISIBLE : View.INVISIBLE);
        applycheckflag.setVisibility(applySel == 2 ? View.VISIBLE : View.INVISIBLE);
        allowallflag.setVisibility(allowSel == 1 ? View.VISIBLE : View.INVISIBLE);
        allowcheckflag.setVisibility(allowSel == 2 ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * The back arrow finishes without setting a result; the finish action runs doApply, the only
     * entry into the create flow.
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
        titleBar.setTitle(getString(R.string.l1_apply_account_title));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction(getString(R.string.finish)) {
            @Override
            public void performAction(View view) {
                doApply();
            }
        });
    }
    /**
     * Builds a two-level province/city picker from AddressMgr. Entry i of options2Items holds the
     * cities of province i in options1Items, so the listener can index both lists with the
     * picker's positions; the third index is ignored.
     */
    private void initCity() {
        cityOptions = new OptionsPickerView(this);

        final ArrayList<String> options1Items = new ArrayList<String>();
        final ArrayList<ArrayList<AddressMgr.CityMapIndex>> options2Items = new ArrayList<ArrayList<AddressMgr.CityMapIndex>>();
        options1Items.addAll(AddressMgr.instance(this).firstLevelArray);

        // Each province key must have a list in mapProv; addAll on a null list throws
        // NullPointerException.
        for(String keyProv : options1Items) {
            ArrayList<AddressMgr.CityMapIndex> cities = new ArrayList<AddressMgr.CityMapIndex>();
            cities.addAll(AddressMgr.instance(this).mapProv.get(keyProv));
            options2Items.add(cities);
        }

        cityOptions.setPicker(options1Items, options2Items,true);
        cityOptions.setTitle(getString(R.string.shifu_edit_citytype));
        cityOptions.setCyclic(false,false, false);
        // The picker opens on the first province and its first city, but location stays 0 until
        // the user confirms a choice.
        cityOptions.setSelectOptions(0,0,0);

        //监听确定选择按钮
        cityOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener()
        {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3)
            {
                // Example: options1 = 2 and options2 = 5 take the third province and its sixth
                // city; location becomes that city's lid, and the label reads province, a space,
                // then the city.
                String prov = options1Items.get(options1);
                AddressMgr.CityMapIndex cm = options2Items.get(options1).get(options2);

                location = cm.lid;

                cityvalue.setText(prov + " " + cm.city);
                Log.d("[ZOZO]", "prov:" + prov + " city:" + cm.city);
            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chaxue:
                chaxue();
                break;
            case R.id.category:
                // Opens the category picker in single-select mode and passes the current
                // commutype; the choice returns under RESULT_REQUEST_COMMUTYPESEL.
                Intent intent = new Intent(this, L9_CommuTypeSelActivity.class);
                intent.putExtra("multisel", false);
                intent.putExtra("singlesel", commutype);

                this.startActivityForResult(intent, RESULT_REQUEST_COMMUTYPESEL);
                break;
            case R.id.licenseLabel:
                Intent intent1 = new Intent(this, C11_ComunityXXActivity.class);
                startActivity(intent1);
                break;
            // The dialog lists the items of R.array.camera_gallery: item 0 runs camera, and any
            // other item runs photo.
            case R.id.logo: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("更换头像")
                        .setItems(R.array.camera_gallery,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            camera();
                                        } else {
                                            photo();
                                        }
                                    }
                                });
                AlertDialog mAlertDialog = builder.create();
                mAlertDialog.show();

                dialogTitleLineColor(mAlertDialog);
            }
                break;
            // Each radio case acts only when the other row was selected, then sets both flags so
            // exactly one of the pair is visible.
            case R.id.allowall:
                if(allowSel != 1) {
                    allowSel = 1;
                    allowallflag.setVisibility(allowSel == 1 ? View.VISIBLE : View.INVISIBLE);
                    allowcheckflag.setVisibility(allowSel == 2 ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            case R.id.allowcheck:
                if(allowSel != 2) {
                    allowSel = 2;
                    allowallflag.setVisibility(allowSel == 1 ? View.VISIBLE : View.INVISIBLE);
                    allowcheckflag.setVisibility(allowSel == 2 ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            case R.id.applyall:
                if(applySel != 1) {
                    applySel = 1;
                    applyallflag.setVisibility(applySel == 1 ? View.VISIBLE : View.INVISIBLE);
                    applycheckflag.setVisibility(applySel == 2 ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            case R.id.applycheck:
                if(applySel != 2) {
                    applySel = 2;
                    applyallflag.setVisibility(applySel == 1 ? View.VISIBLE : View.INVISIBLE);
                    applycheckflag.setVisibility(applySel == 2 ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            case R.id.cityvalue:
                cityOptions.show();
                break;
        }
    }
    /**
     * The output Uri is created first and passed as EXTRA_OUTPUT so the camera writes to that
     * file; onActivityResult then crops from fileUri.
     */
    private void camera() {
        Intent in = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = CameraPhotoUtil.getOutputMediaFileUri();
        in.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(in, RESULT_REQUEST_PHOTO);
    }

    /**
     * The gallery pick shares the camera's request code; the picked image's Uri arrives in
     * data.getData().
     */
    private void photo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    /**
     * Handles three request codes: source image, then crop, plus category selection. Results other
     * than RESULT_OK are ignored, so earlier values stay in place.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_REQUEST_PHOTO) {
            // 拍照或者选择相册
            if (resultCode == Activity.RESULT_OK) {
                // A gallery result carries its Uri and replaces fileUri; when data or its Uri is
                // null, the file Uri set in camera() is kept.
                if (data != null && data.getData() != null) {
                    fileUri = data.getData();
                }
                // Each accepted image is cropped to 640 by 640 into a fresh file, and the result
                // returns as RESULT_REQUEST_PHOTO_CROP.
                fileCropUri = CameraPhotoUtil.getOutputMediaFileUri();
                Helper.cropImageUri(this, fileUri, fileCropUri, 640, 640, RESULT_REQUEST_PHOTO_CROP);
            }
        } else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // logopath is set only after a successful crop; if getPath throws, it is
                    // cleared so doApply asks for an avatar again.
                    logopath = Global.getPath(this, fileCropUri);

                    String url = "file://" + logopath;
                    Log.v("[ZOZO]", "file path=" + url);
                    ImageLoader.getInstance().displayImage(url, logoView, ImageLoadTool.options);

                } catch (Exception e) {
                    logopath = null;
                    Log.e("[ZOZO]", "crop path failed", e);
                }
            }
        } else if(requestCode == RESULT_REQUEST_COMMUTYPESEL) {
            if (resultCode == Activity.RESULT_OK) {
                // commutype falls back to 0 when the extra is missing, and doApply then rejects
                // it. If CommuTypeMgr has no entry, name stays empty and the label is the main
                // title followed by a space.
                commutype = data.getIntExtra("singlesel", 0);
                String mainTitle = data.getStringExtra("main_title");
                CommuTypeMgr.CommuTypeMapIndex com = CommuTypeMgr.instance(this).getData(commutype);

                String name = "";
                if(com != null) {
                    name = com.second;
                }

                Log.d("[ZOZO]", "COMMU TYPE:" + commutype + " NAME:" + name + ";mainTitle:" + mainTitle);
                catvalue.setText(mainTitle + " " + name);
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a hint dialog: avatar, name
     * length, category, city. The description is not checked.
     */
    private void doApply() {
        // A null path means no crop has succeeded yet; an empty path is rejected the same way
        // below.
        if(logopath == null) {
            showDialog(getString(R.string.dlg_title_hint), "请设置社群头像", null, null, "知道了", null);
            return;
        }
        if(logopath.length() == 0 ) {
            showDialog(getString(R.string.dlg_title_hint), "请设置社群头像", null, null, "知道了", null);
            return;
        }

        // Example: a 1-character name is rejected, lengths 2 through 20 pass, and a 21-character
        // name is rejected.
        applyname = namevalue.getText().toString();
        applydescr = descvalue.getText().toString();
        if(applyname.length() < 2 || applyname.length() > 20) {
            showDialog(getString(R.string.dlg_title_hint), "社群名称长度为2-20", null, null, "知道了", null);
            return;
        }
        if(commutype <= 0) {
            showDialog(getString(R.string.dlg_title_hint), "请选择社群分类", null, null, "知道了", null);
            return;
        }
        if(location <= 0) {
            showDialog(getString(R.string.dlg_title_hint), "请选择所在地", null, null, "知道了", null);
            return;
        }

        doWebApply();
    }

    /**
     * Scales the cropped image with the limit argument 1024 * 400 = 409600, then uploads it for
     * the new room. The room already exists at this point, so a scaling failure still returns
     * RESULT_OK with the intent's "comunity" extra and closes the screen.
     */
    private void uploadImage(Uri imageUri, long roomid) {
        showProgressBar(true);
        File file = null;
        try {
            file = photoOperate.scal(imageUri , 1024 * 400);
        } catch (Exception e) {
            showMiddleToast("缩放图片失败");
            Global.errorLog(e);
            showProgressBar(false);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        // The file path is passed separately to request_Uproompic, along with roomid and the login
        // globalkey and session.
        if (file != null && file.exists()) {
            showProgressBar(true);
            String path = file.getAbsolutePath();
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("file", "upfile");
            paramMap.put("roomid", roomid);
            paramMap.put("globalkey", Login.instance().globalkey);
            paramMap.put("session", Login.instance().websession);

            Log.d("[ZOZO]", "PARAM: roomid=" + roomid);

            WebMgr.instance().request_Uproompic(paramMap, path, new WebMgrCompletion() {
                @Override
                public void parseJson(JSONObject json, int code) {
                    showProgressBar(false);

                    Log.d("[ZOZO]", "json"+json+";error:"+code);
                    if (code == 0) {
                        // Only status 1 moves on to the room update; any other status, like
                        // code != 0, shows the network hint.
                        int status = json.optInt("status");
                        if (status == 1) {
                            roomImageUrl = json.optString("data");

                            // A Handler built with no arguments uses the Looper of the thread
                            // running this callback, so the update step runs as a later message on
                            // that thread.
                            Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the field roomid, which doWebApply set and also passed
                                    // to uploadImage as its argument.
                                    uploardingCreatGroup2(L1_ApplyAccountActivity.this.roomid);

                                }
                            };
                            handler.post(runnable);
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
            showMiddleToast("缩放图片失败");
            showProgressBar(false);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Sends the create request from the validated fields.
     */
    private void doWebApply() {
        // Example: applySel = 2 gives jointype 1, and allowSel = 1 gives allread 0.
        int allowapply = applySel == 2 ? 1 : 0;
        int allowread = allowSel == 2 ? 1 : 0;
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", "crecomm");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("roomname", applyname);
        param.put("city", location);
        param.put("avatar", logourl);
        param.put("mode", commutype);
        param.put("descr", applydescr);
        param.put("jointype", allowapply);
        param.put("allread", allowread);

        Log.d("[ZOZO]", "doWebApply:" + applyname);
        WebMgr.instance().request_Community(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int code) {
                if (code == 0) {
                    Log.d("[ZOZO]", "doWebApply back:" + json.toString());

                    int status  = json.optInt("status");
                    // On status 1, the response roomid is stored and the Intent gets a first
                    // Communityroom with count 1 before uploadImage continues. Same-name and
                    // sensitive-word statuses show toasts and leave the form open; any other
                    // status shows nothing.
                    if(status == 1) {
                        roomid = json.optLong("roomid");

                        showMiddleToast(R.string.l0_commu_apply_ok);

                        Communityroom commu = new Communityroom();
                        commu.roomid = roomid;
                        commu.name = applyname;
                        commu.count = 1;
                        commu.present = applydescr;
                        commu.avatar = logourl;
                        intent.putExtra("comunity", commu);
                        uploadImage(fileCropUri,roomid);
                    } else if(status  == WebConst.Error_commu_same_name) {
                        showMiddleToast(R.string.l0_commu_apply_samename);
                    }else if(status  == WebConst.Error_sensitive_words){
                        showMiddleToast("您创建的群中包含敏感词！！！");
                    }
                } else {
                    showMiddleToast(R.string.error_network_error);
                }
            }

            @Override
            public void done() {

            }
        });
    }

    /**
     * Checks only whether the typed name is free; it does not change any state that doApply reads,
     * apart from applyname, which doApply reads again anyway.
     */
    private void chaxue(){
        applyname = namevalue.getText().toString();
        // An empty name is rejected locally without a request.
        if (applyname.isEmpty()) {
            showMiddleToast("请输入名字");
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", "checkname");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("roomname", applyname);

        Log.d("[ZOZO]", "doWebApply:" + applyname);
        WebMgr.instance().request_Community(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int code) {
                if (code == 0) {
                    int status  = json.optInt("status");
                    Log.d("[ZOZO]", "doWebApply back:" + json.toString());

                    // Status 1 means the name is free and 420 means it is taken; any other status,
                    // like code != 0, shows the network error toast.
                    if(status == 1) {
                        showMiddleToast("该社群名称可以使用");
                    } else if(status  == 420) {
                        showMiddleToast("该社群名字已被创建");
                    } else {
                        showMiddleToast(R.string.error_network_error);
                    }
                }else {
                    showMiddleToast(R.string.error_network_error);
                }
            }
            @Override
            public void done() {

            }
        });
    }
    /**
     * Marks the avatar as edited, then sends updateroom with roomImageUrl and edittag. On status
     * 1, it stores the room locally, replaces the "comunity" extra with a Communityroom carrying
     * the uploaded avatar URL and the creator's globalkey, and finishes with RESULT_OK. Error
     * statuses only show a toast and keep the screen open.
     */
    private void uploardingCreatGroup2(long roomid) {
        setValueEdited(UCT_AVATAR);

        final long ID = roomid;
        // Name and description are read again from the inputs at this point and captured for
        // saveSqlite in the callback.
        final String name = namevalue.getText().toString();
        final String miaoShu = descvalue.getText().toString();
        showProgressBar(true);
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", "updateroom");
        param.put("roomid", ID);
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("avatar" ,roomImageUrl);
        param.put("edittag" ,editBit);

        Log.d("[ZOZO]", "PARAM: roomid=" + ID);

        WebMgr.instance().request_Chatroom(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int code) {
                showProgressBar(false);
                if (code == 0) {
                    int status = json.optInt("status");

                    Log.d("[ZOZO]", "json" + json + ";error:" + code);
                    Log.d("[ZOZO]", "Login.instance().getCompany().ver:" + Login.instance().getCompany().ver);
                    if (status == 1) {
                        saveSqlite(ID, name, location, miaoShu, roomImageUrl);
                        Communityroom mYCroom = new Communityroom();
                        mYCroom.avatar = roomImageUrl;
                        mYCroom.name = applyname;
                        mYCroom.count = 1;
                        mYCroom.present = applydescr;
                        mYCroom.roomid = L1_ApplyAccountActivity.this.roomid;
                        mYCroom.creategk = Login.instance().globalkey;
                        intent.putExtra("comunity", mYCroom);
                        showMiddleToast("社群已创建成功，可以在社群中使用了");

                        setResult(RESULT_OK, intent);
                        finish();
                    } else if(status == WebConst.Error_room_exceed_max) {
                        showMiddleToast("可创建社群数量已达到上限");
                    } else if(status == 1046) {
                        showMiddleToast("可创建社群数量已达到上限");
                    } else if(status == WebConst.Error_sensitive_words) {
                        showMiddleToast("创建的群信息中含有敏感词!!!");
                    }
                } else {
                    showMiddleToast(R.string.send_feedback_faild);
                }
            }

            @Override
            public void done() {

            }
        });
    }
    /**
     * The bit is OR-ed in, so repeated calls with the same bit leave editBit unchanged.
     */
    private void setValueEdited(int type) {
        editBit = editBit | type;
    }


    /**
     * Builds a default TChatRoom with roomid taken from the field roomid and ver 0, and hands it
     * to MsgMgr.doWebUpdateRooms. It then stores the current login user as a member of that room,
     * and when that call completes, it posts WRE_NEEDWEBUPDATE on the default EventBus whatever
     * the result type.
     */
    private void saveSqlite(long roomId, String roomName,
                            int manager,String discribe, String portraits) {
        TChatRoom chatroom = new TChatRoom();
        chatroom.initDefault();
        chatroom.setRoomid(roomid);
        chatroom.setVer(0);

        ArrayList<TChatRoom> rooms = new ArrayList<>();
        rooms.add(chatroom);
        MsgMgr.instance(this).doWebUpdateRooms(rooms);

        TRoomMember member = new TRoomMember();
        member.initDefault();
        member.setRoomid(chatroom.getRoomid());
        member.setGlobalkey(Login.instance().globalkey);
        member.setName(Login.instance().curLoginUser.name);
        member.setRcvtype(DataUtil.getShort(0, (short)0));
        member.setAvatar(Login.instance().curLoginUser.avatar);
        MsgMgr.instance(this).doUpdateARoomMember(member, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType result, Object object, int extraCode) {
                EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
            }
        });
    }

}
