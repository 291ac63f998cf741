package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Uploads a picture into one of a group's albums ("roomId"): the album is picked in
 * C11_1_1_GroupPhotoActivity (tag 1 returns "fid" and "roomname"), the picture from the gallery;
 * upload sends the file to upalbum.php, then roominfo:upfiles files it in the album (mode 1, a
 * picture), and the album list reloads.
 */
public class C11_1_1_1_GroupEditPhotoActivity extends BackActivity implements View.OnClickListener {

    private static final int REQUEST_ALBUM = 1001;
    private static final int REQUEST_IMAGE = 1002;

    private long roomId;
    private int fid = -1;
    private Uri imageUri;
    private TextView albumName;
    private ImageView preview;
    private Button uploadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c11_1_1_1_activity_group_edit_photo);
        setTitle(R.string.act_photo_title);
        roomId = getIntent().getLongExtra("roomId", 0);

        albumName = (TextView) findViewById(R.id.albumName);
        preview = (ImageView) findViewById(R.id.preview);
        uploadButton = (Button) findViewById(R.id.uploadButton);
        findViewById(R.id.selAlbum).setOnClickListener(this);
        findViewById(R.id.selImage).setOnClickListener(this);
        uploadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.selAlbum) {
            Intent intent = new Intent(this, C11_1_1_GroupPhotoActivity.class);
            intent.putExtra("roomId", roomId);
            intent.putExtra("tag", 1);
            startActivityForResult(intent, REQUEST_ALBUM);
        } else if (id == R.id.selImage) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMAGE);
        } else if (id == R.id.uploadButton) {
            upload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ALBUM) {
            fid = data.getIntExtra("fid", -1);
            albumName.setText(data.getStringExtra("roomname"));
        } else if (requestCode == REQUEST_IMAGE && data.getData() != null) {
            imageUri = data.getData();
            preview.setImageURI(imageUri);
        }
    }

    private void upload() {
        if (fid < 0) {
            showMiddleToast(R.string.act_photo_need_album);
            return;
        }
        if (imageUri == null) {
            showMiddleToast(R.string.act_photo_need_image);
            return;
        }
        showProgressBar(true);
        uploadButton.setEnabled(false);
        WebMgr.instance().upload_ROOMPHOTO_image(Global.getPath(this, imageUri), 0, roomId, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                if (error == 0 && json.optInt("status") == 1) {
                    addToAlbum(json.optString("data"));
                } else {
                    showProgressBar(false);
                    uploadButton.setEnabled(true);
                    showMiddleToast(R.string.send_feedback_faild);
                }
            }

            @Override
            public void done() {
            }
        });
    }

    private void addToAlbum(String storedName) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "upfiles");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("roomid", roomId);
        param.put("locurl", fid);
        param.put("mode", 1);
        param.put("name", storedName);
        // The album shows a picture by its url, so the stored name goes there too.
        param.put("url", storedName);
        WebMgr.instance().request_Roominfo(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                showProgressBar(false);
                uploadButton.setEnabled(true);
                if (error == 0 && json.optInt("status") == 1) {
                    showMiddleToast("上传成功");
                    EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
                    finish();
                } else {
                    showMiddleToast(R.string.send_feedback_faild);
                }
            }

            @Override
            public void done() {
            }
        });
    }
}
