/*
 * Loads area posts page by page for a list screen and submits new posts. Page 1 for an area comes
 * from a per-area JSON cache file while the SharedPreferences refresh time is under five minutes
 * old. Other pages, and a stale page 1, are fetched over HTTP, and a fresh page 1 overwrites the
 * cache file. Posting uses three steps: speakUpImageByBase64String uploads image data and returns
 * the server reply, saveSpeak posts the text fields, and saveIntoDatabases keeps a local row. The
 * blocking network calls must run off the Android main thread.
 */
package zenrevia.yj4.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zenrevia.yj4.bean.SpeakShow;
import zenrevia.yj4.tool.FileHelper;
import zenrevia.yj4.tool.NetworkHelper;
import zenrevia.yj4.tool.ProjectHelper;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeakData {
	/**
	 * Base list URL; getTargetDateUrl appends the area and page query parameters to it.
	 */
	private final static String PATH = "http://server.example/speakAction!getAndroidSpeakByArea";
	private Context context;
	private final static String SHAREDPREFERENCES_NAME_2 = "user_login_info"; // 存放登陆信息，这里用它来加载登陆的用户名
	
	
	private final static String SHAREDPREFERENCES_NAME = "speakDate_references"; // 声明Shared名
	private final static String SPEAK_REFRESHTIME = "speak_refreshTime"; // 小喇叭刷新时间
	/**
	 * Compared against whole elapsed minutes in checkRefreshTimeIsExpired.
	 */
	private final static int validTimes = 5; // 缓存有效时间(分钟)
	private SQLiteHelper helper;
	private SQLiteDatabase db;
	
	
	private static String speakAdd_info = "http://server.example/speakAction!addForAndroidClient";
	private static String speakAddUpdateImageUrl = "http://server.example/imageAction!androidSpeakImageUpdate";
	/**
	 * Written by the upload callbacks and read by the waiting thread; shared by every upload made
	 * through this instance.
	 */
	String returnResult="";
	
	/**
	 * Marks an upload in progress: set true before posting and cleared by either callback, which
	 * ends the wait loop.
	 */
	boolean flag = true;
	
	public SpeakData(Context context) {
		this.context = context;
	}

	/**
	 * Sends the base64 data as the imageData form field and blocks the calling thread, polling
	 * every 100 ms, until a callback clears flag. It returns the response body on success, and
	 * null on failure or interruption.
	 */
	public String speakUpImageByBase64String(String base64String){
		try{
		
			flag = true;
			RequestParams params = new RequestParams();
			params.put("imageData", base64String);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(speakAddUpdateImageUrl, params, new AsyncHttpResponseHandler() {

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

			// 等待异步上传结束
			while (flag) {
				Thread.sleep(100);
			}
			
			return returnResult;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Posts the five text fields form-encoded. It returns the response body on HTTP 200 and an
	 * empty string on any other status. It returns null if anything throws, including a null
	 * argument reaching URLEncoder.encode.
	 */
	public static String saveSpeak(String imagelist,String content,String area,String username,String title){
		String result="";
		try{
			String path = speakAdd_info;
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);
			
			//准备要传递数据
			String data = "username="+URLEncoder.encode(username,"UTF-8")+"&imagelist="+URLEncoder.encode(imagelist, "UTF-8")+"&speakContent="+URLEncoder.encode(content,"UTF-8")+"&area="+URLEncoder.encode(area,"UTF-8")+"&title="+URLEncoder.encode(title,"UTF-8");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Every value is URL-encoded to ASCII, so this default-charset byte count matches the
			// bytes written below.
			conn.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");
			//开始传输
			conn.setDoOutput(true);//默认为false
			conn.setDoInput(true);//默认为true
			OutputStream os = conn.getOutputStream();
			os.write(data.getBytes());
			os.flush();
			os.close();
			//获取传回来的值
			if(conn.getResponseCode()==200){
				InputStream is = conn.getInputStream();
				byte[] temp = FileHelper.inputStreamtoByteArray(is);
				result = new String(temp);
				is.close();
			}
			conn.disconnect();
			
		}catch(Exception e){
			e.printStackTrace();
			result=null;
		}
		return result;
	}
	//将小喇叭数据存入本地数据库
	public boolean saveIntoDatabases(String id,String imagelist,String content,String area,String username,String title){
		// This local flag hides the upload flag field, so saving never disturbs a pending image
		// upload; false means the insert failed.
		boolean flag=true;
		try{
			helper = new SQLiteHelper(context);
			db = helper.getWritableDatabase();
			db.beginTransaction();
			// Values are bound by position after a null first column, so this array must follow
			// the speakTable column order. Username fills two columns, and two columns get 0.
			db.execSQL("INSERT INTO speakTable VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",new Object[]{id,title,content,imagelist,username,null,area,null,null,null,username,0,0,null});
			db.setTransactionSuccessful();
		}catch(Exception e){
			flag=false;
			e.printStackTrace();
		}finally{
			if(db != null){
				// Ending without setTransactionSuccessful rolls the insert back, so a failed
				// insert leaves no row.
				db.endTransaction();
				db.close();
			}
			if(helper != null){
				helper.close();
			}
		}
		return flag;
	}
	
	/**
	 * Returns the text before the first comma of the stored userInfo value, e.g. "name,x" gives
	 * "name". A missing or empty value gives an empty string.
	 */
	public String getLoginName(){ 
		String username = "";
		try{
			String content = "";
			SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
			content = sp.getString("userInfo", "");
			String[] result = content.split(",");
			username = result[0];
		}catch(Exception e){
			e.printStackTrace();
		}
		return username;
	}
	
	
	/**
	 * 根据"区域id"和整型请求页数，进行加载小喇叭相关数据
	 * @param pageNumber
	 * @return
	 */
	public List<SpeakShow> getSpeakDataByPostionAndPageNumber(int position,int pageNumber) {
		// The method returns null on any exception, and an empty list when offline with nothing
		// usable.
		List<SpeakShow> speakShowList = null;
		String jsonStr = "";
		try {
			speakShowList = new ArrayList<SpeakShow>();
			if (NetworkHelper.checkNetworkIsEnable(context)) {
				long refreshTime = getRefreshTime();
				// Example: page 1 refreshed 3 minutes ago is read from the cache file; page 1 at 7
				// minutes, or page 2 at any age, is fetched.
				if (checkRefreshTimeIsExpired(refreshTime) || pageNumber != 1) { // 只有第一页有缓存，其余页总从网络加载
					jsonStr = getNetwordSpeakDate(getTargetDateUrl(position,pageNumber));
					
					if(pageNumber == 1 && !jsonStr.equals("")){ // 只有第一页的数据才需要存储到本地，加载失败时保留原有缓存
						writeSpeakDataToSDCard(jsonStr,position); // 将最新的数据写入SdCard中
					}
					// A failed fetch yields an empty string, which the parser rejects, so the
					// caller gets null rather than an empty list.
					speakShowList = getSpeakShowListByJson(jsonStr);
				} else {
					jsonStr = loadLocationASpeakData(position);
					speakShowList = getSpeakShowListByJson(jsonStr);
				}
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() { // 在主线程提示，调用者多在后台线程
					public void run() {
						Toast toast = Toast.makeText(context,"系统没有网络，请及时打开", Toast.LENGTH_SHORT);
						toast.show();
					}
				});
				jsonStr = loadLocationASpeakData(position);
				// Offline, any page other than 1, or a missing or empty cache, leaves the empty
				// list created above.
				if(pageNumber == 1 && jsonStr != null && !jsonStr.equals("")){
					speakShowList = getSpeakShowListByJson(jsonStr);
				}
			}
		} catch (Exception e) {
			System.out.println("获取小喇叭功能数据发生异常！");
			e.printStackTrace();
			speakShowList = null;
		}
		return speakShowList;
	}
	
	
	/**
	 * 从服务器端加载指定页数据的网络JSON数据字符串
	 * @param urlPath 目标url
	 * @return
	 */
	private String getNetwordSpeakDate(String urlPath){
		// Decodes the body with the platform default charset. It returns an empty string on a
		// non-200 status or any error, and callers treat empty as failure.
		String resultStr = "";
		try{
			URL url  = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				byte[] data = FileHelper.inputStreamtoByteArray(is);
				resultStr = new String(data);
			}
		}catch(Exception e){
			resultStr = "";
			System.out.println("加载Speak网络数据异常！");
			e.printStackTrace();
		}
		return resultStr;
	}
	
	/**
	 * 获取小喇叭模块服务器端目标URL Path
	 * @param position
	 * @param pageNumber
	 * @return
	 */
	private String getTargetDateUrl(int position,int pageNumber){
		// Example: position 3 and page 2 give PATH?targetAreaId=3&pageNumber=2.
		StringBuilder sb = new StringBuilder();
		sb.append(PATH);
		sb.append("?targetAreaId=");
		sb.append(position);
		sb.append("&pageNumber=");
		sb.append(pageNumber);
		String targetDateUrlPath = sb.toString();
		return targetDateUrlPath;
	}
	
	/**
	 * 加载本地存储的最新Cache文件
	 * @param postion
	 *            当前区域值
	 * @return
	 */
	private String loadLocationASpeakData(int postion){
		String jsonStr = null;
		try{
			// Builds the same per-area path as writeSpeakDataToSDCard, so both must stay in step;
			// returns null if reading fails.
			String saveFilePaht = ProjectHelper.getYJ4PejectSpeakCacheSDCardSavePath() + "speakCache_" + ProjectHelper.getAreaByPostion(postion);
			jsonStr = FileHelper.readFileByPath(saveFilePaht);
		}catch(Exception e){
			jsonStr = null;
			System.out.println("读取最新活动Cache文件时，发生了异常");
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * 据JSON（One Page）字符串获取小喇叭数据信息
	 * @param jsonArray
	 * @return
	 */
	private List<SpeakShow> getSpeakShowListByJson(String jsonArray) {
		// Expects an object with a rows array. A missing or mistyped field in any row makes the
		// whole result null, not a partial list.
		List<SpeakShow> speakShowList = null;
		try {
			speakShowList = new ArrayList<SpeakShow>();
			JSONObject jsonObj = new JSONObject(jsonArray);
			JSONArray items = jsonObj.getJSONArray("rows");
			for (int indexNumber = 0; indexNumber < items.length(); indexNumber++) { // 循环遍历
				JSONObject item = items.getJSONObject(indexNumber);
				SpeakShow speakShow = new SpeakShow();
				speakShow.setContent(item.getString("content"));
				speakShow.setPhone(item.getString("phone"));
				speakShow.setShowUrl(item.getString("showUrl"));
				speakShow.setTitle(item.getString("title"));
				speakShow.setUsername(item.getString("username"));
				speakShow.setPublishTimeLong(item.getLong("publishTimeLong"));
				List<String> drawableListUrl = new ArrayList<String>();
				JSONArray sUrl = item.getJSONArray("proImageList");
				for(int j=0; j < sUrl.length(); j++){
					drawableListUrl.add(sUrl.getString(j));
				}
				speakShow.setDrawableListUrl(drawableListUrl);
				speakShowList.add(speakShow);
			}
		} catch (Exception e) {
			System.out.println("将JSON串转化为目标对象时发生异常");
			e.printStackTrace();
			speakShowList = null;
		}
		return speakShowList;
	}
	
	
	/**
	 * 将网络端的最新数据写入SdCard中以进行缓存处理
	 * @param jsonArray 最新的JSON串
	 * @param postion 当前区域值
	 */
	private void writeSpeakDataToSDCard(String jsonArray,int postion){
		try{
			// Failures are only logged, and the caller still returns the freshly fetched list.
			String saveFilePaht = ProjectHelper.getYJ4PejectSpeakCacheSDCardSavePath() + "speakCache_" + ProjectHelper.getAreaByPostion(postion);
			FileHelper.createFileByPathAndContent(saveFilePaht, jsonArray);
		}catch(Exception e){
			System.out.println("SpeakCache将最新的json串写入的文件时，发生了异常");
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断数据是否有效
	 * @param refreshTime
	 * @return
	 */
	private boolean checkRefreshTimeIsExpired(long refreshTime) {
		Date date = new Date();
		long newTimes = date.getTime();
		// Integer division floors to whole minutes: 299,999 ms elapsed gives 4 (fresh), and
		// 300,000 ms gives 5 (expired).
		if (((newTimes - refreshTime) / 1000 / 60) >= validTimes) {
			return true;
		}
		return false;
	}

	/**
	 * 获取SharedPreferences的刷新时间
	 * 
	 * @return SharedPreferences的刷新时间
	 */
	public long getRefreshTime() {
		long refreshTime = 0;
		try {
			SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME,Context.MODE_PRIVATE);
			// Falls back to a fixed value when nothing has been stored, and returns 0 if reading
			// the preferences throws.
			refreshTime = sp.getLong(SPEAK_REFRESHTIME, 131112);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return refreshTime;
	}
	
	/**
	 * 设置全局SharedPreferences的刷新时间
	 * 
	 * @param refreshTime
	 *            当前时间的毫秒数
	 */
	public void setRefreshTime(Long refreshTime) {
		// The value is epoch milliseconds, to match the Date comparison in
		// checkRefreshTimeIsExpired; commit writes before returning.
		try {
			SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(SPEAK_REFRESHTIME, refreshTime);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
