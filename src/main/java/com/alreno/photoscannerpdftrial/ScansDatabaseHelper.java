/*
 * SQLite helper for the SCANS database at version 1. Creation builds a Folders table with an
 * autoincrement id, a name and a length, then seeds two rows. An upgrade drops Objects and Folders
 * and runs onCreate again, so every stored row is lost and only the two seed rows come back.
 */
package com.alreno.photoscannerpdftrial;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScansDatabaseHelper extends SQLiteOpenHelper {


    // The database version
    public static final int DATABASE_VERSION = 1;
    // The database name
    public static final String DATABASE_NAME = "SCANS";


    public ScansDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }




    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table " +
                "Folders" +
                " ( " +
                "_id integer primary key autoincrement, " +
                "name TEXT, " +
                "length NUMBER" +
                ")");
        // One ContentValues is reused; the second pair of puts overwrites both keys, so the rows
        // are New Document with 5 and Accounts with 7.
        ContentValues newAlbum=new ContentValues();
        newAlbum.put("name","New Document");
        newAlbum.put("length","5");

        database.insert("Folders",null,newAlbum);
        newAlbum.put("name","Accounts");
        newAlbum.put("length","7");
        database.insert("Folders",null,newAlbum);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + "Objects");
        database.execSQL("DROP TABLE IF EXISTS " + "Folders");
        //Create tables again
        onCreate(database);
    }
}
