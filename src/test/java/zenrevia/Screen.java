/*
 * Static helpers for Robolectric tests. waitFor drives the main looper until a condition holds,
 * and pullWithoutServerThenGoOffline, runSync and pull all wait through it for the app's
 * background work. pull feeds the list a finger drag made of separate events, texts gathers the
 * text shown on screen depth-first, and backend switches a Backend class by reflection.
 */
package zenrevia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import zenrevia.yj4.service.AdvertisementService;

/**
 * What the tests share: waiting for the app's own threads (bounded), and reading the texts on a screen.
 */
public final class Screen {

	private Screen() {
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		// 400 rounds of idle plus a 50 ms sleep bound the wait at about 20 s. The condition is
		// checked after each idle, so work the looper just ran is seen at once.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not reached in 20 s");
	}

	/** The call's answer, run off the main thread as the app runs its network calls; fails after 20 s. */
	public static <T> T offMain(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		// On timeout, get throws TimeoutException and the thread keeps running. An exception
		// thrown by call arrives wrapped in an ExecutionException.
		return task.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Stops the backend (false) or starts it again, re-seeded (true). The run listener's Backend is the one
	 * outside Robolectric's class loader, so it is reached through the system class loader.
	 */
	public static void backend(boolean up) throws Exception {
		// Passing null as the target works only because start and stop are invoked as static
		// methods.
		ClassLoader.getSystemClassLoader().loadClass("backend.Backend").getMethod(up ? "start" : "stop").invoke(null);
	}

	/** A pull while the backend is down, which empties the list; then the backend is up again and the phone offline. */
	public static void pullWithoutServerThenGoOffline(ListView list) throws Exception {
		backend(false);
		try {
			pull(list);
			waitFor(() -> list.getCount() == 0);
		} finally {
			backend(true);
		}
		Context context = list.getContext();
		// With no active network info set, both of NetworkHelper's checks return false.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the sync service once with the intent, as Android runs an IntentService, and waits for its end. */
	public static void runSync(Intent intent) {
		AdvertisementService sync = Robolectric.buildService(AdvertisementService.class, intent).create()
				.startCommand(0, 1).get();
		waitFor(() -> shadowOf(sync).isStoppedBySelf());
	}

	/** A pull down from the list's top, in small steps as a finger moves, and the release. */
	public static void pull(ListView list) {
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0);
		// This sends 21 events: DOWN at 0, 19 MOVEs every 50 px and UP at 1000. Steps of 50 px
		// pass the usual touch slop. A 1000 px drag gives a topMargin of 500 plus the negative
		// header height, which is past zero for any header shorter than 500 px, so the release
		// starts a refresh.
		for (int y = 0; y <= 1000; y += 50) {
			touch(list, y == 0 ? MotionEvent.ACTION_DOWN : y == 1000 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10, y);
		}
	}

	/** One touch event on the view, as a finger gives it. */
	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** All texts that the view and its children show, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not VISIBLE skips its whole subtree, even children that are themselves
		// marked visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
