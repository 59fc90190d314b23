/*
 * Keeps the app's local SQLite tables in step with a remote ad server each time the service
 * handles an intent. onHandleIntent calls init on the IntentService worker thread, and init runs
 * the sync steps one after another: an every-other-day refresh of existing advertisement rows,
 * incremental fetches of new advertisements and notices keyed by the highest id seen so far, and,
 * for a logged-in user, upserts of that user's speak and baoliao records. Each step opens its own
 * SQLiteHelper and transaction, reassigns the shared helper field, and closes both in its finally
 * block, so the steps never overlap. Progress markers (two max ids and the last refresh time) live
 * in one private SharedPreferences file, and images named by the server are cached to a local
 * directory by loadImage.
 */
package zenrevia.yj4.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import zenrevia.yj4.bean.Baoliao;
import zenrevia.yj4.bean.Speak;
import zenrevia.yj4.tool.DateHelper;
import zenrevia.yj4.tool.FileHelper;
import zenrevia.yj4.tool.LoginHelper;
import zenrevia.yj4.tool.ProjectHelper;
import zenrevia.yj4.tool.SDCardHelper;
import zenrevia.yj4.tool.SQLiteHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementService extends IntentService {

	/**
	 * All three progress markers share this preferences file; the keys below separate the
	 * advertisement max id, the notice max id and the last full refresh time.
	 */
	private static final String SHAREDPREFERENCES_NAME = "advertisement_references";
	private static final String ADVERTISEMENT_MAX_ID = "advertisement_MaxId";
	private static final String NOTICE_MAX_ID = "notice_MaxId";
	private static final String ADVERTISEMENT_REFRESHTIME = "advertisement_refreshTime";

	/**
	 * Every request is a GET: PATH takes no parameters, the advertisement and notice endpoints get
	 * a maxId query parameter, and the baoliao and speak endpoints get the login name as username.
	 */
	private static final String PATH = "http://adserver.example/advertisementAction!getAndroidUpdatePhoneDatabaseData";
	private static final String PATH_ADVERTISEMENT = "http://adserver.example/advertisementAction!getAndroidUpdateAdvertisementData";
	private static final String PATH_NOTICE = "http://adserver.example/noticeAction!getNoticeByMaxId";
	private static final String PATH_BAOLIAO = "http://adserver.example/baoliaoAction!getBaoliaoByUsername";
	private static final String PATH_SPEAK = "http://adserver.example/speakAction!getSpeakByUsername";

	/**
	 * Reassigned by every sync method, which also closes it in its finally block, so it is only
	 * valid during one method's run.
	 */
	private SQLiteHelper helper;
	private SQLiteDatabase db;
	private SQLiteDatabase advertisementDb;
	private SQLiteDatabase speakDb;
	private SQLiteDatabase baoliaoDb;

	public AdvertisementService(String name) {
		super(name);
	}

	/**
	 * The no-argument constructor is the one the system uses to instantiate a declared service;
	 * the string names the worker thread.
	 */
	public AdvertisementService() {
		super("AdvertisementService");
	}

	/**
	 * Returning null means clients can only start this service, not bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * Delegating to IntentService queues the intent for onHandleIntent on the worker thread;
	 * anything added here would run on the main thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {


		return super.onStartCommand(intent, flags, startId);

	}

	/**
	 * Each step catches exceptions raised inside its own try block, so one failing step does not
	 * stop the ones after it.
	 */
	private void init() {
		// The refresh runs before updateAdvertisementData, so it rewrites only rows stored by
		// earlier runs, not the ones appended in this run.
		if (checkTime()) {
			updatePhoneDatabaseData();
		}
		updateAdvertisementData();
		updateNoticeData();

		// Both user steps only open and close the database when no client user is logged in.
		updateUserBaoliaoData();
		updateUserSpeakData();
	}

	/**
	 * Fetches the logged-in user's speak records and upserts them into speakTable by the server id
	 * stored in myid. The whole batch is one transaction: if any field is missing or a createTime
	 * fails to parse, the exception skips setTransactionSuccessful and endTransaction rolls back
	 * every row written in this run.
	 */
	private void updateUserSpeakData() {
		helper = new SQLiteHelper(this);
		speakDb = helper.getWritableDatabase();
		speakDb.beginTransaction();

		Cursor c = null;

		try {
			if (LoginHelper.checkClientUserIsLogin(getApplicationContext())) {

				String json = "";
				HttpURLConnection conn = null;
				URL url = new URL(AdvertisementService.PATH_SPEAK
						+ "?username="
						+ LoginHelper.getLoginName(getApplicationContext()));
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Content-type", "json/html");
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("contentType", "utf-8");
				// A response code that cannot be read, for example after the five-second connect
				// timeout, returns at once; the finally block still ends the transaction
				// uncommitted and closes the helper and database.
				try {
					conn.getResponseCode();
				} catch (Exception e) {
					return;
				}
				// Only a 200 response has its body read into json; for other statuses the parse
				// below runs without a body.
				if (conn.getResponseCode() == 200) {

					InputStream is = conn.getInputStream();

					byte[] readData = FileHelper.inputStreamtoByteArray(is);
					json = new String(readData);

				}
				// The body must be an object whose Rows array holds one record per entry; every
				// listed field is required, since getString and getInt throw when a key is absent.
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray = jsonObject.getJSONArray("Rows");
				List<Speak> list = new ArrayList<Speak>();
				JSONObject items;
				for (int i = 0; i < jsonArray.length(); i++) {
					items = jsonArray.getJSONObject(i);
					Speak speak = new Speak();
					speak.setId(items.getInt("id"));
					speak.setTitle(items.getString("title"));
					speak.setContentText(items.getString("contentText"));
					speak.setImageList(items.getString("imageList"));
					speak.setCreater(items.getString("creater"));
					// createTime is parsed with DateHelper.sf here and formatted with the same
					// DateHelper.sf when written, so the stored text follows that formatter's
					// pattern.
					speak.setCreateTime(DateHelper.sf.parse(items
							.getString("createTime")));
					speak.setPhone(items.getString("phone"));
					speak.setAddress(items.getString("address"));
					speak.setCompanyName(items.getString("companyName"));
					speak.setUserName(items.getString("userName"));
					speak.setShowUrl(items.getString("showUrl"));
					speak.setArea(items.getString("area"));
					speak.setUserId(items.getInt("userId"));
					speak.setStatus(items.getInt("status"));
					speak.setRemark(items.getString("remark"));

					list.add(speak);
				}
				// A lookup on myid decides between UPDATE and INSERT for each parsed record, so
				// fetching the same record twice updates it instead of adding a duplicate row.
				for (int i = 0; i < list.size(); i++) {
					c = speakDb.rawQuery("SELECT * FROM speakTable where myid=?",
							new String[] { list.get(i).getId() + "" });

					if (c.moveToNext()) {
						speakDb.execSQL(
								"UPDATE speakTable SET title = ?, contentText = ?,imagelist = ?, creater =?,createTime = ?,area = ?,phone = ?,address = ?,companyName = ?,userName = ?,status = ?,userId = ?,remark = ? WHERE myid=?;",
								new Object[] { list.get(i).getTitle(),
										list.get(i).getContentText(),
										list.get(i).getImageList(),
										list.get(i).getCreater(),
										DateHelper.sf.format(list.get(i)
												.getCreateTime()),
										list.get(i).getArea(),
										list.get(i).getPhone(),
										list.get(i).getAddress(),
										list.get(i).getCompanyName(),
										list.get(i).getUserName(),
										list.get(i).getStatus(),
										list.get(i).getUserId(),
										list.get(i).getRemark(),
										list.get(i).getId() });
					} else {
						// The first column gets null, and the fourteen placeholders follow with
						// myid first and then the same fields, in the same order, as the UPDATE
						// above.
						speakDb.execSQL(
								"INSERT INTO speakTable VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { list.get(i).getId(),
										list.get(i).getTitle(),
										list.get(i).getContentText(),
										list.get(i).getImageList(),
										list.get(i).getCreater(),
										DateHelper.sf.format(list.get(i)
												.getCreateTime()),
										list.get(i).getArea(),
										list.get(i).getPhone(),
										list.get(i).getAddress(),
										list.get(i).getCompanyName(),
										list.get(i).getUserName(),
										list.get(i).getStatus(),
										list.get(i).getUserId(),
										list.get(i).getRemark() });
					}
					// Each per-record cursor is closed before the next query reassigns c.
					c.close();

				}
				// Reached only when every record is written; without it endTransaction discards
				// the batch.
				speakDb.setTransactionSuccessful();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction runs first, while speakDb is still open, so the transaction is
			// finished before the helper and database are closed.
			speakDb.endTransaction();
			if (c != null)
				c.close();
			if (helper != null)
				helper.close();
			if (speakDb != null)
				speakDb.close();
		}

	}

	/**
	 * Follows the same flow as updateUserSpeakData against baoliaoTable, except that parsing and
	 * writing happen only inside the 200 branch, so any other status ends the transaction with
	 * nothing written and no exception.
	 */
	private void updateUserBaoliaoData() {
		helper = new SQLiteHelper(this);
		baoliaoDb = helper.getWritableDatabase();
		baoliaoDb.beginTransaction();

		Cursor c = null;

		try {
			if (LoginHelper.checkClientUserIsLogin(getApplicationContext())) {
				URL url = new URL(AdvertisementService.PATH_BAOLIAO
						+ "?username="
						+ LoginHelper.getLoginName(getApplicationContext()));
				HttpURLConnection conn = null;
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Content-type", "json/html");
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("contentType", "utf-8");
				try {
					conn.getResponseCode();
				} catch (Exception e) {
					return;
				}
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();

					byte[] readData = FileHelper.inputStreamtoByteArray(is);
					String json = new String(readData);

					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsonArray = jsonObject.getJSONArray("Rows");
					List<Baoliao> list = new ArrayList<Baoliao>();
					JSONObject items;
					for (int i = 0; i < jsonArray.length(); i++) {
						items = jsonArray.getJSONObject(i);
						Baoliao baoliao = new Baoliao();
						baoliao.setId(items.getInt("id"));
						baoliao.setTitle(items.getString("title"));
						baoliao.setContentText(items.getString("contentText"));
						baoliao.setImageList(items.getString("imageList"));
						baoliao.setCreater(items.getString("creater"));
						baoliao.setCreateTime(DateHelper.sf.parse(items
								.getString("createTime")));
						baoliao.setPhone(items.getString("phone"));
						baoliao.setAddress(items.getString("address"));
						baoliao.setCompanyName(items.getString("companyName"));
						baoliao.setUserName(items.getString("userName"));
						baoliao.setShowUrl(items.getString("showUrl"));
						baoliao.setArea(items.getString("area"));
						baoliao.setUserId(items.getInt("userId"));
						baoliao.setStatus(items.getInt("status"));
						baoliao.setRemark(items.getString("remark"));

						list.add(baoliao);
					}
					// Upsert keyed on myid, as for speak records: an existing row is updated in
					// place, and a new one is inserted with null in the first column.
					for (int i = 0; i < list.size(); i++) {
						c = baoliaoDb.rawQuery(
								"SELECT * FROM baoliaoTable where myid=?",
								new String[] { list.get(i).getId() + "" });

						if (c.moveToNext()) {
							baoliaoDb.execSQL(
									"UPDATE baoliaoTable SET title = ?, contentText = ?,imagelist = ?, creater =?,createTime = ?,area = ?,phone = ?,address = ?,companyName = ?,userName = ?,status = ?,userId = ?,remark = ? WHERE myid=?;",
									new Object[] { list.get(i).getTitle(),
											list.get(i).getContentText(),
											list.get(i).getImageList(),
											list.get(i).getCreater(),
											DateHelper.sf.format(list.get(i)
													.getCreateTime()),
											list.get(i).getArea(),
											list.get(i).getPhone(),
											list.get(i).getAddress(),
											list.get(i).getCompanyName(),
											list.get(i).getUserName(),
											list.get(i).getStatus(),
											list.get(i).getUserId(),
											list.get(i).getRemark(),
											list.get(i).getId() });
						} else {
							baoliaoDb.execSQL(
									"INSERT INTO baoliaoTable VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
									new Object[] { list.get(i).getId(),
											list.get(i).getTitle(),
											list.get(i).getContentText(),
											list.get(i).getImageList(),
											list.get(i).getCreater(),
											DateHelper.sf.format(list.get(i)
													.getCreateTime()),
											list.get(i).getArea(),
											list.get(i).getPhone(),
											list.get(i).getAddress(),
											list.get(i).getCompanyName(),
											list.get(i).getUserName(),
											list.get(i).getStatus(),
											list.get(i).getUserId(),
											list.get(i).getRemark() });
						}
						c.close();

					}
					baoliaoDb.setTransactionSuccessful();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			baoliaoDb.endTransaction();
			if (c != null)
				c.close();
			if (helper != null)
				helper.close();
			if (baoliaoDb != null)
				baoliaoDb.close();
		}

	}

	/**
	 * Appends notices newer than the stored notice max id to noticeTable. Rows are inserted
	 * without a lookup, so a notice the server returns twice is stored twice.
	 */
	private void updateNoticeData() {
		helper = new SQLiteHelper(this);
		db = helper.getWritableDatabase();
		db.beginTransaction();

		Cursor c = null;
		// Read before the request so the same value is both sent as maxId and used as the start of
		// the running maximum.
		int maxId = getNoticeMaxId();

		try {
			String json = "";
			URL url = new URL(AdvertisementService.PATH_NOTICE + "?maxId="
					+ maxId);
			HttpURLConnection conn = null;
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-type", "json/html");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");

			try {
				conn.getResponseCode();
			} catch (Exception e) {
				return;
			}

			if (conn.getResponseCode() == 200) {

				InputStream is = conn.getInputStream();

				byte[] readData = FileHelper.inputStreamtoByteArray(is);
				json = new String(readData);

			}
			// The notice body is a bare JSON array, unlike the Rows wrapper used for speak and
			// baoliao.
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject items = jsonArray.getJSONObject(i);
				int myid = items.getInt("id");
				String title = items.getString("title");
				String description = items.getString("description");
				String proImage = items.getString("proImage");
				String proImageWap = items.getString("proImageWap");
				String creater = items.getString("creater");
				String createTime = items.getString("createTime");
				String webShowUrl = items.getString("webShowUrl");
				String wapShowUrl = items.getString("wapShowUrl");
				int statues = items.getInt("statues");
				String remark = items.getString("remark");
				// Running maximum: with stored maxId 40 and returned ids 41, 45 and 43, maxId ends
				// at 45, and the next call asks for notices after 45.
				if (myid > maxId) {
					maxId = myid;
				}

				db.execSQL("INSERT INTO noticeTable VALUES(null,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { myid, title, description, proImage,
								proImageWap, creater, createTime, webShowUrl,
								wapShowUrl, statues, remark });

			}
			// Saved only on this success path, so a failed batch leaves the marker unchanged and
			// the same notices are requested again.
			setNoticeMaxId(maxId);
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (c != null)
				c.close();
			if (db != null)
				db.close();
			if (helper != null)
				helper.close();
		}

	}

	/**
	 * Returns true when more than two days have passed since the last successful full refresh.
	 */
	private boolean checkTime() {
		Long now = new Date().getTime();
		long lastTime = getAdvertisementRefreshTime();
		// 1000*60*60*24*2 is 172,800,000 ms, which fits in an int. If the last refresh was at t, a
		// run at t + 172,800,001 refreshes, while one at exactly t + 172,800,000 does not, because
		// the comparison is strict.
		if (now - lastTime > 1000 * 60 * 60 * 24 * 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Rewrites existing advertisementTable rows from the server's full list. It runs only UPDATEs
	 * matched on myid, so an id not already stored is skipped. It reads the response code without
	 * the early-return guard the other steps have, so a network failure lands in the catch block.
	 */
	public void updatePhoneDatabaseData() {
		helper = new SQLiteHelper(this);
		db = helper.getWritableDatabase();
		db.beginTransaction();

		Cursor c = null;

		try {
			String json = "";

			URL url = new URL(AdvertisementService.PATH);
			HttpURLConnection conn = null;
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-type", "json/html");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");

			if (conn.getResponseCode() == 200) {

				InputStream is = conn.getInputStream();

				byte[] readData = FileHelper.inputStreamtoByteArray(is);
				json = new String(readData);

			}
			// A body that is not a JSON array throws here and leaves the refresh time unchanged,
			// so checkTime passes again on the next run.
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject items = jsonArray.getJSONObject(i);

				String showUrl = items.getString("showUrl");
				String title = items.getString("title");
				int myid = items.getInt("id");
				int sort = items.getInt("sort");
				int type = items.getInt("type");
				String locationUrl = items.getString("locationUrl");
				String area = items.getString("area");

				// The image is cached before the row is updated; loadImage catches its own errors,
				// so a failed download never blocks the update.
				loadImage(locationUrl);
				// The stored locationUrl gets the server host prefixed, so rows hold an absolute
				// image URL while loadImage works from the relative path.
				String sql = "UPDATE advertisementTable SET showUrl = ?, title = ?,locationUrl = ?,area = ?, type = ? , sort = ? WHERE myid=?;";
				db.execSQL(sql, new Object[] { showUrl, title,
						"http://adserver.example" + locationUrl, area, type,
						sort, myid });
			}
			// Stamped only after every row is written, so a failed refresh is retried on the next
			// start instead of waiting two days.
			setAdvertisementRefreshTime(new Date().getTime());
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (c != null)
				c.close();
			if (db != null)
				db.close();
			if (helper != null)
				helper.close();
		}

	}

	/**
	 * Downloads the image at the server path locationUrl into the app's image directory, using the
	 * SD card path when SDCardHelper reports it usable and the storage path otherwise. The local
	 * name is the part after the last slash, so "/upload/ad/a1.jpg" becomes "a1.jpg"; a string
	 * with no slash is used whole because lastIndexOf returns -1. Any failure is printed and
	 * swallowed.
	 */
	private void loadImage(String locationUrl) {
		try {
			if (SDCardHelper.checkSDCardIsEnable()) {

				File file = new File(
						ProjectHelper.getYJ4PejectImageSDCardSavePath()
								+ locationUrl.substring(
										locationUrl.lastIndexOf("/") + 1,
										locationUrl.length()));
				File fileDir = new File(
						ProjectHelper.getYJ4PejectImageSDCardSavePath());
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				// Existence is the only cache check: a file with this name is never downloaded
				// again, so two URLs ending in the same name share one cached file.
				if (!file.exists()) {
					URL url = new URL("http://adserver.example" + locationUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5 * 1000);
					// 设置请求方法
					conn.setRequestMethod("GET");
					// 获得数据输入流;服务器返回的响应码200，是成功
					conn.setDoInput(true);
					// A non-200 response writes nothing and creates no file, so the next call
					// tries again.
					if (conn.getResponseCode() == 200) {
						// 将数据读出来
						InputStream is = conn.getInputStream();
						// 将读出的数据储存到本地文件
						FileOutputStream fos = new FileOutputStream(file);
						try {
							// 每次写的字节流数组大小
							byte[] buffer = new byte[1024];
							int len = -1;// 定义读取是否完成标识
							while ((len = is.read(buffer)) != -1) {
								fos.write(buffer, 0, len);
							}
						} catch (Exception e) {
							// 下载中断时删除不完整的文件，下次重新下载
							file.delete();
							throw e;
						} finally {
							is.close();
							fos.close();
						}
					}
				}

			} else {
				// Mirrors the SD-card branch with the storage path; both branches build the file
				// name the same way updateAdvertisementData builds sdcardUrl.
				File file = new File(
						ProjectHelper.getYJ4PejectImageStorageSavePath()
								+ locationUrl.substring(
										locationUrl.lastIndexOf("/") + 1,
										locationUrl.length()));
				File fileDir = new File(
						ProjectHelper.getYJ4PejectImageStorageSavePath());
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				if (!file.exists()) {
					URL url = new URL("http://adserver.example" + locationUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5 * 1000);
					// 设置请求方法
					conn.setRequestMethod("GET");
					// 获得数据输入流;服务器返回的响应码200，是成功
					conn.setDoInput(true);
					if (conn.getResponseCode() == 200) {
						// 将数据读出来
						InputStream is = conn.getInputStream();
						// 将读出的数据储存到本地文件
						FileOutputStream fos = new FileOutputStream(file);
						try {
							// 每次写的字节流数组大小
							byte[] buffer = new byte[1024];
							int len = -1;// 定义读取是否完成标识
							while ((len = is.read(buffer)) != -1) {
								fos.write(buffer, 0, len);
							}
						} catch (Exception e) {
							// 下载中断时删除不完整的文件，下次重新下载
							file.delete();
							throw e;
						} finally {
							is.close();
							fos.close();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches advertisements with ids above the stored advertisement max id, downloads each image,
	 * and inserts a row holding both the absolute image URL and the local file path. As with
	 * notices, rows are inserted without a lookup, and the max id advances only when the whole
	 * batch succeeds.
	 */
	public void updateAdvertisementData() {
		helper = new SQLiteHelper(this);
		advertisementDb = helper.getWritableDatabase();
		advertisementDb.beginTransaction();

		Cursor c = null;
		// Read here as the start of the running maximum; the request URL below reads the same
		// preference again.
		int maxId = getAdvertisementMaxId();
		try {

			URL url = new URL(AdvertisementService.PATH_ADVERTISEMENT + "?maxId="
					+ getAdvertisementMaxId());
			HttpURLConnection conn = null;
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-type", "json/html");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");
			try {
				conn.getResponseCode();
			} catch (Exception e) {
				return;
			}
			// For other statuses parsing is skipped, and the transaction ends uncommitted with
			// nothing written.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();

				byte[] readData = FileHelper.inputStreamtoByteArray(is);
				String json = new String(readData);

				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject items = jsonArray.getJSONObject(i);

					String showUrl = items.getString("showUrl");
					String title = items.getString("title");
					int myid = items.getInt("id");

					if (myid > maxId) {
						maxId = myid;
					}

					int sort = items.getInt("sort");
					int type = items.getInt("type");
					String locationUrl = items.getString("locationUrl");
					String area = items.getString("area");
					// Builds the path loadImage writes to from the same directory choice and
					// last-segment rule, so the row points at the cached file; it is stored even
					// if the download fails.
					String sdcardUrl = (SDCardHelper.checkSDCardIsEnable() ? ProjectHelper
							.getYJ4PejectImageSDCardSavePath() : ProjectHelper
							.getYJ4PejectImageStorageSavePath())
							+ locationUrl.substring(
									locationUrl.lastIndexOf("/") + 1,
									locationUrl.length());

					loadImage(locationUrl);

					// After the leading null the columns get myid, type, sort, area, the absolute
					// image URL, showUrl, title and the local file path.
					advertisementDb.execSQL(
							"INSERT INTO advertisementTable VALUES(null,?,?,?,?,?,?,?,?)",
							new Object[] { myid, type, sort, area,
									"http://adserver.example" + locationUrl, showUrl,
									title, sdcardUrl });

				}
				// For example, with stored 100 and returned ids 101 and 104, 104 is saved, and the
				// next request sends maxId=104.
				setAdvertisementMaxId(maxId);
				advertisementDb.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			advertisementDb.endTransaction();
			if (c != null)
				c.close();
			if (advertisementDb != null)
				advertisementDb.close();
			if (helper != null)
				helper.close();
		}

	}

	/**
	 * Returns 0 when nothing has been saved yet, so the first request asks for everything above id
	 * 0; a preference error also yields 0.
	 */
	public int getAdvertisementMaxId() {
		int MaxId = 0;
		try {
			SharedPreferences save = getSharedPreferences(SHAREDPREFERENCES_NAME,
					Context.MODE_PRIVATE);
			MaxId = save.getInt(ADVERTISEMENT_MAX_ID, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return MaxId;
	}

	/**
	 * commit writes synchronously, so the new value is stored before the caller marks its
	 * transaction successful.
	 */
	public void setAdvertisementMaxId(int MaxId) {
		try {
			SharedPreferences save = getSharedPreferences(SHAREDPREFERENCES_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor;
			editor = save.edit();

			editor.putInt(ADVERTISEMENT_MAX_ID, MaxId);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same default-to-0 rule as the advertisement max id, under its own key.
	 */
	public int getNoticeMaxId() {
		int MaxId = 0;
		try {

			SharedPreferences save = getSharedPreferences(SHAREDPREFERENCES_NAME,
					Context.MODE_PRIVATE);
			MaxId = save.getInt(NOTICE_MAX_ID, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return MaxId;
	}

	public void setNoticeMaxId(int MaxId) {
		try {
			SharedPreferences save = getSharedPreferences(SHAREDPREFERENCES_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor;
			editor = save.edit();

			editor.putInt(NOTICE_MAX_ID, MaxId);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getAdvertisementRefreshTime() {
		long refreshTime = 0;
		try {

			SharedPreferences save = getSharedPreferences(SHAREDPREFERENCES_NAME,
					Context.MODE_PRIVATE);
			// When no time has been stored, this default lies far below the current epoch time in
			// milliseconds, so checkTime returns true and the first run performs the full refresh.
			refreshTime = save.getLong(ADVERTISEMENT_REFRESHTIME, 131112L);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return refreshTime;
	}

	/**
	 * Called with the current epoch time in milliseconds after a successful refresh; putLong
	 * unboxes the Long.
	 */
	public void setAdvertisementRefreshTime(Long time) {
		try {
			SharedPreferences save = getSharedPreferences(SHAREDPREFERENCES_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor;
			editor = save.edit();

			editor.putLong(ADVERTISEMENT_REFRESHTIME, time);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the IntentService worker thread one intent at a time, so the blocking network and
	 * database calls in init stay off the main thread; IntentService stops the service once its
	 * queue is empty.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		init();

	}

}
