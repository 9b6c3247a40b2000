/*
 * Keeps the logged-in member's uye_id, kuladi, token and tema in one SQLite table. addUser
 * replaces whatever row is there, updateTema changes tema on it, getUserDetails reads it back as a
 * map keyed by column name, and deleteUsers empties it. Because addUser always clears the table
 * first, it holds at most one row. Each method opens the database and closes it before returning.
 */
package com.renrelix.sozluk.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Holds the logged-in member (uye_id, kuladi, token, tema) in one row of the "user" table.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "android_api";
	private static final String TABLE_USER = "user";

	public SQLiteHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_USER
				+ "(uye_id TEXT, kuladi TEXT, token TEXT, tema TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DATABASE_VERSION drops the table, so an upgrade logs the member out.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
		onCreate(db);
	}

	/** Stores the member who logged in, in place of any earlier one. */
	public void addUser(String uye_id, String kuladi, String token, String tema) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deleting first keeps the table at a single row, so getUserDetails never reads an older
		// member.
		db.delete(TABLE_USER, null, null);
		ContentValues values = new ContentValues();
		values.put("uye_id", uye_id);
		values.put("kuladi", kuladi);
		values.put("token", token);
		values.put("tema", tema);
		db.insert(TABLE_USER, null, values);
		db.close();
	}

	public void updateTema(String tema) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("tema", tema);
		// There is no where clause, so every row is updated, which here is the one stored member.
		// With nobody stored, nothing changes.
		db.update(TABLE_USER, values, null, null);
		db.close();
	}

	/** The stored member's columns by name; empty when nobody is logged in. */
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_USER, null, null, null, null, null, null);
		// Only the first row is read. Each column name becomes a key, so the map holds uye_id,
		// kuladi, token and tema, with null for any column stored as null.
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				user.put(cursor.getColumnName(i), cursor.getString(i));
			}
		}
		cursor.close();
		db.close();
		return user;
	}

	public void deleteUsers() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_USER, null, null);
		db.close();
	}
}
