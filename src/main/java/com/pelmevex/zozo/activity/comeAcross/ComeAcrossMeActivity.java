/*
 * Shows the signed-in user's own "come across" profile page: a cover photo, a saying, name and a
 * gender-and-age badge, all filled in from preferences and the login user when the screen is
 * created. Tapping the cover or the upload area runs a flow through the storage and camera
 * permission check, the photo picker and then `onActivityResult`. From there the picked photo is
 * scaled into a file and uploaded with `upLoadMyPic`, whose callback shows it, remembers it under
 * "Album0" and calls `upDateUserInfo` to save the profile. `editBit` collects which album slots
 * changed across these calls and is sent as the "mark" field. `mData` holds the picked photos
 * between the picker result and the upload callback.
 */
package com.pelmevex.zozo.activity.comeAcross;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.activity.util.SharedPreferenceUtils;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.PhotoOperate;
import com.pelmevex.zozo.common.photopick.ImageInfo;
import com.pelmevex.zozo.common.photopick.PhotoPickActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.ComeAcrossCacheView;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozo.view.emoji.EmojiconTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 相遇-我的页面
 */
public class ComeAcrossMeActivity extends BaseActivity implements OnClickListener {
    /**
     * Log tag used by every `Log.e` call in this class.
     */
    private static String TAG = "ComeAcrossMeActivity";
    /**
     * 相册修改标记位
     */
    private final int OY_ALBUM1 = 0x1000;
    /**
     * Each album flag is a distinct single bit, so OR-ing them in `setValueEdited` piles up
     * changes; for example, `0x1000 | 0x2000` gives `0x3000`, marking the first two slots.
     */
    private final int OY_ALBUM2 = 0x2000;
    private final int OY_ALBUM3 = 0x4000;
    private final int OY_ALBUM4 = 0x8000;
    private final int OY_ALBUM5 = 0x10000;
    private final int OY_ALBUM6 = 0x20000;
    /**
     * Placeholder camera icon; it is hidden once a cover image exists, and `mRealBackGround` is
     * shown in its place.
     */
    private ImageView mBackGround;
    private View mBackGroundWord;
    private Button mySetting;
    private Uri fileCropUri;
    private Uri fileUri;
    private RelativeLayout mClickUpPic;
    private Bitmap bitmap;
    /**
     * Request codes for the photo picker, one per album slot; `onActivityResult` uploads only for
     * the first one and just logs the rest.
     */
    public static final int RESULT_REQUEST_PICK_A_PHOTO1 = 8901;
    public static final int RESULT_REQUEST_PICK_A_PHOTO2 = 8902;
    public static final int RESULT_REQUEST_PICK_A_PHOTO3 = 8903;
    public static final int RESULT_REQUEST_PICK_A_PHOTO4 = 8904;
    public static final int RESULT_REQUEST_PICK_A_PHOTO5 = 8905;
    public static final int RESULT_REQUEST_PICK_A_PHOTO6 = 8906;
    ImageSize mSize;
    private LinearLayout myInfo;
    private ImageView img1, img2, img3, img4, img5, img6;
    //协议地址
    String pic0, pic1, pic2, pic3, pic4, pic5, pic6;
    private User user;
    private int index = 0;
    private int imageWidth;
    /**
     * Bit set of edited album slots; `onCreate` resets it to 0, `setValueEdited` ORs flags in, and
     * `upDateUserInfo` sends it as "mark".
     */
    private int editBit;
    private int imgIndex;
    private ImageView mRealBackGround;
    EmojiconTextView mySaying;
    private TextView mytvWaring;
    ComeAcrossCacheView mView;
    /**
     * Same value as the literal passed when opening the about-me screen, so that screen's result
     * is matched by the branch that reads it.
     */
    private final int mRequestCode = 10010;
    /**
     * Photos picked in the latest pick, wrapped with their local file URI and server URI; its size
     * limits how many more `startPhotoPickActivity` allows.
     */
    ArrayList<TweetPhotoData> mData = new ArrayList<>();

    String uRi;

    /**
     * Created with this activity as context; its `scal` turns a picked image URI into the scaled
     * file that gets uploaded.
     */
    PhotoOperate photoOperate = new PhotoOperate(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editBit = 0;
        // The copy of the current login user is needed before `initView`, which reads its name,
        // birthday and sex.
        user = new User(Login.instance().curLoginUser);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_comeacross_self);
        // Views must be found by the init methods before `initEvent` attaches click listeners to
        // them, so this order matters.
        initTitleBar();
        initView();
        initData();
        initEvent();
    }


    /**
     * Sets up the white title bar whose left back button simply finishes this screen.
     */
    private void initTitleBar() {
        TitleBar t = (TitleBar) findViewById(R.id.title_bar);
        t.setVisibility(View.VISIBLE);
        t.setLeftImageResource(com.pelmevex.zozo.R.drawable.title_back);
        t.setLeftText("返回");
        t.setLeftTextColor(Color.WHITE);
        t.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ComeAcrossMeActivity.this.finish();
            }
        });
        t.setTitle("我");
        t.setTitleColor(Color.WHITE);
        t.setActionTextColor(Color.WHITE);

    }

    @TargetApi(Build.VERSION_CODES.N)
    private void initView() {
        mySetting = (Button) findViewById(R.id.bt_comeacross_setting);
        myInfo = (LinearLayout) findViewById(R.id.ll_come_across_meinfo);

        mClickUpPic = (RelativeLayout) findViewById(R.id.ll_comeacross_uppic);
        mBackGround = (ImageView) findViewById(R.id.iv_come_across_camera);
        mBackGroundWord = findViewById(R.id.iv_come_across_camera_word);
        mRealBackGround = (ImageView) findViewById(R.id.iv_come_across_background_true);

        // "Album0" holds the cover image as a URI string, saved in the upload callback; an empty
        // default means no cover yet.
        pic0 = SharedPreferenceUtils.getValue(this, "ComeAcrossSetting", "Album0", "");
        Log.e(TAG, "pic0" + pic0);


        mySaying = (EmojiconTextView) findViewById(R.id.come_across_my_saying);
        String mysaying = SharedPreferenceUtils.getValue(this, "ComeAcrossSetting", "MySaying",
                "");
        mySaying.setText(mysaying);

        mytvWaring = (TextView) findViewById(R.id.tv_cover_upload_notity);

        // With a stored cover, the placeholder icon and its text are hidden and the stored URI is
        // loaded into the real background view.
        if (pic0 != null && pic0.length() > 0) {
            Log.e(TAG, "ImageLoaderpic0" + pic0);
            mBackGround.setVisibility(View.GONE);
            mBackGroundWord.setVisibility(View.GONE);
            mRealBackGround.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(pic0, mRealBackGround);
        }

        img1 = (ImageView) findViewById(R.id.iv_comeacross_perinfo_1);
        pic1 = SharedPreferenceUtils.getValue(this, "ComeAcrossSetting", "Album1", "");
        if (pic1 != null && pic1.length() > 0) {

        }

        img2 = (ImageView) findViewById(R.id.iv_comeacross_perinfo_2);
        pic2 = SharedPreferenceUtils.getValue(this, "ComeAcrossSetting", "Album2", "");
        if (pic2 != null && pic2.length() > 0) {

        }

        img3 = (ImageView) findViewById(R.id.iv_comeacross_perinfo_3);
        pic3 = SharedPreferenceUtils.getValue(this, "ComeAcrossSetting", "Album3", "");
        if (pic3 != null && pic3.length() > 0) {

        }

        img4 = (ImageView) findViewById(R.id.iv_comeacross_perinfo_4);
        pic4 = SharedPreferenceUtils.getValue(this, "ComeAcrossSetting", "Album4", "");
        if (pic4 != null && pic4.length() > 0) {

        }

        img5 = (ImageView) findViewById(R.id.iv_comeacross_perinfo_5);
        pic5 = SharedPreferenceUtils.getValue(this, "ComeAcrossSetting", "Album5", "");
        if (pic5 != null && pic5.length() > 0) {

        }

        img6 = (ImageView) findViewById(R.id.iv_comeacross_perinfo_6);
        pic6 = SharedPreferenceUtils.getValue(this, "ComeAcrossSetting", "Album6", "");
        if (pic6 != null && pic6.length() > 0) {

        }


        // Name, age and sex badge all come from the copied login user.
        EmojiconTextView name = (EmojiconTextView) findViewById(R.id.come_across_self_name);
        name.setText(user.name);

        TextView nianling = (TextView) findViewById(R.id.come_across_sex_girl);
        // Both timestamps are in seconds and are multiplied by 1000 for milliseconds, and only the
        // years are compared. The age is therefore the difference of calendar years; when both
        // fall in the same year it is 0, and only the symbol is shown.
        String CurrentYear = new SimpleDateFormat("yyyy").format(MsgMgr.instance(this).getTime() * 1000l);
        String BirthYear = new SimpleDateFormat("yyyy").format(user.birthday * 1000l);
        int age = DataUtil.getInt(CurrentYear) - DataUtil.getInt(BirthYear);
        // Any sex value other than `DBConst.SEX_BOY` gets the female symbol and background.
        if (user.sex == DBConst.SEX_BOY) {
            if (age > 0) {
                nianling.setText("♂ " + age);
            } else {
                nianling.setText("♂ ");
            }

            nianling.setBackgroundResource(R.drawable.bt_round_boy);

        } else {
            if (age > 0) {
                nianling.setText("♀ " + age);
            } else {
                nianling.setText("♀ ");
            }
            nianling.setBackgroundResource(R.drawable.bt_round_girl);

        }
    }

    /**
     * Wraps a millisecond timestamp in a `Date`.
     */
    private Date long2Date(long millis) {

        return new Date(millis);
    }

    /**
     * Routes taps on the setting button, info block, cover views, upload area and album images 1
     * to 5 to `onClick`.
     */
    private void initEvent() {
        mySetting.setOnClickListener(this);
        myInfo.setOnClickListener(this);
        mBackGround.setOnClickListener(this);
        mClickUpPic.setOnClickListener(this);
        mRealBackGround.setOnClickListener(this);
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);
        img5.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_comeacross_setting://设置
                Intent intentToSet = new Intent(this, ComeAcrossMeSetting.class);
                this.startActivity(intentToSet);
                break;

            case R.id.ll_come_across_meinfo://个人信息
                Intent intentToMeInfo = new Intent(this, ComeAcrossAboutMeActivity.class);
                // The request code 10010 equals `mRequestCode`, so the returned saying text is
                // picked up in `onActivityResult`.
                this.startActivityForResult(intentToMeInfo, 10010);
                break;

            case R.id.ll_comeacross_uppic://上传
                // The cover, the camera placeholder and this upload area all use the first request
                // code, the only one whose result is uploaded.
                pickPhoto(RESULT_REQUEST_PICK_A_PHOTO1);
                break;
            case R.id.iv_comeacross_perinfo_1:
                pickPhoto(RESULT_REQUEST_PICK_A_PHOTO2);
                // `index` is set after `pickPhoto` returns, which is still before the picker
                // result arrives, since that comes back later through `onActivityResult`.
                index = 1;
                // When the first held photo has no server URI yet, meaning its upload callback has
                // not stored one, the slot index becomes 2 instead of 1.
                if (!mData.isEmpty() && mData.get(0).serviceUri.isEmpty()) {
                    index = 2;
                }
                break;
            case R.id.iv_comeacross_perinfo_2:
                pickPhoto(RESULT_REQUEST_PICK_A_PHOTO3);
                index = 3;
                break;
            case R.id.iv_comeacross_perinfo_3:
                pickPhoto(RESULT_REQUEST_PICK_A_PHOTO4);
                index = 4;
                break;
            case R.id.iv_comeacross_perinfo_4:
                pickPhoto(RESULT_REQUEST_PICK_A_PHOTO5);
                index = 5;
                break;
            case R.id.iv_comeacross_perinfo_5:
                pickPhoto(RESULT_REQUEST_PICK_A_PHOTO6);
                index = 4;
                break;

            case R.id.iv_come_across_camera://上传
                pickPhoto(RESULT_REQUEST_PICK_A_PHOTO1);
                break;

            default:
                break;
        }

    }

    /**
     * 存封面图片链接入SP，访问协议，更新服务器-我的相遇用户数据
     */
    private void upLoadMyPic(final TweetPhotoData photoData, final int index) {

        // Converts the content or file URI to a filesystem path; the upload is dropped quietly
        // when no file exists there.
        String path = Global.getPath(this, photoData.uri);

        Log.e(TAG, "imagepath" + path);
        File file;
        file = new File(path);
        if (file == null || !file.exists()) {
            return;
        }


        // With `inJustDecodeBounds`, `decodeFile` only fills in the width and height and allocates
        // no pixels, so reading the size of a large photo is cheap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        path = file.getAbsolutePath();

        // Upload request fields: the action type, the login key and session from `Login`, and the
        // album slot index passed in.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "upfile");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);

        int ida = index;
        params.put("index", ida);

        Log.e(TAG, "upLoadMyPicPath" + path);
        Log.e(TAG, "params上传个人主页图片" + params);
        WebMgr.instance().request_UpMeetPic(params, path, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                // Nothing happens unless the transport succeeded (error 0), the server status is 1
                // and a non-empty file name came back.
                if (error == 0) {
                    if (json.optInt("status") == 1) {
                        String imagePathback = json.optString("data");
                        Log.e(TAG, "imagePath" + imagePathback);
                        if (imagePathback != null && imagePathback.length() > 0) {
                            // The server returns only a file name; the full address is the base
                            // host plus "resource/meetpic/" plus that name.
                            String fullPath = String.format("%s%s%s", "http://www.meet-photos.example/",
                                    "resource/meetpic/", imagePathback);
                            Log.e(TAG, "SfullPath" + fullPath);

                            photoData.serviceUri = String.format("%s", fullPath);
                            Log.e(TAG, " photoData.serviceUri" + photoData.serviceUri);

                            // The cover is swapped from placeholder to real image, shown from the
                            // local URI rather than downloaded again.
                            mBackGround.setVisibility(View.GONE);
                            mBackGroundWord.setVisibility(View.GONE);
                            mRealBackGround.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(photoData.uri
                                    .toString(), mRealBackGround, ImageLoadTool.optionsImage);
                            Log.e(TAG, "photoData.uri.toString()" + photoData.uri.toString());
                            String album0 = fullPath.substring(7);
                            // The local URI string, not the server address, is saved as "Album0";
                            // this is what `initView` loads on the next visit.
                            SharedPreferenceUtils.putValue(ComeAcrossMeActivity.this,
                                    "ComeAcrossSetting", "Album0", photoData.uri.toString());
                            Log.e(TAG, "album0" + album0);

                            // Marks the first album slot as edited before the profile update, so
                            // "mark" in that request includes `0x1000`.
                            setValueEdited(OY_ALBUM1);
                            upDateUserInfo(photoData.uri.toString(), imagePathback, index);
                        }
                    }
                }
            }

            @Override
            public void done() {
            }
        });

    }

    /**
     * Reads a bitmap from the app's private files by name through `openFileInput`. If opening or
     * closing fails, the trace is printed and whatever the `bitmap` field held before is returned,
     * which may be null.
     */
    private Bitmap getImage(String imagepath) {
        try {
            FileInputStream fis = openFileInput(imagepath);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Serializable form of `TweetPhotoData`; the URI is kept as a string because `android.net.Uri`
     * is `Parcelable`, not `Serializable`.
     */
    public class TweetPhotoDataSerializable implements Serializable {
        String uriString = "";
        String serviceUri = "";
        ImageInfo mImageInfo;

        public TweetPhotoDataSerializable(TweetPhotoData data) {
            this.uriString = data.uri.toString();
            this.serviceUri = data.serviceUri;
            this.mImageInfo = data.mImageinfo;
        }
    }

    /**
     * One picked photo: the local file URI, the server URL filled in after upload (empty until
     * then) and the picker's image info.
     */
    public class TweetPhotoData {
        public Uri uri = Uri.parse("");
        public String serviceUri = "";
        public ImageInfo mImageinfo;

        /**
         * Rebuilds the photo from its serializable form by parsing the stored URI string back.
         */
        public TweetPhotoData(TweetPhotoDataSerializable data) {
            this.uri = Uri.parse(data.uriString);
            this.serviceUri = data.serviceUri;
            this.mImageinfo = data.mImageInfo;
        }

        /**
         * Used right after scaling; `serviceUri` stays empty here until the upload callback sets
         * it.
         */
        public TweetPhotoData(File file, ImageInfo mImageinfo) {
            this.uri = Uri.fromFile(file);
            this.mImageinfo = mImageinfo;
        }
    }

    /**
     * 更新个人信息-相册
     */
    private void upDateUserInfo(String uri, String picUri, int charindex) {
        // Sends a full profile update where name comes from the "NickName" preference and `picUri`
        // is the server file name for album1. Most other text fields are sent empty, with a 50
        // radius, an 18 to 40 age range and `fsex` 2.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "updateuser");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        String nicknameStr = SharedPreferenceUtils.getValue(ComeAcrossMeActivity.this,
                "ComeAcrossSetting", "NickName", "");
        params.put("name", nicknameStr);
        params.put("birth", 0);
        params.put("slogan", "");
        params.put("job", "");
        params.put("area", "");
        params.put("college", "");
        params.put("education", "");
        params.put("hometown", "");
        params.put("figure", "");
        params.put("skincolor", "");
        params.put("marriage", "");

        String emotion = "";
        params.put("emotion", emotion);
        params.put("radius", 50);
        params.put("ageleft", 18);
        params.put("ageright", 40);
        params.put("fsex", 2);
        params.put("album1", picUri);
        params.put("album2", "");
        params.put("album3", "");
        params.put("album4", "");
        params.put("album5", "");
        params.put("album6", "");
        //设置状态
        params.put("mark", editBit);
        Log.e(TAG, "擦肩设置： " + params);
        WebMgr.instance().request_Meet(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                Log.e(TAG, "error=" + error);

                // A non-zero transport error shows a network failure toast; otherwise the raw
                // status is toasted, with a success toast added when it is 1.
                if (error == 0) {
                    Log.e(TAG, "json=" + json.toString());
                    int status = json.optInt("status");
                    showMiddleToast("status" + status);
                    if (status == 1) {
                        showMiddleToast("保存成功...");
                    }
                } else {
                    showMiddleToast("网络请求失败...");
                }

            }

            @Override
            public void done() {
            }
        });

    }

    private void setValueEdited(int val) {
        // OR keeps earlier flags, so calling with the same flag twice changes nothing.
        editBit = (editBit | val);
    }

    private void pickPhoto(int RESULT_REQUEST) {
        // From Android M on, both storage read and camera must be granted at runtime before the
        // picker opens; older versions grant them at install and open it directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {//已经被授权：用户同意请求的权限即可
                ComeAcrossMeActivity.this.startPhotoPickActivity(RESULT_REQUEST);
            } else {//没有被授权
                // When the system says a rationale should be shown for either permission, a
                // confirm dialog asks first. Only its confirm button requests both permissions,
                // with code 100; otherwise they are requested at once.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    super.showDialog("权限提示", "使用相机需要获取访问权限，现在开启？", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ComeAcrossMeActivity.super.cancelAlertDialog();
                            ActivityCompat.requestPermissions(ComeAcrossMeActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA}, 100);
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();
                        }
                    }, "确定", "取消");

                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                            .READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                }
            }
        } else {
            ComeAcrossMeActivity.this.startPhotoPickActivity(RESULT_REQUEST);
        }
    }

    private void startPhotoPickActivity(final int requestCode) {
        // At most 9 photos may be held; with 9 already in `mData`, `remain` is 0, so a toast is
        // shown and no picker opens.
        int remain = 9 - mData.size();
        if (remain <= 0) {
            String msg = String.format("最多能添加%d张图片", 9);
            showButtomToast(msg);
            return;
        }
        Intent i = new Intent(this, PhotoPickActivity.class);
        // Asks the picker for one image and passes the infos of the photos already held as the
        // picked list.
        i.putExtra("EXTRA_MAX", 1);
        ArrayList<ImageInfo> pickedList = new ArrayList<>();
        for (ComeAcrossMeActivity.TweetPhotoData item : mData) {
            pickedList.add(item.mImageinfo);
        }
        i.putExtra("EXTRA_PICKED", pickedList);
        this.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_REQUEST_PICK_A_PHOTO1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The previous pick is discarded, so `mData` only ever holds photos from this
                    // result.
                    mData.clear();
                    @SuppressWarnings({"unchecked"})
                    ArrayList<ImageInfo> picked = (ArrayList<ImageInfo>) data
                            .getSerializableExtra("data");
                    for (ImageInfo item : picked) {
                        // 拾取的图片
                        Uri uri = Uri.parse(item.path);
                        Log.e("[ZOZO]", "ITEM.PATH" + item.path);
                        // Each picked path is scaled into a file before upload. A failure here, or
                        // a missing result intent or extra, lands in the catch block and shows the
                        // scaling-failed toast.
                        File file = photoOperate.scal(uri);
                        mData.add(new com.pelmevex.zozo.activity.comeAcross.ComeAcrossMeActivity.TweetPhotoData(file, item));
                        // Uploads element 0 as album slot 1; right after the clear, with a single
                        // picked image, that is the photo just added.
                        upLoadMyPic(mData.get(0), 1);
                    }
                } catch (Exception e) {
                    this.showMiddleToast("缩放图片失败");
                    Global.errorLog(e);
                }
            }
        } else if (requestCode == mRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The about-me screen returns the new saying under the key
                // "ComeAcrossAboutMeActivityData"; it is only shown here, not saved.
                Bundle bun = data.getExtras();
                String titleString = bun.getString("ComeAcrossAboutMeActivityData");
                mySaying.setText(titleString);
            }
        } else if (requestCode == RESULT_REQUEST_PICK_A_PHOTO2) {
            Log.e(TAG, "选择第二张图片的结果");
        } else if (requestCode == RESULT_REQUEST_PICK_A_PHOTO3) {
            Log.e(TAG, "选择第三张图片的结果");
        } else if (requestCode == RESULT_REQUEST_PICK_A_PHOTO4) {
            Log.e(TAG, "选择第四张图片的结果");
        } else if (requestCode == RESULT_REQUEST_PICK_A_PHOTO5) {
            Log.e(TAG, "选择第五张图片的结果");
        } else if (requestCode == RESULT_REQUEST_PICK_A_PHOTO6) {
            Log.e(TAG, "选择第六张图片的结果");
        }
    }

    /**
     * Returns true only if a file named "file_name" exists in the app's private files directory.
     */
    private boolean readImage() {
        File filesDir = getFilesDir();
        File imgFile = new File(filesDir, "file_name");
        if (imgFile.exists()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {

    }
}
