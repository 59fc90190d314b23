/*
 * Holds app-wide mutable static values: local and server version numbers and a download folder.
 */
package zenrevia.yj4.tool;

public class Global {
	// 本地版本号
	public static int localVersion = 0;
	// 服务器最新版本号
	public static int serverVersion = 0;
	// 下载路径
	public static String downloadDir = "app/download/";

}
