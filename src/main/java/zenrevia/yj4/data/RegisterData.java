/*
 * Registers a user by POSTing username, password and phone as a UTF-8 form body to the portal's
 * registerByUsernameAndPassword action, and returns the reply body as text. The body is read
 * through FileHelper.inputStreamtoByteArray only on status 200. Any other status gives an empty
 * string, and any exception is printed and gives null, so a caller can tell a non-200 answer from
 * a failed request.
 */
package zenrevia.yj4.data;

import zenrevia.yj4.tool.FileHelper;

import java.io.InputStream;
import java.io.OutputStream;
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
			// 密码放在请求体中，不放在地址里
			String params = "username=" + URLEncoder.encode(username, "UTF-8");
			// Each value is URL-encoded on its own, so an '&' or '=' typed into a password stays
			// inside that field and cannot split the form.
			params += "&password=" + URLEncoder.encode(password, "UTF-8");
			params += "&phone=" + URLEncoder.encode(phone, "UTF-8");
			URL url = new URL(target);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000); // 连接超时时间5秒
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(params.getBytes("UTF-8"));
			os.close();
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
