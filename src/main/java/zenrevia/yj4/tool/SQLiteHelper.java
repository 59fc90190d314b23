/*
 * Defines the app's local SQLite schema of five tables through SQLiteOpenHelper. That class calls
 * onCreate when the database file is first made, onUpgrade when the stored version is lower than
 * the requested one, and onOpen on every open. The one-argument constructor fixes the file name
 * and version 1, while the other lets callers choose both. Upgrading drops every table and
 * rebuilds it, so all local rows are lost whenever the version rises.
 */
package zenrevia.yj4.tool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/** 
 * @Description:本地数据库管理 
 */
public class SQLiteHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "storyTable";
	public static final String TABLE_NAME_advertisement = "advertisementTable";
	public static final String TABLE_NAME_notice = "noticeTable";
	public static final String TABLE_NAME_baoliao = "baoliaoTable";
	public static final String TABLE_NAME_speak = "speakTable";
	/**
	 * Tag for this class's Log.d messages.
	 */
	public static final String LOG_TAG = "YJ4_DB";
	private static final String DATABASE_NAME = "yj4.db";
	/**
	 * Raising this value makes onUpgrade run on existing databases, which empties every table.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * A different name opens a separate database file, and the version given here is what
	 * onUpgrade compares against.
	 */
	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * 使用默认数据库名和版本的构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.d(LOG_TAG, "DatabaseHelper Constructor");
	}

	/**
	 * 首次创建数据库时执行，创建全部本地表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(LOG_TAG, "DatabaseHelper onCreate");
		//本地故事表
		StringBuffer storySql = new StringBuffer();
		// Square brackets quote identifiers in SQLite; IF NOT EXISTS keeps the statement harmless
		// when the table is already present.
		storySql.append("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (");
		// AUTOINCREMENT never reuses ids of deleted rows, and the _id column name is what Android
		// cursor adapters expect.
		storySql.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		storySql.append("[targetId] INTEGER,");
		storySql.append("[title] TEXT,");
		storySql.append("[description] TEXT,");
		storySql.append("[showUrl] TEXT,");
		// SQLite gives DATETIME numeric affinity, so stored values may be either numbers or text.
		storySql.append("[publishTime] DATETIME ,");
		storySql.append("[proImage] TEXT );");
		
		//本地广告表
		StringBuffer advertisementSql = new StringBuffer();
		advertisementSql.append("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME_advertisement + "] (");
		advertisementSql.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		// myid is a separate column from _id, which is the local row key.
		advertisementSql.append("[myid] INTEGER,");
		advertisementSql.append("[type] INTEGER,");
		advertisementSql.append("[sort] INTEGER,");
		advertisementSql.append("[area] TEXT,");
		advertisementSql.append("[locationUrl] TEXT,");
		advertisementSql.append("[showUrl] TEXT,");
		advertisementSql.append("[title] TEXT ,");
		advertisementSql.append("[sdcardUrl] TEXT );");
		
		//本地公告表
		StringBuffer noticeSql = new StringBuffer();
		noticeSql.append("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME_notice + "] (");
		noticeSql.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		noticeSql.append("[myid] INTEGER,");
		noticeSql.append("[title] TEXT,");
		noticeSql.append("[description] TEXT,");
		noticeSql.append("[proImage] TEXT,");
		noticeSql.append("[proImageWap] TEXT,");
		noticeSql.append("[creater] TEXT,");
		noticeSql.append("[createTime] TEXT ,");
		noticeSql.append("[webShowUrl] TEXT ,");
		noticeSql.append("[wapShowUrl] TEXT ,");
		noticeSql.append("[statues] INTEGER ,");
		noticeSql.append("[remark] TEXT );");
		
		//本地爆料表
		StringBuffer baoliaoSql = new StringBuffer();
		baoliaoSql.append("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME_baoliao + "] (");
		baoliaoSql.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		baoliaoSql.append("[myid] INTEGER,");
		baoliaoSql.append("[title] TEXT,");
		// With INTEGER affinity, text that looks like an integer is converted and any other text
		// is stored as TEXT.
		baoliaoSql.append("[contentText] INTEGER,");
		baoliaoSql.append("[imageList] TEXT,");
		baoliaoSql.append("[creater] TEXT,");
		baoliaoSql.append("[createTime] TEXT,");
		baoliaoSql.append("[area] TEXT ,");
		baoliaoSql.append("[phone] TEXT ,");
		baoliaoSql.append("[address] TEXT ,");
		baoliaoSql.append("[companyName] TEXT ,");
		baoliaoSql.append("[userName] TEXT ,");
		baoliaoSql.append("[status] INTEGER ,");
		baoliaoSql.append("[userId] INTEGER ,");
		baoliaoSql.append("[remark] TEXT );");
		
		//本地发声表
		StringBuffer speakSql = new StringBuffer();
		// The speak table has exactly the same columns as the baoliao table.
		speakSql.append("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME_speak + "] (");
		speakSql.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		speakSql.append("[myid] INTEGER,");
		speakSql.append("[title] TEXT,");
		speakSql.append("[contentText] INTEGER,");
		speakSql.append("[imageList] TEXT,");
		speakSql.append("[creater] TEXT,");
		speakSql.append("[createTime] TEXT,");
		speakSql.append("[area] TEXT ,");
		speakSql.append("[phone] TEXT ,");
		speakSql.append("[address] TEXT ,");
		speakSql.append("[companyName] TEXT ,");
		speakSql.append("[userName] TEXT ,");
		speakSql.append("[status] INTEGER ,");
		speakSql.append("[userId] INTEGER ,");
		speakSql.append("[remark] TEXT );");
		
		//创建表
		db.execSQL(storySql.toString());
		db.execSQL(advertisementSql.toString());
		db.execSQL(noticeSql.toString());
		db.execSQL(baoliaoSql.toString());
		db.execSQL(speakSql.toString());
	}

	/**
	 * 当数据库版本号增加时要执行的方法
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(LOG_TAG, "DatabaseHelper onUpgrade");
		// Names are unbracketed here, which works because they contain no special characters.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_advertisement);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_notice);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_baoliao);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_speak);
		// Recreates the tables empty, with the current schema.
		onCreate(db);
	}

	/**
	 * 每次打开数据库时执行
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		// The base onOpen is kept in the call chain before logging.
		super.onOpen(db);
		Log.d(LOG_TAG, "DatabaseHelper onOpen");
	}
}
