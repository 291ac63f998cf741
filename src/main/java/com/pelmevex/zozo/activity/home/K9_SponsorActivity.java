/*
 * Shows and edits the signed-in account's organizer profile: its name, introduction and logo. On
 * creation it sends a "signread" request and fills the views from the reply, showing "未填写" for
 * empty fields. The name and introduction are edited in separate editor activities, and their
 * results come back through onActivityResult, which sets the bname and bpresent flags. A logo
 * picked from the camera or gallery is held in fileUri until saved. Saving uploads that new logo
 * first, if there is one, and then sends the name, introduction and logo in a "memsign" request.
 * The back key and the title-bar back button run the same checks and may offer a save-or-discard
 * dialog.
 */
package com.pelmevex.zozo.activity.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.SettingMLTextActivity;
import com.pelmevex.zozo.activity.SettingTextActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.PhotoOperate;
import com.pelmevex.zozo.common.photopick.CameraPhotoUtil;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

import java.util.HashMap;

import org.json.JSONObject;

//主办方
public class K9_SponsorActivity extends BaseActivity {
    /**
     * Holds the displayed name. Saving reads this view's text rather than user.name, so the "未填写"
     * placeholder is checked for explicitly.
     */
    TextView CompanyTextView;
    ImageView avatarImagerView;

    RelativeLayout hostintroduceRelativelayout;
    RelativeLayout renzhengRelativelayout;
    RelativeLayout hostlogoRelativelayout;
    RelativeLayout hostnameRelativelayout;

    TextView introduceTextView, renzhengTextView;
    /**
     * Current profile values: name and content are the edited name and introduction, content2 is
     * the introduction as loaded from the server, and imager is the logo value from the server or
     * upload.
     */
    private   User user = new User();
    /**
     * The UBT_ tags travel to the editor activities as "stEditTag", and the RESULT_REQUEST_ codes
     * tell results apart in onActivityResult. Camera and gallery share RESULT_REQUEST_PHOTO.
     */
    private  final int UBT_GXQM = 32;                   //个性签名
    private  final int RESULT_REQUEST_SETMLTEXT = 1008; //多行编辑
    private  final int UBT_COMPANYNAME = 4;
    private  final int RESULT_REQUEST_SETTEXT = 1007;
    private  final int RESULT_REQUEST_PHOTO = 1005;
    private  final int RESULT_REQUEST_PHOTO_CROP = 1006;
    /**
     * Makes the scaled copy of a picked image that is used for the avatar preview.
     */
    private   PhotoOperate photoOperate = new PhotoOperate(this);
    /**
     * A non-null value means a new logo was picked but not yet uploaded. A successful upload sets
     * it back to null.
     */
    private Uri fileUri = null;
    private Uri cameraUri = null;
    /**
     * Carries the picked image Uri into upload_AnnounImage.
     */
    private TweetPhotoData tweet = new TweetPhotoData();
    /**
     * bname and bpresent are set when an editor returns OK. They are cleared when a save reply
     * carries non-empty "data", and they decide whether leaving prompts.
     */
    private boolean bname = false;
    private boolean bpresent = false;
    private boolean bimger=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor);
        initView();
        initTitleBar(); // 设置 标题栏
        // Runs after initView, so the response callback can write into the views it found.
        RequsetIntro2();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Other keys pass through. Back is consumed without leaving while either field's text
            // is empty. If either field was edited, showDialog decides what happens; otherwise
            // default handling closes the activity.
            if (keyCode != KeyEvent.KEYCODE_BACK) { return super.onKeyDown(keyCode, event); }
            String  companystring=CompanyTextView.getText().toString();
            String  presentstring=introduceTextView.getText().toString();
            if (companystring.isEmpty())
            {
                return true;
            }

            if (presentstring.isEmpty())
            {
                return true;
            }

            if (bname)
            {
                showDialog(companystring,presentstring);

                return true;
            }
            if (bpresent)
            {
                showDialog(companystring,presentstring);

                return true;
            }

        return super.onKeyDown(keyCode, event);
    }

    private void initTitleBar() {
        TitleBar titleBar = ((TitleBar) findViewById(R.id.title_bar));
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same checks as onKeyDown, except that when nothing was edited it calls finish()
                // directly.
                String  companystring=CompanyTextView.getText().toString();
                String  presentstring=introduceTextView.getText().toString();
                if (companystring.isEmpty())
                {
                    return;
                }

                if (presentstring.isEmpty())
                {
                    return;
                }

                if (bname)
                {
                    showDialog(companystring,presentstring);
                    return;
                }
                if (bpresent)
                {
                    showDialog(companystring,presentstring);
                    return;
                }

                finish();
            }
        });
        titleBar.setTitle("主办方资料");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setActionTextColor(Color.WHITE);
        // Save rejects empty or placeholder text first. The branches then depend on two things:
        // whether the server already has a logo (user.imager) and whether a new one was picked
        // (fileUri). A new pick is uploaded first, and the upload callback then submits the text.
        // If there is an existing logo and no pick, the text is submitted with the existing logo.
        // With neither, the user is asked to pick a picture. Example: a profile loaded with logo
        // "a.png" and only the name edited gives upload_AnnounImage2(name, intro, "a.png").
        titleBar.addAction(new TitleBar.TextAction("保存") {
            @Override
            public void performAction(View view) {
                String  companystring=CompanyTextView.getText().toString();
                String  presentstring=introduceTextView.getText().toString();
                if (companystring.isEmpty() || companystring.equals("未填写"))
                {
                    showMiddleToast("请填写主办方名称");
                    return;
                }
                if (presentstring.isEmpty() || presentstring.equals("未填写"))
                {
                    showMiddleToast("请填写主办方简介");
                    return;
                }
                if (user.imager.isEmpty())
                {
                    if (fileUri!=null) {
                        upload_AnnounImage(tweet, 0);
                      }else {
                        showMiddleToast("请选择图片");
                        }
                 }else {
                     if (fileUri!=null) {
                         upload_AnnounImage(tweet, 0);
                         }else {
                              // Besides sending the request, this also copies the three values
                              // into user.
                              upload_AnnounImage2(companystring,presentstring,user.imager);
                         }
                              }
            }
        });
    }

    /**
     * Offers the dialog when the name text differs from user.name2 or the introduction text
     * differs from user.content2, which holds the loaded introduction. In the shown code, name2 is
     * set only by the User constructor, to "". If neither text has changed, the activity closes.
     */
    private void showDialog(String companystring,String presentstring) {
        if (companystring.equals(user.name2)&&presentstring.equals(user.content2)){

        }else {
            // && binds tighter than ||, so this reads: (the name is non-empty and changed) or (the
            // introduction is non-empty and changed).
            if (!companystring.isEmpty() && !companystring.equals(user.name2) ||!presentstring.isEmpty() && !presentstring.equals(user.content2)) {
                showDialog("", "你已做出修改", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving from the dialog refuses placeholder text. It closes the dialog
                        // and shows the name message when the name is the placeholder, and the
                        // introduction message otherwise.
                        if (companystring.equals("未填写") || presentstring.equals("未填写")) {
                            cancelAlertDialog();
                            showMiddleToast(companystring.equals("未填写") ? "请填写主办方名称" : "请填写主办方简介");
                            return;
                        }
                        // The upload or request is only started. finish() follows at once without
                        // waiting for the reply.
                        if (fileUri!=null){
                            upload_AnnounImage(tweet, 0);
                            finish();
                        }else {
                            upload_AnnounImage2(companystring,presentstring,user.imager);
                            finish();
                        }

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "放弃" button closes the activity, so the edits are dropped.
                        finish();
                    }
                }, "保存", "放弃");
            } else {
                finish();
            }
        }
    }

    private void initView() {
        // righttext1 shows the name, righttext the introduction, and avatar the logo.
        CompanyTextView = ((TextView) findViewById(R.id.righttext1));
        avatarImagerView=((ImageView) findViewById(R.id.avatar));
        introduceTextView = ((TextView) findViewById(R.id.righttext));
        renzhengTextView=((TextView)findViewById(R.id.righttext3));

        hostnameRelativelayout =((RelativeLayout)findViewById(R.id.hostname));
        hostlogoRelativelayout =((RelativeLayout) findViewById(R.id.avatarlayout));
        hostintroduceRelativelayout=((RelativeLayout) findViewById(R.id.hostintryduse));
        renzhengRelativelayout=((RelativeLayout)findViewById(R.id.renzheng));

        hostnameRelativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the single-line editor prefilled with user.name, with a 40-character limit
                // and empty input allowed. The result returns under RESULT_REQUEST_SETTEXT in the
                // "editvalue" extra.
                String modifyvar = user.name;
                Intent intent = new Intent(K9_SponsorActivity.this, SettingTextActivity.class);
                intent.putExtra("stTitle", getString(R.string.setting_company_title));
                intent.putExtra("stHint", getString(R.string.setting_textlen_max40));
                intent.putExtra("stValue", modifyvar);
                intent.putExtra("stEditTag", UBT_COMPANYNAME);
                intent.putExtra("stMaxWords", 40);            //最大字数
                intent.putExtra("stCanbeNull",true);          //可不填
                startActivityForResult(intent, RESULT_REQUEST_SETTEXT);
            }
        });
        hostlogoRelativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23, the picker needs both storage read and camera permission to have
                // been granted. Otherwise an explanation dialog appears first when a rationale
                // should be shown for either permission; if not, both are requested directly with
                // request code 100.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(K9_SponsorActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(K9_SponsorActivity.this,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        //说明已经获取到摄像头权限了 可以干点使用摄像头的事
                        setAvatar();

                    } else {
                        //这里就是直接进行权限申请的代码
                        if (ActivityCompat.shouldShowRequestPermissionRationale(K9_SponsorActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(K9_SponsorActivity.this, Manifest.permission.CAMERA) ) {
                            showDialog("权限提示", "选择头像需要开启读文件和摄像头的权限,否则不能使用改功能",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            cancelAlertDialog();
                                            ActivityCompat.requestPermissions(K9_SponsorActivity.this, new String[]{
                                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            cancelAlertDialog();
                                        }
                                    }, "开启", "取消"
                            );
                        }
                        else {
                            ActivityCompat.requestPermissions(K9_SponsorActivity.this, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                        }
                    }
                } else {//说明是6.0以下
                    // Below API 23, permissions are granted at install time, so the chooser opens
                    // straight away.
                    setAvatar();
                }
            }
        });
        hostintroduceRelativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the multi-line editor prefilled with user.content, with a 100-character
                // limit and empty input allowed.
                String presentinfo=user.content;
                Intent intent = new Intent(K9_SponsorActivity.this, SettingMLTextActivity.class);
                intent.putExtra("stTitle", getString(R.string.setting_host_title));
                intent.putExtra("stHint", getString(R.string.setting_textlen_max100));
                intent.putExtra("stValue", presentinfo);
                intent.putExtra("stEditTag", UBT_GXQM);
                intent.putExtra("stMaxWords", 100);         //最大字数
                intent.putExtra("stCanbeNull", true);       //可不填
                startActivityForResult(intent, RESULT_REQUEST_SETMLTEXT);
            }
        });
        renzhengRelativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    private void setAvatar() {
        //头像设置
        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(this);
        alertDlgBuilder.setTitle("更换头像").setItems(R.array.camera_gallery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 of R.array.camera_gallery starts the camera, and any other item opens the
                // gallery.
                if (which == 0) {
                    camera();
                } else {
                    photo();
                }
            }
        });
        AlertDialog alertDlg = alertDlgBuilder.create();
        alertDlg.show();
        //修改相应的颜色
        dialogTitleLineColor(alertDlg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_REQUEST_SETTEXT) {
            if (resultCode == RESULT_OK) {
                // bname is set even when the returned text is empty. In that case the placeholder
                // is shown and user.name keeps its earlier value.
                bname = true;
                String companystring = data.getStringExtra("editvalue");
                if (companystring.isEmpty()) {
                    CompanyTextView.setText("未填写");
                    return;
                }
                user.name = companystring;
                CompanyTextView.setText(user.name);
            }
        }else if (requestCode == RESULT_REQUEST_SETMLTEXT) {
            if (resultCode == RESULT_OK) {
                // The introduction is stored and shown as returned, with no placeholder. An empty
                // result leaves the view empty, so the back checks then return early and the
                // activity stays open.
                bpresent = true;
                String modifyvar = data.getStringExtra("editvalue");
                user.content = modifyvar;
                introduceTextView.setText(user.content);
            }
        }
        //头像
        if (requestCode == RESULT_REQUEST_PHOTO && resultCode == RESULT_OK) {
            // The camera is launched with EXTRA_OUTPUT, so its result may carry no data. The
            // Uri set in camera() is taken in that case. A gallery pick replaces it with the
            // chosen item's Uri.
            fileUri = cameraUri;
            if (data != null && data.getData() != null)
            {
                fileUri = data.getData();
            }
            try {

                tweet.uri = fileUri;
                String sourcePath = photoOperate.scal(fileUri).getAbsolutePath();
                sourcePath = "file://" + sourcePath;
                ImageLoader.getInstance().displayImage(sourcePath, avatarImagerView);
            } catch (Exception e) {
                showMiddleToast("缩放图片失败");
                Global.errorLog(e);
            }
        }
    }
    /**
     * Sends "memsign" with the session credentials and the three values, and turns the progress
     * bar off when the reply arrives. Success requires error 0 and status 1. Any other outcome
     * empties user.name and shows a failure toast.
     */
    private void RequsetCompanyName(String name,String present,String imagerurl) {
        showProgressBar(true);
        HashMap<String, Object> paramRecord = new HashMap<String, Object>();
        paramRecord.put("type", "memsign");
        paramRecord.put("globalkey", Login.instance().globalkey);
        paramRecord.put("session", Login.instance().websession);
        paramRecord.put("present", present);
        paramRecord.put("name", name);
        paramRecord.put("logourl", imagerurl);
        Log.d("[ZOZO]", "PARAMrecord:" + paramRecord.get("type"));
        WebMgr.instance().request_seting(paramRecord, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonResult, int error) {
                showProgressBar(false);
                if (error == 0) {
                    Log.d("[ZOZO]", "textjsonrecord" + jsonResult + ";error:" + error);
                    int status = jsonResult.optInt("status");
                    if (status == 1) {

                        if (!jsonResult.optString("data").isEmpty())
                        {
                             // With both flags cleared, leaving no longer prompts.
                             bname=false;
                             bpresent=false;
                        }
                        showMiddleToast("成功提交");
                        return;
                    }
                }
                // After a failed save, the name editor will next open blank, because it is
                // prefilled from user.name.
                user.name = "";
                showMiddleToast(R.string.send_feedback_faild);
            }

            @Override
            public void done() {

            }
        });
    }
    /**
     * Reads the profile with "signread" and fills user and the views from the "data" object when
     * error is 0 and status is 1. Otherwise it shows the failure toast.
     */
    private void RequsetIntro2() {
        showProgressBar(true);
        HashMap<String, Object> paramRecord = new HashMap<String, Object>();
        paramRecord.put("type", "signread");
        paramRecord.put("globalkey", Login.instance().globalkey);
        paramRecord.put("session", Login.instance().websession);
        Log.d("[ZOZO]", "PARAMrecord:" + paramRecord.get("type"));
        WebMgr.instance().Setz(paramRecord, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonResult, int error) {
                showProgressBar(false);
                if (error == 0) {
                    Log.d("[ZOZO]", "textjsonrecord" + jsonResult + ";error:" + error);
                    int status = jsonResult.optInt("status");
                    if (status == 1) {
                        JSONObject record = jsonResult.optJSONObject("data");
                        String name=record.optString("name");
                        user.name=name;
                        String present = record.optString("present");
                        // content2 keeps the loaded introduction so that showDialog can detect a
                        // change.
                        user.content2=present;
                        String logring  = record.optString("logourl");


                        if (name.isEmpty()){
                            user.name="";
                            CompanyTextView.setText("未填写");
                        }else {
                            user.name=name;
                            CompanyTextView.setText(name);
                        }
                        if (present.isEmpty()){
                            user.content="";
                            introduceTextView.setText("未填写");
                        }else {
                            user.content=present;
                            introduceTextView.setText(present);
                        }

                        if (logring.isEmpty()){
                            user.imager="";
                        }else {
                            user.imager=logring;
                            // The fixed host prefix, "resource/logo/" and the stored logo name are
                            // joined. For example, "a.png" becomes the host prefix followed by
                            // "resource/logo/a.png". The outer format "%s" passes the string
                            // through unchanged.
                            String address = String.format("%s", String.format("%s%s%s", "http://www.host.example/", "resource/logo/", logring));
                            ImageLoader.getInstance().displayImage(address, avatarImagerView);
                        }
                        // Returning here skips the failure toast below.
                        return;
                    }
                }
                showMiddleToast(R.string.send_feedback_faild);
            }

            @Override
            public void done() {

            }
        });
    }
    private void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Kept in a field because the camera's result intent may carry no data, and
        // onActivityResult then falls back to this Uri.
        cameraUri = CameraPhotoUtil.getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);                 //指定照片存储路径
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    private void photo() {
        // Gallery pick over external images. The chosen item's Uri comes back in data.getData().
        Intent photoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoIntent, RESULT_REQUEST_PHOTO);
    }
    /**
     * Resolves the Uri to a file path with Global.getPath and uploads it. The profile request is
     * sent only after a status-1 reply. Statuses 301 and 302 report a size-limit failure, statuses
     * 303 to 305 a generic failure, and any other status shows nothing.
     */
    private void upload_AnnounImage(TweetPhotoData photoData, final int imageNum) {
        Log.d("[ZOZO]", "photoData.uri------>"+photoData.uri + "  2222; "+Global.getPath(K9_SponsorActivity.this, photoData.uri));
        WebMgr.instance().upload_Host_Logo(Global.getPath(K9_SponsorActivity.this, photoData.uri), 0,  new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonResult, int error) {
                showProgressBar(false);
                if (error == 0) {
                    Log.d("[ZOZO]", "imagejson------>"+jsonResult + ";error----->"+error);
                    int status = jsonResult.optInt("status");
                        if (status == 1) {
                            // Clearing fileUri makes later saves reuse the stored logo instead of
                            // uploading again.
                            fileUri = null;
                            // The text is read from the views when the reply arrives, not when the
                            // upload started.
                            String companystring = CompanyTextView.getText().toString();
                            String presentstring=introduceTextView.getText().toString();
                            String imagerurl=jsonResult.optString("data");
                            // Records the logo value returned in "data" and passes it to the
                            // profile request.
                            user.imager = imagerurl;
                            RequsetCompanyName(companystring,presentstring,imagerurl);
                            Log.d("[ZOZO]", "imagePath------>"+imagerurl);


                        }
                        else if (status == 301 || status == 302) {
                            showMiddleToast("文件上传失败，文件大小超出了限制");
                        }
                        else if (status == 303 || status == 304 || status == 305) {
                            showMiddleToast("文件上传失败");
                        }
                } else {
                    showMiddleToast(R.string.tweet_send_failed);
                }
            }

            @Override
            public void done() {

            }
        });
    }
    private void upload_AnnounImage2(String name,String present,String logurl) {
            // The request is started and user is updated right away, before the reply. A failed
            // reply later empties user.name.
            RequsetCompanyName(name,present,logurl);
            user.name = name;
            user.content = present;
            user.imager=logurl;
    }

    /**
     * uri is replaced with the picked image's Uri on each photo result.
     */
    class TweetPhotoData {
        Uri uri;
        String serviceuri;

        TweetPhotoData() {
            uri = Uri.parse("");
            serviceuri = "";
        }
    }

    /**
     * Every field starts as "", so the isEmpty() and equals() calls on them begin from non-null
     * values.
     */
    public class User {
        String content;
        String name;
        String content2;
        String name2;
        String imager;

        User() {
            content = "";
            name = "";
            content2 = "";
            name2 = "";
            imager="";
        }
    }
}
