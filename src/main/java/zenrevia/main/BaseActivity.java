/*
 * Base for pages that draw their own title bar in the layout: it asks the window for no system
 * title while the page is created.
 */
package zenrevia.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 活动、奖券等页面的基类：页面使用布局中自己的标题栏，不显示系统标题
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A subclass must call this before setContentView, because the title feature has to be
		// requested before any content is added.
		super.onCreate(savedInstanceState);
		// 使得标题隐藏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
