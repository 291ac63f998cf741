package com.pelmevex.zozo.activity.oa.work2.workReport;

import android.os.Bundle;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;

/**
 * The group service terms, linked from the group editor.
 */
public class C11_GroupXXActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2_1_activity_terms);
        setTitle(R.string.act_group_terms_title);
        ((TextView) findViewById(R.id.termsContent)).setText(R.string.act_group_terms_text);
    }
}
