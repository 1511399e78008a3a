/*
 * Acts as a fake media store provider: static rows filled by addAudio or by app inserts, answered
 * by query as a cursor over fixed audio columns. ROWS is static and shared across instances and
 * tests, so a test needing an empty store clears it itself.
 */
package com.soldaTo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: the device's media store ("media" authority), holding the audio rows a test
 * gives it and those the app inserts.
 */
public class HostMediaStore extends ContentProvider {

	public static final String[] COLUMNS = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.SIZE,
			MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME };
	public static final List<Object[]> ROWS = new ArrayList<Object[]>();

	/** Adds an audio file as the device's media scanner would. */
	public static void addAudio(String title, String artist, String path, long durationMs) {
		// The display name is the text after the last slash; ids run 1, 2, 3 by row count, and a
		// path with no file gets size 0 from File.length.
		String name = path.substring(path.lastIndexOf('/') + 1);
		ROWS.add(new Object[] { ROWS.size() + 1, title, artist, "album", new java.io.File(path).length(),
				durationMs, path, name });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (Object[] row : ROWS) {
			// A numeric last segment such as .../media/2 selects only the row with id 2; any other
			// segment returns every row. Projection, selection and sort are ignored.
			if (!uri.getLastPathSegment().matches("\\d+") || row[0].toString().equals(uri.getLastPathSegment())) {
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		addAudio(values.getAsString(MediaStore.MediaColumns.TITLE), "<unknown>",
				values.getAsString(MediaStore.MediaColumns.DATA), 0);
		// The new row's id equals the row count after the add, so the returned uri points at it.
		return ContentUris.withAppendedId(uri, ROWS.size());
	}

	@Override
	public String getType(Uri uri) {
		return "audio/mpeg";
	}

	@Override
	public boolean onCreate() {
		return true;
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
