/*
 * Lets the user choose a chat background for a room or a one-to-one chat. The choice is either one
 * of three built-in images or a custom photo picked from the gallery; a built-in image is
 * confirmed on a detail screen that returns a token. Custom photo paths come from "room"
 * SharedPreferences values whose files still exist, plus any newly picked image. They are kept in
 * list2 and mirrored newest-first into the adapter's map list, where a per-cell boolean marks the
 * selected entry. The title bar's confirm action resolves the choice (checkboxes first, then the
 * grid), saves it under a key built from type and roomId, posts an update event and finishes.
 */
package com.pelmevex.zozo.activity.room;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.adapter.BackgroundRoomAdapter;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.PhotoOperate;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BackGroundRoomActivity extends BaseActivity {

    RelativeLayout relativeLayout;

    ImageView imageView1;

    ImageView imageView2;

    ImageView imageView3;
    CheckBox checkBox;
    CheckBox checkBox2;
    CheckBox checkBox3;

    private GridView gridView;
    private RelativeLayout re;

    private PhotoOperate photoOperate = new PhotoOperate(this);
    private Uri fileUri = null;

    /**
     * One map per grid cell, with keys suffixed by the entry's index in list2 ("uri"+k,
     * "boolean"+k); the cell at grid position p holds suffix list.size()-1-p.
     */
    private ArrayList<Map<String, Object>> list = new ArrayList<>();
    private ArrayList<String> list2 = new ArrayList<>();


    private BackgroundRoomAdapter adapter;
    private SharedPreferences sp;
    public long roomId;

    /**
     * On confirm, type picks the preference key prefix; any other value (0 when the extra is
     * missing) saves nothing but still posts the update event.
     */
    private int type;//1听歌房,2单人聊天
    private static final int RESULT_REQUEST_PHOTO = 465;

    private String ImaggeUrl;

    /**
     * Request code for the built-in image detail screen; its result token is read in
     * onActivityResult.
     */
    public final static int RESULT_INTEREST = 467;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_ground_room);
        Intent localIntent1 = getIntent();
        // Defaults to 0 when the extra is absent, and is used only to build the preference key.
        roomId = localIntent1.getLongExtra("roomid", 0);
        type = localIntent1.getIntExtra("type", 0);
        initView();
        initTitleBar();
    }

    private void initView() {


        relativeLayout = (RelativeLayout) findViewById(R.id.feedback1);
        imageView1 = (ImageView) findViewById(R.id.imageview1);
        imageView2 = (ImageView) findViewById(R.id.imageview2);
        imageView3 = (ImageView) findViewById(R.id.imageview3);
        checkBox = (CheckBox) findViewById(R.id.departCheckBox);
        checkBox2 = (CheckBox) findViewById(R.id.departCheckBox2);
        checkBox3 = (CheckBox) findViewById(R.id.departCheckBox3);
        gridView = (GridView) findViewById(R.id.gridview);
        re = (RelativeLayout) findViewById(R.id.zhidingyi);
        re.setVisibility(View.GONE);


        // The same "room" file is read here for custom paths and written on confirm, so a saved
        // custom background shows up in the grid next time.
        sp = this.getSharedPreferences("room", this.MODE_PRIVATE);

        //只保留本地文件仍然存在的背景
        Collection<?> savedValues = sp.getAll().values();
        // Every value is cast to String, so this file must hold only strings; a path saved under
        // several keys is added once per key.
        Iterator valueIterator = savedValues.iterator();
        while (valueIterator.hasNext()) {
            String ctx = (String) valueIterator.next();
            if (ctx.length() > 10) {
                File afile = new File(ctx.replace("file://", ""));
                if (afile.exists()) {
                    list2.add(ctx);
                }
            }
        }
        setadapter();

        //自定义背景
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the built-in checkboxes before the picker opens, so they stay cleared
                // even if picking is cancelled.
                checkBox.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);


                photo();
            }
        });

        // Each built-in image opens the detail screen with its token; confirming there returns the
        // same token, which checks the matching box.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BackGroundRoomActivity.this, BackgroudPhotoDetailActivity.class);
                intent.putExtra("index", "one");
                startActivityForResult(intent, RESULT_INTEREST);
            }
        });


        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BackGroundRoomActivity.this, BackgroudPhotoDetailActivity.class);
                intent.putExtra("index", "two");
                startActivityForResult(intent, RESULT_INTEREST);
            }
        });


        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BackGroundRoomActivity.this, BackgroudPhotoDetailActivity.class);
                intent.putExtra("index", "three");
                startActivityForResult(intent, RESULT_INTEREST);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                checkBox.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);

                // Position i carries key suffix a = size-1-i; for example, with 3 cells, tapping
                // position 0 sets "boolean2" true and "boolean1" and "boolean0" false.
                for (int i = list.size() - 1; i >= 0; i--) {

                    int a = list.size() - 1 - i;
                    Map<String, Object> map = list.get(i);
                    if (i == position) {
                        map.put("boolean" + a, true);
                    } else {
                        map.put("boolean" + a, false);
                    }
                }

                // Only the shared maps change here, so notifying the existing adapter is enough to
                // redraw the selection.
                adapter.notifyDataSetChanged();

            }
        });


    }



    /**
     * Rebuilds the grid from list2, newest first, and preselects the newest entry. For example,
     * list2 = [A, B, C] gives positions 0..2 = C ("boolean2" true), B, A. A new adapter is made on
     * each call, so any earlier grid selection is replaced. The custom section is shown only when
     * there is at least one entry.
     */
    private void setadapter() {

        list.clear();
        for (int i = list2.size() - 1; i >= 0; i--) {
            String uri = list2.get(i);


            Map<String, Object> map = new HashMap<String, Object>();

            // i == list2.size()-1 is the newest path, which lands at position 0 and becomes the
            // default selection.
            if (i == list2.size() - 1) {
                map.put("boolean" + i, true);
            } else {
                map.put("boolean" + i, false);
            }


            map.put("uri" + i, uri);
            list.add(map);
        }


        if (list.size() > 0) {
            re.setVisibility(View.VISIBLE);
        } else {
            re.setVisibility(View.GONE);
        }

        adapter = new BackgroundRoomAdapter(this, list);

        gridView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }


    private void initTitleBar() {
        final TitleBar actionBar = (TitleBar) findViewById(R.id.title_bar);
        actionBar.setLeftImageResource(R.drawable.title_back);
        actionBar.setLeftText("返回");
        actionBar.setLeftTextColor(Color.WHITE);
        actionBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setTitle("聊天背景");
        actionBar.setTitleColor(Color.WHITE);
        actionBar.setDividerColor(Color.GRAY);
        actionBar.setActionTextColor(Color.WHITE);
        actionBar.addAction(new TitleBar.TextAction("确定") {
            @Override
            public void performAction(View view) {


                SharedPreferences.Editor editor = sp.edit();
                String indexString = "";
                // Precedence is checkbox 1, 2, 3, then the grid; a grid entry is used only when no
                // built-in box is checked.
                if (checkBox.isChecked()) {
                    indexString = "one";
                } else if (checkBox2.isChecked()) {
                    indexString = "two";
                } else if (checkBox3.isChecked()) {
                    indexString = "three";
                } else {
                    if (list.size() > 0) {
                        // If several cells were flagged, the last match in this loop wins, which
                        // is the lowest grid position.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            int a = list.size() - 1 - i;
                            Map<String, Object> map = list.get(i);
                            // Unboxing assumes every map has its flag; setadapter and the click
                            // handlers always write one.
                            boolean selected = (boolean) map.get("boolean" + a);
                            if (selected) {
                                indexString = (String) map.get("uri" + a);
                            }
                        }
                    }
                }

                // With nothing chosen, a toast is shown and nothing is saved or posted.
                if (indexString.isEmpty()) {
                    showMiddleToast("请选择图片");
                    return;
                }


                if (type == 1) {
                    editor.putString("roomindex" + roomId, indexString);
                } else if (type == 2) {
                    editor.putString("chat" + roomId, indexString);
                }
                // commit writes synchronously, so the value is saved before the update event is
                // posted and the screen closes.
                editor.commit();

                EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_DIDUPDATACHATBG));
                finish();
            }

        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // The token checks exactly one built-in box and clears every grid flag, so the grid no
        // longer shows a custom selection.
        if (requestCode == RESULT_INTEREST && resultCode == RESULT_OK) {
            String m = data.getStringExtra("index");

            if (m.equals("one")) {
                checkBox.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);

                for (int i = list.size() - 1; i >= 0; i--) {

                    int a = list.size() - 1 - i;
                    Map<String, Object> map = list.get(i);
                    map.put("boolean" + a, false);
                }
                adapter.notifyDataSetChanged();


            } else if (m.equals("two")) {
                checkBox.setChecked(false);
                checkBox2.setChecked(true);
                checkBox3.setChecked(false);

                for (int i = list.size() - 1; i >= 0; i--) {

                    int a = list.size() - 1 - i;
                    Map<String, Object> map = list.get(i);
                    map.put("boolean" + a, false);
                }
                adapter.notifyDataSetChanged();

            } else if (m.equals("three")) {
                checkBox.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(true);

                for (int i = list.size() - 1; i >= 0; i--) {

                    int a = list.size() - 1 - i;
                    Map<String, Object> map = list.get(i);
                    map.put("boolean" + a, false);
                }
                adapter.notifyDataSetChanged();
            }
        }




        // If data is null, fileUri keeps its previous value; a null URI gives a null path, so
        // nothing is added.
        if (requestCode == RESULT_REQUEST_PHOTO && resultCode == RESULT_OK) {
            if (data != null) {
                fileUri = data.getData();
            }


            try {
                String realPath = getRealFilePath(this, fileUri);
                if (realPath != null) {
                    String path = "file://" + realPath;

                    // The new path is appended as the newest entry, so setadapter shows it at
                    // position 0 and selects it.
                    list2.add(path);
                    setadapter();
                }

            } catch (Exception e) {

                // Any exception while resolving the path shows a toast and is logged; list2 is
                // left unchanged.
                showMiddleToast("缩放图片失败");
                Global.errorLog(e);
            }

        }
    }


    /**
     * On API 23 and above, the gallery opens only when both storage and camera permission are
     * granted. Otherwise a rationale dialog asks first when the system says to show one, or
     * permission is requested directly with request code 100. Below API 23 the gallery opens at
     * once.
     */
    private void photo() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检测是否有权限
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (storagePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED) {
                //有权限，打开相册选择图片

                startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_REQUEST_PHOTO);
            } else {
                // 没有权限
                // 没有选择不再提示时，可以申请权限，可以弹框提示用户
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    showDialog("权限提示", "使用相机需要获取访问权限，现在开启？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //取消对话框
                            cancelAlertDialog();
                            ActivityCompat.requestPermissions(BackGroundRoomActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancelAlertDialog();
                        }
                    }, "确定", "取消");
                } else {
                    //直接申请权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                }
            }
        } else {
            //小于6.0跳过动态申请权限
            startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_REQUEST_PHOTO);
        }


    }

    /**
     * Turns a picked URI into a filesystem path. A URI with no scheme or a file scheme uses its
     * path; a content URI is looked up in the DATA column; any other scheme, or a null URI, gives
     * null.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the DATA column is queried; with no row or no such column the result stays
            // null, and the cursor is closed either way.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }




}
