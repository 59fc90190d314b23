package zenrevia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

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
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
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
}
