/*
 * Keeps an in-memory media store as a content provider under the MediaStore authority, so the
 * app's own resolver calls in a test reach it. Rows are grouped by the path of the uri they were
 * inserted at and get ids 1, 2, 3 in insert order. A query names either a whole table or one row
 * by its appended id. The call hook files a path into the images table, and file reads a row's
 * DATA column back through the app's resolver. Nothing is ever updated or deleted, so ids always
 * match list positions.
 */
package com.android.pelveno;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store: rows the test inserts, queried by table or by a row's uri, and the scan Android asks
 * for when a file:// camera output is handed to another app (EXTRA_OUTPUT then names the file's row).
 */
public class MediaStoreStandIn extends ContentProvider {
	/**
	 * Table path to its rows; the row with _ID n sits at index n - 1, which query relies on.
	 */
	private final Map<String, List<ContentValues>> tables = new HashMap<String, List<ContentValues>>();

	/** Registers a new, empty media store for the running test. */
	public static void register() {
		// Each call installs a fresh provider instance, so every test that registers starts with
		// empty tables.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	/** The file of a media store row, as a camera writing into that row finds it. */
	public static File file(Uri row) {
		try (Cursor c = Screens.app().getContentResolver().query(row, new String[] { MediaStore.MediaColumns.DATA },
				null, null, null)) {
			// Assumes the row exists; for an unknown row the cursor is empty and getString fails.
			c.moveToFirst();
			return new File(c.getString(0));
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Keyed by path alone, so inserts and queries that share a path share one list.
		List<ContentValues> rows = tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<ContentValues>());
		ContentValues row = new ContentValues(values);
		// Ids start at 1: the third row of a table gets _ID 3 and a uri ending in /3.
		row.put(MediaStore.MediaColumns._ID, rows.size() + 1);
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		List<ContentValues> rows = tables.get(uri.getPath());
		// A row uri such as .../images/media/3 has no table of its own; when its parent path is a
		// table, the id picks the single row at index id - 1, here subList(2, 3).
		if (rows == null && tables.containsKey(parent(uri))) {
			int id = (int) ContentUris.parseId(uri);
			rows = tables.get(parent(uri)).subList(id - 1, id);
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		// An unknown table gives an empty cursor that still has the projection's columns.
		for (ContentValues row : rows == null ? new ArrayList<ContentValues>() : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// A column the row never got comes back null, as DATA does for a row inserted
				// without it.
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	private static String parent(Uri uri) {
		// Drops the last path segment, the row id.
		return uri.getPath().substring(0, uri.getPath().lastIndexOf('/'));
	}

	/** MediaStore.scanFile: the path's new row in the images table. */
	@Override
	public Bundle call(String method, String path, Bundle extras) {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, path);
		Bundle out = new Bundle();
		// The new row's uri goes back under EXTRA_STREAM; the path becomes its DATA.
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
		return out;
	}

	@Override
	public String getType(Uri uri) {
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
