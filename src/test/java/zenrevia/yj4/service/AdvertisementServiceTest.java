/*
 * Runs AdvertisementService synchronously through Screen.runSync and checks the rows it writes to
 * advertisementTable, noticeTable, speakTable and baoliaoTable, plus the ad image files on the
 * card. The helpers column and exec each open and close their own SQLiteHelper connection, so
 * assertions read what the service has stored and edits land before the next run. The tests cover
 * a first run, repeats inside and past the two-day refresh window, a run whose inserts fail, a
 * logged-in run, and the news tab's ad carousel reading the stored ads.
 */
package zenrevia.yj4.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import zenrevia.Screen;
import zenrevia.main.CategoryTabStrip;
import zenrevia.main.NewsIndexActivity;
import zenrevia.main.R;
import zenrevia.main.yj4.activity.ActivityContentShowActivity;
import zenrevia.yj4.tool.LoginHelper;
import zenrevia.yj4.tool.ProjectHelper;
import zenrevia.yj4.tool.SQLiteHelper;

/**
 * The background sync (seed ads 1-7, notices 1-3, alice's speaks 2, 7, 12 and tip 3) and the ad
 * carousel of the news tab that shows what it stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementServiceTest {

	/**
	 * Host part of every expected ad URL, both the image locationUrl and the showUrl.
	 */
	private static final String ADSERVER = "http://adserver.example";

	private Application app;

	@Before
	public void setUp() {
		// The card is marked as mounted before each test because the ad images are saved under its
		// path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
	}

	/** First column of each row, as text. */
	private List<String> column(String sql, String... args) {
		// Values are read with getString, so integer columns come back as text, e.g. myid 7 as
		// "7", which lets the lists be compared to string lists.
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = new SQLiteHelper(app).getReadableDatabase();
		// The cursor is closed by try-with-resources and the connection right after, so no query
		// holds the database open across a sync run.
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		}
		db.close();
		return list;
	}

	/**
	 * Writes through a separate connection and closes it. The tests use it to change stored rows
	 * or to add and drop triggers between runs.
	 */
	private void exec(String sql, Object... args) {
		SQLiteDatabase db = new SQLiteHelper(app).getWritableDatabase();
		db.execSQL(sql, args);
		db.close();
	}

	/**
	 * An explicit intent for the service, used for every run after the first, which instead takes
	 * the intent the application started.
	 */
	private Intent sync() {
		return new Intent(app, AdvertisementService.class);
	}

	@Test
	public void syncStoresAdsImagesAndNoticesOnceAndRefreshesAdsEveryTwoDays() {
		// Deletes images 1-7 first, so the later length checks prove this run saved them rather
		// than finding files left from before.
		String images = ProjectHelper.getYJ4PejectImageSDCardSavePath();
		for (int id = 1; id <= 7; id++) {
			new File(images + id + ".png").delete();
		}
		// the application starts the sync when the app starts
		Screen.runSync(shadowOf(app).getNextStartedService());

		// The ids are sorted and compared as a whole list, so each of the seven ads must be stored
		// exactly once.
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7"), column("SELECT myid FROM advertisementTable ORDER BY myid"));
		// Ad 7 is checked field by field. Its sdcardUrl must be the card path of its image, the
		// images folder plus 7.png.
		assertEquals(Arrays.asList("2|2|全部,阳春,海陵|" + ADSERVER + "/img/adv/7.png|" + ADSERVER + "/adv/show.html?id=7|山水海岛优惠券|" + images + "7.png"),
				column("SELECT type||'|'||sort||'|'||area||'|'||locationUrl||'|'||showUrl||'|'||title||'|'||sdcardUrl FROM advertisementTable WHERE myid=7"));
		for (int id = 1; id <= 7; id++) {
			assertTrue(id + ".png", new File(images + id + ".png").length() > 0);
		}
		// The notice image paths are expected relative, as sent, while wapShowUrl is a full URL.
		assertEquals(Arrays.asList("1|客户端上线公告|本地资讯安卓客户端正式上线。|/img/notice/1.png|/img/notice/1_wap.png|管理员|http://portal.example/notice/show.html?id=1|1",
				"2|活动奖品领取须知|中奖后请在兑奖期内凭兑奖码到兑奖地点领取。|/img/notice/2.png|/img/notice/2_wap.png|管理员|http://portal.example/notice/show.html?id=2|1",
				"3|系统维护通知|本周日凌晨两点至四点进行系统维护。|/img/notice/3.png|/img/notice/3_wap.png|管理员|http://portal.example/notice/show.html?id=3|1"),
				column("SELECT myid||'|'||title||'|'||description||'|'||proImage||'|'||proImageWap||'|'||creater||'|'||wapShowUrl||'|'||statues FROM noticeTable ORDER BY myid"));
		// createTime holds a formatted local time, so only its shape is checked, not its value.
		assertTrue(column("SELECT createTime FROM noticeTable").get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// nobody logged in: no user posts
		assertEquals(0, column("SELECT myid FROM speakTable UNION ALL SELECT myid FROM baoliaoTable").size());

		// a second run within two days asks only above the max ids and leaves the stored rows alone
		exec("UPDATE advertisementTable SET title = ? WHERE myid = ?", "旧标题", 3);
		// The title changed just before this run is the marker: had this run rewritten ad 3, the
		// title would be back to its served value.
		Screen.runSync(sync());
		assertEquals(7, column("SELECT myid FROM advertisementTable").size());
		assertEquals(3, column("SELECT myid FROM noticeTable").size());
		assertEquals(Arrays.asList("旧标题"), column("SELECT title FROM advertisementTable WHERE myid=3"));

		// two days later the run brings every stored ad up to date, still adding none
		app.getSharedPreferences("advertisement_references", 0).edit()
				.putLong("advertisement_refreshTime", System.currentTimeMillis() - 49L * 3600 * 1000).commit();
		// The refresh time stored above is 49 h ago, one hour past the 48 h of two days, so this
		// run must refresh. 49 × 3600 × 1000 = 176,400,000 ms.
		Screen.runSync(sync());
		// The marker title is replaced by the served one, which shows that the stored ad was
		// updated in place.
		assertEquals(Arrays.asList("阳东阳春周末游"), column("SELECT title FROM advertisementTable WHERE myid=3"));
		assertEquals(7, column("SELECT myid FROM advertisementTable").size());
	}

	@Test
	public void aRunWhoseStoringFailsLeavesItsAdsAndNoticesToTheNextRun() {
		// the tables refuse ad 1 and notice 1, the oldest, which come last, as a full storage does
		exec("CREATE TRIGGER refuseAd BEFORE INSERT ON advertisementTable WHEN NEW.myid = 1 BEGIN SELECT RAISE(ABORT, 'full'); END");
		exec("CREATE TRIGGER refuseNotice BEFORE INSERT ON noticeTable WHEN NEW.myid = 1 BEGIN SELECT RAISE(ABORT, 'full'); END");
		Screen.runSync(sync());
		// No rows at all, although six ads and two notices came before the refused ones, means a
		// failed run keeps none of its list.
		assertEquals(0, column("SELECT myid FROM advertisementTable UNION ALL SELECT myid FROM noticeTable").size());

		exec("DROP TRIGGER refuseAd");
		exec("DROP TRIGGER refuseNotice");
		// With the triggers gone, the same run must now store all seven ads and three notices. The
		// earlier failed run therefore left nothing that blocks them.
		Screen.runSync(sync());
		assertEquals(7, column("SELECT myid FROM advertisementTable").size());
		assertEquals(3, column("SELECT myid FROM noticeTable").size());
	}

	@Test
	public void loggedInSyncStoresThatUsersPostsOnly() throws Exception {
		// Logs alice in through LoginHelper on a thread other than the main one, so the syncs that
		// follow run for a logged-in user.
		Screen.offMain(() -> LoginHelper.getLoginByUsernameAndUserPassword("alice", "alice1234", app));

		// Two runs, so the distinct-id checks below catch any post stored again by the second run.
		Screen.runSync(sync());
		Screen.runSync(sync());

		List<String> speaks = column("SELECT myid FROM speakTable ORDER BY myid");
		// containsAll rather than equals: other ids may be present, as long as the check below
		// shows every row belongs to alice.
		assertTrue(speaks.toString(), speaks.containsAll(Arrays.asList("2", "7", "12")));
		// no other user's post, and each post once after two runs
		assertEquals(Arrays.asList("alice"), column("SELECT DISTINCT userName FROM speakTable UNION SELECT DISTINCT userName FROM baoliaoTable"));
		assertEquals(speaks.size(), column("SELECT DISTINCT myid FROM speakTable").size());
		// imageList keeps the single relative image path as sent, and userId is alice's user id,
		// 2.
		assertEquals(Arrays.asList("灯光秀好看|海滨公园的灯光秀值得一看。|/img/speak/7.png|alice|13800000002|江城书店|2|1"),
				column("SELECT title||'|'||contentText||'|'||imageList||'|'||creater||'|'||phone||'|'||companyName||'|'||userId||'|'||status FROM speakTable WHERE myid=7"));
		List<String> tips = column("SELECT myid FROM baoliaoTable ORDER BY myid");
		assertTrue(tips.toString(), tips.contains("3"));
		assertEquals(tips.size(), column("SELECT DISTINCT myid FROM baoliaoTable").size());
		assertEquals(Arrays.asList("占道经营|东风路人行道被摊位占用。|alice|2"),
				column("SELECT title||'|'||contentText||'|'||userName||'|'||userId FROM baoliaoTable WHERE myid=3"));
	}

	@Test
	public void newsTabShowsTheAdsOfItsArea() {
		// Syncs first so that advertisementTable holds the ads the carousel reads.
		Screen.runSync(sync());
		NewsIndexActivity activity = Robolectric.buildActivity(NewsIndexActivity.class).setup().get();

		// 全部: the four newest of the five type 1 ads, one dot each
		ViewGroup all = newsPage(activity, 0);
		assertEquals(4, ((ViewPager) all.findViewById(R.id.adv_pager)).getAdapter().getCount());
		// The viewGroup holds one indicator dot per pager page, so its child count must match the
		// adapter count.
		assertEquals(4, ((ViewGroup) all.findViewById(R.id.viewGroup)).getChildCount());

		// the user taps the 阳春 tab: its one type 1 ad (3), not the type 2 ad 7 of the same area
		((ViewGroup) ((CategoryTabStrip) activity.findViewById(R.id.category_strip)).getChildAt(0)).getChildAt(4).performClick();
		// Tab 4 of the strip maps to pager position 4, the 阳春 page.
		ViewGroup yangchun = newsPage(activity, 4);
		ViewPager pager = (ViewPager) yangchun.findViewById(R.id.adv_pager);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(1, ((ViewGroup) yangchun.findViewById(R.id.viewGroup)).getChildCount());
		// The pager makes its page views after layout, so the test waits for the single page view
		// before tapping it.
		Screen.waitFor(() -> pager.getChildCount() == 1);
		pager.getChildAt(0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityContentShowActivity.class.getName(), next.getComponent().getClassName());
		// The tapped ad's showUrl goes out as the go_url extra, and id=3 confirms that the 阳春 type
		// 1 ad was the one shown.
		assertEquals(ADSERVER + "/adv/show.html?id=3", next.getStringExtra("go_url"));
	}

	/** The view of the news page of an area, once the pager has made it. */
	private ViewGroup newsPage(NewsIndexActivity activity, int position) {
		// FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>,
		// which is how a page fragment is found here.
		String tag = "android:switcher:" + R.id.view_pager + ":" + position;
		// The fragment and its view appear only once the pager has made that position, e.g. after
		// the tab click for position 4.
		Screen.waitFor(() -> {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null;
		});
		return (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}
}
