/*
 * Robolectric tests of the speak board and of posting speaks and tips through the backend. Before
 * each test, storage is mounted at the path the app already holds, and a media provider is
 * registered so the image picker can find the pictures the tests write. The helpers form one flow:
 * png and write make a picture, pick drives ImageSelectActivity and returns its result to the
 * compose screen, area chooses from the popup, and publish sends the post. On the reading side,
 * board opens one area's tab, row finds a post by its title, and check checks a post's uploaded
 * image and returns its page address. stamp keeps titles and file names unique to this run.
 */
package zenrevia.main.yj4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zenrevia.MediaScanner;
import zenrevia.Screen;
import zenrevia.main.R;
import zenrevia.yj4.data.RegisterData;
import zenrevia.yj4.data.SpeakData;
import zenrevia.yj4.tool.LoginHelper;
import zenrevia.yj4.tool.SDCardHelper;

/**
 * The speak board by area, posting speaks and tips with images (picker, camera, area popup, uploads
 * to the backend), the picker's selection and the four-image limit, "my speaks" and "my tips".
 * Posts are made by the user poster5, registered here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp-mdpi")
public class SpeakTest {

	/**
	 * The poster registered and logged in by login() in the tests that post.
	 */
	private static final String USER = "poster5";
	private static final String PWD = "poster5pwd";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The nanoTime suffix gives titles and file names that posts or files left by earlier runs
	 * cannot match.
	 */
	private final String stamp = String.valueOf(System.nanoTime());

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app reads the storage's path once (SDCardHelper.SDPATH), as a phone has one; Robolectric
		// gives each test its own, so keep the one the app knows
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(SDCardHelper.SDPATH));
		// Registers MediaScanner as the provider for the MediaStore authority, so the app's media
		// queries reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	@Test
	public void boardShowsOnlyItsAreaWithImagesTapOpensShowUrlAndAPullReloads() throws Exception {
		ListView list = board(3); // 阳东
		String texts = Screen.texts(list);
		assertTrue(texts, texts.contains("合山火龙果") && texts.contains("小吃街推荐"));
		// content and the poster's phone
		assertTrue(texts, texts.contains("合山的火龙果熟了，可以去采摘。\n13800000003"));
		// Titles from the other areas' boards must not show on this area's board.
		for (String other : new String[] {"东风路堵车", "沙扒湾人很多", "凌霄岩好凉快", "大角湾浪大", "港口路通车了", "灯光秀好看"}) {
			assertFalse(other, texts.contains(other));
		}
		View row = row(list, "合山火龙果");
		GridView grid = row.findViewById(R.id.speak_gridview);
		// This post has two images, and the grid holds their addresses in this order.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("http://server.example/img/speak/3.png", grid.getAdapter().getItem(0));
		assertEquals("http://server.example/img/speak/3_2.png", grid.getAdapter().getItem(1));

		row.performClick();
		Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(NewsContentShowActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://server.example/speak/speak_detail.html?myid=3", next.getStringExtra("go_url"));

		// another user posts to 阳东: a pull shows it on top
		String title = "东平渔港 " + stamp;
		// The post is saved directly through SpeakData, off the main thread, as another user. The
		// suffixed title makes it newer than and different from any earlier post.
		Screen.offMain(() -> SpeakData.saveSpeak("", "开渔了", "阳东", "bob", title));
		Screen.pull(list);
		// The newest post appears first, so after the pull the list text must start with the new
		// title.
		Screen.waitFor(() -> Screen.texts(list).startsWith(title + "\n"));
	}

	@Test
	public void offlineTheBoardShowsTheFirstPageOfTheLastGoodLoad() throws Exception {
		ListView list = board(4); // 阳春
		assertTrue(Screen.texts(list).contains("凌霄岩好凉快"));
		// the server fails on a pull: nothing to show, and the kept first page is not lost
		Screen.pullWithoutServerThenGoOffline(list);
		assertTrue(Screen.texts(board(4)).contains("凌霄岩好凉快"));
		Screen.waitFor(() -> ShadowToast.showedToast("系统没有网络，请及时打开"));
	}

	@Test
	public void postedSpeaksShowInMySpeaksAndInTheirAreaBoard() throws Exception {
		login();
		// A red picture written to storage, for the picker to list.
		String picked = png("speak_" + stamp + ".png", Color.RED);
		SpeakListActivity mine = Robolectric.buildActivity(SpeakListActivity.class).setup().get();
		mine.findViewById(R.id.speak_list_top_more_1).performClick();
		Intent compose = shadowOf(mine).getNextStartedActivity();
		assertEquals(SpeakAddActivity.class.getName(), compose.getComponent().getClassName());

		// 1: an empty field is refused; a picked image, area 海陵
		SpeakAddActivity add = Robolectric.buildActivity(SpeakAddActivity.class, compose).setup().get();
		add.findViewById(R.id.speak_add_send).performClick();
		assertEquals("内容不可以为空哟", ShadowToast.getTextOfLatestToast());
		EditText content = add.findViewById(R.id.speak_add_edit_content);
		content.setText("内容一 " + stamp);
		add.findViewById(R.id.speak_add_send).performClick();
		assertEquals("标题不可以为空哟", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(Arrays.asList("file:///" + picked), pick(add, R.id.speak_add_btn_select, picked));
		assertEquals(1, ((GridView) add.findViewById(R.id.speak_add_gridview)).getAdapter().getCount());
		// Button 6 in the area popup chooses this area, and the area button then shows the area's
		// name.
		assertEquals("海陵", area(add, R.id.pop_btn_6));
		String title1 = "海陵一号" + stamp;
		publish(add, title1);

		// 2: a camera shot (a cancelled one adds nothing), area 江城
		add = Robolectric.buildActivity(SpeakAddActivity.class).setup().get();
		GridView grid = add.findViewById(R.id.speak_add_gridview);
		add.findViewById(R.id.speak_add_btn_camera).performClick();
		Intent camera = shadowOf(add).getNextStartedActivity();
		// A cancelled camera result adds no image, so the grid still has no adapter.
		shadowOf(add).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(grid.getAdapter());
		add.findViewById(R.id.speak_add_btn_camera).performClick();
		camera = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Acting as the camera, the test writes a blue picture to the output path that the intent
		// named, then returns RESULT_OK.
		write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, grid.getAdapter().getCount());
		((EditText) add.findViewById(R.id.speak_add_edit_content)).setText("内容二 " + stamp);
		assertEquals("江城", area(add, R.id.pop_btn_2));
		String title2 = "江城二号" + stamp;
		publish(add, title2);

		// through the backend: each in its area's board, with its uploaded image
		String url1 = check(board(5), title1, title2);
		String url2 = check(board(1), title2, title1);

		// my speaks: both local rows with their titles, newest first, opening the speaks' pages
		mine = Robolectric.buildActivity(SpeakListActivity.class).setup().get();
		ListView myList = mine.findViewById(R.id.speak_list_list_view);
		Screen.waitFor(() -> myList.getChildCount() > 0);
		// My speaks lists the second post above the first.
		assertEquals(title2 + "\n" + title1 + "\n", Screen.texts(myList));
		myList.getChildAt(0).performClick();
		assertEquals(url2, shadowOf(mine).getNextStartedActivity().getStringExtra("go_url"));
		myList.getChildAt(1).performClick();
		assertEquals(url1, shadowOf(mine).getNextStartedActivity().getStringExtra("go_url"));
	}

	@Test
	public void pickerListsImagesAndTakesAtMostFour() throws Exception {
		List<String> files = new ArrayList<>();
		for (int i = 1; i <= 5; i++) {
			files.add(png("pick" + i + "_" + stamp + ".png", Color.GREEN));
		}
		// A file with a .txt name, written with picture content next to the first picture. pick()
		// asserts that the picker never lists it.
		File text = new File(files.get(0).replace(".png", ".txt"));
		write(text, Color.BLACK);
		SpeakAddActivity add = Robolectric.buildActivity(SpeakAddActivity.class).setup().get();
		// All five files are ticked, but the picker accepts only four, so the fifth tick shows the
		// limit toast.
		List<String> picked = pick(add, R.id.speak_add_btn_select, files.toArray(new String[0]));
		// the fifth is refused
		assertEquals("最多只能上传四张图片", ShadowToast.getTextOfLatestToast());
		List<String> four = new ArrayList<>();
		for (String f : files.subList(0, 4)) {
			four.add("file:///" + f);
		}
		assertEquals(four, picked);
		// the picker gets the chosen list back; unticking one and ticking the fifth
		picked = pick(add, R.id.speak_add_btn_select, files.get(0), files.get(4));
		four.remove(0);
		four.add("file:///" + files.get(4));
		assertEquals(four, picked);
		assertEquals(4, ((GridView) add.findViewById(R.id.speak_add_gridview)).getAdapter().getCount());

		// no fifth from the camera either
		add.findViewById(R.id.speak_add_btn_camera).performClick();
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals("最多只能上传四张图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postedTipsShowInMyTipsNewestFirst() throws Exception {
		login();
		String picked = png("tip_" + stamp + ".png", Color.YELLOW);
		BaoliaoListActivity mine = Robolectric.buildActivity(BaoliaoListActivity.class).setup().get();
		mine.findViewById(R.id.baoliao_list_top_more_1).performClick();
		Intent compose = shadowOf(mine).getNextStartedActivity();
		assertEquals(BaoliaoAddActivity.class.getName(), compose.getComponent().getClassName());
		// The tip screen is opened with the intent the list started, and is built again from it
		// below for the second tip.
		BaoliaoAddActivity add = Robolectric.buildActivity(BaoliaoAddActivity.class, compose).setup().get();
		add.findViewById(R.id.baoliao_add_send).performClick();
		assertEquals("内容不可以为空哟", ShadowToast.getTextOfLatestToast());
		pick(add, R.id.baoliao_add_btn_select, picked);
		assertEquals(1, ((GridView) add.findViewById(R.id.baoliao_add_gridview)).getAdapter().getCount());
		String tip = "报料 " + stamp;
		((EditText) add.findViewById(R.id.baoliao_add_edit_content)).setText(tip);
		add.findViewById(R.id.baoliao_add_send).performClick();
		Screen.waitFor(add::isFinishing);
		assertEquals("报料成功！！", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1000); // a tip's time has whole seconds
		add = Robolectric.buildActivity(BaoliaoAddActivity.class, compose).setup().get();
		String tip2 = "报料二 " + stamp;
		((EditText) add.findViewById(R.id.baoliao_add_edit_content)).setText(tip2);
		add.findViewById(R.id.baoliao_add_send).performClick();
		Screen.waitFor(add::isFinishing);

		mine = Robolectric.buildActivity(BaoliaoListActivity.class).setup().get();
		ListView myList = mine.findViewById(R.id.baoliao_list_list_view);
		Screen.waitFor(() -> myList.getChildCount() > 0);
		// The newer tip is listed above the older one.
		assertEquals(tip2 + "\n" + tip + "\n", Screen.texts(myList));
	}

	@Test
	public void aTipWithAPictureThatCannotBeReadEndsItsWaitWithAFailure() throws Exception {
		File broken = new File(Environment.getExternalStorageDirectory(), "DCIM/broken_" + stamp + ".png");
		broken.getParentFile().mkdirs();
		// The bytes are not a picture, so sending the tip fails and the screen finishes with the
		// failure toast instead of waiting.
		Files.write(broken.toPath(), "no picture".getBytes());
		BaoliaoAddActivity add = Robolectric.buildActivity(BaoliaoAddActivity.class).setup().get();
		pick(add, R.id.baoliao_add_btn_select, broken.getPath());
		((EditText) add.findViewById(R.id.baoliao_add_edit_content)).setText("报料三 " + stamp);
		add.findViewById(R.id.baoliao_add_send).performClick();
		Screen.waitFor(add::isFinishing);
		assertEquals("报料不成功,请查看网络或联系运营人员", ShadowToast.getTextOfLatestToast());
	}

	/** Registers poster5 (once a run) and logs in as the app does, off the main thread. */
	private void login() throws Exception {
		// Either register result, "1" or "-1", lets the login go ahead. Any other result fails the
		// assertion without trying to log in.
		assertTrue(Screen.offMain(() -> {
			String r = RegisterData.registerByUsernameAndPassword(USER, PWD, "13900000005");
			return ("1".equals(r) || "-1".equals(r)) && LoginHelper.getLoginByUsernameAndUserPassword(USER, PWD, app);
		}));
	}

	/** A small picture on the phone's storage; answers its path. */
	private static String png(String name, int color) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		write(file, color);
		return file.getPath();
	}

	private static void write(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		// A 40 × 40 ARGB bitmap filled with the single colour. PNG is lossless, so the quality
		// value of 100 does not change the output.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Opens the picker from the compose screen, ticks the files, confirms and hands back its result. */
	private static List<String> pick(Activity compose, int selectButton, String... paths) {
		compose.findViewById(selectButton).performClick();
		Intent request = shadowOf(compose).getNextStartedActivity();
		assertEquals(ImageSelectActivity.class.getName(), request.getComponent().getClassName());
		ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, request).setup().get();
		GridView grid = picker.findViewById(R.id.image_select_id_gridView);
		// The picker loads its images asynchronously, so the test waits for the grid's adapter
		// before reading the items.
		Screen.waitFor(() -> grid.getAdapter() != null);
		List<Object> shown = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			shown.add(grid.getAdapter().getItem(i));
			assertFalse(grid.getAdapter().getItem(i).toString().endsWith(".txt"));
		}
		for (String path : paths) {
			// Grid items are plain path strings, so a file is found by its path. Position i is
			// clicked, with i also used as the id.
			int i = shown.indexOf(path);
			assertTrue(path, i >= 0);
			grid.performItemClick(null, i, i);
		}
		picker.findViewById(R.id.image_select_btn_select).performClick();
		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		// The picker's result code and intent are given to the compose screen as the answer to the
		// request, which is how the system would return them.
		shadowOf(compose).receiveResult(request, shadowOf(picker).getResultCode(), result);
		return result.getStringArrayListExtra("uriResultList");
	}

	/** Chooses the area in the popup; answers what the area button then shows. */
	private static String area(SpeakAddActivity add, int popupButton) {
		add.findViewById(R.id.speak_add_btn_area).performClick();
		// The popup is the latest one the application showed, opened by the area button.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(popupButton).performClick();
		// Choosing an area closes the popup.
		assertFalse(popup.isShowing());
		return ((Button) add.findViewById(R.id.speak_add_btn_area)).getText().toString();
	}

	private static void publish(SpeakAddActivity add, String title) {
		((EditText) add.findViewById(R.id.speak_add_edit_title)).setText(title);
		add.findViewById(R.id.speak_add_send).performClick();
		Screen.waitFor(add::isFinishing);
		assertEquals("发布成功，等管理员审核中！", ShadowToast.getTextOfLatestToast());
	}

	/** The speak board's list of the area tab at the position, as shown after a tap on its tab. */
	private static ListView board(int position) {
		SpeakActivity board = Robolectric.buildActivity(SpeakActivity.class).setup().get();
		// The first child of the category strip holds one view per area tab, in position order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) board.findViewById(R.id.speak_category_strip)).getChildAt(0);
		tabs.getChildAt(position).performClick();
		// Pager pages are found by the tag that FragmentPagerAdapter gives them,
		// "android:switcher:" followed by the pager's id and the position. The tap must have made
		// the page before it can be found.
		Screen.waitFor(() -> board.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.speak_view_pager + ":" + position) != null);
		Fragment page = board.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.speak_view_pager + ":" + position);
		ListView list = page.getView().findViewById(R.id.speak_list_view);
		// A board is returned only once its list has rows, so callers can read its text straight
		// away.
		Screen.waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// A row's text starts with its title followed by a newline, so a title that only
			// begins another title does not match.
			if (Screen.texts(list.getChildAt(i)).startsWith(title + "\n")) {
				return list.getChildAt(i);
			}
		}
		// If the title is missing, the failure message shows the whole list's text.
		throw new AssertionError(title + " not in " + Screen.texts(list));
	}

	/** The post is on the board, the other not; its one image is the upload the backend serves. Answers its page. */
	private static String check(ListView list, String title, String other) throws Exception {
		// The other post belongs to a different area, so its title must not appear here.
		assertFalse(Screen.texts(list).contains(other));
		View row = row(list, title);
		GridView grid = row.findViewById(R.id.speak_gridview);
		assertEquals(1, grid.getAdapter().getCount());
		String image = (String) grid.getAdapter().getItem(0);
		// The image address must point to the backend's upload directory.
		assertTrue(image, image.startsWith("http://server.example/upload/"));
		// The image is fetched from the backend and decoded, to show that the upload is a readable
		// picture.
		try (InputStream in = new URL(image).openStream()) {
			assertNotNull(BitmapFactory.decodeStream(in));
		}
		row.performClick();
		// Tapping the row starts the post's page, and its "go_url" is returned to compare with the
		// rows in my speaks.
		return shadowOf((Activity) list.getContext()).getNextStartedActivity().getStringExtra("go_url");
	}
}
