package com.pelmevex.zozo.activity.shifu;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;

/**
 * Help page for the wallet and red packets: extra "url" names the page on the app server
 * ("bquestions.html" for withdrawal questions, "redbag.html" for red packets); "type" 1 marks the
 * red-packet help.
 */
public class H8_TiXianQuestionActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h8_activity_tixian_question);
        int type = getIntent().getIntExtra("type", 0);
        setTitle(type == 1 ? R.string.act_help_redbag_title : R.string.act_help_tixian_title);

        String page = getIntent().getStringExtra("url");
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(String.format("%s%s%s", "http://www.app-server.example/", "help/", page));
    }
}
