/*
 * Supplies one page of news for an area as a map with page, pageSize, area and newsShowList
 * entries, choosing between a network fetch and a file cache. The cache file is named newCache_
 * plus the area and holds the server's first-page JSON exactly as received. getAutoJSONObject uses
 * the network when it is available and the cache is missing or older than validTimes minutes;
 * otherwise it reads the cache. getHandJSONObject always fetches. Context is static, so every
 * instance uses the context passed to the latest constructor.
 */
package zenrevia.yj4.data;

import android.content.Context;
import android.graphics.Bitmap;

import zenrevia.yj4.bean.NewsShow;
import zenrevia.yj4.tool.DateHelper;
import zenrevia.yj4.tool.FileHelper;
import zenrevia.yj4.tool.ImageHelper;
import zenrevia.yj4.tool.NetworkHelper;
import zenrevia.yj4.tool.ProjectHelper;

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

public class NewsData {

	private static Context context;

	private static final int validTimes = 5; // 缓存有效时间 5 分钟

	private static final int firstPage = 1; // 第一页新闻

	public NewsData(Context context) {
		NewsData.context = context;
	}

	public Map<String, Object> getAutoJSONObject(String newsUrl, String area)
			throws Exception {
		try {
			String jsonCache = readNewsDataCache(area); // 读取本地缓存
			// The refreshTime read below comes from the cached server JSON. A cache without it
			// throws, and the method returns null.
			if (NetworkHelper.checkNetworkIsDataStream(context)) { // 检测网络类型
				if (jsonCache == null) { // 如果本地缓存为 null 则同步网络json数据
					return getNetworkData(newsUrl, area);
				} else { // 否则，验证刷新时间 是否 有效
					JSONObject jsonObj = new JSONObject(jsonCache);
					long refreshTime = jsonObj.getLong("refreshTime"); // 上次刷新时间
					if (checkRefreshTimeIsExpired(refreshTime)) {
						return getNetworkData(newsUrl, area);
					} else { // 时间有效，读取本地
						return readAndUpdateJsonOfLocal(jsonCache, area);
					}
				}
			} else { // 否则，读取本地缓存
				return readAndUpdateJsonOfLocal(jsonCache, area);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Skips the age check and fetches directly. A page 1 response still refreshes the cache.
	 */
	public Map<String, Object> getHandJSONObject(String newsUrl, String area)
			throws Exception {
		try {
			return getNetworkData(newsUrl, area);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The cache expires once at least validTimes minutes have passed. The limit is 60 * 5 * 1000 =
	 * 300000 ms, so a refreshTime exactly 300000 ms before now already counts as expired.
	 */
	private static boolean checkRefreshTimeIsExpired(long refreshTime) {
		long newTimes = new Date().getTime();
		return (newTimes - refreshTime) >= (60 * validTimes * 1000);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getNetworkData(String newsUrl, String area) {
		try {
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			URL url = new URL(newsUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-type", "text/html");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");
			// A failure to connect ends here with an empty map rather than null, so callers find
			// no newsShowList entry.
			try {
				conn.getResponseCode();
			} catch (Exception e) {
				return jsonMap;
			}
			// Any status other than 200 falls back to the cached JSON for the area.
			if (conn.getResponseCode() == 200) {
				InputStream inputstream = conn.getInputStream();
				byte[] readData = FileHelper.inputStreamtoByteArray(inputstream);
				String jsonstr = new String(readData);
				jsonMap = readAndUpdateJsonOfNetwork(jsonstr, area);
			} else {
				jsonMap = readAndUpdateJsonOfLocal(readNewsDataCache(area),
						area);
			}
			return jsonMap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Creates the cache folder first so the file can be written when the folder does not yet
	 * exist. Write errors are printed and ignored.
	 */
	private void saveNewsDataCache(String jsonStr, String area) {
		try {
			String saveFilePaht = ProjectHelper
					.getYJ4PejectNewsCacheSDCardSavePath()
					+ "newCache_"
					+ area;
			FileHelper
					.createFolderByPath(ProjectHelper
							.getYJ4PejectNewsCacheSDCardSavePath());
			FileHelper.createFileByPathAndContent(saveFilePaht, jsonStr);
		} catch (Exception e) {
			System.out.println("将最新的json串写入的文件时，发生了异常");
			e.printStackTrace();
		}
	}

	private static String readNewsDataCache(String area) {
		try {
			String saveFilePaht = ProjectHelper
					.getYJ4PejectNewsCacheSDCardSavePath()
					+ "newCache_"
					+ area;
			return FileHelper.readFileByPath(saveFilePaht);
		} catch (Exception e) {
			System.out.println("读取最新新闻Cache文件时，发生了异常");
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> readAndUpdateJsonOfNetwork(String jsonStr,
			String area) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// A missing page, pageSize or rows value makes getInt or getJSONArray throw, and the
			// method returns null.
			int currentPage = jsonObj.getInt("page");
			int pageSize = jsonObj.getInt("pageSize");
			// Only page 1 is written, so the cached file only ever holds first-page JSON.
			if (currentPage == firstPage) { // 只对第一页数据进行Cache
				saveNewsDataCache(jsonStr, area); // 保存 网络获取的新具体内容位本地缓存
			}
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			jsonMap.put("page", currentPage);
			jsonMap.put("pageSize", pageSize);

			jsonMap.put("area", area);
			List<NewsShow> list = new ArrayList<NewsShow>();
			JSONArray rowsList = jsonObj.getJSONArray("rows");
			for (int i = 0; i < rowsList.length(); i++) {
				JSONObject newsDatadetail = rowsList.getJSONObject(i);
				NewsShow newsshow = new NewsShow();
				newsshow.setTitle(newsDatadetail.getString("title"));
				newsshow.setShowUrl(newsDatadetail.getString("showUrl"));
				newsshow.setDescription(newsDatadetail.getString("description"));
				newsshow.setPublishTime(DateHelper
						.getDateByHaomiao(newsDatadetail
								.getLong("publishTimeLong")));
				// Network rows carry only the image URL. No bitmap is set here, unlike the local
				// path.
				newsshow.setProImageUrl(newsDatadetail.getString("proImage"));
				list.add(newsshow);
			}
			jsonMap.put("newsShowList", list);
			return jsonMap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Parses the same fields as the network variant, but writes nothing and also loads each row's
	 * bitmap from disk.
	 */
	private static Map<String, Object> readAndUpdateJsonOfLocal(String jsonStr,
			String area) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int currentPage = jsonObj.getInt("page");
			int pageSize = jsonObj.getInt("pageSize");
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			jsonMap.put("page", currentPage);
			jsonMap.put("pageSize", pageSize);
			jsonMap.put("area", area);
			List<NewsShow> list = new ArrayList<NewsShow>();
			JSONArray rowsList = jsonObj.getJSONArray("rows");
			for (int i = 0; i < rowsList.length(); i++) {
				JSONObject newsDatadetail = rowsList.getJSONObject(i);
				NewsShow newsshow = new NewsShow();
				newsshow.setTitle(newsDatadetail.getString("title"));
				newsshow.setShowUrl(newsDatadetail.getString("showUrl"));
				newsshow.setDescription(newsDatadetail.getString("description"));
				newsshow.setPublishTime(DateHelper
						.getDateByHaomiao(newsDatadetail
								.getLong("publishTimeLong")));
				newsshow.setProImageUrl(newsDatadetail.getString("proImage"));
				// Images are looked up by area and row position: row 2 of area "x" reads x_2.jpg
				// under the cache folder, so the image files must follow the order of the cached
				// rows.
				String imagePath = ProjectHelper
						.getYJ4PejectNewsCacheSDCardSavePath()
						+ area + "_" + i + ".jpg";
				Bitmap bitmap = ImageHelper.getLoacalBitmap(imagePath);
				newsshow.setProImage(bitmap);
				list.add(newsshow);
			}
			jsonMap.put("newsShowList", list);
			return jsonMap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
