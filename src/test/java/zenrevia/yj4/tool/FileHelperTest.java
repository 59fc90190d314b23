/*
 * Calls FileHelper and SDCardHelper on a JUnit temporary folder and on a stream that fails on its
 * first read. It checks that a cleared folder remains but empty, and that a failed copy returns
 * null.
 */
package zenrevia.yj4.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The file helpers' results: a cleared folder is empty, and a copy to the card that fails gives no file.
 */
@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void clearingAFolderThatHoldsFilesEmptiesIt() throws Exception {
		File folder = tmp.newFolder("cache");
		FileHelper.createFileByPathAndContent(new File(folder, "1.txt").getPath(), "news");
		assertTrue(FileHelper.clearFolderByPath(folder.getPath()));
		// The folder itself must survive the clearing; only its contents go.
		assertTrue(folder.isDirectory());
		assertEquals(0, folder.list().length);
	}

	@Test
	public void aCopyToTheCardThatFailsGivesNoFile() {
		// Fails on the very first read, so the copy cannot write even one byte before the error.
		InputStream broken = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		};
		assertNull(SDCardHelper.writeStreamToSDCard("yj4/test/", "1.png", broken));
	}
}
