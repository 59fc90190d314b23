package zenrevia.yj4.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zenrevia.yj4.bean.ActivityShow;
import zenrevia.yj4.tool.FileHelper;
import zenrevia.yj4.tool.NetworkHelper;
import zenrevia.yj4.tool.ProjectHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads activity lists for an area. The first page is cached as one file per area, and a
 * SharedPreferences timestamp decides between network and cache.
 */
public class ActivityData {
	
	private Context context;
	
	private static final String SHAREDPREFERENCES_NAME = "activityDate_references";
	
	//过期时间（分钟）
	private static final int validTimes = 1;
	
	//SharedPreferences中保存刷新时间的键
	private static final String ACTIVITY_REFRESHTIME = "activity_refreshTime";
	
	//请求路径
	private static final String PATH = "http://coupon-portal.example/activityAction!getAndroidActivityListByArea";
	
	public ActivityData(Context context) {
		this.context = context;
	}
	
	/**
	 * 
	    @Title: getListByPosionAndPage
	    @Description: 查询指定页和地区内的Activity列表
	    @param position 地区
	    @param pageNumber 当前页
	    @return List<ActivityShow> 返回结果集合
	 */
	public List<ActivityShow> getListByPosionAndPage(int position,int pageNumber) {
		// Returns null when any step throws, and an empty list when offline with no cache.
		// Otherwise it returns what getActivityShowListByJson gives, which is null for an
		// unparsable string.
		try {
			List<ActivityShow> activityShowList = new ArrayList<ActivityShow>();
			//首先验证网络是否正常，如果网络环境良好，再往下进行
			if(NetworkHelper.checkNetworkIsEnable(context)){
				//判断时间过期问题
				//首先获取上一次下载的时间
				long lastRefreshTime = this.getRefreshTime();
				// true means expired, i.e. at least validTimes minutes have passed since
				// lastRefreshTime.
				boolean flagChecked = this.checkRefreshTimeIsExpired(lastRefreshTime);
				//刷新时间过期，需要重新加载数据；只有第一页有缓存，其余页总从网络加载
				if(flagChecked || pageNumber != 1){
					//从网络上加载数据
					//根据当前页数，从指定页下载数据
					String targetDateUrl = this.getTargetDateUrl(position,pageNumber);
					// This is "" when the request fails or the status is not 200, which
					// getActivityShowListByJson turns into null.
					String netWorkDateJson = this.getNetwordActivityDate(targetDateUrl);
					//如果为第一页，将新的内容覆盖原有的内容；失败时保留原有缓存
					if(pageNumber == 1 && !netWorkDateJson.equals("")){
						// Only page 1 reaches the cache file; later pages come only from the
						// network.
						this.writeActivityDataToSDCard(netWorkDateJson,position);
					}
					//将网络上新数据反馈给客户端应用
					activityShowList = this.getActivityShowListByJson(netWorkDateJson);
				}
				else{
					//将本地数据路径上的数据字符串转化为目标对象集合
					String locationActivityData = this.loadLocationActivityData(position);
					// Only page 1 gets here: the cached first page.
					activityShowList = this.getActivityShowListByJson(locationActivityData);
				}
			}
			else{
				// Toast.makeText needs a thread with a Looper, so the
				// toast is shown on the main thread whatever thread calls this.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(context, "系统没有网络，请及时打开", Toast.LENGTH_SHORT);
						toast.show();
					}
				});
				
				//加载本地SDCARD下预先下载的数据
				String locationActivityData = this.loadLocationActivityData(position);
				// A null here means reading the cache threw; the empty list is returned then, as for
				// any page after the first, which has no cache.
				if(pageNumber == 1 && locationActivityData != null && !locationActivityData.equals("")){
					activityShowList = this.getActivityShowListByJson(locationActivityData);
				}
			}
			return activityShowList;
			
		} catch (Exception e) {
			System.out.println("获取activity数据发生异常");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * @Title: writeActivityDataToSDCard
	 * @Description: 将最新的json串写入的文件
	 * @param content 最新的json串
	 * @param position 地区
	 * @return void
	 */
	private void writeActivityDataToSDCard(String content,int position){
		try {
			// The file name is "activityCache_" plus getAreaByPostion(position), while the URL
			// sends the raw position as targetAreaId. loadLocationActivityData must build the same
			// name.
			String saveFilePaht = ProjectHelper.getYJ4PejectActivityCacheSDCardSavePath() + "activityCache_" + ProjectHelper.getAreaByPostion(position);
			FileHelper.createFileByPathAndContent(saveFilePaht, content);
		} catch (Exception e) {
			System.out.println("将最新的json串写入的文件时，发生了异常");
			e.printStackTrace();
		}
	}
	/**
	 * @Description: 从网络上根据请求地址加载数据
	 * @param path 请求地址
	 * @return String 返回的JSON字符串，失败时为空串
	 */
	
	private String getNetwordActivityDate(String path){
		String activityJson = "";
		try {
			URL url = new URL(path);
			//创建连接
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// The 5000 ms limit covers connecting only.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-type", "json/html");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");
			//解释状态码
			int code = conn.getResponseCode();
			// Any status other than 200 falls through and returns "". The body is decoded with the
			// platform default charset; the Accept-Charset header does not change that.
			if(code==200){
				//获取资源
				InputStream is = conn.getInputStream();
				//将InputStream 转化成字节数组
				byte[] data =FileHelper.inputStreamtoByteArray(is);
				is.close();
				//将字节数组转化为字符串
				activityJson = new String(data);
				conn.disconnect();
				return activityJson;
				
			}
			conn.disconnect();
		} catch (Exception e) {
			System.out.println("加载Activity网络数据异常！");
			e.printStackTrace();
		}
		return activityJson;
	}
	
	/**
	 * 
	    @Description: 获取指定路径
	    @param areaId 地区编号
	    @param pageNumber 当前页
	    @return String 请求地址
	 */
	private String getTargetDateUrl(int areaId,int pageNumber){
		String targetDate = "";
		// For example, position 3 and page 2 give PATH + "?targetAreaId=3&page=2".
		targetDate = PATH + "?targetAreaId=" + areaId + "&page=" + pageNumber;
		return targetDate;
	}
	/**
	 * 
	    @Description: 将以JSON字符串的形式返回的ActivityShow对象列表，转化为List对象
	    @param jsonStr 参数列表（Json字符串）
	    @return List<ActivityShow> 转换结果，失败时为null
	 */
	private List<ActivityShow> getActivityShowListByJson(String jsonStr){
		try {
			List<ActivityShow> activityShowList = new ArrayList<ActivityShow>();
			// Expects {"rows":[...]}. Every key read below is required, so one missing or mistyped
			// key makes the whole result null rather than skipping that row.
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray json=jsonObject.getJSONArray("rows");
			for(int i = 0; i < json.length(); i++) {
				JSONObject items = json.getJSONObject(i);
				//实例化ActivityShow对象
				ActivityShow targetActivityShow = new ActivityShow();
				//赋值属ID
				targetActivityShow.setId(items.getInt("id"));
				targetActivityShow.setCompanyName(items.getString("companyName"));
				//赋值属描述
				targetActivityShow.setDescription(items.getString("description"));
				//赋值图片显示地址
				targetActivityShow.setShowUrl(items.getString("showUrl"));
				//赋值标题
				targetActivityShow.setTitle(items.getString("title"));
				//赋值数据库中文章标题图显示地址
				targetActivityShow.setProImageUrl(items.getString("proImageUrl"));
				//赋值开始时间
				targetActivityShow.setStartDateLong(items.getLong("startDateLong"));
				//赋值结束时间
				targetActivityShow.setEndDateLong(items.getLong("endDateLong"));
				//赋值是否需要开奖标识
				targetActivityShow.setCheckPrize(items.getBoolean("checkPrize"));
				activityShowList.add(targetActivityShow);
			}
			return activityShowList;
		} catch (Exception e) {
			System.out.println("将JSON串转化为目标对象时发生异常");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 
	    @Description: 将指定地区缓存的活动JSON字符串数据，以字符串的形式加载到内存
	    @param position 地区
	    @return String    JSON字符串数据
	 */
	private String loadLocationActivityData(int position){
		try {
			String saveFilePaht = ProjectHelper.getYJ4PejectActivityCacheSDCardSavePath() + "activityCache_" + ProjectHelper.getAreaByPostion(position);
			return FileHelper.readFileByPath(saveFilePaht);
		} catch (Exception e) {
			System.out.println("读取最新活动Cache文件时，发生了异常");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 
	    @param lastRefreshTime 上一次下载的时间
	    @return boolean 是否已过期
	 */
	private boolean checkRefreshTimeIsExpired(long lastRefreshTime){
		boolean flag = false;
		Date current = new Date();
		long newTimes = current.getTime();
		long subTimes = newTimes - lastRefreshTime;
		// validTimes 1 gives 60000 ms: a refresh 30 s ago returns false, one 90 s ago returns
		// true. A lastRefreshTime in the future also gives false.
		if(subTimes >= 1000 * 60 * validTimes){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 
	    @Description: 从SharedPreferences获取的refreshTime
	    @return long    返回1970年至今之间的毫秒数
	 */
	public long getRefreshTime(){
		// Stays 0 only if reading preferences throws. When no time was saved, the default passed
		// to getLong is returned.
		long refreshTime = 0;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			//从SharedPreferences获取保存的数据
			refreshTime = sharedPreferences.getLong(ACTIVITY_REFRESHTIME, 131112);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return refreshTime;
	}
	
	/**
	 * 
	    @Description: 保存本次updateTime
	    @param refreshTime 1970年至今之间的毫秒数
	    @return void
	 */
	public void setRefreshTime(Long refreshTime){
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(ACTIVITY_REFRESHTIME, refreshTime);
			// commit writes synchronously and blocks the calling thread until the value is stored.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
