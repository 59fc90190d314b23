/*
 * Keeps the user's baoliao posts in four ways: it reads the newest thirty from the local
 * baoliaoTable, uploads an image as a base64 form field through an asynchronous client and waits
 * for the reply, posts the text and image list as a URL-encoded form, and stores a submitted post
 * in the same table. Each database method opens its own SQLiteHelper and database handle in the
 * helper and db fields and closes them before returning. The upload method and its response
 * callbacks share returnResult and flag: the callbacks set them and the caller polls them.
 */
package zenrevia.yj4.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import zenrevia.yj4.bean.BaoliaoShow;
import zenrevia.yj4.tool.DateHelper;
import zenrevia.yj4.tool.FileHelper;
import zenrevia.yj4.tool.SQLiteHelper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaoliaoData {

	private Context context;

	private static final String SHAREDPREFERENCES_NAME_2 = "user_login_info";

	private static String baoliaoAdd_info = "http://portal.example/baoliaoAction!addForAndroidClient";
	private static String baoliaoAddUpdateImageUrl = "http://portal.example/imageAction!androidSpeakImageUpdate";
	private SQLiteHelper helper;

	private SQLiteDatabase db;

	/**
	 * Holds the body of the last image upload response, or null after a failed one. The caller
	 * reads it once flag drops to false.
	 */
	public String returnResult = "";
	/**
	 * True while an upload waits for its callback. baoliaoUpImageByBase64String sets it, and
	 * either callback clears it.
	 */
	boolean flag = true;

	public BaoliaoData() {
	}

	public BaoliaoData(Context context) {
		this.context = context;
	}

	/**
	 * Returns up to 30 rows, newest createTime first. An empty table gives an empty list, and any
	 * exception gives null because the catch falls through to the final return.
	 */
	public List<BaoliaoShow> getBaoLiaoListByMe() {
		helper = new SQLiteHelper(context);
		db = helper.getReadableDatabase();
		db.beginTransaction();
		Cursor topicCursor = null;
		try {
			List<BaoliaoShow> topicIdList = new ArrayList<BaoliaoShow>();
			topicCursor = db
					.rawQuery(
							"SELECT * FROM baoliaoTable order by createTime desc limit 0 ,30;",
							new String[] {});
			while (topicCursor.moveToNext()) {
				BaoliaoShow baoliao = new BaoliaoShow();
				baoliao.set_id(topicCursor.getInt(topicCursor
						.getColumnIndex("_id")));
				baoliao.setTitle(topicCursor.getString(topicCursor
						.getColumnIndex("title")));
				baoliao.setContent(topicCursor.getString(topicCursor
						.getColumnIndex("contentText")));
				topicIdList.add(baoliao);
			}
			db.setTransactionSuccessful();
			return topicIdList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (topicCursor != null) {
				topicCursor.close();
			}
			// The helper is closed and the fields are cleared, so the next call builds its own helper
			// and database handle.
			helper.close();
			db = null;
			helper = null;
		}
		return null;
	}

	/**
	 * Posts the base64 image, then blocks the calling thread, polling every 100 ms, until the
	 * response (or a failure) clears flag.
	 */
	public String baoliaoUpImageByBase64String(String imagedata) {
		try {
			// Reset before each post so that a flag left false by an earlier upload cannot end the
			// wait loop before this response arrives.
			flag = true;
			RequestParams params = new RequestParams();
			params.put("imageData", imagedata);
			AsyncHttpClient ah = new AsyncHttpClient();
			ah.post(baoliaoAddUpdateImageUrl, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, String content) {
							returnResult = content;
							flag = false;
						}

						@Override
						public void onFailure(Throwable error, String content) {
							System.out.println("上传失败");
							returnResult = null; // 失败的上传不带回之前的结果
							flag = false;
						}
					});
			// 等待上传回调返回结果
			while (flag) {
				Thread.sleep(100);
			}
			return returnResult;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String saveBaoliao(String imagelist, String baoliaoContent,
			String username) {
		String result = "";
		try {
			String str_url = baoliaoAdd_info;
			URL url = new URL(str_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);
			// Each value is URL-encoded as UTF-8 and joined as name=value pairs, so content "a b"
			// is sent as a+b. A null argument makes encode throw, and the method then returns
			// null.
			String data = "username=" + URLEncoder.encode(username, "UTF-8")
					+ "&imagelist=" + URLEncoder.encode(imagelist, "UTF-8")
					+ "&baoliaoContent="
					+ URLEncoder.encode(baoliaoContent, "UTF-8");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// The length comes from the same default-charset bytes that are written below, so the
			// header matches the body sent.
			conn.setRequestProperty("Content-Length",
					String.valueOf(data.getBytes().length));
			conn.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			OutputStream outputStream = conn.getOutputStream();
			outputStream.write(data.getBytes());
			outputStream.flush();
			outputStream.close();
			// Only a 200 response fills result. Any other status leaves the empty string, and an
			// exception sets null, so callers can tell the three cases apart.
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				byte[] readData = FileHelper.inputStreamtoByteArray(inputStream);
				result = new String(readData);
				inputStream.close();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public boolean saveIntoDatabases(String id, String imagelist,
			String content, String username) {
		try {
			helper = new SQLiteHelper(context);
			db = helper.getWritableDatabase();
			db.beginTransaction();
			// The first column gets null and fourteen placeholders follow. The username fills
			// three of them, createTime is the current time formatted by DateHelper.sf, and two
			// integer columns start at 0.
			db.execSQL(
					"INSERT INTO baoliaoTable VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { id, username, content, imagelist,
							username, DateHelper.sf.format(new Date()), null, null, null, null,
							username, 0, 0, null });
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			if (helper != null) {
				helper.close();
			}
		}
	}

	public String getLoginName() {
		try {
			// The userInfo preference is a comma-separated string whose first field is the login
			// name, so "a,b" yields "a". A missing value gives "", because splitting "" returns
			// one empty element.
			return context
					.getSharedPreferences(SHAREDPREFERENCES_NAME_2,
							Context.MODE_PRIVATE).getString("userInfo", "")
					.split(",")[0];
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
