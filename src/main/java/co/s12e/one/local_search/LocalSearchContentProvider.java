/*
 * Exposes one SQLite table, SEARCH_DATA, through a content provider with two paths under an
 * authority read from the app config. The "all" path serves query, insert, update and delete. The
 * "reset" path is honoured only by delete, which closes and drops the cached database helper. The
 * helper, the URI matcher and the authority are each built lazily on first use, so onCreate does
 * no work. Writes on "all" notify observers of the incoming URI, and any unsupported URI or
 * operation throws IllegalArgumentException.
 */
package co.s12e.one.local_search;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import co.s12e.one.core.config.AppConfigHolder;

public class LocalSearchContentProvider extends ContentProvider {
	private UriMatcher uriMatcher;
	private SearchDbHelper dbHelper;

	/**
	 * Static, so it is shared by all instances; it is read from config once, when first null, and
	 * is not refreshed after that.
	 */
	private static String authority;

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Synchronized so that concurrent first calls build only one helper; after resetDbHelper nulls
	 * the field, the next call builds a fresh one.
	 */
	private synchronized SearchDbHelper getDbHelper() {
		if(dbHelper == null)
			dbHelper = new SearchDbHelper(getContext());

		return dbHelper;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("SEARCH_DATA");

		switch(getUriMatcher().match(uri)) {
		case 1:
			// Grouping and having are passed as null, so the caller's selection, arguments and
			// sort order are the only controls on the result.
			return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		case 2:
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		switch(getUriMatcher().match(uri)) {
		case 1:
			// For an authority "a.b" this yields "vnd.android.cursor.dir/vnd.a.b"; the reset URI
			// has no type and throws.
			return "vnd.android.cursor.dir/vnd." + getAuthority();
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		long id;

		switch(getUriMatcher().match(uri)) {
		case 1:
			id = db.insert("SEARCH_DATA", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.parse(getAllUri() + "/" + id);
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		int deletes = 0;

		switch(getUriMatcher().match(uri)) {
		case 1:
			deletes = db.delete("SEARCH_DATA", selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return deletes;
		case 2:
			// drops the cached helper so the next access opens the database anew
			resetDbHelper();
			// Reset reports zero rows and sends no change notification.
			return 0;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		int updates = 0;

		switch(getUriMatcher().match(uri)) {
		case 1:
			updates = db.update("SEARCH_DATA", values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return updates;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	public void resetDbHelper() {
		if(dbHelper != null)
			dbHelper.close();
		dbHelper = null;
	}

	/**
	 * Codes 1 and 2 stand for "all" and "reset"; an unmatched URI gets NO_MATCH, which every
	 * switch sends to its throwing default branch.
	 */
	private UriMatcher getUriMatcher() {
		if(uriMatcher == null) {
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			uriMatcher.addURI(getAuthority(), "all", 1);
			uriMatcher.addURI(getAuthority(), "reset", 2);
		}

		return uriMatcher;
	}

	private static String getAuthority() {
		if(authority == null)
			authority = AppConfigHolder.getInstance().getAppConfig().getSearchAuthority();

		return authority;
	}

	public static Uri getAllUri() {
		return Uri.parse("content://" + getAuthority() + "/all");
	}

	public static Uri getResetUri() {
		return Uri.parse("content://" + getAuthority() + "/reset");
	}
}
