/*
 * Robolectric tests of the news screen. Each test builds NewsIndexActivity from the manifest's
 * launch intent, finds a tab's list through its ViewPager page's fragment tag, and drives it with
 * Screen's helpers. Paging is checked through row counts and the latest toast. The
 * one-load-at-a-time rule and the per-page carousels are checked by counting live threads of
 * NewsFragment's classes, found by name.
 */
package zenrevia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zenrevia.Screen;
import zenrevia.main.yj4.activity.NewsContentShowActivity;

/**
 * The news job: the launcher's area tabs list the news server's items of their area, 15 a page, the
 * list's end loads the next page until a short page, and a tap opens the item's page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsIndexActivityTest {

	private NewsIndexActivity activity;

	private ListView list(int position) {
		Fragment fragment = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
		// The tag is the one FragmentPagerAdapter gives a page: "android:switcher:", then the
		// pager id, then the position. A page not yet created has no fragment, and this line then
		// throws NullPointerException.
		return (ListView) fragment.getView().findViewById(R.id.news_list_view);
	}

	// the start: the launcher activity of the manifest
	private ListView shownList(int position) {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("zenrevia.main");
		assertEquals(NewsIndexActivity.class.getName(), launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(NewsIndexActivity.class, launch).setup().get();
		ListView list = list(position);
		Screen.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	// the list's end, as the user scrolls there
	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		Screen.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// The scroll listener is called directly with SCROLL_STATE_IDLE, as a finished user scroll
		// would call it, and that call is what triggers the next-page load.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	// the carousels: threads running a runnable of NewsFragment, one a page whose view is there
	private static int carousels() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				// The pattern matches NewsFragment's anonymous classes such as NewsFragment$1. The
				// loop breaks after the first match, so each thread counts once.
				if (e.getMethodName().equals("run") && e.getClassName().matches("zenrevia\\.main\\.NewsFragment\\$\\d+")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	// the started loads of a next page
	private static long loads() {
		// getAllStackTraces lists only live threads, so a finished load no longer counts.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().equals("zenrevia.main.NewsFragment$AddLoadThread")).count();
	}

	private int shownPages() {
		int n = 0;
		for (int i = 0; i < 8; i++) {
			Fragment fragment = activity.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
			// A page counts only while its fragment still has a view, among positions 0 to 7.
			if (fragment != null && fragment.getView() != null) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void areaTabsListTheirNewsAndATapOpensTheItemPage() {
		ListView all = shownList(0);
		assertEquals(15, all.getCount());
		assertEquals("全部", activity.getString(R.string.area_all));

		ListView jiangcheng = list(1);
		Screen.waitFor(() -> jiangcheng.getAdapter() != null && jiangcheng.getAdapter().getCount() > 0);
		String texts = Screen.texts(jiangcheng);
		assertTrue(texts, texts.contains("江城区新增三座口袋公园") && texts.contains("江城夜市升级改造完成"));
		assertFalse(texts, texts.contains("阳西") || texts.contains("海滨"));

		// Tapping the first row must start NewsContentShowActivity with a go_url extra, and that
		// page's WebView must load exactly that address.
		all.getChildAt(0).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewsContentShowActivity.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("go_url");
		assertEquals("http://news-portal.example/news/show.html?id=21", url);
		NewsContentShowActivity page = Robolectric.buildActivity(NewsContentShowActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.news_content_show_webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theListEndLoadsTheNextPageUntilAShortPageAlsoAfterAPull() {
		ListView all = shownList(0);
		scrollToEnd(all);
		// 21 news in all: the second page has 6, fewer than a page, so loading stops there
		Screen.waitFor(() -> all.getCount() == 21);
		// This second end comes after a 6-row page, and 6 is fewer than 15, so nothing loads, the
		// no-more toast shows and the count stays 21.
		scrollToEnd(all);
		assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(21, all.getCount());

		// a pull shows the first page again in a new adapter, the shown one unchanged; the end then loads page 2
		ListAdapter shown = all.getAdapter();
		Screen.pull(all);
		Screen.waitFor(() -> all.getAdapter() != shown);
		assertEquals(15, all.getCount());
		assertEquals(21, shown.getCount());
		scrollToEnd(all);
		Screen.waitFor(() -> all.getCount() == 21);
	}

	@Test
	public void aShortTabHasNoMoreAndPagingKeepsOneCarouselAPage() {
		// Threads already running, for example carousels left by earlier tests in this JVM, serve
		// as the baseline.
		int before = carousels();
		shownList(0);
		// paging as a swipe to the page ends
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		pager.setCurrentItem(1, false);
		// 江城 has 3 news, fewer than a page: its end has no more
		ListView jiangcheng = list(1);
		Screen.waitFor(() -> jiangcheng.getAdapter() != null && jiangcheng.getAdapter().getCount() > 0);
		scrollToEnd(jiangcheng);
		assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(3, jiangcheng.getCount());

		// the pages next to the shown one keep their views; the others' carousels end, and start again with their views
		Screen.waitFor(() -> shownPages() == 3 && carousels() == before + 3);
		// With the ViewPager's default offscreen limit of one, item 1 keeps pages 0 to 2 and item
		// 4 keeps pages 3 to 5. That gives three views and three carousels each time, so carousels
		// of dropped pages must have ended.
		pager.setCurrentItem(4, false);
		Screen.waitFor(() -> shownPages() == 3 && carousels() == before + 3);
		pager.setCurrentItem(1, false);
		Screen.waitFor(() -> shownPages() == 3 && carousels() == before + 3);
	}

	@Test
	public void theListEndLoadsOnePageAtATimeAndAFailedPageIsLoadedAgain() throws Exception {
		ListView all = shownList(0);
		Screen.backend(false);
		try {
			// a server that takes the request and does not answer yet: the end is reached twice meanwhile
			try (ServerSocket silent = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
				scrollToEnd(all);
				scrollToEnd(all);
				assertEquals(1, loads());
			}
			// then the connection fails: a message, no new rows
			Screen.waitFor(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
			// Once the silent socket closes, the hung request fails with the load-failed toast,
			// and the list keeps its 15 rows.
			assertEquals(15, all.getCount());
			// a server that answers with an error status: the cached first page is not the next page
			HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			// A response length of -1 sends the 500 status with no body.
			failing.createContext("/", ex -> ex.sendResponseHeaders(500, -1));
			failing.start();
			try {
				// The latest toast already shows the failure text, so the wait is on the toast
				// count rising instead.
				int toasts = ShadowToast.shownToastCount();
				scrollToEnd(all);
				Screen.waitFor(() -> ShadowToast.shownToastCount() > toasts);
				assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
				assertEquals(15, all.getCount());
			} finally {
				failing.stop(0);
			}
		} finally {
			Screen.backend(true);
		}
		// With the backend back, the same end request that failed twice now loads page 2, which
		// shows the failures did not advance the page.
		scrollToEnd(all);
		Screen.waitFor(() -> all.getCount() == 21);
	}
}
