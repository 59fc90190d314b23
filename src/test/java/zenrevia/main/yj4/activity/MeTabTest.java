/*
 * Robolectric tests of the "me" tab, the screens it opens and the footer tabs of the five tab
 * screens. One test clicks the tab's rows and buttons and checks which activity each click starts,
 * then logs in and out between a stop and a restart. Others cover the feedback form, the version
 * check with and without the backend, how the news tab limits its own version check, and every
 * footer tap. A nested shadow lets the update download be queued, and the helper assertOpens reads
 * the activity that a click started.
 */
package zenrevia.main.yj4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zenrevia.Screen;
import zenrevia.main.NewsIndexActivity;
import zenrevia.main.R;
import zenrevia.yj4.tool.LoginHelper;

/**
 * The "me" tab and what it opens (feedback, version check), and the footer tabs of the five tab screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	/**
	 * The application context, shared by the login calls, the shared preferences and the download
	 * and package services that the tests read.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void meTabRowsAndButtonsOpenTheirPages() throws Exception {
		// setup() runs create, start and resume, so the list rows and buttons exist and can be
		// clicked right away.
		ActivityController<MeActivity> tab = Robolectric.buildActivity(MeActivity.class).setup();
		MeActivity out = tab.get();
		ListView rows = out.findViewById(R.id.me_listview_first);
		// Screen.texts gives each row's text followed by a newline, so the five rows must appear
		// in exactly this order.
		assertEquals("注册登录\n关于我们\n意见反馈\n检查升级\n帮助中心\n", Screen.texts(rows));
		assertOpens(out, rows.getChildAt(0), LoginActivity.class);
		assertEquals("http://www.company.example/about.html", assertOpens(out, rows.getChildAt(1), ActivityContentShowActivity.class).getStringExtra("go_url"));
		assertOpens(out, rows.getChildAt(2), FeedbackActivity.class);
		assertOpens(out, rows.getChildAt(3), UpdateVersionActivity.class);
		assertEquals("http://www.company.example/platform/wap/index.html", assertOpens(out, rows.getChildAt(4), ActivityContentShowActivity.class).getStringExtra("go_url"));
		assertOpens(out, out.findViewById(R.id.me_user_function_btn1), CouponListActivity.class);
		assertOpens(out, out.findViewById(R.id.me_user_function_btn2), NoticeListActivity.class);
		// Without a login, buttons 3 and 4 only show a toast and start nothing. Resetting the
		// toast first means the text that is read back comes from this click alone.
		for (int btn : new int[] {R.id.me_user_function_btn3, R.id.me_user_function_btn4}) {
			ShadowToast.reset();
			out.findViewById(btn).performClick();
			assertEquals("您还没登录哟！", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(out).getNextStartedActivity());
		}

		// logged in on the login page, back to the tab
		tab.pause().stop();
		// The login call runs off the main thread through Screen.offMain and returns whether it
		// succeeded.
		assertTrue(Screen.offMain(() -> LoginHelper.getLoginByUsernameAndUserPassword("test", "12345678", ctx)));
		tab.restart().resume();
		TextView name = out.findViewById(R.id.me_user_heart_username);
		assertEquals("test", name.getText().toString());
		assertOpens(out, name, UserInfoActivity.class);
		// Once logged in, the first row leads to the user page, not the login page.
		assertOpens(out, rows.getChildAt(0), UserInfoActivity.class);
		assertOpens(out, out.findViewById(R.id.me_user_function_btn3), SpeakListActivity.class);
		assertOpens(out, out.findViewById(R.id.me_user_function_btn4), BaoliaoListActivity.class);

		// logged out on the user page, back to the tab
		tab.pause().stop();
		LoginHelper.getLogout(ctx);
		tab.restart().resume();
		// After the logout, the resumed tab shows an empty name, and tapping that name starts no
		// activity.
		assertEquals("", name.getText().toString());
		name.performClick();
		assertNull(shadowOf(out).getNextStartedActivity());
	}

	@Test
	public void feedbackIsSentOnlyWithContentAndContact() {
		// Each failed attempt below leaves the form open. Only a valid send finishes the activity.
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText content = feedback.findViewById(R.id.feedback_content_edit);
		EditText contact = feedback.findViewById(R.id.feedback_contact_edit);
		View submit = feedback.findViewById(R.id.submit_button);
		// Content made only of spaces counts as empty, so the content message appears even though
		// a contact is filled in.
		content.setText("   ");
		contact.setText("13900000006");
		submit.performClick();
		assertEquals("没有输入到内容", ShadowToast.getTextOfLatestToast());
		content.setText("希望增加天气预报");
		// A contact made only of a space is refused in the same way.
		contact.setText(" ");
		submit.performClick();
		assertEquals("没有输入联系方式", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		contact.setText("13900000006");
		submit.performClick();
		// Sending runs asynchronously, so the test waits for the activity to finish before it
		// reads the success toast.
		Screen.waitFor(feedback::isFinishing);
		assertEquals("意见反馈成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = LegacyStorageRequest.class)
	public void versionCheckOffersNewerVersionOrSaysNewest() throws Exception {
		// External storage must read as mounted before the update can be downloaded.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 服务器上是 versionCode 2，本机是 1
		UpdateVersionActivity check = Robolectric.buildActivity(UpdateVersionActivity.class).setup().get();
		// The check runs off the main thread, so the test waits until its dialog appears.
		Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要更新吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		SharedPreferences download = check.getSharedPreferences("downloadcomplete", 0);
		// After the positive button, the download is queued and its id is saved under the key
		// "refernece" (spelled as it stands). The test waits for that key, then uses the id to
		// look up the single request.
		Screen.waitFor(() -> download.contains("refernece"));
		assertEquals(1, shadowOf(dm).getRequestCount());
		long id = download.getLong("refernece", -1);
		assertEquals("http://server.example/download/yj4-1.1.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());

		// Raising the installed versionCode to 2 makes the local version match the server's, so
		// the second check finds nothing newer.
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionCode = 2;
		UpdateVersionActivity newest = Robolectric.buildActivity(UpdateVersionActivity.class).setup().get();
		Screen.waitFor(newest::isFinishing);
		assertEquals("已经是最新版的了", ShadowToast.getTextOfLatestToast());
		// The latest dialog is still the first one, which proves the second check opened no
		// dialog.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void versionCheckWithoutNetworkSaysItFailed() throws Exception {
		// The backend is switched off only for this check. The finally block turns it back on even
		// if the wait fails, so other tests still reach it.
		Screen.backend(false);
		try {
			UpdateVersionActivity check = Robolectric.buildActivity(UpdateVersionActivity.class).setup().get();
			Screen.waitFor(check::isFinishing);
		} finally {
			Screen.backend(true);
		}
		assertEquals("检查更新失败，请查看网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsTabChecksVersionAtMostEveryTwoDays() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SharedPreferences refresh = ctx.getSharedPreferences("version_references", 0);
		// The time is taken before the screen is built, so a check made by the screen must record
		// a refresh time that is at least this value.
		long before = System.currentTimeMillis();
		Robolectric.buildActivity(NewsIndexActivity.class).setup();
		Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("确定要更新吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(refresh.getLong("version_refreshTime", 0) >= before);

		// 上次检查在一天前：这次不查，直到首页新闻出来也没有对话框，检查时间不变
		ShadowAlertDialog.reset();
		// 24 × 3600 × 1000 = 86,400,000 ms, which is one day. That is less than the interval
		// between checks, so this start must skip the check and leave the stored time unchanged.
		long dayAgo = System.currentTimeMillis() - 24 * 3600 * 1000L;
		refresh.edit().putLong("version_refreshTime", dayAgo).commit();
		View root = Robolectric.buildActivity(NewsIndexActivity.class).setup().get().getWindow().getDecorView();
		// The test waits until the news page has loaded. By then any version check would already
		// have shown its dialog.
		Screen.waitFor(() -> Screen.texts(root).contains("20"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(dayAgo, refresh.getLong("version_refreshTime", 0));
	}

	@Test
	public void footerOfEachTabScreenOpensChosenTabAndClosesItself() {
		// 新闻首页这里不做版本检查
		ctx.getSharedPreferences("version_references", 0).edit().putLong("version_refreshTime", System.currentTimeMillis()).commit();
		// The three arrays are parallel. footers[s] is the id prefix used by screen s, and tabs[t]
		// is the id suffix for target tab t. For example, s = 0 and t = 1 give the id
		// "main_tab_yj_activity".
		Class<?>[] screens = {NewsIndexActivity.class, ActivityIndexActivity.class, SpeakActivity.class, StoryIndexActivity.class, MeActivity.class};
		String[] footers = {"main", "activity", "speak", "story", "me"};
		String[] tabs = {"news", "activity", "speak", "story", "me"};
		for (int s = 0; s < screens.length; s++) {
			for (int t = 0; t < tabs.length; t++) {
				@SuppressWarnings("unchecked")
				Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[s]).create().get();
				int id = ctx.getResources().getIdentifier(footers[s] + "_tab_yj_" + tabs[t], "id", ctx.getPackageName());
				screen.findViewById(id).performClick();
				Intent next = shadowOf(screen).getNextStartedActivity();
				String where = screens[s].getSimpleName() + " -> " + tabs[t];
				// Tapping the screen's own tab (s == t) starts nothing and keeps the screen open.
				// Any other tab starts screens[t] and finishes the current screen.
				if (s == t) {
					assertNull(where, next);
					assertFalse(where, screen.isFinishing());
				} else {
					assertEquals(where, screens[t].getName(), next.getComponent().getClassName());
					assertTrue(where, screen.isFinishing());
				}
				// For the story screen, the test waits until its list has an adapter, so the
				// list's load completes within this iteration.
				if (screen instanceof StoryIndexActivity) {
					ListView list = screen.findViewById(R.id.story_list_view);
					Screen.waitFor(() -> list.getAdapter() != null);
				}
			}
		}
	}

	/**
	 * The app targets SDK 22 (legacy storage), for which Android makes any public directory ("download")
	 * itself; Robolectric's request always applies the newer rule that takes only the standard names.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * The real Request that this shadow stands in for. It is returned so that calls chained on
		 * the request keep working on the same object.
		 */
		@RealObject
		private DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// Takes the public directory for any dirType, creates it if needed, then sets the
			// destination under it. This avoids the check that accepts only the standard directory
			// names.
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}

	/**
	 * Clicks the view, takes the next activity that was started from the given activity, and
	 * asserts its class. The intent is returned so callers can check its extras, such as "go_url".
	 */
	private static Intent assertOpens(Activity from, View view, Class<? extends Activity> page) {
		view.performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), next.getComponent().getClassName());
		return next;
	}
}
