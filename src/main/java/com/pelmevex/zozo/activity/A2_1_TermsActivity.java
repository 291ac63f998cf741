package com.pelmevex.zozo.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelmevex.zozo.R;

/**
 * Shows the terms linked from the login and register screens: extra "type" 1 is the privacy
 * agreement, anything else the service terms.
 */
public class A2_1_TermsActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2_1_activity_terms);
        int type = getIntent().getIntExtra("type", 0);
        TextView content = (TextView) findViewById(R.id.termsContent);
        if (type == 1) {
            setTitle(R.string.act_terms_privacy_title);
            content.setText(R.string.act_terms_privacy_text);
        } else {
            setTitle(R.string.act_terms_service_title);
            content.setText(R.string.act_terms_service_text);
        }
    }
}
