/*
 * Works the activity tab and the prize pages it opens the way a user would, using one shared
 * ActivityIndexActivity per test that area() builds on first use and then switches between pager
 * pages. Every activity start is taken from the application's shadow queue by nextStarted. next
 * builds the started page from that very intent, so pages must be pulled in the order the app
 * starts them or the class check fails. prizePage, shareAndScratch and coupon each cover one
 * stretch of the draw path, and tests chain them from the list to the coupon, waiting on toasts,
 * started intents and JuanPrizeData's stored share and scratch flags.
 */
package zenrevia.main.yj4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.net.URLEncoder;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import zenrevia.Screen;
import zenrevia.main.R;
import zenrevia.main.yj4.view.GuaGuaKa;
import zenrevia.yj4.bean.ActivityShow;
import zenrevia.yj4.bean.CouponShow;
import zenrevia.yj4.data.JuanPrizeData;
import zenrevia.yj4.tool.DateHelper;
import zenrevia.yj4.tool.LoginHelper;

/**
 * The activity tab: each area lists its activities and ads, the list's end loads the next page, a pull
 * reloads the first, a row opens the activity's page and a prize activity's second button its prize
 * page. From there the three draws (renpin: sign up, then the published result; youhui: claim a
 * coupon; manfei: free draw), each to the scratch card, the share and the coupon; the checks that stop
 * a draw or ask for a login; and "my coupons". Each test that logs in uses its own seed user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class ActivityIndexActivityTest {

	/**
	 * Started activities are recorded on the application's shadow, whichever page starts them, so
	 * all intent checks go through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null until area() first runs; a test sets it back to null to get a freshly built tab.
	 */
	private ActivityIndexActivity index;

	// the tab of an area (0 all, 1 江城, 2 阳西, 3 阳东, 4 阳春, 5 海陵), once its first page is shown
	private View area(int position) {
		if (index == null) {
			index = Robolectric.buildActivity(ActivityIndexActivity.class).setup().get();
		}
		((ViewPager) index.findViewById(R.id.activity_view_pager)).setCurrentItem(position);
		// One-slot array, since the polled lambda cannot assign a local variable.
		View[] area = new View[1];
		Screen.waitFor(() -> {
			// The tag the support FragmentPagerAdapter gives a page's fragment, built from the
			// pager id and the position; the fragment may not exist or have a view yet, hence the
			// null checks.
			Fragment f = index.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_view_pager + ":" + position);
			area[0] = f == null ? null : f.getView();
			// A list child appears only after the first page has loaded, so the wait ends with
			// data on screen.
			return area[0] != null && list(area[0]).getChildCount() > 0;
		});
		return area[0];
	}

	private static ListView list(View area) {
		return (ListView) area.findViewById(R.id.acitvity_list_view);
	}

	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Matching the title plus a line break keeps a shorter title from matching a longer
			// one: "Food" would not match a row starting "Food fair".
			if (Screen.texts(list.getChildAt(i)).startsWith(title + "\n")) {
				return list.getChildAt(i);
			}
		}
		// Fails with every shown text, so a missing row shows what was there instead.
		throw new AssertionError(title + " not in " + Screen.texts(list));
	}

	private static void scrollToEnd(ListView list) {
		// Selecting the last item scrolls the list there; once it is visible the idle scroll state
		// is delivered by hand, because that callback, not the selection, asks for the next page.
		list.setSelection(list.getCount() - 1);
		Screen.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private void login(String name, String password) throws Exception {
		// Logs in over the server off the main thread, storing the login for the pages opened
		// later.
		assertTrue(Screen.offMain(() -> LoginHelper.getLoginByUsernameAndUserPassword(name, password, app)));
	}

	private Intent nextStarted(Class<?> cls) {
		Intent[] next = new Intent[1];
		// Each call removes one intent from the queue; the assignment inside the lambda keeps the
		// one removed when it is not null.
		Screen.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private <T extends Activity> T next(Class<T> cls) {
		// Built from the started intent, so extras such as ActivityShow reach the new page.
		return Robolectric.buildActivity(cls, nextStarted(cls)).setup().get();
	}

	private static ActivityShow shown(Activity activity) {
		return (ActivityShow) activity.getIntent().getSerializableExtra("ActivityShow");
	}

	private static String texts(Activity activity) {
		return Screen.texts(activity.getWindow().getDecorView());
	}

	private static void toast(String text) {
		// Polls the latest toast only; unlike showedToast it misses a toast already replaced by a
		// later one.
		Screen.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	// the prize page of an activity, opened by the second button of its row (the buttons' ids are the row's position)
	private ActivityChouJiangDetailActivity prizePage(int area, String title) {
		// Any touchable in the row whose only text is that label is clicked; the row's other
		// button carries different text.
		for (View button : row(list(area(area)), title).getTouchables()) {
			if ("进入抽奖\n".equals(Screen.texts(button))) {
				button.performClick();
			}
		}
		// The button opens ActivityChouJiangDetail2Activity first, which starts the prize page
		// itself, so both must be pulled in this order.
		next(ActivityChouJiangDetail2Activity.class);
		return next(ActivityChouJiangDetailActivity.class);
	}

	/** Touches the card (share popup, share to WeChat), scratches it all; returns the shared link. */
	private String shareAndScratch(Activity activity, int card, int prizeId) {
		GuaGuaKa guaGuaKa = (GuaGuaKa) activity.findViewById(card);
		// A first touch, before any share, brings up the share popup instead of scratching.
		Screen.touch(guaGuaKa, MotionEvent.ACTION_DOWN, 1, 1);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing() && Screen.texts(popup.getContentView()).contains("亲，要分享哟！"));
		// The popup's first button shares to the timeline scene; the request is kept to return its
		// link later, since the coupon page's share replaces lastReq.
		popup.getContentView().findViewById(R.id.popup_alert_btn1).performClick();
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		toast("分享成功！");
		assertFalse(popup.isShowing());
		// After the success toast the popup is gone and the share is stored for this prize id.
		assertTrue(JuanPrizeData.checkShareStatus(app, prizeId));

		// Nothing is scratched yet, so the scratch flag for this prize must still be false.
		assertFalse(JuanPrizeData.checkGuaguaStatus(app, prizeId));
		Screen.touch(guaGuaKa, MotionEvent.ACTION_DOWN, 0, 0);
		// Sweeps the whole card in rows 10 pixels apart, each row a move to the left edge and one
		// to the right; a 200-pixel-high card gets 21 rows.
		for (int y = 0; y <= guaGuaKa.getHeight(); y += 10) {
			Screen.touch(guaGuaKa, MotionEvent.ACTION_MOVE, 0, y);
			Screen.touch(guaGuaKa, MotionEvent.ACTION_MOVE, guaGuaKa.getWidth(), y);
		}
		// Lifting the finger ends the scratch; the flag may be stored after the touch returns,
		// hence the wait.
		Screen.touch(guaGuaKa, MotionEvent.ACTION_UP, guaGuaKa.getWidth(), guaGuaKa.getHeight());
		Screen.waitFor(() -> JuanPrizeData.checkGuaguaStatus(app, prizeId));
		return req.message.mediaObject.webpageUrl;
	}

	/** The coupon page: its texts, the code image from the server, the share to a friend. */
	private CouponShow coupon(Activity page, String... shown) {
		CouponShow coupon = (CouponShow) page.getIntent().getSerializableExtra("couponShow");
		String texts = texts(page);
		for (String s : shown) {
			// Each expected text must be a whole line of the page, so a text only contained in a
			// longer line fails.
			assertTrue(texts, texts.contains(s + "\n"));
		}
		// The deadline shows the coupon's end date, in milliseconds, formatted with
		// DateHelper.sf_short.
		assertTrue(texts, texts.contains("兑奖截止：\n" + DateHelper.sf_short.format(new Date(coupon.getDjiangEndDate()))));
		ImageView code = (ImageView) page.findViewById(R.id.coupon_result_show_erweima);
		// The code image loads from the server; the wait ends only on a bitmap 160 pixels wide.
		Screen.waitFor(() -> code.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 160);
		// This button shares to a single chat (session scene) rather than the timeline, with the
		// prize id first in the query.
		click(page, R.id.coupon_result_show_btn_1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastReq.scene);
		assertTrue(WXAPIFactory.lastReq.message.mediaObject.webpageUrl.startsWith(
				"http://coupons.example/wap/share_to_friend.html?juanPrizeId=" + coupon.getJuanPrizeId() + "&"));
		return coupon;
	}

	@Test
	public void anAreaListsItsActivitiesAndAdsAndARowOpensItsPage() {
		View jiangcheng = area(1);
		ListView list = list(jiangcheng);
		String texts = Screen.texts(list);
		assertEquals(2, list.getCount());
		assertTrue(texts, texts.contains("江城美食节") && texts.contains("江城书香周") && !texts.contains("阳西"));
		// only the prize activity has the two buttons
		assertTrue(Screen.texts(row(list, "江城美食节")).endsWith("查看详情\n进入抽奖\n"));
		assertFalse(Screen.texts(row(list, "江城书香周")).contains("进入抽奖"));

		// the area's one ad, one dot; a tap opens its page
		ViewPager pager = (ViewPager) jiangcheng.findViewById(R.id.acitvity_adv_pager);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(1, ((ViewGroup) jiangcheng.findViewById(R.id.acitvity_viewGroup)).getChildCount());
		// The pager's first child is the ad's view; clicking it starts the content page with the
		// ad's address in go_url.
		pager.getChildAt(0).performClick();
		assertEquals("http://adserver.example/adv/show.html?id=1", nextStarted(ActivityContentShowActivity.class).getStringExtra("go_url"));

		row(list, "江城书香周").performClick();
		// A row click opens the same content page, whose web view loads the activity's own page.
		WebView web = (WebView) next(ActivityContentShowActivity.class).findViewById(R.id.activity_content_show_webview);
		assertEquals("http://coupon-portal.example/activity/show.html?id=2", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theListEndLoadsTheNextPageAndAPullReloadsTheFirst() {
		View all = area(0);
		ListView list = list(all);
		// 14 activities, 10 a page; of the five ads of the area the pager shows four, with four dots
		assertEquals(10, list.getCount());
		assertEquals(4, ((ViewGroup) all.findViewById(R.id.acitvity_viewGroup)).getChildCount());
		// The first end reached loads the remaining four of the fourteen.
		scrollToEnd(list);
		Screen.waitFor(() -> list.getCount() == 14);
		// A second end has nothing to load: the no-data toast appears and the count stays.
		scrollToEnd(list);
		toast("没有数据了");
		assertEquals(14, list.getCount());

		// A pull drops the second page and shows the first ten again.
		Screen.pull(list);
		Screen.waitFor(() -> list.getCount() == 10);
	}

	@Test
	public void offlineTheAreaShowsTheFirstPageOfTheLastGoodLoadAndNoMore() throws Exception {
		ListView list = list(area(0));
		// the server fails on a pull: nothing to show, and the kept first page is not lost
		Screen.pullWithoutServerThenGoOffline(list);
		// Forgetting the tab makes area() build a new one, which loads while offline.
		index = null;
		ListView offline = list(area(0));
		// showedToast looks at every toast shown, since the no-network toast need not be the
		// latest.
		Screen.waitFor(() -> ShadowToast.showedToast("系统没有网络，请及时打开"));
		assertEquals(10, offline.getCount());
		// the list's end brings no copy of the first page
		scrollToEnd(offline);
		Screen.waitFor(() -> ShadowToast.showedToast("没有数据了"));
		assertEquals(10, offline.getCount());
	}

	@Test
	public void thePrizePageKnowsTheBasesAndOffersLoginWhenLoggedOut() {
		// Opened while logged out, since this test logs nobody in.
		ActivityChouJiangDetailActivity prize = prizePage(1, "江城美食节");
		assertTrue(texts(prize).startsWith("江城美食节\n"));
		// The page's ActivityShow carries one base id per draw: 1 renpin, 2 youhui, 3 manfei.
		assertEquals(1, shown(prize).getRenpinJuanBaseId());
		assertEquals(2, shown(prize).getYouhuiJuanBaseId());
		assertEquals(3, shown(prize).getManfeiJuanBaseId());
		// Each draw button, logged out, asks for a login in a dialog; its positive button starts
		// the login page.
		for (int button : new int[] {R.id.btn_renpin_into, R.id.btn_youhui_into, R.id.btn_manfei_into}) {
			click(prize, button);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("您还没登录！", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			nextStarted(LoginActivity.class);
		}
	}

	@Test
	public void renpinSignUpThenThePublishedResultCardShareAndCoupon() throws Exception {
		login("test", "12345678");
		// activity 1: sign-up open, the result comes in 6 days
		ActivityChouJiangDetailActivity food = prizePage(1, "江城美食节");
		// Taking part opens the renpin page, its sign-up button the result page, and there the me
		// button only toasts since results are not out.
		click(food, R.id.btn_renpin_into);
		click(next(ActivityRenpinActivity.class), R.id.activity_renpin_content_intotrace);
		click(next(ActivityRenpinResultActivity.class), R.id.activity_renpin_result_content_btn_me);
		toast("该结果尚未公布！");
		// signed up: the button now leads to the result page, not to the sign-up
		click(food, R.id.btn_renpin_into);
		next(ActivityRenpinResultActivity.class);

		// activity 3: the result is out, test won the first prize
		ActivityChouJiangDetailActivity seafood = prizePage(2, "阳西海鲜节");
		// Area 2's seafood activity has a published result, so its button goes straight to the
		// result page.
		click(seafood, R.id.btn_renpin_into);
		ActivityRenpinResultActivity result = next(ActivityRenpinResultActivity.class);
		click(result, R.id.activity_renpin_result_content_btn_baoming);
		WebView web = (WebView) next(ActivityRenpinResultBaomingActivity.class).findViewById(R.id.activity_renpin_result_baoming_webview);
		// The sign-up and winners pages load with myid=4, the same number as juanBaseId in the
		// link shared below.
		assertEquals("http://shop.example/wap/baoming_show.html?myid=4", shadowOf(web).getLastLoadedUrl());
		click(result, R.id.activity_renpin_result_content_btn_all);
		web = (WebView) next(ActivityRenpinResultAllActivity.class).findViewById(R.id.activity_renpin_result_all_webview);
		assertEquals("http://shop.example/wap/zhong_jiang_show.html?myid=4", shadowOf(web).getLastLoadedUrl());

		click(result, R.id.activity_renpin_result_content_btn_me);
		ActivityRenpinResultMeActivity me = next(ActivityRenpinResultMeActivity.class);
		assertEquals("海鲜大餐双人券", shown(me).getPrizeName());
		// The prize id ties the card's share and scratch flags and the coupon's juanPrizeId
		// together.
		int prizeId = shown(me).getResultRenpinJuanPrizeId();
		assertEquals("http://shop.example/wap/share_show.html?activityId=3&juanBaseId=4&userId=1",
				shareAndScratch(me, R.id.id_guaguaka_renpin, prizeId));
		click(me, R.id.activity_renpin_result_btn);
		assertEquals(prizeId, coupon(next(CouponResultShowActivity.class), "阳西海鲜节", "拼人品券", "海鲜大餐双人券").getJuanPrizeId());
	}

	@Test
	public void youhuiClaimThenTheCardAndTheCoupon() throws Exception {
		login("carol", "carol1234");
		ActivityChouJiangDetailActivity page = prizePage(4, "阳春山水游");
		click(page, R.id.btn_youhui_into);
		ActivityYouhuiActivity youhui = next(ActivityYouhuiActivity.class);
		ListView list = (ListView) youhui.findViewById(R.id.activity_youhui_content_listview);
		// The claim list shows two coupons, each with a claim button, once loaded.
		Screen.waitFor(() -> list.getChildCount() == 2);
		assertEquals("门票八折券\n马上抢\n", Screen.texts(list.getChildAt(0)));
		assertEquals("双人套票\n马上抢\n", Screen.texts(list.getChildAt(1)));
		// Claiming the first goes through ActivityYouhuiResult2Activity, which starts the card
		// page with the won prize.
		list.getChildAt(0).findViewById(R.id.youhui_listview_bnt).performClick();
		next(ActivityYouhuiResult2Activity.class);
		ActivityYouhuiResultActivity card = next(ActivityYouhuiResultActivity.class);
		assertEquals("门票八折券", shown(card).getPrizeName());
		click(card, R.id.activity_youhui_result_btn);
		coupon(next(CouponResultShowActivity.class), "阳春山水游", "优惠券", "门票八折券");
		// After coupon() the last share is the one to a friend; its link ends with the redemption
		// place, URL-encoded as UTF-8.
		assertTrue(WXAPIFactory.lastReq.message.mediaObject.webpageUrl.endsWith("&djiangLocation=" + URLEncoder.encode("阳春市凌霄岩景区售票处", "UTF-8")));

		// claimed once: the button now leads to the card; the activity still has no renpin draw
		click(page, R.id.btn_youhui_into);
		// A second press opens the card with the same prize id instead of a new claim.
		assertEquals(shown(card).getResultYouhuiJuanPrizeId(), shown(next(ActivityYouhuiResultActivity.class)).getResultYouhuiJuanPrizeId());
		click(page, R.id.btn_renpin_into);
		toast("没有有效的拼人品活动");
	}

	@Test
	public void manfeiDrawThenMyCardShareAndCoupon() throws Exception {
		login("dave", "dave12345");
		ActivityChouJiangDetailActivity page = prizePage(5, "海陵岛冲浪周");
		click(page, R.id.btn_manfei_into);
		// The manfei page's button draws and opens the result; a positive prize id shows the draw
		// produced a prize record.
		click(next(ActivityManfeiActivity.class), R.id.activity_manfei_content_intotrace);
		ActivityManfeiResultActivity result = next(ActivityManfeiResultActivity.class);
		int prizeId = shown(result).getResultManfeiJuanPrizeId();
		assertTrue(prizeId > 0);
		click(result, R.id.activity_manfei_result_content_btn_all);
		WebView web = (WebView) next(ActivityManfeiResultAllActivity.class).findViewById(R.id.activity_manfei_result_all_webview);
		// The winners page loads with myid=7, the same as juanBaseId in the shared link.
		assertEquals("http://lottery.example/wap/zhong_jiang_show.html?myid=7", shadowOf(web).getLastLoadedUrl());

		click(result, R.id.activity_manfei_result_content_btn_me);
		ActivityManfeiResultMeActivity me = next(ActivityManfeiResultMeActivity.class);
		assertEquals("免费冲浪体验", shown(me).getPrizeName());
		assertEquals("http://share.example/wap/share_show.html?activityId=9&juanBaseId=7&userId=5",
				shareAndScratch(me, R.id.id_guaguaka_manfei, prizeId));
		click(me, R.id.activity_manfei_result_btn);
		coupon(next(CouponResultShowActivity.class), "海陵岛冲浪周", "免费券", "免费冲浪体验");

		// drawn once: the button now leads to the result
		click(page, R.id.btn_manfei_into);
		assertEquals(prizeId, shown(next(ActivityManfeiResultActivity.class)).getResultManfeiJuanPrizeId());
	}

	@Test
	public void drawsStopOutsideTheWindowWithoutABaseAndWithoutBalance() throws Exception {
		login("dave", "dave12345");
		// activity 5: the manfei window has closed
		click(prizePage(3, "阳东温泉体验日"), R.id.btn_manfei_into);
		// The window check fires only on pressing the draw button inside the manfei page, not at
		// the prize page.
		click(next(ActivityManfeiActivity.class), R.id.activity_manfei_content_intotrace);
		toast("系统尚未到时间开奖！");

		// activity 3 has a renpin base only, closed and published; dave never signed up
		ActivityChouJiangDetailActivity renpinOnly = prizePage(2, "阳西海鲜节");
		// Each missing or closed draw only toasts; none starts a page, as the null check after
		// them confirms.
		click(renpinOnly, R.id.btn_youhui_into);
		toast("没有有效的优惠活动");
		click(renpinOnly, R.id.btn_manfei_into);
		toast("没有开设免费活动");
		click(renpinOnly, R.id.btn_renpin_into);
		toast("不允许报名了！");
		// activity 7 has no renpin base
		click(prizePage(4, "阳春山水游"), R.id.btn_renpin_into);
		toast("没有有效的拼人品活动");
		assertNull(shadowOf(app).getNextStartedActivity());

		// activity 1: 满200减50 has no coupon left
		click(prizePage(1, "江城美食节"), R.id.btn_youhui_into);
		ListView list = (ListView) next(ActivityYouhuiActivity.class).findViewById(R.id.activity_youhui_content_listview);
		Screen.waitFor(() -> list.getChildCount() == 2);
		assertEquals("满200减50\n马上抢\n", Screen.texts(list.getChildAt(1)));
		// The claim page still opens, then reports the failure; no card page follows.
		list.getChildAt(1).findViewById(R.id.youhui_listview_bnt).performClick();
		next(ActivityYouhuiResult2Activity.class);
		toast("发生了异常，无发获得奖券！");
		assertNull(shadowOf(app).getNextStartedActivity());

		// logged out (on the me tab) while the list is open: the claim has no user id and ends its page
		click(prizePage(1, "江城美食节"), R.id.btn_youhui_into);
		ListView again = (ListView) next(ActivityYouhuiActivity.class).findViewById(R.id.activity_youhui_content_listview);
		Screen.waitFor(() -> again.getChildCount() == 2);
		LoginHelper.getLogout(app);
		again.getChildAt(0).findViewById(R.id.youhui_listview_bnt).performClick();
		ActivityYouhuiResult2Activity claim = next(ActivityYouhuiResult2Activity.class);
		// The claim page finishes on its own and starts nothing.
		Screen.waitFor(claim::isFinishing);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void myCouponsListTheUsersCouponsAndATapOpensOne() {
		// This test logs in through the login page and waits for its success toast rather than
		// calling the server directly.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("alice1234");
		click(login, R.id.loginbtn);
		toast("登录成功");

		// alice holds the 五十元代金券 of activity 3's renpin and the milk tea of activity 1's manfei
		CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.coupon_list_list_view);
		// The list fills asynchronously; the first child marks its arrival.
		Screen.waitFor(() -> list.getChildCount() > 0);
		String texts = Screen.texts(list);
		assertEquals(2, list.getCount());
		// The renpin coupon comes first and the manfei one second, which the tap below relies on.
		assertTrue(texts, texts.startsWith("阳西海鲜节\n拼人品券\n") && texts.contains("江城美食节\n免费券\n"));
		list.getChildAt(1).performClick();
		// The manfei coupon's code image path comes from the coupon data passed to the page.
		assertEquals("/img/prize/1.png", coupon(next(CouponResultShowActivity.class), "江城美食节", "免费券", "免费奶茶一杯").getErWeiMa());
	}
}
