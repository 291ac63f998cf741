package com.pelmevex.zozo.common.photopick;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.ImageLoadTool;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks pictures from the device's image library (MediaStore), newest first.
 * Extras in: EXTRA_MAX (int, how many may be picked; 9 if absent) and EXTRA_PICKED
 * (ArrayList&lt;ImageInfo&gt;, the current choice, shown ticked). The done button returns
 * RESULT_OK with the whole new choice as the "data" extra (ArrayList&lt;ImageInfo&gt;, each path a
 * file:// uri string), in the order picked. Back returns RESULT_CANCELED.
 */
public class PhotoPickActivity extends BaseActivity {

    public static final String EXTRA_MAX = "EXTRA_MAX";
    public static final String EXTRA_PICKED = "EXTRA_PICKED";
    public static final String EXTRA_RESULT = "data";

    private static final int DEFAULT_MAX = 9;

    private int mMax;
    private final ArrayList<ImageInfo> mAll = new ArrayList<ImageInfo>();
    private final ArrayList<ImageInfo> mPicked = new ArrayList<ImageInfo>();
    private Button mDoneButton;
    private PhotoAdapter mAdapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pick);
        setTitle(R.string.photo_pick_title);

        Intent intent = getIntent();
        mMax = intent.getIntExtra(EXTRA_MAX, DEFAULT_MAX);
        ArrayList<ImageInfo> picked = (ArrayList<ImageInfo>) intent.getSerializableExtra(EXTRA_PICKED);
        if (picked != null) {
            for (ImageInfo info : picked) {
                if (info != null && !mPicked.contains(info)) {
                    mPicked.add(info);
                }
            }
        }

        loadImages();

        GridView grid = (GridView) findViewById(R.id.photo_pick_grid);
        mAdapter = new PhotoAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(mAll.get(position));
            }
        });

        mDoneButton = (Button) findViewById(R.id.photo_pick_done);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_RESULT, mPicked);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        updateDoneButton();
    }

    /** Reads the paths of all pictures in the external image library, newest first. */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String data = cursor.getString(column);
                if (data != null && data.length() > 0) {
                    mAll.add(new ImageInfo(Uri.fromFile(new File(data)).toString()));
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void toggle(ImageInfo info) {
        if (mPicked.contains(info)) {
            mPicked.remove(info);
        } else if (mPicked.size() >= mMax) {
            showMiddleToast(getString(R.string.photo_pick_max, mMax));
            return;
        } else {
            mPicked.add(info);
        }
        mAdapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        mDoneButton.setText(getString(R.string.photo_pick_done_count, mPicked.size(), mMax));
        mDoneButton.setEnabled(mPicked.size() > 0);
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAll.size();
        }

        @Override
        public Object getItem(int position) {
            return mAll.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.photo_pick_item, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.photo_pick_image);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.photo_pick_check);
            ImageInfo info = mAll.get(position);
            ImageLoader.getInstance().displayImage(info.path, image, ImageLoadTool.optionsImage);
            check.setChecked(mPicked.contains(info));
            return convertView;
        }
    }
}
