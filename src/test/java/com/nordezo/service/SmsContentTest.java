package com.nordezo.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsContentTest {

	/** The phone's SMS store: one unread message in the inbox. */
	public static class Inbox extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "body" });
			// Only inbox URIs get the row; any other query gets an empty cursor that still has the
			// _id and body columns, so column lookups by name do not fail.
			if (uri.toString().startsWith("content://sms/inbox")) {
				// The body carries the code 482913 among other text, so the observer has to pick
				// those six digits out of the message rather than take the whole body.
				c.addRow(new Object[] { 7, "【验证】您的验证码是 482913，10分钟内有效" });
			}
			return c;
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

	@Test
	public void anIncomingSmsPutsItsCodeIntoTheField() {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The field is not part of any layout; the observer only needs a reference to write into.
		EditText code = new EditText(activity);
		// As RegisterActivity registers it.
		activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
				new SmsContent(activity, new Handler(), code));
		activity.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/7"), null);
		// The Handler was made on the main thread, so anything the observer posts runs only when
		// the main looper is idled here.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("482913", code.getText().toString());
	}
}
