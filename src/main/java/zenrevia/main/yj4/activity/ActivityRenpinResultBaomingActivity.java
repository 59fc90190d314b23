/*
 * Shows the sign-up list of a renpin activity in a WebView. init reads the ActivityShow extra,
 * turns on JavaScript and loads the list page with the renpin juan base id as myid. Links tapped
 * in the page open in the same WebView through the nested client.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import zenrevia.main.R;
import zenrevia.yj4.bean.ActivityShow;

/**
 * 人品活动，报名查看，webview显示报名列表
 */
public class ActivityRenpinResultBaomingActivity extends zenrevia.main.BaseActivity {

	private static final String URL = "http://shop.example/wap/baoming_show.html";
	
	private ActivityShow activityShow;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renpin_result_baoming);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {

		activityShow = (ActivityShow) this.getIntent().getSerializableExtra(
				"ActivityShow");

		webView = (WebView) this.findViewById(R.id.activity_renpin_result_baoming_webview);
		webView.getSettings().setJavaScriptEnabled(true);
	    // The "ActivityShow" extra must be present; without it activityShow is null and this line
	    // throws.
	    webView.loadUrl(URL+"?myid="+activityShow.getRenpinJuanBaseId());
	    webView.setWebViewClient(new HelloWebViewClient());
	}
	
	/**
	 * Returning true after loading the URL itself keeps each tapped link inside this WebView.
	 */
	private class HelloWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	}
}
