/*
 * Maps a tab position to a URL-encoded area name, and hands out save directories. The cache and
 * image folders sit under a root built from SDCardHelper.SDPATH, with an image folder also under
 * the app's data directory. getFolder runs each time a path is asked for, creating any missing
 * levels.
 */
package zenrevia.yj4.tool;

import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 项目相关的辅助类：区域名称与本地保存路径
 */
public class ProjectHelper {

	// 区域，顺序与首页导航条一致
	private static final String[] AREAS = { "全部", "江城", "阳西", "阳东", "阳春",
			"海陵", "高新", "海滨" };

	// 项目在SD卡上的根目录
	private static final String SDCARD_ROOT = SDCardHelper.SDPATH + "yj4/";

	// 没有SD卡时，项目在手机存储上的根目录
	private static final String STORAGE_ROOT = Environment.getDataDirectory()
			+ "/data/zenrevia.main/files/yj4/";

	/**
	 * 根据导航条位置获取区域名称（UTF-8 URL编码，使用时需解码）
	 */
	public static String getAreaByPostion(int position) {
		try {
			// Positions 0 to 7 map into AREAS, and position 1 gives the encoded form of "江城". Any
			// other index throws ArrayIndexOutOfBoundsException, which the catch here does not
			// handle.
			return URLEncoder.encode(AREAS[position], "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 新闻缓存目录
	public static String getYJ4PejectNewsCacheSDCardSavePath() {
		return getFolder(SDCARD_ROOT + "cache/news/");
	}

	// 活动缓存目录
	public static String getYJ4PejectActivityCacheSDCardSavePath() {
		return getFolder(SDCARD_ROOT + "cache/activity/");
	}

	// 小喇叭缓存目录
	public static String getYJ4PejectSpeakCacheSDCardSavePath() {
		return getFolder(SDCARD_ROOT + "cache/speak/");
	}

	// SD卡上的图片目录
	public static String getYJ4PejectImageSDCardSavePath() {
		return getFolder(SDCARD_ROOT + "image/");
	}

	// 手机存储上的图片目录
	public static String getYJ4PejectImageStorageSavePath() {
		return getFolder(STORAGE_ROOT + "image/");
	}

	/**
	 * 目录不存在时逐级创建，返回以"/"结尾的路径
	 */
	private static String getFolder(String path) {
		// The result of mkdirs is ignored, so the path is returned even when the folder could not
		// be created, and the failure only shows when something writes there.
		new File(path).mkdirs();
		return path;
	}
}
