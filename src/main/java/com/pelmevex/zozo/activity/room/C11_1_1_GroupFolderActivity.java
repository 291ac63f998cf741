package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.interf.UploadingListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.GroupPhotoFolder;
import com.pelmevex.zozo.model.Login;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group's shared files (group info grid, "roomId", "fid" of the folder, 0 for the top,
 * "rname"). Lists the folder with roominfoz:photolist; a sub-folder (mode 3) opens in a new
 * screen, a file is downloaded into the cache; the upload button sends a picked file with
 * WebMgr.sendTweet (rmupfile, then roominfo:upfile into this folder).
 */
public class C11_1_1_GroupFolderActivity extends BackActivity implements UploadingListener {

    /**
     * A file on its way to the server: the local uri, then the stored name and size rmupfile
     * returns.
     */
    public static class FileData implements Serializable {
        public Uri uri;
        public String serviceurl = "";
        public String size = "";

        public FileData(Uri uri) {
            this.uri = uri;
        }
    }

    private static final int REQUEST_PICK_FILE = 1001;
    private static final int MODE_FOLDER = 3;

    private long roomId;
    private int fid;
    private ArrayList<GroupPhotoFolder> dataSource = new ArrayList<GroupPhotoFolder>();
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView stateText;
    private Button uploadButton;
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c11_1_1_activity_group_folder);
        roomId = getIntent().getLongExtra("roomId", 0);
        fid = getIntent().getIntExtra("fid", 0);
        String rname = getIntent().getStringExtra("rname");
        setTitle(rname != null ? rname : getString(R.string.act_folder_title));

        stateText = (TextView) findViewById(R.id.stateText);
        uploadButton = (Button) findViewById(R.id.uploadButton);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_PICK_FILE);
            }
        });

        ListView listView = (ListView) findViewById(R.id.fileListView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemTap(dataSource.get(position));
            }
        });
        loadFiles();
    }

    private void onItemTap(GroupPhotoFolder item) {
        if (item.mode == MODE_FOLDER) {
            Intent intent = new Intent(this, C11_1_1_GroupFolderActivity.class);
            intent.putExtra("roomId", roomId);
            intent.putExtra("fid", item.fid);
            intent.putExtra("rname", item.name);
            startActivity(intent);
            return;
        }
        File dir = new File(ZozoApp.getInstance().getCacheDataPath(), "roomfile");
        dir.mkdirs();
        String name = new File(item.name.length() > 0 ? item.name : item.url).getName();
        WebMgr.instance().doWebDownloadFile(this, item.url, new File(dir, name).getAbsolutePath(), item.fid);
    }

    private void loadFiles() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        showProgressBar(true);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "photolist");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("roomid", roomId);
        param.put("locurl", fid);
        param.put("lastid", 0);
        WebMgr.instance().request_roominfozWithZip(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                isLoading = false;
                showProgressBar(false);
                if (error != 0 || json.optInt("status") != 1) {
                    showMiddleToast(R.string.send_feedback_faild);
                    return;
                }
                dataSource.clear();
                names.clear();
                JSONArray fileArray = json.optJSONArray("file");
                if (fileArray != null) {
                    for (int i = 0; i < fileArray.length(); i++) {
                        GroupPhotoFolder item = new GroupPhotoFolder();
                        item.fromJson(fileArray.optJSONObject(i));
                        dataSource.add(item);
                        names.add(item.mode == MODE_FOLDER ? "[" + item.name + "]"
                                : item.name + (item.size.length() > 0 ? "  (" + item.size + ")" : ""));
                    }
                }
                adapter.notifyDataSetChanged();
                stateText.setText(dataSource.size() == 0 ? getString(R.string.act_folder_empty) : "");
            }

            @Override
            public void done() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            ArrayList<FileData> files = new ArrayList<FileData>();
            files.add(new FileData(data.getData()));
            WebMgr.instance().sendTweet(this, files, roomId, fid);
        }
    }

    // UploadingListener: WebMgr reports the upload and download here.

    @Override
    public void dowloadClicked(boolean downloading) {
        if (downloading) {
            stateText.setText(R.string.act_folder_downloading);
        }
    }

    @Override
    public void dowloadCompleteClicked(boolean complete) {
        stateText.setText(R.string.act_folder_downloaded);
    }

    @Override
    public void dowloadFailClicked(boolean failed) {
        stateText.setText(R.string.act_folder_download_failed);
    }

    @Override
    public void dowloadPositionFailClicked(int fid) {
    }

    @Override
    public void onProgress(long current, long total) {
        if (total > 0) {
            stateText.setText(String.format("%d%%", current * 100 / total));
        }
    }

    @Override
    public void canCelClicked(boolean cancelable) {
        uploadButton.setEnabled(!cancelable);
        if (cancelable) {
            stateText.setText(R.string.act_folder_uploading);
        }
    }

    @Override
    public void comPleteClicked(boolean complete) {
        uploadButton.setEnabled(true);
    }

    @Override
    public void upSecClicked(boolean success) {
        stateText.setText(R.string.act_folder_uploaded);
        loadFiles();
    }

    @Override
    public void upFailClicked(boolean failed) {
        uploadButton.setEnabled(true);
        stateText.setText(R.string.act_folder_upload_failed);
    }
}
