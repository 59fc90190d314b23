/*
 * Builds the story screen twice and runs the same checks on each pass. Each pass waits for five
 * rows, looks for every title and one description, taps the first row and checks the intent it
 * starts. Afterwards the test counts the rows left in storyTable.
 */
package zenrevia.main.yj4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import zenrevia.Screen;
import zenrevia.main.R;
import zenrevia.yj4.tool.SQLiteHelper;

/**
 * Stories: the list comes from the backend when the local copy is stale, is kept in storyTable and is
 * then shown from there; a tap opens the story's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-mdpi")
public class StoryIndexActivityTest {

	/**
	 * Order matters: a title's index plus one is the story id expected in the tapped row's URL, so
	 * 南海一号的故事 at index 1 maps to id=2.
	 */
	private static final String[] TITLES = {"阳江刀剪的千年传承", "南海一号的故事", "漠阳江畔的老街", "阳江风筝", "闸坡渔港的清晨"};

	@Test
	public void storiesFromBackendThenFromTableAndTapOpensStory() {
		// The second pass builds a new activity over what the first pass left in storyTable, so
		// both passes must show the same list.
		for (int run = 0; run < 2; run++) {
			StoryIndexActivity stories = Robolectric.buildActivity(StoryIndexActivity.class).setup().get();
			ListView list = stories.findViewById(R.id.story_list_view);
			// A ListView only makes child views for visible rows. All five rows must therefore fit
			// on screen, which the tall screen set in @Config allows.
			Screen.waitFor(() -> list.getChildCount() == TITLES.length);
			String texts = Screen.texts(list);
			for (String title : TITLES) {
				assertTrue(texts, texts.contains(title));
			}
			// The four leading spaces are part of the expected text, so a trimmed description
			// fails this check.
			assertTrue(texts, texts.contains("    沉睡八百年的宋代商船重见天日。"));

			View row = list.getChildAt(0);
			row.performClick();
			Intent next = shadowOf(stories).getNextStartedActivity();
			assertEquals(StoryCardContentShowActivity.class.getName(), next.getComponent().getClassName());
			// The row's first text line is its title. indexOf gives -1 for an unknown title, which
			// makes id 0 and fails the URL check that follows.
			int id = Arrays.asList(TITLES).indexOf(Screen.texts(row).split("\n")[0]) + 1;
			assertEquals("http://server.example/story/show.html?id=" + id, next.getStringExtra("go_url"));
		}
		// the first (stale) load kept the stories in the local table, once each
		SQLiteDatabase db = new SQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// count(*) equal to count(DISTINCT targetId) shows that the second pass stored no story
		// again.
		try (Cursor c = db.rawQuery("SELECT count(*), count(DISTINCT targetId) FROM storyTable", null)) {
			c.moveToFirst();
			assertEquals(TITLES.length, c.getInt(0));
			assertEquals(TITLES.length, c.getInt(1));
		}
	}
}
