package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmevex.zozo.R;

/**
 * Secretary guide: how to show protected contacts again and take a contact out of protection; its
 * button opens the password screen that unlocks the protected groups.
 */
public class E0_1_1_CancelProtectActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e0_1_1_activity_guide);
        setTitle(R.string.act_guide_cancel_title);
        ((TextView) findViewById(R.id.guideText)).setText(R.string.act_guide_cancel_text);
        Button guideButton = (Button) findViewById(R.id.guideButton);
        guideButton.setText(R.string.act_guide_cancel_button);
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(E0_1_1_CancelProtectActivity.this, D4_1_SecretPwdActivity.class));
            }
        });
    }
}
