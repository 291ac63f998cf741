package com.pelmevex.zozo.activity.community;

import android.os.Bundle;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;

/**
 * The community service terms, linked from the community application form.
 */
public class C11_ComunityXXActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2_1_activity_terms);
        setTitle(R.string.act_community_terms_title);
        ((TextView) findViewById(R.id.termsContent)).setText(R.string.act_community_terms_text);
    }
}
