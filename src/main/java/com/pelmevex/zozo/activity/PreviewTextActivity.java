package com.pelmevex.zozo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;

/**
 * Shows the "content" text full screen. Tapping its container closes the screen.
 */
public class PreviewTextActivity extends BaseActivity {

    TextView txtContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_text);

        txtContent = (TextView)findViewById(R.id.content);
        String s = getIntent().getStringExtra("content");
        // Null when there is no "content" extra. The TextView then shows nothing.
        txtContent.setText(s);

        ((View)txtContent.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ZozoApp.getInstance().addLogoutListener(this);
    }
}
