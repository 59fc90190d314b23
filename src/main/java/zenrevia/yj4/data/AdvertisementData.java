/*
 * Fetches one page of advertisements for an area and type with a blocking HTTP GET, then parses
 * the JSON "rows" array into AdvertisementShow objects. The single public method builds the query
 * URL and reads the body only on status 200. Every failure becomes null rather than an empty list:
 * a non-200 status, an empty body, or any exception, including JSON errors. Because the call
 * blocks on the network, Android requires it to run off the main thread.
 */
package zenrevia.yj4.data;

import zenrevia.yj4.bean.AdvertisementShow;
import zenrevia.yj4.tool.FileHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementData {
	private static final String INDEX = "http://coupon-portal.example/";
	
	public AdvertisementData() {
		super();
	}
	
	/**
	 * 
	    @Title: getAdvertisementListByAreaIdAndType
	    @Description: 获取指定地区和类型的广告
	    @param areaId 地区编号
	    @param type 广告类型
	    @param pageSize 当前显示的条数
	    @param pageNumber 当前显示的页数
	    @return List<AdvertisementShow>
	 */
	public List<AdvertisementShow> getAdvertisementListByAreaIdAndType(int areaId,int type,int pageSize,int pageNumber) {
		try {
			// Example: areaId 3, type 1, pageSize 10 and pageNumber 2 give
			// ...?targetAreaId=3&type=1&page=2&pagesize=10.
			String path = INDEX 
					+ "advertisementAction!getAndroidAdvertisementByAreaAndType?targetAreaId=" 
					+ areaId 
					+ "&type=" 
					+ type 
					+ "&page=" 
					+ pageNumber
					+ "&pagesize="
					+ pageSize;
			System.out.println(path);
			URL url = new URL(path);
			//创建连接
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-type", "text/html");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");
			//解释状态码
			int code = conn.getResponseCode();
			String advertisementJson= "";
			// Any status other than 200 leaves the string empty, which leads to the null return
			// below.
			if(code==200){
				//获取资源
				InputStream is = conn.getInputStream();
				//将InputStream 转化成字节数组
				byte[] data =FileHelper.inputStreamtoByteArray(is);
				is.close();
				//将字节数组转化为字符串
				advertisementJson = new String(data);
			}
			conn.disconnect();
			//如果advertisementJson不为空
			if(!advertisementJson.equals("")){
				System.out.println(advertisementJson);
				JSONObject jsonObject = new JSONObject(advertisementJson);
				List<AdvertisementShow> advertisementShowList = new ArrayList<AdvertisementShow>();
				JSONArray json=jsonObject.getJSONArray("rows");
				// Each row must carry title, showUrl, locationUrl, area and sort; a missing key
				// throws, so the whole page becomes null rather than a partial list.
				for(int i = 0; i < json.length(); i++) {
					JSONObject items = json.getJSONObject(i);
					//实例化AdvertisementShow对象
					AdvertisementShow newAdvertisementShow = new AdvertisementShow();
					//赋值属性
					newAdvertisementShow.setTitle(items.getString("title"));
					newAdvertisementShow.setShowUrl(items.getString("showUrl"));
					newAdvertisementShow.setLocationUrl(items.getString("locationUrl"));
					newAdvertisementShow.setArea(items.getString("area"));
					newAdvertisementShow.setSort(items.getInt("sort"));
					advertisementShowList.add(newAdvertisementShow);
				}
				return advertisementShowList;
			}
			else{
				return null;
			}
			
		} catch (Exception e) {
		}
		// Reached only after an exception, which is caught above without logging.
		return null;
	}
	
}
