/*
 * Sends user feedback to the server as a form POST and reports whether the server accepted it. The
 * content and contact text are URL-encoded into a body, written out, and the reply is read only on
 * HTTP 200. A failure of any kind ends in false: an exception, a non-200 status, or a body other
 * than "1".
 */
package zenrevia.yj4.data;

import zenrevia.yj4.tool.FileHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 意见反馈
 */
public class FreebackData {
	private static final String freebackAdd_info = "http://portal.example/feedbackAction!addForAndroidClient";

	/**
	 * 提交反馈内容和联系方式，服务器返回"1"为成功
	 */
	public static boolean freebakAddByContentAndLink(String content, String link) {
		try {
			// A null content or link makes URLEncoder.encode throw; that exception is caught below
			// and the method returns false.
			URL url = new URL(freebackAdd_info);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			// Both the read timeout and the connect timeout are 5000 ms, so a server that stalls
			// fails the call after about five seconds per phase.
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);
			//准备要传递数据
			String data = "content=" + URLEncoder.encode(content, "UTF-8") + "&link=" + URLEncoder.encode(link, "UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length counts the same getBytes() output that is written below; since the data
			// is already URL-encoded ASCII, the character and byte counts match.
			conn.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));
			conn.setDoOutput(true);
			conn.setDoInput(true);
			OutputStream os = conn.getOutputStream();
			os.write(data.getBytes());
			os.flush();
			// Any status other than 200 skips the body and falls through to false.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				byte[] temp = FileHelper.inputStreamtoByteArray(is);
				// The comparison is exact: a reply of "1\n" or " 1" counts as failure.
				return new String(temp).equals("1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
