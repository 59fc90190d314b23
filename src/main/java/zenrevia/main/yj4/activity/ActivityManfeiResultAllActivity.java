/*
 * Displays the list of all winners as a web page. It loads a fixed page into a WebView with
 * JavaScript on, adding the free coupon base id as the myid query parameter. Links stay inside the
 * view.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import zenrevia.main.BaseActivity;
import zenrevia.main.R;
import zenrevia.yj4.bean.ActivityShow;

public class ActivityManfeiResultAllActivity extends BaseActivity {
	private WebView webView;
	
	private static final String URL = "http://lottery.example/wap/zhong_jiang_show.html";
	private ActivityShow activityShow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manfei_result_all);
        init();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init(){
		activityShow = (ActivityShow) getIntent().getSerializableExtra("ActivityShow");
		webView = (WebView) findViewById(R.id.activity_manfei_result_all_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// With a base id of 7 this loads the page URL followed by "?myid=7".
		webView.loadUrl(ActivityManfeiResultAllActivity.URL + "?myid=" + activityShow.getManfeiJuanBaseId());
		webView.setWebViewClient(new HelloWebViewClient());
	}
	
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link is loaded into this same WebView, and returning true stops another app
			// from handling it.
			view.loadUrl(url);
			return true;
		}
	}

}
