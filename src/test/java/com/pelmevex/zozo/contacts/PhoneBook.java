package com.pelmevex.zozo.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

/** The device's phone book for the tests: a contacts provider holding name -> number. */
public class PhoneBook extends ContentProvider {

    private final Map<String, String> entries = new LinkedHashMap<>();

    /** Installs a phone book with these (name, number) pairs. */
    public static PhoneBook install(String... nameNumber) {
        PhoneBook pb = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        for (int i = 0; i + 1 < nameNumber.length; i += 2) {
            pb.entries.put(nameNumber[i], nameNumber[i + 1]);
        }
        return pb;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.toString();
        if (path.startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
            String[] cols = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            MatrixCursor c = new MatrixCursor(projection != null ? projection : cols);
            int id = 0;
            for (Map.Entry<String, String> e : entries.entrySet()) {
                id++;
                if (selection != null && selection.contains("=") && !selection.endsWith("=" + id)) {
                    continue;
                }
                Object[] row = new Object[c.getColumnCount()];
                for (int k = 0; k < row.length; k++) {
                    String col = c.getColumnName(k);
                    row[k] = col.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? e.getValue()
                            : col.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? (Object) id : e.getKey();
                }
                c.addRow(row);
            }
            return c;
        }
        MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
        int id = 0;
        for (String name : entries.keySet()) {
            c.addRow(new Object[]{"" + (++id), name});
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
