/*
 * Defines the SQLite schema for stored exercises as public column-name constants plus the
 * statements that use them. There is one fixed "Exercises" table of per-paper counts and scores,
 * and any number of per-type question tables named "Exercises_" plus a suffix. onCreate and
 * onUpgrade build only the fixed table; a per-type table exists only after a caller invokes
 * createExercisesType with its suffix. Both builders use CREATE TABLE IF NOT EXISTS, so calling
 * them again never alters a table that already exists.
 */
package com.veldelin.simpleness.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ExerciseDBHelper extends SQLiteOpenHelper
{

	/**
	 * Columns from here through lastsubmittime belong to the fixed Exercises table built by
	 * CreateExercises.
	 */
	public static final String EXERCISES_TabName = "Exercises";
	public static final String EXERCISES_Id = "id";
	public static final String EXERCISES_VideoId = "videoid";
	public static final String EXERCISES_ASC_SNAPSHOT_ID="snapshot_id";
	public static final String EXERCISES_ASC_ORGID="orgid";
	public static final String EXERCISES_ASC_ITEMID="itemid";
	public static final String EXERCISES_PaperId = "paperid";
	public static final String EXERCISES_PaperName = "papername";
	public static final String EXERCISES_SingleCount = "singlecount";
	public static final String EXERCISES_SingleScore = "singlescore";
	public static final String EXERCISES_OptionalityCount = "optionalitycount";
	public static final String EXERCISES_OptionalityScore = "optionalityscore";
	public static final String EXERCISES_JudgeCount = "judgecount";
	public static final String EXERCISES_JudgeScore = "judgescore";
	public static final String EXERCISES_ReadCount = "readcount";
	public static final String EXERCISES_Count = "count";
	public static final String EXERCISES_Score = "score";
	public static final String EXERCISES_UseTime = "usetime";
	public static final String EXERCISES_LastSubmitTime = "lastsubmittime";

	/**
	 * Prefix joined with the caller's suffix to name each per-type table; the constants below are
	 * that table's columns.
	 */
	public static final String ExercisesType = "Exercises_";
	/**
	 * SQLite compares column names case-insensitively, so "PaperId" and EXERCISES_PaperId's
	 * "paperid" are the same identifier, but they are used in different tables.
	 */
	public static final String EXERCISES_PaperID = "PaperId";
	public static final String EXERCISES_TitleContent = "titlecontent";
	public static final String EXERCISES_OptionA = "OptionA";
	public static final String EXERCISES_OptionB = "OptionB";
	public static final String EXERCISES_OptionC = "OptionC";
	public static final String EXERCISES_OptionD = "OptionD";
	public static final String EXERCISES_OptionE = "OptionE";
	public static final String EXERCISES_OptionF = "OptionF";
	public static final String EXERCISES_OptionG = "OptionG";
	public static final String EXERCISES_OptionH = "OptionH";
	/**
	 * Same text as EXERCISES_Id, but used only as the primary key of per-type tables.
	 */
	public static final String EXERCISES_TypeId = "id";
	public static final String EXERCISES_UserOption = "UserOption";
	/**
	 * The "Record" column is stored as INTEGER.
	 */
	public static final String EXERCISES_Record = "Record";
	public static final String EXERCISES_PerScore = "PerScore";
	public static final String EXERCISES_Answer = "Answer";
	public static final String EXERCISES_Analysis = "Analysis";
	public static final String EXERCISES_type = "type";
	public static final String EXERCISES_Analysize = "Analysize";

	public ExerciseDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		CreateExercises(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Calls onCreate, whose statement is CREATE TABLE IF NOT EXISTS, so an Exercises table
		// that is already present keeps its columns and rows, only a missing one is created, and
		// per-type tables are not touched.
		Log.w(ExerciseDBHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		onCreate(db);
	}

	public void CreateExercises(SQLiteDatabase db)
	{
		// The column list is built in order with a comma after every definition except the last,
		// so adding a column at the end means giving the current final entry a comma.
		StringBuffer sqlBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sqlBuffer.append(EXERCISES_TabName);
		sqlBuffer.append(" (");
		// An INTEGER primary key is an alias of SQLite's rowid, so an insert without an id gets
		// the next row number.
		sqlBuffer.append(EXERCISES_Id).append(" INTEGER primary key,");
		sqlBuffer.append(EXERCISES_VideoId).append(" TEXT,"); 
		sqlBuffer.append(EXERCISES_ASC_SNAPSHOT_ID).append(" TEXT,"); 
		sqlBuffer.append(EXERCISES_ASC_ORGID).append(" TEXT,");
		sqlBuffer.append(EXERCISES_ASC_ITEMID).append(" TEXT,");
		sqlBuffer.append(EXERCISES_PaperId).append(" TEXT,");
		sqlBuffer.append(EXERCISES_PaperName).append(" TEXT,");
		sqlBuffer.append(EXERCISES_SingleCount).append(" INTEGER,");
		sqlBuffer.append(EXERCISES_SingleScore).append(" INTEGER,");
		sqlBuffer.append(EXERCISES_OptionalityCount).append(" INTEGER,");
		sqlBuffer.append(EXERCISES_OptionalityScore).append(" INTEGER,");
		sqlBuffer.append(EXERCISES_JudgeCount).append(" INTEGER,");
		sqlBuffer.append(EXERCISES_JudgeScore).append(" INTEGER,");
		// readcount, usetime and lastsubmittime are declared TEXT while the neighbouring counts
		// are INTEGER, so these three come back as strings.
		sqlBuffer.append(EXERCISES_ReadCount).append(" TEXT,"); 
		sqlBuffer.append(EXERCISES_Count).append(" INTEGER,");
		sqlBuffer.append(EXERCISES_Score).append(" INTEGER,");
		sqlBuffer.append(EXERCISES_UseTime).append(" TEXT,");
		sqlBuffer.append(EXERCISES_LastSubmitTime).append(" TEXT");
		sqlBuffer.append(")");
		db.execSQL(sqlBuffer.toString());
	}

	/**
	 * The suffix is concatenated into the SQL unquoted, so together with the prefix it must form a
	 * valid identifier: type "A" yields table Exercises_A, and a null type yields Exercises_null.
	 * Calling it again with the same suffix does nothing.
	 */
	public void createExercisesType(SQLiteDatabase db, String type)
	{
		StringBuffer sqlBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sqlBuffer.append(ExercisesType + type);
		sqlBuffer.append(" (");
		sqlBuffer.append(EXERCISES_TypeId).append(" INTEGER primary key,");
		sqlBuffer.append(EXERCISES_PaperID).append(" TEXT,"); 
		sqlBuffer.append(EXERCISES_TitleContent).append(" TEXT,");
		sqlBuffer.append(EXERCISES_OptionA).append(" TEXT,");
		sqlBuffer.append(EXERCISES_OptionB).append(" TEXT,");
		sqlBuffer.append(EXERCISES_OptionC).append(" TEXT,");
		sqlBuffer.append(EXERCISES_OptionD).append(" TEXT,");
		sqlBuffer.append(EXERCISES_OptionE).append(" TEXT,");
		sqlBuffer.append(EXERCISES_OptionF).append(" TEXT,"); 
		sqlBuffer.append(EXERCISES_OptionG).append(" TEXT,");
		sqlBuffer.append(EXERCISES_OptionH).append(" TEXT,");
		sqlBuffer.append(EXERCISES_UserOption).append(" TEXT,");
		sqlBuffer.append(EXERCISES_Record).append(" INTEGER,");
		sqlBuffer.append(EXERCISES_PerScore).append(" TEXT,");
		sqlBuffer.append(EXERCISES_Answer).append(" TEXT,");
		sqlBuffer.append(EXERCISES_Analysis).append(" TEXT,");
		sqlBuffer.append(EXERCISES_type).append(" TEXT,");
		sqlBuffer.append(EXERCISES_Analysize).append(" TEXT");
		sqlBuffer.append(")");
		db.execSQL(sqlBuffer.toString());
	}
	
}
