package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmevex.zozo.R;

/**
 * Secretary guide: what an Android phone needs so that new messages are notified (notifications
 * allowed, the app kept running); its button opens the system settings page of this app.
 */
public class AndroidNewsActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e0_1_1_activity_guide);
        setTitle(R.string.act_guide_news_title);
        ((TextView) findViewById(R.id.guideText)).setText(R.string.act_guide_news_text);
        Button guideButton = (Button) findViewById(R.id.guideButton);
        guideButton.setText(R.string.act_guide_news_button);
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
    }
}
