/*
 * Keeps the user's login state in a private SharedPreferences file and checks credentials against
 * a server over HTTP. The "userInfo" key holds username, password and login time joined by commas.
 * checkClientUserIsLogin trusts that string for one day and then re-verifies through
 * getLoginByUsernameAndUserPassword, which rewrites it with a fresh time on success.
 * getUserIdByUserName caches the server's id under "userId" only for the logged-in user;
 * setLoginInfo and getLogout clear that cache so it never outlives its user. The other keys
 * (phone, mail, company, icon, password) are plain getters and setters over the same file.
 */
package zenrevia.yj4.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

/**
 * 登录操作
 */
public class LoginHelper {
	// 个人用户登录存储名称
	private static final String SHAREDPREFERENCES_NAME_2 = "user_login_info";
	/**
	 * Base address that every request path is appended to.
	 */
	private static final String INDEX = "http://portal.example/";


	// 检查是否登录
	public static boolean checkClientUserIsLogin(Context context) {
		try {
			String userinfo = getLoginInfo(context);
			// Empty info means nobody has logged in, or getLogout has cleared it.
			if (userinfo == null || userinfo.equals("")) {
				return false;
			} else {
				// info[0] is the username, info[1] the password and info[2] the millisecond time
				// written by setLoginInfo; a malformed string throws, is caught, and yields false.
				String[] info = userinfo.split(",");
				long time = Long.parseLong(info[2]);
				// Within a day of the stored time the login is accepted with no network call;
				// after that the server decides. Example: stored 25 hours ago gives 90,000,000 >
				// 86,400,000, so the server is asked.
				if (checkTime(time)) {
					return getLoginByUsernameAndUserPassword(info[0], info[1],context);					
				} else {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 根据用户名获取用户id
	public static int getUserIdByUserName(Context context,String userName) {
		int userId = 0;
		// 存储的Id只属于当前登录的用户
		boolean loginUser = getLoginName(context).equals(userName);
		HttpURLConnection conn = null;
		try {
			// The cache is used only when it holds a value other than "" or "0"; otherwise the
			// server is queried.
			if (loginUser && getUserId(context) != null && !getUserId(context).equals("0")&& !getUserId(context).equals("")) {
				return Integer.parseInt(getUserId(context));
			}
			String target = INDEX + "clientUserAction!getUserIdByUserName";
			target += "?username=" + URLEncoder.encode(String.valueOf(userName), "UTF-8");
			URL url = new URL(target);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000); // 连接超时时间5秒
			conn.setRequestMethod("GET"); // 请求方式GET
			conn.setRequestProperty("Content-type", "text/html");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");
			// A non-200 status or a body of "0" leaves the result 0 and caches nothing; a
			// non-numeric body makes parseInt throw, which is caught, so 0 is returned.
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				byte[] data = FileHelper.inputStreamtoByteArray(inputStream);
				// Decoded with the platform default charset.
				String result = new String(data);
				if (!result.equals("0")) {
					if (loginUser) {
						setUserId(context,Integer.parseInt(result));
					}
					userId = Integer.parseInt(result);
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return userId;
	}

	// 后台登录验证
	public static boolean getLoginByUsernameAndUserPassword(String username,String userPassword,Context context) {
		boolean isLogin=false;
		HttpURLConnection conn = null;
		try {
			String target = INDEX + "clientUserAction!checkAndroidLogin";
			// 用户名和密码放在请求体中，不放在地址里
			String params = "username=" + URLEncoder.encode(String.valueOf(username), "UTF-8");
			params += "&userPassword=" + URLEncoder.encode(String.valueOf(userPassword), "UTF-8");
			URL url = new URL(target);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000); // 连接超时时间5秒
			conn.setRequestMethod("POST"); // 请求方式POST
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
				String result = new String(data);
				// Only an exact body of "1" counts as success; the credentials are then stored
				// with the current time.
				if (result.equals("1")) {
					setLoginInfo(context,username,userPassword);
					isLogin=true;
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return isLogin;
	}

	// 获取用户登录信息
	public static String getLoginInfo(Context context) {
		try {
			SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2,Context.MODE_PRIVATE);
			// Returns "" when the key is absent, which is why callers test for the empty string.
			return settings.getString("userInfo","");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// 使用已存储的登录信息自动登录
	public static boolean autoLogin(Context context) {
		String userinfo=getLoginInfo(context);
		// Unlike checkClientUserIsLogin, this always asks the server and ignores the stored time.
		if (userinfo == null || userinfo.equals("")) {
			return false;
		} else {
			String[] info = userinfo.split(",");
			return getLoginByUsernameAndUserPassword(info[0], info[1], context);
		}
	}

	// 判断是否超时
	private static boolean checkTime(long loginTime) {
		Long now = new Date().getTime();
		// 1000*60*60*24 = 86,400,000 ms, one day, which fits in an int; true means the login is
		// older than that.
		if (now - loginTime > (1000 * 60 * 60 * 24)) {
			return true;
		} else {
			return false;
		}
	}

	// 获取用户登录名
	public static String getLoginName(Context context) {
		try {		
			SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
			String userInfo = settings.getString("userInfo", "");
			String[] info=userInfo.split(",");
			// Splitting "" gives [""], so this returns "" when nothing is stored.
			return info[0];
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// 存入用户登录信息
	public static void setLoginInfo(Context context,String username,String password) {
		SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// 换了用户时，之前用户的Id不再有效
		if (!getLoginName(context).equals(username)) {
			editor.putString("userId", "");
		}
		editor.putString("userInfo",username+","+password+","+new Date().getTime());
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	// 存入用户登录密码
	public static void setUserPassword(Context context,String password) {
		SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Kept under its own key, separate from the password inside userInfo.
		editor.putString("password", password);
		editor.commit();
	}

	// 获取个人用户密码
	public static String getUserPassword(Context context) {
		try {
			SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
			return settings.getString("password", "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	// 存入个人用户手机号
	public static void setUserPhone(Context context,String phone) {
		SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("phone", phone);
		editor.commit();
	}

	// 获取用户手机号
	public static String getUserPhone(Context context) {
		try {		
			SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
			return settings.getString("phone", "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// 存入个人用户邮箱
	public static void setUserMail(Context context,String mail) {
		SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("mail", mail);
		editor.commit();
	}

	// 获取个人用户邮箱
	public static String getUserMail(Context context) {
		try {
			return context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE).getString("mail", "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	// 存入个人用户公司
	public static void setUserCompany(Context context,String company) {
		SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("company", company);
		editor.commit();
	}

	// 获取个人用户公司
	public static String getUserCompany(Context context) {
		try {
			return context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE).getString("company", "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	// 存入个人用户头像Url
	public static void setUserIcon(Context context,String userIconImage) {
		SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("icon", userIconImage);
		editor.commit();
	}

	// 存入个人用户Id
	private static void setUserId(Context context,int userId){
		SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("userId", userId+"");
		editor.commit();
	}
		
	// 获取个人用户Id
	public static String getUserId(Context context) {
		try {
			return context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE).getString("userId", "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	// 获取个人用户头像Url
	public static String getUserIcon(Context context) {
		try {
			return context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE).getString("icon", "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// 注销登录，清除登录信息
	public static void getLogout(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Clearing userInfo makes checkClientUserIsLogin and autoLogin return false; phone, mail,
		// company, icon and password are left in place.
		editor.putString("userInfo", "");
		editor.putString("userId", "");
		editor.commit();		
	}
}
