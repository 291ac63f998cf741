package com.pelmevex.zozo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.Helper;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity{
	public static String EXTRA_URL = "url";
	String url = "";
	/**
	 * Set at the end of every handled navigation, so it holds the previous URL when the next one
	 * arrives; it is empty before the first one.
	 */
	String lastUrl = "";
	/**
	 * The toolbar title as laid out, captured before any page loads, and used to tell whether a
	 * page ever sent its own title.
	 */
	String loading = "";	
	public class CustomWebViewClient extends WebViewClient {
		Context mContext;
		public CustomWebViewClient(Context context){
			mContext = context;
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String getUrl) {
			Log.e("[ZOZO]", "getUrl_what:  " + getUrl);
			// 支付宝、微信、QQ等拉活协议
			if(!getUrl.startsWith("http:") && !getUrl.startsWith("https:")){
				try {
					Uri uri = Uri.parse(getUrl);
					Intent aliPayIntent = new Intent(Intent.ACTION_VIEW, uri);
					aliPayIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					aliPayIntent.setComponent(null);
					aliPayIntent.setSelector(null);
					view.getContext().startActivity(aliPayIntent);
				}catch (Exception e) { // 应用未安装
					e.printStackTrace();
					if (getUrl.startsWith("alipays")) {
						Toast.makeText(view.getContext(), "请确认是否已安装了支付宝", Toast.LENGTH_SHORT).show();
					}else if (getUrl.startsWith("weixin")) {
						Toast.makeText(view.getContext(), "请确认是否已安装了微信", Toast.LENGTH_SHORT).show();
					}else if(getUrl.startsWith("mqqwpa")){
						Toast.makeText(view.getContext(), "请确认是否已安装了QQ", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				view.loadUrl(getUrl);
				if(getUrl.startsWith("https://wx.tenpay.com")){ // 来自于微信支付
					Map<String, String> extraHeaders = new HashMap<String, String>();
					// When the previous URL contains "merchant.example", a fixed origin is sent as
					// the Referer; otherwise the previous URL itself is sent.
					if(lastUrl.contains("merchant.example")){
						extraHeaders.put("Referer", "http://merchant.example");
						Log.e("[ZOZO]", "shouldOverrideUrlLoading Referer:  " + "http://merchant.example");
					}else{
						extraHeaders.put("Referer", lastUrl);
						Log.e("[ZOZO]", "shouldOverrideUrlLoading Referer:  " + lastUrl);
					}
					view.loadUrl(getUrl, extraHeaders);
				}
			}
			lastUrl = getUrl;
			// Returning true tells the WebView this client has handled the navigation itself.
			return true;
		}
	}

	WebView webView;
	ProgressBar progressBar;
	private TextView actionbarTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		url = intent.getStringExtra(EXTRA_URL);
	
		setContentView(R.layout.activity_web);
		initWebActivity();
	}
	
	protected final void initWebActivity() {
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		if(!Helper.isUrl(url)){
			url="http://"+url;
		}
		Log.d("[ZOZO]", "WebActivity Load:"+url);
		Toolbar actionbar = (Toolbar) findViewById(R.id.custom_action_bar);
		setSupportActionBar(actionbar);
		actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		findViewById(R.id.actionbar_close).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Read before any page title can arrive, so it holds the placeholder text.
		loading = actionbarTitle.getText().toString();
		
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// At 100%, if the title is still the placeholder, the URL is shown instead; the
				// bar then fades out over 500 ms and is hidden when the fade ends.
				if (newProgress == 100) {
					String nowtitle = actionbarTitle.getText().toString();
					if(loading.equals(nowtitle)){
						actionbarTitle.setText(url);
					}
					// Making the bar visible first means the fade starts from a shown bar, even
					// after an earlier load hid it.
					progressBar.setVisibility(View.VISIBLE);
					AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
					alphaAnimation.setDuration(500);
					alphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							progressBar.setVisibility(View.INVISIBLE);
						}
					});
					progressBar.startAnimation(alphaAnimation);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				actionbarTitle.setText(title);
			}
		});
		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new CustomWebViewClient(this));
		webView.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes back a page while the WebView has history, and closes the screen only
		// when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Destroying the WebView frees its resources, and clearing the field drops the reference
		// before the activity goes away.
		webView.destroy();
		webView = null;
		super.onDestroy();
	}

}
