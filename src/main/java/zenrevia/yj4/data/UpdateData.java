/*
 * Sends single-field profile changes for a user. The four public methods only choose the action
 * name and form field, then pass through update, which POSTs the username plus that one field as a
 * UTF-8 form to the portal. Success means a 200 response whose body is exactly "1". Any other
 * reply or an exception yields false, so a caller cannot tell a refusal from a network error.
 */
package zenrevia.yj4.data;

import zenrevia.yj4.tool.FileHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 修改用户资料：密码、手机、邮箱、公司
 */
public class UpdateData {
	private static final String INDEX = "http://portal.example/";

	public static boolean updatePassword(String username, String password) {
		return update("updatePassword", "password", username, password);
	}

	public static boolean updatePhone(String username, String phone) {
		return update("updatePhone", "phone", username, phone);
	}

	public static boolean updateMail(String username, String mail) {
		return update("updateMail", "mail", username, mail);
	}

	public static boolean updateCompany(String username, String company) {
		return update("updateCompany", "company", username, company);
	}

	// 服务器返回"1"为修改成功
	private static boolean update(String method, String name, String username, String value) {
		try {
			// The action name follows 'clientUserAction!', so updatePhone posts to INDEX plus
			// 'clientUserAction!updatePhone' with the form field 'phone'.
			String target = INDEX + "clientUserAction!" + method;
			// 新的值（如密码）放在请求体中，不放在地址里
			String params = "username=" + URLEncoder.encode(username, "UTF-8");
			params += "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
			URL url = new URL(target);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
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
				// The comparison is exact, so a reply of "1" followed by a newline or spaces
				// counts as a failure.
				return new String(data).equals("1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
