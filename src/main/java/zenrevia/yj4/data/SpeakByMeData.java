/*
 * Reads up to thirty rows of the local speakTable, highest myid first, into SpeakShow beans with a
 * detail link built from each row's myid.
 */
package zenrevia.yj4.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import zenrevia.yj4.bean.SpeakShow;
import zenrevia.yj4.tool.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class SpeakByMeData {

	private Context context;

	public SpeakByMeData() {
	}

	public SpeakByMeData(Context context) {
		this.context = context;
	}

	/**
	 * Created at the start of getSpeakListByMe and set to null in its finally block.
	 */
	private SQLiteHelper helper;

	private SQLiteDatabase db;

	public List<SpeakShow> getSpeakListByMe() {
		helper = new SQLiteHelper(context);
		db = helper.getReadableDatabase();
		db.beginTransaction();
		Cursor topicCursor = null;
		try {
			List<SpeakShow> topicIdList = new ArrayList<SpeakShow>();
			topicCursor = db.rawQuery(
					"SELECT * FROM speakTable order by myid desc limit 0 ,30;",
					new String[] {});
			while (topicCursor.moveToNext()) {
				SpeakShow speakShow = new SpeakShow();
				speakShow.set_id(topicCursor.getInt(topicCursor
						.getColumnIndex("_id")));
				speakShow.setTitle(topicCursor.getString(topicCursor
						.getColumnIndex("title")));
				int mid = topicCursor
						.getInt(topicCursor.getColumnIndex("myid"));
				// The link is relative: a row with myid 42 gets /speak/speak_detail.html?myid=42.
				speakShow.setShowUrl("/speak/speak_detail.html?myid=" + mid);
				speakShow.setContent(topicCursor.getString(topicCursor
						.getColumnIndex("contentText")));
				topicIdList.add(speakShow);
			}
			db.setTransactionSuccessful();
			// Returns an empty list for an empty table and null when any step throws.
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
