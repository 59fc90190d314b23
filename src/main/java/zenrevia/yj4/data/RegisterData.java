package zenrevia.yj4.data;

import zenrevia.yj4.tool.FileHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 用户注册
 */
public class RegisterData {
	private static final String INDEX = "http://portal.example/";

	/**
	 * 注册用户
	 * @return "1" 成功，"-1" 用户名已存在，其他为失败，请求异常时为null
	 */
	public static String registerByUsernameAndPassword(String username, String password, String phone) {
		try {
			String target = INDEX + "clientUserAction!registerByUsernameAndPassword";
			target += "?username=" + URLEncoder.encode(username, "UTF-8");
			target += "&password=" + URLEncoder.encode(password, "UTF-8");
			target += "&phone=" + URLEncoder.encode(phone, "UTF-8");
			URL url = new URL(target);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000); // 连接超时时间5秒
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-type", "text/html");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				byte[] data = FileHelper.inputStreamtoByteArray(inputStream);
				return new String(data);
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
