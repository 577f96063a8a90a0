/*
 * Keeps one SQLite table that maps a package name to a locked flag stored as an integer. isLocked
 * reads the flag, and insertPackage and updatePackage write it. isPackageExist lets a caller pick
 * between insert and update. Each write and isLocked close the database before returning.
 */
package com.velraren.whatsappsmiley;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper{

	private static String 	DATABASE = "wa_smiley.db";
	private static String 	TABLE = "apps_locked";
	private static int 		DATABASE_VERSION = 1;

	private static String	KEY_ID = "_id";
	private static String	KEY_PACKAGE = "package";
	private static String	KEY_IS_LOCKED = "islocked";
	/**
	 * The package column has no unique constraint, so callers must check isPackageExist before
	 * inserting or a package can get duplicate rows.
	 */
	private static String	CREATE_TABLE = "CREATE TABLE "+TABLE+" (" +
			KEY_ID+" integer primary key," +
			KEY_PACKAGE+" text," +
			KEY_IS_LOCKED+" integer)";



	public DatabaseHandler(Context c) {
		super(c, DATABASE, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * True when at least one row has this package name, whatever its flag.
	 */
	public boolean isPackageExist(String pack) {
		SQLiteDatabase db = this.getReadableDatabase();
		String qry = "select * from " + TABLE + " where " + KEY_PACKAGE + "=?";
		Cursor c = db.rawQuery(qry, new String[] { String.valueOf(pack) });
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}

	public void insertPackage(String pack, int islocked) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_PACKAGE, pack);
		cv.put(KEY_IS_LOCKED, islocked);
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(TABLE, null, cv);
		db.close();
	}

	public void updatePackage(String pack, int islocked) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The integer flag is concatenated into the SQL, while the package name is passed as a
		// bound argument.
		String qry = "update " + TABLE + " set " + KEY_IS_LOCKED + "=" + islocked + " where "
				+ KEY_PACKAGE + "=?";
		db.execSQL(qry, new Object[] { String.valueOf(pack) });
		db.close();

	}

	public boolean isLocked(String pkg) {
		String qry = "select " + KEY_IS_LOCKED + " from " + TABLE + " where " + KEY_PACKAGE + "=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(qry, new String[] { String.valueOf(pkg) });
		if (c.getCount() > 0) {
			c.moveToFirst();
			// Only the value 1 counts as locked; 0 or any other value reads as unlocked, and with
			// duplicate rows the first row the cursor returns decides.
			boolean locked = c.getInt(0) == 1;
			c.close();
			db.close();
			return locked;
		} else {
			c.close();
			db.close();
			// No row for the package means not locked.
			return false;
		}
	}

}
