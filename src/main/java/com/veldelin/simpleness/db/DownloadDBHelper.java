/*
 * Lazily creates one process-wide SQLiteOpenHelper for the download.db file, which holds
 * course_info and courseware_info rows. onCreate builds both tables, and an upgrade drops both and
 * rebuilds them, discarding every stored row.
 */
package com.veldelin.simpleness.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDBHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "download.db";
	private static final int VERSION = 1;
	private static DownloadDBHelper dbHelper;

	private DownloadDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Later calls return the first helper and ignore their context, which is not used again.
	 */
	public static DownloadDBHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DownloadDBHelper(context, DBNAME, null, VERSION);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists course_info (id_tc integer primary key autoincrement, id_account_tc" +
				" integer not null, id_org_tc integer not null, title_tc varchar(128), item_type_tc varchar(20) not null," +
				" item_id_tc integer not null, course_id_tc integer not null, photo_path_tc varchar(128), download_time_tc" +
				" datetime, is_tc integer not null)");
		db.execSQL("create table if not exists courseware_info (id_tcc integer primary key autoincrement," +
				" id_account_tcc integer not null, id_org_tcc integer not null, id_tc_tcc integer not null," +
				" title_tcc varchar(128), total_tcc integer, done_tcc integer, status_tcc integer not null," +
				" item_id_tcc integer not null, file_path_tcc varchar(128) not null, download_time_tcc datetime," +
				" auth_number_tcc integer, type_tcc integer not null, key_tcc integer not null, error_tcc integer)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables are dropped before onCreate runs, so after an upgrade they are empty and
		// have the current column layout.
		db.execSQL("DROP TABLE IF EXISTS course_info");
		db.execSQL("DROP TABLE IF EXISTS courseware_info");
		onCreate(db);
	}

}
