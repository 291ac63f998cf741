// Stand-in for com.external.videorecorder.activity.FFmpegPreviewActivity (a vendored video
// recorder's preview screen, not served by any registry). Plays the video at the "path" extra
// and shows the path. Its delete button ends the screen with RESULT_OK, which tells the caller
// to drop the video; Back leaves it with RESULT_CANCELED.
package com.external.videorecorder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class FFmpegPreviewActivity extends Activity {
    private static final String EXTRA_PATH = "path";

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_PATH);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        mVideoView = new VideoView(this);
        root.addView(mVideoView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView pathView = new TextView(this);
        pathView.setText(path);
        pathView.setGravity(Gravity.CENTER);
        root.addView(pathView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button delete = new Button(this);
        delete.setText("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        root.addView(delete, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);

        if (path != null && path.length() > 0) {
            mVideoView.setVideoPath(path);
            mVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }
}
