/*
 * Minimal content provider for tests. call answers every method name with a bundle whose
 * EXTRA_STREAM is the file Uri of the path passed in arg. All data operations store nothing and
 * return null or 0.
 */
package zenrevia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Stand-in for the phone's media provider, as far as a camera intent with a file to write needs it:
 * before the camera starts, Android has the file:// output scanned, and this hands back the file itself.
 * Tests register it with Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY).
 */
public class MediaScanner extends ContentProvider {

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// method and extras are ignored. arg must not be null, since the File(String) constructor
		// throws NullPointerException on null.
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public boolean onCreate() {
		// Returning true tells the framework the provider loaded, so setupContentProvider can
		// attach it.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
