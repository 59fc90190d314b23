/*
 * Reads the newest thirty notices from the local noticeTable, ordered by myid descending, into
 * Notice beans for display.
 */
package zenrevia.yj4.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import zenrevia.yj4.bean.Notice;
import zenrevia.yj4.tool.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class NoticeData {

	private Context context;

	public NoticeData() {
	}

	public NoticeData(Context context) {
		this.context = context;
	}

	/**
	 * Reassigned on each getNoticeList call and cleared in its finally block.
	 */
	private SQLiteHelper helper;

	private SQLiteDatabase db;

	public List<Notice> getNoticeList() {
		helper = new SQLiteHelper(context);
		db = helper.getReadableDatabase();
		db.beginTransaction();
		Cursor topicCursor = null;
		try {
			List<Notice> topicIdList = new ArrayList<Notice>();
			topicCursor = db.rawQuery(
					"SELECT * FROM noticeTable order by myid desc limit 0 ,30;",
					new String[] {});
			// Both image paths are stored as relative paths and get the same fixed host prefix.
			// The show URL is used as stored.
			while (topicCursor.moveToNext()) {
				Notice notice = new Notice();
				notice.setProImagewap("http://portal.example"
						+ topicCursor.getString(topicCursor
								.getColumnIndex("proImageWap")));
				// Four leading spaces indent the description text.
				notice.setDescription("    "
						+ topicCursor.getString(topicCursor
								.getColumnIndex("description")));
				System.out.println("http://portal.example"
						+ topicCursor.getString(topicCursor
								.getColumnIndex("proImage")));
				notice.setProImageweb("http://portal.example"
						+ topicCursor.getString(topicCursor
								.getColumnIndex("proImage")));
				notice.setShowUrl(topicCursor.getString(topicCursor
						.getColumnIndex("wapShowUrl")));
				notice.setTitle(topicCursor.getString(topicCursor
						.getColumnIndex("title")));
				topicIdList.add(notice);
			}
			db.setTransactionSuccessful();
			// An empty table yields an empty list. Any exception falls through to return null
			// after the cursor is closed and the transaction ended.
			return topicIdList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (topicCursor != null) {
				topicCursor.close();
			}
			db = null;
			helper = null;
		}
		return null;
	}
}
