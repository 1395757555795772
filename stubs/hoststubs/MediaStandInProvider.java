// Stand-in for the media provider (authority "media": external images and video tables), which Robolectric lacks.
package hoststubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

/**
 * Rows of content://media/external/images/media and content://media/external/video/media, kept in a
 * database file. Columns: _id, _data, _display_name, mime_type. Files on disk are not touched.
 */
public class MediaStandInProvider extends ContentProvider {

    private static final String DB_NAME = "media_standin.db";
    private static final String[] COLUMNS = {
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE};

    private static final int IMAGES = 1;
    private static final int IMAGE = 2;
    private static final int VIDEOS = 3;
    private static final int VIDEO = 4;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    public MediaStandInProvider() {
        matcher.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
        matcher.addURI(MediaStore.AUTHORITY, "external/images/media/#", IMAGE);
        matcher.addURI(MediaStore.AUTHORITY, "external/video/media", VIDEOS);
        matcher.addURI(MediaStore.AUTHORITY, "external/video/media/#", VIDEO);
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    private String table(int match) {
        switch (match) {
            case IMAGES:
            case IMAGE:
                return "images";
            case VIDEOS:
            case VIDEO:
                return "video";
            default:
                return null;
        }
    }

    private static boolean isItem(int match) {
        return match == IMAGE || match == VIDEO;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = matcher.match(uri);
        String table = table(match);
        if (table == null) {
            return null;
        }
        if (isItem(match)) {
            selection = DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + " = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[] {uri.getLastPathSegment()});
        }
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        String table = table(match);
        if (table == null || isItem(match)) {
            return null;
        }
        ContentValues row = new ContentValues();
        // Only the data path, display name and MIME type are kept, and any other column passed in
        // is dropped, unlike the platform media provider.
        for (String column : COLUMNS) {
            if (values != null && values.containsKey(column)) {
                row.put(column, values.getAsString(column));
            }
        }
        long id = helper.getWritableDatabase().insert(table, MediaStore.MediaColumns.DATA, row);
        return id < 0 ? null : changed(ContentUris.withAppendedId(uri, id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        String table = table(match);
        if (table == null) {
            return 0;
        }
        if (isItem(match)) {
            selection = DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + " = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[] {uri.getLastPathSegment()});
        }
        int count = helper.getWritableDatabase().delete(table, selection, selectionArgs);
        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates change nothing and always report 0 rows, whereas the platform media provider
        // edits the matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the platform media provider returns MIME types for its URIs.
        return null;
    }

    private Uri changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : new String[] {"images", "video"}) {
                db.execSQL("CREATE TABLE " + table + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + MediaStore.MediaColumns.DATA + " TEXT, "
                        + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, "
                        + MediaStore.MediaColumns.MIME_TYPE + " TEXT)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
