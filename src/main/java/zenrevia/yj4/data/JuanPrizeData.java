/*
 * Wraps the coupon server's actions for activity coupons: coupon bases, sign-ups, won coupons,
 * scratch and share flags, and discount prizes. Each method builds a relative action path with
 * query values and passes it to getNetworkResult, which sends a GET to INDEX plus that path and
 * returns the body. Boolean methods compare the body with "1", int methods parse it, and the two
 * list readers parse a JSON "rows" array. A network failure or non-200 status comes out of every
 * method as UncheckedIOException, except the list readers, which catch it and return null.
 */
package zenrevia.yj4.data;

import android.content.Context;

import zenrevia.yj4.bean.CouponShow;
import zenrevia.yj4.bean.YouHuiShow;
import zenrevia.yj4.tool.FileHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动券（拼人品 1、优惠 2、免费 3）的服务器调用：券基、报名、中奖券、刮奖与分享状态、优惠券。
 */
public class JuanPrizeData {
	private static final String INDEX = "http://coupon-portal.example/";

	//根据活动和类型获取券基ID，没有时为0
	public static int getJuanBaseIdByActivityIdAndType(Context context, int activityId, int type) {
		// For activityId 7 and type 2 the path ends "?activityId=7&type=2"; a body of "0" parses
		// to 0, meaning no base exists.
		return getIntResult("juanBaseAction!getJuanBaseIdByActivityIdAndType?activityId=" + activityId + "&type=" + type);
	}

	//用户在该活动该类型下的中奖券ID，没有时为0
	public static int checkUserByBaseJuanId(Context context, int userId, int activityId, int type) {
		return getIntResult("juanPrizeAction!checkUserByBaseJuanId?userId=" + userId + "&activityId=" + activityId + "&type=" + type);
	}

	//是否已分享
	public static boolean checkShareStatus(Context context, int juanPrizeId) {
		// Only a body of exactly "1" is true; "0", "true" or "1" with a trailing newline all give
		// false.
		return "1".equals(getNetworkResult("juanPrizeAction!checkShareStatus?juanPrizeId=" + juanPrizeId));
	}

	//是否已刮奖
	public static boolean checkGuaguaStatus(Context context, int juanPrizeId) {
		return "1".equals(getNetworkResult("juanPrizeAction!checkGuaguaStatus?juanPrizeId=" + juanPrizeId));
	}

	//中奖券的奖品名称
	public static String getPrizeNameByJuanPrizeId(int juanPrizeId) {
		return getNetworkResult("juanPrizeAction!getPrizeNameByJuanPrizeId?juanPrizeId=" + juanPrizeId);
	}

	//中奖券所属的券基ID
	public static int getJuanBaseIdByJuanPrizeId(int juanPrizeId) {
		return getIntResult("juanPrizeAction!getJuanBaseIdByJuanPrizeId?juanPrizeId=" + juanPrizeId);
	}

	//报名ID，没有报名时为0
	public static int checkBaomingStatus(int userId, int activityId, int type) {
		// The id returned here is the baomingId that updatePersonGuaguaStatus and
		// updatePersonShareStatus later take.
		return getIntResult("baomingAction!checkBaomingStatus?userId=" + userId + "&activityId=" + activityId + "&type=" + type);
	}

	//拼人品结果是否已公布
	public static boolean checkRenpinResultStatus(int juanBaseId) {
		return "1".equals(getNetworkResult("juanBaseAction!checkRenpinResultStatus?juanBaseId=" + juanBaseId));
	}

	//当前是否在券基的活动时间内
	public static boolean getTimeValidation(int juanBaseId) {
		return "1".equals(getNetworkResult("juanBaseAction!getTimeValidation?juanBaseId=" + juanBaseId));
	}

	//免费抽奖，返回中奖券ID，失败为0
	public static int doZjiangJuanPrizeByUasrIdAndJuanBaseId(int userId, String username, int juanBaseId) throws Exception {
		// The user name is URL-encoded because it may hold spaces or Chinese characters, while the
		// ints go in as they are; encode's checked exception is why the method declares throws
		// Exception.
		return getIntResult("juanPrizeAction!doZjiangJuanPrize?userId=" + userId + "&username=" + URLEncoder.encode(username, "UTF-8") + "&juanBaseId=" + juanBaseId);
	}

	//用户在该券基下的中奖券ID，没有时为0
	public static int getJuanPrizeIdByUserIdAndActivityIdAndType(Context context, int userId, int juanBaseId) {
		return getIntResult("juanPrizeAction!getJuanPrizeIdByUserIdAndJuanBaseId?userId=" + userId + "&juanBaseId=" + juanBaseId);
	}

	//优惠活动的奖品列表，失败时为null
	public static List<YouHuiShow> getYouHuiByJuanBaseId(int juanBaseId) {
		try {
			List<YouHuiShow> list = new ArrayList<YouHuiShow>();
			// The catch below also catches the UncheckedIOException from getNetworkResult, so a
			// network failure and bad JSON both give null.
			JSONArray rows = new JSONObject(getNetworkResult("juanBaseAction!getYouHuiByJuanBaseId?juanBaseId=" + juanBaseId)).getJSONArray("rows");
			for (int i = 0; i < rows.length(); i++) {
				YouHuiShow youHuiShow = new YouHuiShow();
				// A row missing prizeName or prizeBalance throws, which turns the whole result
				// into null rather than skipping that row.
				youHuiShow.setPrizeName(rows.getJSONObject(i).getString("prizeName"));
				youHuiShow.setPrizeBalance(rows.getJSONObject(i).getInt("prizeBalance"));
				list.add(youHuiShow);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//领取指定名称的优惠券，返回中奖券ID，失败为0
	public static int getYouHuiJuanPrizeIdByUserAndJuanBaseId(int juanBaseId, int userId, String username, String prizeName) throws Exception {
		// Both the user name and the prize name are encoded, since either can contain characters
		// that are not allowed in a query.
		return getIntResult("juanPrizeAction!getYouHuiJuanPrizeId?juanBaseId=" + juanBaseId + "&userId=" + userId
				+ "&username=" + URLEncoder.encode(username, "UTF-8") + "&prizeName=" + URLEncoder.encode(prizeName, "UTF-8"));
	}

	//拼人品报名
	public static boolean uesrBaoming(int activityId, int juanBaseId, int userId, String username) throws Exception {
		// The caller gets true only when the server replies "1"; any other reply means the sign-up
		// was not recorded.
		return "1".equals(getNetworkResult("baomingAction!userBaoming?activityId=" + activityId + "&juanBaseId=" + juanBaseId
				+ "&userId=" + userId + "&username=" + URLEncoder.encode(username, "UTF-8")));
	}

	//中奖券刮奖完成
	public static boolean updateGuaguaStatus(Context context, int juanPrizeId) {
		return "1".equals(getNetworkResult("juanPrizeAction!updateGuaguaStatus?juanPrizeId=" + juanPrizeId));
	}

	//中奖券已分享
	public static boolean updateShareStatus(Context context, int juanPrizeId) {
		return "1".equals(getNetworkResult("juanPrizeAction!updateShareStatus?juanPrizeId=" + juanPrizeId));
	}

	//报名记录刮奖完成
	public static boolean updatePersonGuaguaStatus(int baomingId) {
		return "1".equals(getNetworkResult("baomingAction!updateGuaguaStatus?baomingId=" + baomingId));
	}

	//报名记录已分享
	public static boolean updatePersonShareStatus(int baomingId) {
		return "1".equals(getNetworkResult("baomingAction!updateShareStatus?baomingId=" + baomingId));
	}

	//用户的指定奖券
	public static List<CouponShow> getCouponByUserIdAndJuanPrizeId(int userId, int juanPrizeId) {
		// The reply uses the same "rows" layout as the full list, so a single coupon comes back as
		// a list of one.
		return getCouponListByJson(getNetworkResult("juanPrizeAction!getCouponByUserIdAndJuanPrizeId?userId=" + userId + "&juanPrizeId=" + juanPrizeId));
	}

	//用户的全部奖券
	public static List<CouponShow> getCouponListByUserId(int userId) {
		return getCouponListByJson(getNetworkResult("juanPrizeAction!getCouponListByUserId?userId=" + userId));
	}

	//将奖券JSON串转化为CouponShow列表，失败时为null
	private static List<CouponShow> getCouponListByJson(String json) {
		try {
			List<CouponShow> list = new ArrayList<CouponShow>();
			// The reply has to be an object holding a "rows" array; an empty array gives an empty
			// list, not null.
			JSONArray rows = new JSONObject(json).getJSONArray("rows");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject items = rows.getJSONObject(i);
				CouponShow couponShow = new CouponShow();
				couponShow.setTitle(items.getString("title"));
				// Dates are read as longs; zjiangDate is the value CouponAdapter later formats as
				// the win date.
				couponShow.setZjiangDate(items.getLong("zjiangDate"));
				couponShow.setJuanPrizeId(items.getInt("juanPrizeId"));
				couponShow.setErWeiMa(items.getString("erWeiMa"));
				couponShow.setPrizeName(items.getString("prizeName"));
				couponShow.setDjiangStartDate(items.getLong("djiangStartDate"));
				couponShow.setDjiangEndDate(items.getLong("djiangEndDate"));
				couponShow.setUserId(items.getInt("userId"));
				couponShow.setUserName(items.getString("userName"));
				// type keeps the server's number as it is: 1, 2 or 3 as listed in the class note,
				// mapped to labels later by CouponAdapter.
				couponShow.setType(items.getInt("type"));
				couponShow.setDjiangLocation(items.getString("djiangLocation"));
				list.add(couponShow);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//返回的数字
	private static int getIntResult(String path) {
		// Integer.parseInt does not trim, so an empty body or one with whitespace throws
		// NumberFormatException, which goes straight up to the caller.
		return Integer.parseInt(getNetworkResult(path));
	}

	//GET请求，返回内容；请求失败或状态不是200时抛出异常，由调用页面的catch提示失败
	private static String getNetworkResult(String path) {
		try {
			// INDEX ends with a separator, so every path starts directly with the action name.
			URL url = new URL(INDEX + path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set here, unlike FreebackData, which also limits the
			// read.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-type", "text/html");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				byte[] data = FileHelper.inputStreamtoByteArray(is);
				// The body is decoded with the platform default charset, which is UTF-8 on
				// Android.
				return new String(data);
			}
			// Any non-200 status becomes an exception that carries the status and path, so callers
			// cannot mistake an error page for a result.
			throw new IOException("HTTP " + conn.getResponseCode() + ": " + path);
		} catch (IOException e) {
			// Wrapping it as unchecked lets the one-line callers skip throws clauses; those that
			// declare throws Exception do so only because of URLEncoder.
			throw new UncheckedIOException(e);
		}
	}
}
