/*
 * Drives the account pages under Robolectric and checks both what they show and what LoginHelper
 * keeps in the application's storage afterwards. Checks that fail before any request are read
 * straight from the latest toast. Anything that goes to the server is awaited by polling with
 * Screen.waitFor, and server calls made directly from the test run through Screen.offMain. Small
 * helpers build a page, fill its fields and press a button, so each test reads as the user's
 * steps; the private login helper returns only once the login page has finished.
 */
package zenrevia.main.yj4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zenrevia.MediaScanner;
import zenrevia.Screen;
import zenrevia.main.R;
import zenrevia.yj4.data.MyApplication;
import zenrevia.yj4.data.RegisterData;
import zenrevia.yj4.tool.LoginHelper;

/**
 * The account jobs against the backend replacement: login, register, profile edits, icon, logout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/**
	 * Application context whose stored login state every assertion on LoginHelper reads.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void loginChecksNameAndPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The new-account button only starts the register page; the shadow records that start
		// without running it.
		login.findViewById(R.id.loginNewLogin).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		View btn = login.findViewById(R.id.loginbtn);
		// Empty-field checks answer at once, so the toast is read without waiting; only the later
		// server-bound attempts are polled.
		btn.performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		text(login, R.id.username, "test");
		btn.performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		text(login, R.id.password, "wrong123");
		btn.performClick();
		waitToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		// A refused login keeps the page open and stores no login info, leaving the empty string.
		assertEquals("", LoginHelper.getLoginInfo(ctx));

		text(login, R.id.password, "12345678");
		btn.performClick();
		waitToast("登录成功");
		// Only a successful login finishes the page; the name is then stored both in LoginHelper's
		// storage and in MyApplication.
		assertTrue(login.isFinishing());
		assertEquals("test", LoginHelper.getLoginName(ctx));
		assertEquals("test", MyApplication.getUserLoginName());
		assertTrue(LoginHelper.checkClientUserIsLogin(ctx));
	}

	@Test
	public void loginSendsThePasswordOutsideTheAddress() throws Exception {
		// 每个请求的地址都经过默认的 ProxySelector
		List<URI> asked = new CopyOnWriteArrayList<>();
		// Kept so the finally block can restore it and later tests get the usual selector.
		ProxySelector given = ProxySelector.getDefault();
		// Records every URI asked about; the list is copy-on-write because requests may consult
		// the selector from another thread while the test reads it.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				asked.add(uri);
				// Answering with no proxy lets each request still go straight to the server.
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			login("test", "12345678");
		} finally {
			ProxySelector.setDefault(given);
		}
		// Shows the login request did pass through the selector, so the next check is not true
		// merely because nothing was recorded.
		assertTrue(asked.toString(), asked.toString().contains("checkAndroidLogin"));
		// The password must not appear in any recorded URI, query string included.
		assertFalse(asked.toString(), asked.toString().contains("12345678"));
	}

	@Test
	public void loginOfAnotherUserStoresThatUsersId() throws Exception {
		login("test", "12345678");
		// Seed data gives this user id 1, the next one 2 and a third, looked up by name, 3.
		assertEquals("1", LoginHelper.getUserId(ctx));
		// 旧的登录过期后没有注销，换一个账号登录
		login("alice", "alice1234");
		assertEquals("2", LoginHelper.getUserId(ctx));
		// Looking up another user's id by name returns it without overwriting the stored id of the
		// logged-in user, which stays 2.
		assertEquals(3, (int) Screen.offMain(() -> LoginHelper.getUserIdByUserName(ctx, "bob")));
		assertEquals("2", LoginHelper.getUserId(ctx));
	}

	@Test
	public void registerNewThenTakenName() throws Exception {
		RegisterActivity reg = fillRegister("newuser6", "newpass66", "newpass66", true);
		reg.findViewById(R.id.register_btn_login).performClick();
		waitToast("注册成功,请登录");
		assertTrue(reg.isFinishing());
		// A login made over the server, not through the page, shows the new account really exists
		// with that password.
		assertTrue(Screen.offMain(() -> LoginHelper.getLoginByUsernameAndUserPassword("newuser6", "newpass66", ctx)));

		RegisterActivity again = fillRegister("newuser6", "otherpass", "otherpass", true);
		again.findViewById(R.id.register_btn_login).performClick();
		// Same name, different password: the server refuses and the page stays open for another
		// name.
		waitToast("用户名已经存在，请重新选择用户名");
		assertFalse(again.isFinishing());
	}

	@Test
	public void thePhonesNumberFillsTheName() throws Exception {
		// a phone lets the app read the number when the manifest asks for it and the app asks nothing at run time
		String[] asked = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
		assertTrue(ctx.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M);
		// The shadowed telephony service reports this line number; the button copies it into the
		// name field.
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13900000007");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.register_get_phone_num).performClick();
		assertEquals("13900000007", ((EditText) reg.findViewById(R.id.register_username)).getText().toString());
	}

	@Test
	public void registerRefusesBadInputWithoutSending() throws Exception {
		// Blank fields and an unticked box; each click below fixes one field and moves the first
		// failing check one step on.
		RegisterActivity reg = fillRegister("", "", "", false);
		View btn = reg.findViewById(R.id.register_btn_login);
		btn.performClick();
		assertEquals("注册用户名不能为空", ShadowToast.getTextOfLatestToast());
		text(reg, R.id.register_username, "check6");
		btn.performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// 七位，确认密码也不一致：先报长度
		text(reg, R.id.register_password, "1234567");
		btn.performClick();
		assertEquals("密码不能少于八位", ShadowToast.getTextOfLatestToast());
		text(reg, R.id.register_password, "12345678");
		text(reg, R.id.register_confirm_password, "12345679");
		// A correct length but a different confirmation now reaches the mismatch check.
		btn.performClick();
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		text(reg, R.id.register_confirm_password, "12345678");
		btn.performClick();
		// Everything else is valid, so the unticked agreement box is the last check.
		assertEquals("请勾选同意使用协议", ShadowToast.getTextOfLatestToast());
		// 以上都没有发出注册：名字仍可用
		assertEquals("1", Screen.offMain(() -> RegisterData.registerByUsernameAndPassword("check6", "12345678", "")));
	}

	@Test
	public void profileEditsReachServerAndUserInfoPage() throws Exception {
		// Registering directly returns "1" for a new name; the user is then logged in so the info
		// page loads this account.
		assertEquals("1", Screen.offMain(() -> RegisterData.registerByUsernameAndPassword("edit6", "edit6pass", "")));
		assertTrue(Screen.offMain(() -> LoginHelper.getLoginByUsernameAndUserPassword("edit6", "edit6pass", ctx)));

		UserInfoActivity info = userInfo();
		// Rows 2, 4 and 1 of the info list lead to the phone, company and password pages, as the
		// class check in edit confirms.
		edit(info, 2, UpdatePhoneActivity.class, R.id.update_phone_edit, R.id.update_phone_save, "13900000066");
		edit(info, 4, UpdateCompanyNameActivity.class, R.id.update_company_edit, R.id.update_company_save, "江城六号商行");
		edit(info, 1, UpdatePasswordActivity.class, R.id.update_password_edit, R.id.update_password_save, "edit6new1");

		// A fresh info page reloads the account, so the new values must come from the server, each
		// label followed by its value on the next line.
		String shown = Screen.texts(userInfo().findViewById(R.id.userinfo_list_view));
		assertTrue(shown, shown.contains("电话\n13900000066"));
		assertTrue(shown, shown.contains("公司名称\n江城六号商行"));
		// The password row shows six asterisks whatever the password's length, nine characters
		// here.
		assertTrue(shown, shown.contains("密码\n******"));
		// 新密码在服务器上生效，保存的登录信息也跟着改
		assertFalse(Screen.offMain(() -> LoginHelper.getLoginByUsernameAndUserPassword("edit6", "edit6pass", ctx)));
		assertTrue(Screen.offMain(() -> LoginHelper.autoLogin(ctx)));
		assertEquals("edit6", LoginHelper.getLoginName(ctx));
	}

	@Test
	public void newIconIsUploadedAndShownOnMeTab() throws Exception {
		// Mounts storage and registers MediaScanner under the media-store authority, so any
		// media-store call the page makes reaches it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		assertTrue(Screen.offMain(() -> LoginHelper.getLoginByUsernameAndUserPassword("test", "12345678", ctx)));
		UpdateIconActivity icon = Robolectric.buildActivity(UpdateIconActivity.class).setup().get();
		icon.findViewById(R.id.update_icon_btn_camera).performClick();
		// The camera button starts a capture for a result; the shadow keeps that intent, including
		// the output file the page chose.
		Intent camera = shadowOf(icon).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// 相机把照片写到指定的文件
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A plain red 400×300 picture is written as JPEG, so a red head image later can only come
		// from this upload.
		Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent, so the page must read the photo from its own output
		// file.
		shadowOf(icon).receiveResult(camera, Activity.RESULT_OK, null);
		waitToast("头像修改成功！");
		assertTrue(icon.isFinishing());
		// The stored icon becomes a path under /upload/ on the server.
		assertTrue(LoginHelper.getUserIcon(ctx), LoginHelper.getUserIcon(ctx).startsWith("/upload/"));

		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// The head image loads asynchronously; it counts only once it is a bitmap whose centre is
		// red.
		ImageView head = me.findViewById(R.id.me_user_heart_img);
		// 上传的是红色照片，布局自带的是启动图标
		Screen.waitFor(() -> head.getDrawable() instanceof BitmapDrawable && isRed(((BitmapDrawable) head.getDrawable()).getBitmap()));
	}

	@Test
	public void logoutAfterDialogOnlyWhenConfirmed() throws Exception {
		assertTrue(Screen.offMain(() -> LoginHelper.getLoginByUsernameAndUserPassword("test", "12345678", ctx)));
		// Confirms this account's id is 1 before logout, which must empty the stored id.
		assertEquals(1, (int) Screen.offMain(() -> LoginHelper.getUserIdByUserName(ctx, "test")));
		UserInfoActivity info = userInfo();
		// Row 6, the last of the seven, is logout; it asks in a dialog first.
		row(info, 6).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
		// Cancel only closes the dialog; the stored name must survive.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screen.waitFor(() -> !dialog.isShowing());
		assertEquals("test", LoginHelper.getLoginName(ctx));
		row(info, 6).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming clears the login info asynchronously, so the test polls until it is empty and
		// then checks id and login state.
		Screen.waitFor(() -> LoginHelper.getLoginInfo(ctx).isEmpty());
		assertEquals("", LoginHelper.getUserId(ctx));
		assertFalse(LoginHelper.checkClientUserIsLogin(ctx));

		// “我的”页不再显示用户名，提示登录
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// The me page toasts the login prompt already during its setup and shows an empty name.
		assertEquals("请注册登录！", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) me.findViewById(R.id.me_user_heart_username)).getText().toString());
	}

	// 用户信息页的一行 -> 修改页 -> 保存，成功后修改页关闭
	private void edit(UserInfoActivity info, int row, Class<? extends Activity> page, int editId, int saveId, String value) {
		row(info, row).performClick();
		// The row only starts the update page; it is built here from that same intent so any
		// extras it carries arrive.
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		Activity update = Robolectric.buildActivity(page, intent).setup().get();
		text(update, editId, value);
		update.findViewById(saveId).performClick();
		// Saving goes to the server and the page finishes once it answers; its success toast is
		// checked after that.
		Screen.waitFor(update::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Rows are fetched asynchronously and tests address them by child index, so this waits until
	 * all seven are laid out.
	 */
	private UserInfoActivity userInfo() {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		ListView list = info.findViewById(R.id.userinfo_list_view);
		Screen.waitFor(() -> list.getChildCount() == 7);
		return info;
	}

	/**
	 * getChildAt counts laid-out child views, so a position matches a row only while the list
	 * shows all seven from its top.
	 */
	private static View row(Activity activity, int position) {
		return ((ListView) activity.findViewById(R.id.userinfo_list_view)).getChildAt(position);
	}

	/**
	 * Only a successful login finishes the page, so waiting on that waits for the server to accept
	 * the name and password.
	 */
	private void login(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		text(login, R.id.username, name);
		text(login, R.id.password, password);
		login.findViewById(R.id.loginbtn).performClick();
		Screen.waitFor(login::isFinishing);
	}

	/**
	 * Fills every field and the agreement box without pressing the button, leaving the click to
	 * the caller.
	 */
	private RegisterActivity fillRegister(String name, String pwd, String confirm, boolean agree) {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		text(reg, R.id.register_username, name);
		text(reg, R.id.register_password, pwd);
		text(reg, R.id.register_confirm_password, confirm);
		((CheckBox) reg.findViewById(R.id.register_checkbox_agree)).setChecked(agree);
		return reg;
	}

	private static boolean isRed(Bitmap bitmap) {
		// Reads only the centre pixel and allows some drift, since JPEG compression does not keep
		// pure red (255, 0, 0) exactly; red above 200 with green and blue under 60 counts.
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
	}

	private static void text(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/**
	 * Compares with the latest toast only, so an earlier toast with the same text that is still
	 * the latest satisfies it at once.
	 */
	private static void waitToast(String text) {
		Screen.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
