// Stand-in for the phone's contacts provider (authorities "com.android.contacts" and legacy "contacts"), which Robolectric lacks.
package hoststubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

/**
 * The address book in a database file shared by every instance (one is registered per authority).
 * Legacy inserts into content://contacts/people and .../people/<id>/phones; query of
 * content://com.android.contacts/data/phones; delete of content://com.android.contacts/contacts/<id>.
 */
@SuppressWarnings("deprecation")
public class ContactsStandInProvider extends ContentProvider {

    private static final String DB_NAME = "agenda_standin.db";
    private static final String LEGACY = "contacts";
    private static final String MODERN = ContactsContract.AUTHORITY;

    private static final int PEOPLE = 1;
    private static final int PERSON = 2;
    private static final int PERSON_PHONES = 3;
    private static final int DATA_PHONES = 4;
    private static final int CONTACT = 5;

    // One row per phone joined with its person, under the ContactsContract column names.
    private static final String PHONES_VIEW = "(SELECT phones._id AS _id, "
            + "people.name AS " + ContactsContract.Contacts.DISPLAY_NAME + ", "
            + "people.photo_uri AS " + ContactsContract.Contacts.PHOTO_URI + ", "
            + "NULL AS " + ContactsContract.Contacts.PHOTO_ID + ", "
            + "people._id AS " + Phone.CONTACT_ID + ", "
            + "phones.normalized AS " + Phone.NORMALIZED_NUMBER + ", "
            + "phones.number AS " + Phone.NUMBER
            + " FROM phones JOIN people ON phones.person = people._id)";

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    public ContactsStandInProvider() {
        for (String authority : new String[] {LEGACY, MODERN}) {
            matcher.addURI(authority, "people", PEOPLE);
            matcher.addURI(authority, "people/#", PERSON);
            matcher.addURI(authority, "people/#/" + Contacts.People.Phones.CONTENT_DIRECTORY, PERSON_PHONES);
            matcher.addURI(authority, "data/phones", DATA_PHONES);
            matcher.addURI(authority, "contacts/#", CONTACT);
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Any URI other than data/phones gives null here, while the platform contacts provider
        // also answers queries on people and contacts.
        if (matcher.match(uri) != DATA_PHONES) {
            return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(PHONES_VIEW);
        return qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (matcher.match(uri)) {
            case PEOPLE: {
                ContentValues row = new ContentValues();
                // Only the name is stored; any other People columns passed to insert are dropped,
                // unlike the platform provider.
                row.put("name", values == null ? null : values.getAsString(Contacts.People.NAME));
                long id = db.insert("people", null, row);
                return id < 0 ? null : changed(ContentUris.withAppendedId(uri, id));
            }
            case PERSON_PHONES: {
                String person = uri.getPathSegments().get(1);
                try (Cursor c = db.query("people", new String[] {"_id"}, "_id = ?",
                        new String[] {person}, null, null, null)) {
                    if (!c.moveToFirst()) {
                        return null;
                    }
                }
                String number = values == null ? null : values.getAsString(Contacts.People.Phones.NUMBER);
                ContentValues row = new ContentValues();
                row.put("person", Long.parseLong(person));
                row.put("number", number);
                row.put("normalized", number == null ? null : PhoneNumberUtils.normalizeNumber(number));
                long id = db.insert("phones", null, row);
                return id < 0 ? null : changed(ContentUris.withAppendedId(uri, id));
            }
            default:
                return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        if (match != CONTACT && match != PERSON) {
            return 0;
        }
        String[] id = {uri.getLastPathSegment()};
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("phones", "person = ?", id);
            int count = db.delete("people", "_id = ?", id);
            db.setTransactionSuccessful();
            if (count > 0) {
                changed(uri);
            }
            return count;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates change nothing and always report 0 rows, whereas the platform contacts provider
        // edits the matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI, while the platform contacts provider returns types
        // for its URIs.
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
            db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, photo_uri TEXT)");
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, person INTEGER NOT NULL, "
                    + "number TEXT, normalized TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
