/*
 * Fetches the newest version as JSON from the version server with a GET, and compares its
 * versionCode with the installed package's versionCode. Both codes are stored in
 * Global.localVersion and Global.serverVersion along the way. A non-200 status, unparsable JSON or
 * a missing key returns null.
 */
package zenrevia.yj4.tool;

import android.content.Context;

import zenrevia.yj4.bean.VersionInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 版本更新检查
 */
public class VersionUtil {
	private static final String PATH = "http://server.example/versionAction!getAndroidNewestVersion";

	/**
	 * 向服务器查询最新版本，并与本地版本号比较。
	 * @return 版本信息（flag 为 true 表示有新版本），请求失败时为null
	 */
	public static VersionInfo checkUpdate(Context context) {
		try {
			//本地版本号
			Global.localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			URL url = new URL(PATH);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-type", "text/html");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				byte[] data = FileHelper.inputStreamtoByteArray(is);
				JSONObject jsonObject = new JSONObject(new String(data));
				//服务器最新版本号
				Global.serverVersion = jsonObject.getInt("versionCode");
				VersionInfo versionInfo = new VersionInfo();
				versionInfo.setNewVersion(Global.serverVersion);
				versionInfo.setVersionName(jsonObject.getString("versionName"));
				versionInfo.setApkDownloadUrl(jsonObject.getString("apkUrl"));
				// Only a strictly higher server code sets the flag. A local code of 5 with a
				// server code of 7 gives true, and equal codes give false.
				versionInfo.setFlag(Global.serverVersion > Global.localVersion);
				return versionInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
