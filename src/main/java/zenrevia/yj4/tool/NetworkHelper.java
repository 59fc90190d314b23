/*
 * Reads the active network from ConnectivityManager. Both checks return false when there is no
 * active network (null info), and they differ only in testing availability versus an established
 * connection.
 */
package zenrevia.yj4.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态相关的辅助类
 */
public class NetworkHelper {

	/**
	 * 检测当前是否有可用的网络
	 */
	public static boolean checkNetworkIsEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * 检测当前网络是否已连接，可以传输数据
	 */
	public static boolean checkNetworkIsDataStream(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network can be available but not yet connected, so this can return false while
		// checkNetworkIsEnable returns true.
		return info != null && info.isConnected();
	}
}
