/*
 * Opens the app's SQLite file at schema version 1; the first open creates a posts table whose
 * columns are all text, and an about table seeded with one row from string resources.
 */
package com.multiplatform.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.multiplatform.mashhadfoolad.R;

import java.io.IOException;

/**
 * The app's SQLite database: table posts caches the menu, posts and pages, table about holds the
 * developer's info in row id 1.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "multiplatform.db";
    private final Context ctx;

    public DataBaseHelper(Context context) {
        // Version 1 with the default cursor factory; onUpgrade runs only when this number is
        // raised.
        super(context, DB_NAME, null, 1);
        ctx = context;
    }

    /**
     * Creates the tables on first use.
     */
    public void createDataBase() throws IOException {
        try {
            // Opening for writing is what makes SQLiteOpenHelper call onCreate when the file has
            // no tables yet.
            getWritableDatabase();
        } catch (SQLException e) {
            // SQL failures reach callers as IOException, with the original as the cause.
            throw new IOException(e);
        }
    }

    public void openDataBase() throws SQLException {
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE posts (id TEXT, title TEXT, desc TEXT, image TEXT, image2 TEXT, image3 TEXT,"
                + " image4 TEXT, image5 TEXT, parent TEXT, date TEXT, date_str TEXT, tags TEXT, sort TEXT, url TEXT,"
                + " menu_id TEXT)");
        db.execSQL("CREATE TABLE about (id INTEGER PRIMARY KEY, content TEXT, tel TEXT, email TEXT, logo TEXT)");
        // Fills row 1 from the developer_text, developer_tel and developer_email strings with an
        // empty logo, so the developer screen has text to show before any server answer.
        db.execSQL("INSERT INTO about (id, content, tel, email, logo) VALUES (1, ?, ?, ?, '')", new Object[]{
                ctx.getString(R.string.developer_text), ctx.getString(R.string.developer_tel),
                ctx.getString(R.string.developer_email)});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
