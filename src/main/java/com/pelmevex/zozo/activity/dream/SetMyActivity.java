/*
 * Shows the current user's nickname and avatar, loaded from the server by a "getuser" request as
 * the screen opens, and lets the user change both. A nickname edit goes out to SettingTextActivity
 * and comes back through onActivityResult. That result sends a "setuser" request and updates the
 * label only when the server answers status 1. An avatar change runs a permission check, a
 * camera-or-gallery choice, a 640x640 crop, scaling through PhotoOperate and an upload, with
 * fileUri and fileCropUri carrying the image between each launch and its result. Leaving by the
 * back key or the title bar's back button finishes with RESULT_OK.
 */
package com.pelmevex.zozo.activity.dream;

import android.Manifest;
import android.app.Activity;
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
import com.pelmevex.zozo.activity.SettingTextActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.PhotoOperate;
import com.pelmevex.zozo.common.photopick.CameraPhotoUtil;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

import java.io.File;
import java.util.HashMap;

public class SetMyActivity extends BaseActivity {


    //选择头像
    private final int RESULT_REQUEST_PHOTO = 1005;
    /**
     * Request code of the crop step, which is started from the photo result; its own result
     * triggers the upload.
     */
    private final int RESULT_REQUEST_PHOTO_CROP = 1006;

    /**
     * Its result carries the edited nickname under the "editvalue" extra.
     */
    private final int RESULT_REQUEST_SETTEXT = 1007;    //编辑文本框

    /**
     * Built in the constructor with this activity, so it exists before onCreate; uploadImage uses
     * it to scale the cropped picture.
     */
    PhotoOperate       photoOperate;
    /**
     * Source image for cropping: camera() sets it to a fresh output URI before the launch, and a
     * gallery pick replaces it with the URI it brings back.
     */
    private Uri        fileUri;
    /**
     * Set just before the crop starts and read only when the crop result arrives, to resolve the
     * file path for upload.
     */
    private Uri        fileCropUri;    //裁剪之后的uri


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_my);

        initTitleBar();
        initView();
        upload();
    }

    /**
     * The left button ends the screen with RESULT_OK, matching what onKeyDown does for the
     * hardware back key.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetMyActivity.this.setResult(RESULT_OK);
                SetMyActivity.this.finish();
            }
        });
        titleBar.setTitle("我的");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
            return true;
        }

        // Only back is handled here; other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Bound in initView; nameTv also serves as the source of the current nickname handed to the
     * editor.
     */
    RelativeLayout namelayout;
    TextView       nameTv;
    ImageView avatar;

    public SetMyActivity() {
        photoOperate = new PhotoOperate(this);
    }

    /**
     * Wires the two tap targets: the avatar starts the permission and picture flow, and the
     * nickname row opens the text editor with the current name as its start value.
     */
    private void initView() {
        namelayout = (RelativeLayout) findViewById(R.id.namere);
        nameTv = (TextView) findViewById(R.id.name);
        avatar = (ImageView) findViewById(R.id.avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarlayout();
            }
        });
        //昵称
        namelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameTv.getText().toString();
                // nameTv stays empty until upload() succeeds, so taps on the row do nothing before
                // the profile has loaded.
                if (!name.isEmpty()) {
                    Intent intent = new Intent(SetMyActivity.this, SettingTextActivity.class);
                    intent.putExtra("stTitle", "昵称");
                    intent.putExtra("stHint", getString(R.string.setting_textlen_max20));
                    intent.putExtra("stValue", name);
                    intent.putExtra("stMaxWords", 10);
                    intent.putExtra("stCanbeNull", true);
                    // The reply arrives in onActivityResult under RESULT_REQUEST_SETTEXT.
                    startActivityForResult(intent, RESULT_REQUEST_SETTEXT);
                }
            }
        });

    }

    /**
     * Fetches the user's own profile, since friendgk is set to the caller's own globalkey. Only
     * error 0 with status 1 fills the label and the avatar; every other outcome falls through to
     * the failure toast.
     */
    private void upload() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", "getuser");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("friendgk", Login.instance().globalkey);

        WebMgr.instance().request_catchDreamWithZip(param, new WebMgrCompletion() {
            @Override
            public void parseJson(org.json.JSONObject json, int error) {
                if (error == 0) {
                    int status = json.optInt("status");
                    String name = json.optString("name");
                    String avatarname = json.optString("avatar");
                    Log.e("[ZOZO]", "回复json"+json);

                    if (status == 1) {
                        nameTv.setText(name);
                        // The server sends an avatar name, which composeAvatarPath turns into the
                        // address that ImageLoader loads into the avatar view with the avatar
                        // display options.
                        String headpath = WebMgr.composeAvatarPath(avatarname);
                        ImageLoader.getInstance().displayImage(headpath, avatar, ImageLoadTool.optionsAvatar);
                        return;
                    }
                }


            // Reached on a transport error or on any status other than 1.
            showMiddleToast("请求失败，请检查网络");

            }

            @Override
            public void done() {

            }



        }
    );
    }







    /**
     * Sends the new nickname in a "setuser" request. name is final so the callback can show it,
     * and the label changes only after status 1, so it never shows a name the server did not
     * accept.
     */
    private void setName(final String name) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", "setuser");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("name",name);

        WebMgr.instance().request_DreamContent(param, new WebMgrCompletion() {
                    @Override
                    public void parseJson(org.json.JSONObject json, int error) {
                        if (error == 0) {
                            int status = json.optInt("status");

                            Log.e("[ZOZO]", "回复json"+json);

                            if (status == 1) {
                                nameTv.setText(name);
                                return;
                            }
                        }


                        // Shown for a transport error or a status other than 1; the label keeps
                        // the old name.
                        showMiddleToast("更改失败，请检查网络");

                    }

                    @Override
                    public void done() {

                    }



                }
        );



    }




    /**
     * Gates the avatar flow. On API 23 and above, both READ_EXTERNAL_STORAGE and CAMERA must
     * already be granted. Below 23 these permissions come with installation, so the chooser opens
     * at once.
     */
    void avatarlayout(){
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED   && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                setAvatar();

            } else {

                // Should we show an explanation?
                if (!ActivityCompat.shouldShowRequestPermissionRationale(SetMyActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)&& !ActivityCompat.shouldShowRequestPermissionRationale(SetMyActivity.this, Manifest.permission.CAMERA)) {
                    // When no rationale is due for either permission, both are requested straight
                    // away with request code 100.
                    ActivityCompat.requestPermissions(SetMyActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 100);
                } else {
                    // Otherwise an explanation dialog comes first. Its confirm button closes it
                    // and requests both permissions again with the same code; its cancel button
                    // just closes it.
                    showDialog("权限提示", "选择头像需要开启读文件和摄像头的权限,否则不能使用改功能", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //重新申请权限
                            SetMyActivity.super.cancelAlertDialog();
                            ActivityCompat.requestPermissions(SetMyActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 100);
                        }
                    }, new View.OnClickListener() {
                        public void onClick(View v) {
                            SetMyActivity.super.cancelAlertDialog();
                        }
                    },"开启","取消");
                }

            }
        } else {
            setAvatar();
        }
    }






    /**
     * Offers the choice from R.array.camera_gallery: item 0 starts the camera and any other item
     * starts the gallery.
     */
    private void setAvatar(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("更换头像").setItems(R.array.camera_gallery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {   //相机
                    camera();
                } else {
                    photo();
                }
            }
        });

        AlertDialog dlg = builder.create();
        dlg.show();
        dialogTitleLineColor(dlg);

    }


    //打开相机照相
    private void camera() {
        // The output URI is saved in fileUri before the launch because the camera writes its
        // picture there; onActivityResult then crops from fileUri when the result intent carries
        // no URI.
        Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
        fileUri = CameraPhotoUtil.getOutputMediaFileUri();
        it.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        this.startActivityForResult(it, RESULT_REQUEST_PHOTO);

    }

    //打开图库取出图片
    private void photo() {
        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Camera and gallery share one request code. They are told apart only by whether the
        // result intent carries a URI.
        this.startActivityForResult(it, RESULT_REQUEST_PHOTO);

    }

    //处理结果：RESULT_REQUEST_PHOTO 选择图片后进入裁剪，RESULT_REQUEST_PHOTO_CROP 上传裁剪后的图片，RESULT_REQUEST_SETTEXT 修改昵称
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The photo and crop branches exclude each other by request code. The nickname check below
        // is a separate if, but it only runs for RESULT_REQUEST_SETTEXT, so one branch acts per
        // result.
        if (requestCode == RESULT_REQUEST_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // A gallery pick returns its image URI here; a camera result without one keeps the
                // URI set in camera().
                if (data != null && data.getData() != null) {
                    fileUri = data.getData();
                }

                // A fresh crop target is stored in the field because the crop result is read in a
                // later call.
                fileCropUri = CameraPhotoUtil.getOutputMediaFileUri();
                // Asks for a 640 by 640 crop of fileUri, written to fileCropUri and reported back
                // under RESULT_REQUEST_PHOTO_CROP.
                Helper.cropImageUri(this, fileUri, fileCropUri, 640, 640, RESULT_REQUEST_PHOTO_CROP);

            }
        } else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {    //裁切后的图片
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String filePath = Global.getPath(this, fileCropUri);
                    Log.e("[ZOZO]","   返回图片filePath"+filePath);

                    uploadImage("file://" + filePath);
                } catch (Exception ex) {
                    // Any failure here is only logged; the user sees no message and the avatar
                    // stays unchanged.
                    Log.e("[ZOZO]",ex.getMessage());
                }
            }
        }


        //昵称
        if (resultCode == RESULT_OK && data != null && requestCode == RESULT_REQUEST_SETTEXT) {
            // The editor returns the text under "editvalue".
            String newName = data.getStringExtra("editvalue");

            // An empty nickname is refused with a toast and no request is sent; anything else goes
            // to setName.
            if (newName.isEmpty()) {
                showMiddleToast("昵称不能为空");
            }
            else {
                Log.d("[ZOZO]", "编辑结果 值= " + newName);
                setName(newName);
            }

        }

    }


    /**
     * Scales the picture through photoOperate, then uploads the scaled file with the session keys.
     * The progress bar is shown on entry and hidden on each exit: scaling failure, missing file,
     * or the server reply.
     */
    private void uploadImage(String url) {
        showProgressBar(true);

        File imgFile = null;
        try {
            imgFile = photoOperate.scal(Uri.parse(url), 409600L);
        } catch (Exception e) {
            showMiddleToast("缩放图片失败");
            Global.errorLog(e);
            showProgressBar(false);
            return;
        }

        // A null or missing scaled file ends the flow with the progress bar hidden and no message.
        if (imgFile != null && imgFile.exists()) {
            showProgressBar(true);
            String path = imgFile.getAbsolutePath();
            Log.e("[ZOZO]","图片path"+path);

            HashMap<String, Object> param = new HashMap<>();
            param.put("file", "upfile");
            param.put("globalkey", Login.instance().globalkey);
            param.put("session", Login.instance().websession);
            Log.e("[ZOZO]", "PARAM:" + param.toString());
            WebMgr.instance().request_Updreamavatartwopic(param, path, new WebMgrCompletion() {
                @Override
                public void parseJson(org.json.JSONObject json, int error) {
                    // Hidden first, so both success and failure leave the bar off.
                    showProgressBar(false);
                    if (error == 0) {
                        int flag = json.optInt("status");

                            if (flag == 1) {
                                String imagePath = json.optString("data");
                                Log.e("[ZOZO]", "imagePath"+imagePath);
                                // An empty "data" value counts as failure even with status 1.
                                if (imagePath != null && imagePath.length() > 0) {

                                    String headpath = WebMgr.composeAvatarPath(imagePath);
                                    ImageLoader.getInstance().displayImage(headpath, avatar, ImageLoadTool.optionsAvatar);
                                    return;
                                }

                            }
                        }
                    // Reached for a transport error, a status other than 1, or an empty image
                    // path.
                    showMiddleToast("更换失败，请检查网络");
                    }


                @Override
                public void done() {

                }
            });


        } else {
            showProgressBar(false);
        }


    }

}
