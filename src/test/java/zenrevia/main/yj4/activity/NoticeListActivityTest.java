/*
 * A Robolectric test of the notices button on the "me" tab. It first runs the advertisement sync
 * so the notices are stored, then opens the notice list through the button's intent and checks the
 * rows, the first row's image and where a tap on a row leads. Native graphics mode is used so the
 * loaded picture's pixels can be read.
 */
package zenrevia.main.yj4.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import zenrevia.Screen;
import zenrevia.main.R;
import zenrevia.yj4.service.AdvertisementService;

/**
 * The "me" tab's notices button: the notices the sync stored (seed notices 1-3), newest first, each
 * with its title, indented description and phone image; a tap opens the notice's page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class NoticeListActivityTest {

	@Test
	public void noticesButtonListsStoredNoticesNewestFirst() {
		// The sync must finish before the tab opens, because the notice list shows only what the
		// sync stored.
		Screen.runSync(new Intent(RuntimeEnvironment.getApplication(), AdvertisementService.class));
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.me_user_function_btn2).performClick();
		Intent intent = shadowOf(me).getNextStartedActivity();
		assertEquals(NoticeListActivity.class.getName(), intent.getComponent().getClassName());

		// The list is built from the exact intent the button started, so any extras that intent
		// carries reach the screen.
		NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class, intent).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.notice_list_list_view);
		// Rows load asynchronously, so the test waits for the adapter and all three seed notices.
		Screen.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
		assertEquals("系统维护通知\n    本周日凌晨两点至四点进行系统维护。\n"
				+ "活动奖品领取须知\n    中奖后请在兑奖期内凭兑奖码到兑奖地点领取。\n"
				+ "客户端上线公告\n    本地资讯安卓客户端正式上线。\n", Screen.texts(list));

		// the first row shows the phone image of notice 3 (the server paints each image its own colour)
		ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.notice_img_show);
		// Opaque alpha is combined with the low 24 bits of the image path's hashCode as the RGB
		// value. For example, a hash of 0x12345678 gives 0xFF345678. This must match the colour
		// the server uses to paint that image.
		int colour = 0xFF000000 | ("/img/notice/3_wap.png".hashCode() & 0xFFFFFF);
		// The image loads asynchronously, so the test polls until it is a bitmap whose top-left
		// pixel has the expected colour.
		Screen.waitFor(() -> {
			Drawable d = image.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == colour;
		});

		list.getChildAt(0).performClick();
		Intent next = shadowOf(notices).getNextStartedActivity();
		assertEquals(NewsContentShowActivity.class.getName(), next.getComponent().getClassName());
		// The notice's id, 3, appears in the page address that is handed over as "go_url".
		assertEquals("http://portal.example/notice/show.html?id=3", next.getStringExtra("go_url"));
	}
}
