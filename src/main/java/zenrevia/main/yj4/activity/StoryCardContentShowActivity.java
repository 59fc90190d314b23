/*
 * Opens the address passed in the go_url extra in a WebView with JavaScript on, and keeps links
 * followed from that page inside the same WebView.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import zenrevia.main.BaseActivity;
import zenrevia.main.R;

/**
 * 故事内容，webview显示go_url指定的页面
 */
public class StoryCardContentShowActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_card_content_show);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		webView = (WebView) findViewById(R.id.story_card_content_show_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("go_url"));
		webView.setWebViewClient(new HelloWebViewClient());
	}

	// 页面内的链接仍在本WebView中打开
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true marks the navigation as handled, so links
			// stay in this view instead of opening another app.
			view.loadUrl(url);
			return true;
		}
	}
}
