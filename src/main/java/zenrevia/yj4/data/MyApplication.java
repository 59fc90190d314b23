/*
 * Starts AdvertisementService when the application is created and keeps the logged-in user's name
 * in a static field that other code reads and sets.
 */
package zenrevia.yj4.data;

import android.app.Application;
import android.content.Intent;

import zenrevia.yj4.service.AdvertisementService;

/**
 * app 用户账号 全局管理
 */
public class MyApplication extends Application {

	private static String userLoginName;

	@Override
	public void onCreate() {
		super.onCreate();
		// 启动时同步广告、公告及用户数据
		startService(new Intent(this, AdvertisementService.class));
	}

	public static String getUserLoginName() {
		return userLoginName;
	}

	public static void setUserLoginName(String loginNeme) {
		userLoginName = loginNeme;
	}
}
