/*
 * Supplies the story list, refreshing from the server at most once per hour and otherwise reading
 * a local SQLite table. getStoryShow checks the stored refresh time. When that time is at least 60
 * minutes old, the list is downloaded, unseen items are inserted into storyTable by targetId, and
 * the server-supplied refreshTime is saved. On failure, or while the data is fresh, all stored
 * rows are read instead. Context is static, so the static time accessors work only after a
 * constructor has run, and they use the latest instance's context.
 */
package zenrevia.yj4.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import zenrevia.yj4.bean.StoryShow;
import zenrevia.yj4.tool.FileHelper;
import zenrevia.yj4.tool.SQLiteHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于获取故事轶闻模块的功能数据
 */
public class StoryData {
	private final static String PATH = "http://server.example/storyAction!getAndroidStoryList";
	private final static String SHAREDPREFERENCES_NAME = "storyDate_references"; // 声明Shared名
	private final static String STORY_REFRESHTIME = "story_refreshTime"; // 故事轶闻刷新时间
	/**
	 * Static and overwritten by every constructor call; the static refresh-time methods read it.
	 */
	private static Context context;
	private final static int validTimes = 60; // 缓存有效时间(分钟)
	private SQLiteHelper helper;
	private SQLiteDatabase db;
	private SQLiteDatabase readableDb;
	
	public StoryData(Context context){
		StoryData.context = context;
	}
	
	/**
	 * 得到StoryShow对应的List<StoryShow>
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<StoryShow> getStoryShow(){
		try{
			List<StoryShow> storyShowList = null;
			Map<String,Object> map = null;
			long refreshTime = getRefreshTime();
			// The saved time comes from the server's refreshTime, so expiry measures device time
			// against server time.
			if(checkRefreshTimeIsExpired(refreshTime)){
				map = readAndUpdateJsonOfNetwork();
				if(map != null){
					setRefreshTime((Long)map.get("refreshTime"));
				}else{
					// A network failure falls back to whatever rows are already stored.
					map = readStoryDateByPageNumber(1);
				}
			}else{
				map = readStoryDateByPageNumber(1);
			}
			// If the database read also failed, map is null, and the resulting exception makes the
			// method return null.
			storyShowList = (List<StoryShow>)map.get("storyShowList");
			return storyShowList;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 判断数据是否有效
	 * @param storyRefreshTime
	 * @return
	 */
	private static boolean checkRefreshTimeIsExpired(long storyRefreshTime) {
		Date date = new Date();
		long newTimes = date.getTime();
		if (((newTimes - storyRefreshTime) / 1000 / 60) >= validTimes) {
			return true;
		}
		return false;
	}
	
	/**
	 * 读取网络端的JSON串，并写入本地数据库
	 * @return
	 */
	private Map<String,Object> readAndUpdateJsonOfNetwork(){
		Map<String,Object> map; 
		try{
			map = new HashMap<String,Object>();
			URL url  = new URL(PATH);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				byte[] data = FileHelper.inputStreamtoByteArray(is);
				String json = new String(data);
				JSONObject jsonObj = new JSONObject(json);
				List<StoryShow> storyShowList = new ArrayList<StoryShow>();
				// A response without refreshTime, rows or any item field throws, so the method
				// returns null and nothing is written.
				map.put("refreshTime", jsonObj.getLong("refreshTime"));
				JSONArray item = jsonObj.getJSONArray("rows");
				for (int i = 0; i < item.length(); i++) {
					JSONObject homeStoryPage = item.getJSONObject(i);
					StoryShow storyShow = new StoryShow();
					storyShow.setTitle(homeStoryPage.getString("title"));
					storyShow.setShowUrl(homeStoryPage.getString("showUrl"));
					storyShow.setDescription(homeStoryPage.getString("description"));
					storyShow.setProImageUrl(homeStoryPage.getString("proImage"));
					storyShow.setPublishTimeLong(homeStoryPage.getLong("publishTimeLong"));
					storyShow.setTargetId(homeStoryPage.getInt("targetId"));
					storyShowList.add(storyShow);
				}
				map.put("storyShowList", storyShowList);
				// Written before returning so later local reads include these items. A database
				// error propagates here and makes the whole refresh return null.
				writeStoryDataInDatabase(storyShowList);
				return map;
			}else{
				map = null;
				System.out.println("服务器发生异常");
			}
		}catch(Exception e){
			map = null;
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 将JSON数据存入到数据库中进行存储
	 * @param storyShowList
	 */
	private void writeStoryDataInDatabase(List<StoryShow> storyShowList){
		helper = new SQLiteHelper(context);
		db = helper.getWritableDatabase();
	    Cursor c = null; 
	    db.beginTransaction();
	    try{
		    for(int i=0;i<storyShowList.size();i++){
		    	// An existing targetId is skipped rather than updated, so an item keeps its first
		    	// stored values.
		    	c = db.rawQuery("SELECT * FROM storyTable where targetId=?", new String[]{String.valueOf(storyShowList.get(i).getTargetId())});
		    	if(!c.moveToNext()){
		    		db.execSQL("INSERT INTO storyTable VALUES(null,?,?,?,?,?,?)",new Object[]{storyShowList.get(i).getTargetId(),storyShowList.get(i).getTitle(),storyShowList.get(i).getDescription(),storyShowList.get(i).getShowUrl(),storyShowList.get(i).getPublishTimeLong(),storyShowList.get(i).getProImageUrl()});
		    	}
		    	c.close();
		    }
		    // Reached only if every insert succeeded; otherwise endTransaction rolls all of them
		    // back.
		    db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
			if(c!=null){
				c.close();
			}
			helper.close();
		}
	    db = null;
	    helper = null;
	}
	
	/**
	 * 从本地数据库中读取故事轶闻数据
	 * @param pageNumber 
	 * @return
	 */
	private Map<String,Object> readStoryDateByPageNumber(int pageNumber){
		try{
			Map<String,Object> map;
			ArrayList<StoryShow> storyShowList = new ArrayList<StoryShow>();
			helper = new SQLiteHelper(context);
			readableDb = helper.getReadableDatabase();
			// Reads every row, highest _id first.
			Cursor c = readableDb.rawQuery("SELECT * FROM storyTable order by _id desc", null);
			while (c.moveToNext()) {
				StoryShow storyShow = new StoryShow();
				storyShow.setTargetId(c.getInt(c.getColumnIndex("targetId")));
				// Column names such as publishTime differ from the JSON keys and must match
				// storyTable as created by SQLiteHelper.
				storyShow.setPublishTimeLong(c.getLong(c.getColumnIndex("publishTime")));
				storyShow.setTitle(c.getString(c.getColumnIndex("title")));
				storyShow.setDescription(c.getString(c.getColumnIndex("description")));
				storyShow.setShowUrl(c.getString(c.getColumnIndex("showUrl")));
				storyShow.setProImageUrl(c.getString(c.getColumnIndex("proImage")));
				storyShowList.add(storyShow);
			}
			c.close();
			helper.close();
			readableDb = null;
			helper = null;
			map = new HashMap<String,Object>();
			// This is the stored refresh time, not a new fetch time.
			map.put("refreshTime", getRefreshTime());
			map.put("storyShowList", storyShowList);
			return map;
		}catch(Exception e){
			System.out.println("数据库进行出库操作时发生了异常");
			e.printStackTrace();
		}
		// Null on any database error, which getStoryShow then turns into a null result.
		return null;
	}
	
	/**
	 * 获取SharedPreferences的刷新时间
	 * 
	 * @return SharedPreferences的刷新时间
	 */
	public static long getRefreshTime() {
		long refreshTime = 0;
		try {
			SharedPreferences sp = context.getSharedPreferences(
					SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			// Falls back to a fixed value when nothing has been stored, and returns 0 if reading
			// throws.
			refreshTime = sp.getLong(STORY_REFRESHTIME, 131112);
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
	public static void setRefreshTime(Long refreshTime) {
		try {
			SharedPreferences sp = context.getSharedPreferences(
					SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Uses the same key that getRefreshTime reads; commit writes before returning.
			editor.putLong(STORY_REFRESHTIME, refreshTime);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
