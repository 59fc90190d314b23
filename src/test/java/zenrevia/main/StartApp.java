/*
 * Runs the whole app once under Robolectric at a 360×640 dp xhdpi phone size and records what it
 * shows. The service the application starts while being created is taken from the shadow's queue
 * and run once through Screen.runSync. Only then is the manifest's launcher activity resolved,
 * built through its whole start-up and polled until its first page has loaded. Its texts then go
 * to standard output and the decor view is drawn into a PNG.
 */
package zenrevia.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import zenrevia.Screen;

/**
 * The start: runs the app as a phone would (README: the start command). The application starts its
 * sync service, which runs once; then the launcher activity of the manifest is shown, its first loads
 * finish, the texts on screen are printed and a picture of the screen is saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Set before anything runs, so the service and the activity both see external storage as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Screen.runSync(shadowOf(app).getNextStartedService());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() runs create, start and resume and makes the page visible, so the decor view is
		// laid out before it is drawn.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		// a news row shows its date, so a year on screen means the first page is there
		Screen.waitFor(() -> Screen.texts(root).contains("20"));
		System.out.print(Screen.texts(root));
		// Sized from the laid-out decor view; at xhdpi's factor of two that is 720 by 1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// or the stream fails to open.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + png.getAbsolutePath());
	}
}
