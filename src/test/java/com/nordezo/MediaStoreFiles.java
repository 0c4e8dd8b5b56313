/*
 * Serves media content Uris from a static list of files, where a file's index in the list is the
 * id at the end of its Uri. add, insert and call all append to the list, and openFile and query
 * look the file up again by that id. install must run before the app touches the store, since it
 * empties the list and registers the provider.
 */
package com.nordezo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test helper: the device's media store, which Robolectric lacks, over plain files the test makes.
 * It answers the camera's file scan (a file:// EXTRA_OUTPUT is turned into a content Uri),
 * MediaStore.Images.Media.insertImage, and the _data query that turns a content Uri into a path.
 */
public class MediaStoreFiles extends ContentProvider {

	/**
	 * Static so that Uris handed out by add stay valid in the provider instance Robolectric
	 * creates; install clears it, so ids restart at 0.
	 */
	private static final List<File> files = new ArrayList<File>();

	/** Registers the store for the running test. */
	public static void install() {
		files.clear();
		Robolectric.setupContentProvider(MediaStoreFiles.class, MediaStore.AUTHORITY);
	}

	/** A content Uri for a file, as the gallery hands it back. */
	public static Uri add(File f) {
		files.add(f);
		// The id is the new file's index: the first add after install yields a Uri ending in /0,
		// the second one in /1.
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1);
	}

	public static File fileOf(Uri uri) {
		return files.get((int) ContentUris.parseId(uri));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// method and extras are ignored; arg is taken as a file path and handed back as a content
		// Uri under EXTRA_STREAM.
		out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		return out;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			// Each insert makes a new empty temp .jpg and ignores the values; the caller then
			// writes the image through openFile.
			return add(File.createTempFile("media", ".jpg"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		// One row with the single _data column holding the absolute path; projection, selection
		// and order are ignored.
		c.addRow(new Object[] { fileOf(uri).getAbsolutePath() });
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}
}
