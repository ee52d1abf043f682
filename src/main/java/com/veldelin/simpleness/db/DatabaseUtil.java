/*
 * Stores exam papers and their questions in one SQLite database opened through ExerciseDBHelper. A
 * summary table named Exercises holds rows keyed by paperid, while each paper's questions live in
 * three tables named Exercises_<PaperId>_<type>, with type 1, 2 or 3. getInstance must run before
 * any other method, because it builds the helper and opens the static database handle that every
 * query uses. resetInstance closes the helper and drops the instance, so the next getInstance
 * reopens the database. The select * readers map columns by position (0 to 17), so they depend on
 * a fixed column order in both kinds of table.
 */
package com.veldelin.simpleness.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.entity.newExercisesContent;
import com.veldelin.simpleness.exercise.ExercisesContent;
import com.veldelin.simpleness.exercise.ExercisesName;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

public class DatabaseUtil {
	private final static int DB_VERSION = 1;

	/**
	 * Helper and handle are static and shared by the single instance; open assigns mDatabase, and
	 * every data method dereferences it.
	 */
	private static ExerciseDBHelper mDbHelper;
	private static SQLiteDatabase mDatabase;

	private static DatabaseUtil databaseUtil = null;

	private UserInfo userInfo;

	private AppContext mAppContext;

	private String DB_NAME = "IM_db";

	/**
	 * Building through this constructor alone leaves mDatabase unchanged; getInstance calls open
	 * right after it.
	 */
	DatabaseUtil(Context ctx) {
		// The cast requires the application object to be an AppContext, otherwise a
		// ClassCastException is thrown here.
		mAppContext = (AppContext) ctx.getApplicationContext();
		userInfo = mAppContext.userInfo;
		mDbHelper = new ExerciseDBHelper(ctx, DB_NAME, null, DB_VERSION);
	}

	/**
	 * The first call creates the helper and opens a writable database. Later calls ignore ctx and
	 * return that same instance until resetInstance runs.
	 */
	public static DatabaseUtil getInstance(Context ctx) {

		if (databaseUtil == null) {
			databaseUtil = new DatabaseUtil(ctx);
			databaseUtil.open();
		}
		return databaseUtil;

	}

	/**
	 * Closes the helper and clears the singleton so the next getInstance builds a new helper and
	 * handle; mDatabase keeps its old reference until that happens.
	 */
	public static void resetInstance() {
		if (databaseUtil != null) {
			databaseUtil.close();
			databaseUtil = null;
		}
	}

	private void open() throws SQLException {
		mDatabase = mDbHelper.getWritableDatabase();
	}

	private void close() {
		mDbHelper.close();

	}

	/**
	 * Wraps a name in double quotes and doubles any quote inside it, so a spliced PaperId stays
	 * one identifier, e.g. Exercises_7_1 becomes "Exercises_7_1" and a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Positions the cursor on the first row before returning, so callers can read columns at once;
	 * the caller owns the cursor and must close it.
	 */
	public Cursor query(String sql, String[] selectionArgs) {
		Cursor mCursor = mDatabase.rawQuery(sql, selectionArgs);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Both overloads hand the shared handle to the helper, which creates the tables; the second
	 * passes accountid through.
	 */
	public void createExercise() {
		mDbHelper.CreateExercises(mDatabase);
	}

	public void createExercise(String accountid) {
		mDbHelper.createExercisesType(mDatabase, accountid);
	}

	/**
	 * Inserts one question into Exercises_<PaperId>_<tablename> under id index + 1, so index 0
	 * becomes row 1. Nothing is written when a row with that id already exists, and true is
	 * returned only when insert reports a positive row id.
	 */
	public boolean createExercisesContent(String PaperId, ExercisesContent Exercises, int index,
			int tablename, String type) {
		long insertId = 0;
		LinkedList<String> optionKeys = new LinkedList<String>();
		int id = index + 1;
		String tabName = quoteIdentifier("Exercises_" + PaperId + "_" + tablename);
		if (Exercises.getQuestionContent() != "") {
			String querySql = "select PaperId from " + tabName + " where " + "id"
					+ " = ?";
			Cursor rawQuery = mDatabase.rawQuery(querySql, new String[] { String.valueOf(id) });
			// only insert when no row with this id exists yet
			if (!rawQuery.moveToNext()) {
				ContentValues values = new ContentValues();
				String tigan = Exercises.getQuestionContent();
				String PerScore = Exercises.getScore();
				String jiexi = Exercises.getAnalysis();
				String daan = Exercises.getAnswer();
				values.put("PaperId", PaperId);
				values.put("titlecontent", tigan);

				LinkedHashMap<String, String> xuanxiang = Exercises.getOptionContent();
				Set<String> keySet = xuanxiang.keySet();
				Iterator<String> keyIt = keySet.iterator();

				// Collects keys in the map's iteration order, so position w picks the column: w 0
				// to 6 fill OptionA to OptionG, and each later key overwrites OptionH. Each value
				// is stored as key_value, e.g. key A with text 3 becomes "A_3".
				for (int j = 0; j < keySet.size(); j++) {
					String key = keyIt.next();
					optionKeys.add(key);
				}
				for (int w = 0; w < optionKeys.size(); w++) {
					String value = xuanxiang.get(optionKeys.get(w));

					if (w == 0) {
						values.put("OptionA", optionKeys.get(w) + "_" + value);

					} else if (w == 1) {
						values.put("OptionB", optionKeys.get(w) + "_" + value);
					} else if (w == 2) {
						values.put("OptionC", optionKeys.get(w) + "_" + value);
					} else if (w == 3) {
						values.put("OptionD", optionKeys.get(w) + "_" + value);
					} else if (w == 4) {
						values.put("OptionE", optionKeys.get(w) + "_" + value);
					} else if (w == 5) {
						values.put("OptionF", optionKeys.get(w) + "_" + value);
					} else if (w == 6) {
						values.put("OptionG", optionKeys.get(w) + "_" + value);
					} else {
						values.put("OptionH", optionKeys.get(w) + "_" + value);
					}

				}
				values.put("PerScore", PerScore);
				values.put("Answer", daan);
				values.put("Analysis", jiexi);
				// Stores the option count as text, e.g. a question with four options stores "4".
				values.put("Analysize", keySet.size() + "");
				values.put("type", type);
				insertId = mDatabase.insert(tabName, null, values);
			}
		}
		return insertId > 0;
	}

	/**
	 * When a summary row with this paperid exists, only its papername is updated and false is
	 * returned; otherwise a new row is inserted, and true means the insert succeeded.
	 */
	public boolean saveExercises(ExercisesName exercisesName) {
		boolean bool = true;
		String querySql = "select papername from Exercises where paperid = ?";
		Cursor rawQuery = mDatabase.rawQuery(querySql,
				new String[] { exercisesName.getPaperid() });

		while (rawQuery.moveToNext()) {
			rawQuery.close();
			ContentValues values = new ContentValues();
			values.put("papername", exercisesName.getPapername());
			mDatabase.update("Exercises", values, "paperid = ? ",
					new String[] { exercisesName.getPaperid() });

			return false;
		}

		ContentValues values = new ContentValues();
		values.put("videoid", exercisesName.getVideoid());
		values.put("snapshot_id", exercisesName.getSnapshot_id());
		values.put("orgid", exercisesName.getOrgid());
		values.put("itemid", exercisesName.getItemid());
		values.put("paperid", exercisesName.getPaperid());
		values.put("papername", exercisesName.getPapername());
		values.put("readcount", exercisesName.getReadcount());
		bool = mDatabase.insert("Exercises", null, values) > 0;
		return bool;
	}

	/**
	 * Writes the three per-type counts and their sum to the paper's row, e.g. 10, 5 and 5 give
	 * count 20; true if at least one row matched.
	 */
	public boolean updateExercisesCount(int SingleCount, int OptionalityCount, int JudgeCount, String PaperId) {
		int count = SingleCount + OptionalityCount + JudgeCount;
		ContentValues values = new ContentValues();
		values.put("singlecount", SingleCount);
		values.put("optionalitycount", OptionalityCount);
		values.put("judgecount", JudgeCount);
		values.put("count", count);
		int update;

		update = mDatabase.update("Exercises", values, "paperid = ? ", new String[] { PaperId });
		return update > 0;
	}

	/**
	 * Copies columns 0 to 17 into one object; if several rows match, each overwrites the previous
	 * so the last row wins, and no match returns an empty object rather than null.
	 */
	public ExercisesName selectPaperId(String Paperid) {
		ExercisesName ExercisesName = new ExercisesName();
		Cursor c = query("select * from Exercises where paperid = ?", new String[] { Paperid });
		if (c.moveToFirst()) {
			while (true) {
				ExercisesName.setId(c.getString(0));
				ExercisesName.setVideoid(c.getString(1));
				ExercisesName.setSnapshot_id(c.getString(2));
				ExercisesName.setOrgid(c.getString(3));
				ExercisesName.setItemid(c.getString(4));
				ExercisesName.setPaperid(c.getString(5));
				ExercisesName.setPapername(c.getString(6));
				ExercisesName.setSinglecount(c.getString(7));
				ExercisesName.setSinglescore(c.getString(8));
				ExercisesName.setOptionalitycount(c.getString(9));
				ExercisesName.setOptionalityscore(c.getString(10));
				ExercisesName.setJudgecount(c.getString(11));
				ExercisesName.setJudgescore(c.getString(12));
				ExercisesName.setReadcount(c.getString(13));
				ExercisesName.setCount(c.getString(14));
				ExercisesName.setScore(c.getString(15));
				ExercisesName.setUsetime(c.getString(16));
				ExercisesName.setLastsubmittime(c.getString(17));
				if (!c.moveToNext())
					break;
			}
			c.close();
		}
		return ExercisesName;
	}

	/**
	 * Returns null when no row has this id; otherwise the question is mapped by column position,
	 * and with several matches the last row's values remain.
	 */
	public newExercisesContent selectOne(String id, String PaperId, int type) {

		newExercisesContent newContent = new newExercisesContent();
		String table = quoteIdentifier("Exercises_" + PaperId + "_" + type);
		Cursor c = query("select * from " + table + " where id = ?", new String[] { id });
		if (c.getCount() > 0) {
			if (!c.isFirst()) {
				c.moveToFirst();
			}
			while (true) {
				newContent.setId(c.getString(0));
				newContent.setPaperId(c.getString(1));
				newContent.setTitlecontent(c.getString(2));
				newContent.setOptionA(c.getString(3));
				newContent.setOptionB(c.getString(4));
				newContent.setOptionC(c.getString(5));
				newContent.setOptionD(c.getString(6));
				newContent.setOptionE(c.getString(7));
				newContent.setOptionF(c.getString(8));
				newContent.setOptionG(c.getString(9));
				newContent.setOptionH(c.getString(10));
				newContent.setUserOption(c.getString(11));
				newContent.setRecord(c.getString(12));
				newContent.setPerScore(c.getString(13));
				newContent.setAnswer(c.getString(14));
				newContent.setAnalysis(c.getString(15));
				newContent.setType(c.getString(16));
				newContent.setAnalysize(c.getString(17));
				if (!c.moveToNext())
					break;
			}
			c.close();
		} else {
			newContent = null;
		}
		return newContent;
	}

	/**
	 * Saves the user's answer and record for one question row; a null or empty UserOption is
	 * stored as an empty string.
	 */
	public boolean updateExercises(newExercisesContent Content, String PaperId, int type, String Id) {
		boolean bool = true;
		String table = quoteIdentifier("Exercises_" + PaperId + "_" + type);
		ContentValues values = new ContentValues();
		System.out.println("getUserOption" + Content.getUserOption());
		if (Content.getUserOption() == null || Content.getUserOption().length() <= 0) {
			values.put("UserOption", "");
		} else {
			values.put("UserOption", Content.getUserOption());
		}
		values.put("Record", Content.getRecord());
		int update = mDatabase.update(table, values, "id = ? ", new String[] { Id });
		if (update <= 0) {
			bool = false;
		}
		return bool;
	}

	/**
	 * Only non-null fields go into the update, so a caller can change, say, usetime alone while
	 * the other columns keep their values.
	 */
	public boolean updateExercisesTime(ExercisesName time, String PaperId) {
		boolean bool = true;
		ContentValues values = new ContentValues();
		if (time.getUsetime() != null) {
			values.put("usetime", time.getUsetime());
		}
		if (time.getReadcount() != null) {
			values.put("readcount", time.getReadcount());
		}
		if (time.getOrgid() != null) {
			values.put("orgid", time.getOrgid());
		}
		if (time.getLastsubmittime() != null) {
			values.put("lastsubmittime", time.getLastsubmittime());
		}

		int update = mDatabase.update("Exercises", values, "paperid = ? ", new String[] { PaperId });
		if (update <= 0) {
			bool = false;
		}
		return bool;
	}

	/**
	 * Lists papers whose readcount equals the argument; any exception is swallowed and the method
	 * returns whatever rows were read before it, possibly none.
	 */
	public LinkedList<ExercisesName> selectPaperName(String Issubmit) {
		LinkedList<ExercisesName> ExercisesNames = new LinkedList<ExercisesName>();
		try {
			Cursor c = query("select * from Exercises where readcount = ?", new String[] { Issubmit });
			if (c.moveToFirst()) {
				do {
					ExercisesName ExercisesName = new ExercisesName();
					ExercisesName.setId(c.getString(0));
					ExercisesName.setVideoid(c.getString(1));
					ExercisesName.setSnapshot_id(c.getString(2));
					ExercisesName.setOrgid(c.getString(3));
					ExercisesName.setItemid(c.getString(4));
					ExercisesName.setPaperid(c.getString(5));
					ExercisesName.setPapername(c.getString(6));
					ExercisesName.setSinglecount(c.getString(7));
					ExercisesName.setSinglescore(c.getString(8));
					ExercisesName.setOptionalitycount(c.getString(9));
					ExercisesName.setOptionalityscore(c.getString(10));
					ExercisesName.setJudgecount(c.getString(11));
					ExercisesName.setJudgescore(c.getString(12));
					ExercisesName.setReadcount(c.getString(13));
					ExercisesName.setCount(c.getString(14));
					ExercisesName.setScore(c.getString(15));
					ExercisesName.setUsetime(c.getString(16));
					ExercisesName.setLastsubmittime(c.getString(17));
					ExercisesNames.add(ExercisesName);
				} while (c.moveToNext());
				c.close();
			}
		} catch (Exception e) {
		}

		return ExercisesNames;

	}

	/**
	 * Index 0, 1 and 2 of the result count rows of tables _1, _2 and _3 whose UserOption passes
	 * the non-empty filter. Each of the three tables must exist, or rawQuery throws on the missing
	 * table.
	 */
	public int[] finishedExercisesCount(String PaperId) {
		int score[] = new int[3];
		int types[] = { 1, 2, 3 };
		Cursor cursor = null;
		for (int i = 0; i < types.length; i++) {
			String table = quoteIdentifier("Exercises_" + PaperId + "_" + types[i]);

			String selectQuery = "SELECT " + " UserOption" + " FROM " + table
					+ " where  UserOption !=\"\"" + " and PaperId = ?";
			cursor = mDatabase.rawQuery(selectQuery, new String[] { PaperId });
			score[i] = cursor.getCount();
		}
		cursor.close();
		return score;
	}

	/**
	 * Same layout as finishedExercisesCount, but counts every question row per type, answered or
	 * not.
	 */
	public int[] ExercisesCount(String PaperId) {
		int score[] = new int[3];
		int types[] = { 1, 2, 3 };
		Cursor cursor = null;
		for (int i = 0; i < types.length; i++) {
			String table = quoteIdentifier("Exercises_" + PaperId + "_" + types[i]);

			String selectQuery = "SELECT" + " id" + " FROM " + table + " where PaperId = ?";
			cursor = mDatabase.rawQuery(selectQuery, new String[] { PaperId });
			score[i] = cursor.getCount();
		}
		cursor.close();
		return score;
	}

	/**
	 * Looks the table up in sqlite_master. Any exception yields false.
	 */
	public boolean tableIsExist(String PaperId, String type) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// The name is bound as a parameter and compared with sqlite_master.name, so it is not
			// quoted here.
			String table = "Exercises_" + PaperId + "_" + type;
			String sql = "select count(*) from sqlite_master"
					+ " where type ='table' and name = ? ";
			cursor = mDatabase.rawQuery(sql, new String[] { table });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}

			}
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;

	}

	/**
	 * Returns every question in one type table in cursor order, mapped by column position; an
	 * empty table yields an empty list.
	 */
	public LinkedList<newExercisesContent> selectListContent(String PaperId, String type) {
		LinkedList<newExercisesContent> newContents = new LinkedList<newExercisesContent>();
		String table = quoteIdentifier("Exercises_" + PaperId + "_" + type);
		Cursor c = mDatabase.rawQuery("select * from " + table, null);
		if (c.moveToFirst()) {
			do {
				newExercisesContent newContent = new newExercisesContent();
				newContent.setId(c.getString(0));
				newContent.setPaperId(c.getString(1));
				newContent.setTitlecontent(c.getString(2));
				newContent.setOptionA(c.getString(3));
				newContent.setOptionB(c.getString(4));
				newContent.setOptionC(c.getString(5));
				newContent.setOptionD(c.getString(6));
				newContent.setOptionE(c.getString(7));
				newContent.setOptionF(c.getString(8));
				newContent.setOptionG(c.getString(9));
				newContent.setOptionH(c.getString(10));
				newContent.setUserOption(c.getString(11));
				newContent.setRecord(c.getString(12));
				newContent.setPerScore(c.getString(13));
				newContent.setAnswer(c.getString(14));
				newContent.setAnalysis(c.getString(15));
				newContent.setType(c.getString(16));
				newContent.setAnalysize(c.getString(17));
				newContents.add(newContent);
			} while (c.moveToNext());
			c.close();
		}
		return newContents;
	}

	/**
	 * Substring search on papername that leaves out papers whose readcount is "2", the value
	 * CleanExercises sets for a non-zero faly. The % and _ characters inside LikeStr are passed
	 * through and still act as wildcards.
	 */
	public LinkedList<ExercisesName> selectLikeName(String LikeStr) {
		LinkedList<ExercisesName> ExercisesNames = new LinkedList<ExercisesName>();
		try {
			String sqls = "select * from Exercises where papername like ? and readcount != ?";
			Cursor c = mDatabase.rawQuery(sqls, new String[] { "%" + LikeStr + "%", "2" });
			if (c.moveToFirst()) {
				do {
					ExercisesName ExercisesName = new ExercisesName();
					ExercisesName.setId(c.getString(0));
					ExercisesName.setVideoid(c.getString(1));
					ExercisesName.setSnapshot_id(c.getString(2));
					ExercisesName.setOrgid(c.getString(3));
					ExercisesName.setItemid(c.getString(4));
					ExercisesName.setPaperid(c.getString(5));
					ExercisesName.setPapername(c.getString(6));
					ExercisesName.setSinglecount(c.getString(7));
					ExercisesName.setSinglescore(c.getString(8));
					ExercisesName.setOptionalitycount(c.getString(9));
					ExercisesName.setOptionalityscore(c.getString(10));
					ExercisesName.setJudgecount(c.getString(11));
					ExercisesName.setJudgescore(c.getString(12));
					ExercisesName.setReadcount(c.getString(13));
					ExercisesName.setCount(c.getString(14));
					ExercisesName.setScore(c.getString(15));
					ExercisesName.setUsetime(c.getString(16));
					ExercisesName.setLastsubmittime(c.getString(17));
					ExercisesNames.add(ExercisesName);
				} while (c.moveToNext());
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ExercisesNames;

	}

	/**
	 * First nulls usetime and lastsubmittime. Only when exactly one row matched is readcount then
	 * set: to 0 when faly is 0, or to "2" for any other faly. With two or more matches the
	 * readcount step is skipped and true is still returned; zero matches return false.
	 */
	public boolean CleanExercises(String paperId, int faly) {
		boolean result = true;
		String UseTime = null, LastSubmitTime = null;
		ContentValues value = new ContentValues();
		value.put("usetime", UseTime);
		value.put("lastsubmittime", LastSubmitTime);
		int update = mDatabase.update("Exercises", value, "paperid = ? ",
				new String[] { paperId });
		if (update == 1) {
			ContentValues values = new ContentValues();
			if (faly == 0) {
				values.put("readcount", faly);
			} else {
				values.put("readcount", "2");
			}
			update = mDatabase.update("Exercises", values, "paperid = ? ", new String[] { paperId });
		}
		if (update <= 0) {
			result = false;
		}
		return result;
	}

	/**
	 * Sets UserOption and Record to null in all three type tables for this paper, so answers are
	 * cleared while the questions stay.
	 */
	public boolean CleanExercisesContent(String paperId) {
		boolean bool = true;
		String UserOption = null, Record = null;
		int update = 0;
		for (int i = 1; i < 4; i++) {
			ContentValues value = new ContentValues();
			value.put("UserOption", UserOption);
			value.put("Record", Record);
			update = 1 + mDatabase.update(quoteIdentifier("Exercises_" + paperId + "_" + i), value, "paperid = ? ",
					new String[] { paperId });
		}
		if (update <= 0) {
			bool = false;
		}
		return bool;
	}

	/**
	 * Removes only the summary row; the paper's question tables are left as they are.
	 */
	public boolean deleteExercises(String paperId) {
		return mDatabase.delete("Exercises", "paperid = ?", new String[] { paperId }) > 0;
	}

	/**
	 * Deletes every row of the named table; tableName is used as given, without quoting.
	 */
	public boolean deleteAllExercises(String tableName) {
		return mDatabase.delete(tableName, null, null) > 0;
	}

	/**
	 * Sums deleted rows over the three type tables, so true means at least one question row was
	 * removed.
	 */
	public boolean deleteExercisesContent(String paperId) {
		int delete = 0;
		for (int i = 1; i < 4; i++) {
			delete += mDatabase.delete(quoteIdentifier("Exercises_" + paperId + "_" + i), "PaperId = ?", new String[] { paperId });
		}
		return delete > 0;
	}

	/**
	 * Unlike deleteExercisesContent, passes no PaperId filter and empties all three type tables
	 * entirely.
	 */
	public boolean deleteAllExercisesContent(String PaperId) {
		long delete = 0;
		for (int i = 1; i < 4; i++) {
			delete = 1 + mDatabase.delete(quoteIdentifier("Exercises_" + PaperId + "_" + i), null, null);
		}
		return delete > 0;
	}

	/**
	 * Same mapping as selectPaperId: the last matching row wins, and no match returns an empty
	 * object.
	 */
	public ExercisesName selectPapers(String PaperID) {
		ExercisesName exercisesNames = new ExercisesName();
		Cursor c = query("select * from Exercises where paperid = ?", new String[] { PaperID });
		if (c.moveToFirst()) {
			while (true) {
				exercisesNames.setId(c.getString(0));
				exercisesNames.setVideoid(c.getString(1));
				exercisesNames.setSnapshot_id(c.getString(2));
				exercisesNames.setOrgid(c.getString(3));
				exercisesNames.setItemid(c.getString(4));
				exercisesNames.setPaperid(c.getString(5));
				exercisesNames.setPapername(c.getString(6));
				exercisesNames.setSinglecount(c.getString(7));
				exercisesNames.setSinglescore(c.getString(8));
				exercisesNames.setOptionalitycount(c.getString(9));
				exercisesNames.setOptionalityscore(c.getString(10));
				exercisesNames.setJudgecount(c.getString(11));
				exercisesNames.setJudgescore(c.getString(12));
				exercisesNames.setReadcount(c.getString(13));
				exercisesNames.setCount(c.getString(14));
				exercisesNames.setScore(c.getString(15));
				exercisesNames.setUsetime(c.getString(16));
				exercisesNames.setLastsubmittime(c.getString(17));
				if (!c.moveToNext())
					break;
			}
			c.close();
		}
		return exercisesNames;
	}

	/**
	 * Wraps each summary row in its own one-element list, so the outer list has one entry per row
	 * of Exercises.
	 */
	public LinkedList<LinkedList<ExercisesName>> selectPaperName() {
		LinkedList<LinkedList<ExercisesName>> Exercises = new LinkedList<LinkedList<ExercisesName>>();
		Cursor c = query("select * from Exercises", null);
		if (c.moveToFirst()) {
			do {
				LinkedList<ExercisesName> ExercisesNames = new LinkedList<ExercisesName>();
				ExercisesName ExercisesName = new ExercisesName();
				ExercisesName.setId(c.getString(0));
				ExercisesName.setVideoid(c.getString(1));
				ExercisesName.setSnapshot_id(c.getString(2));
				ExercisesName.setOrgid(c.getString(3));
				ExercisesName.setItemid(c.getString(4));
				ExercisesName.setPaperid(c.getString(5));
				ExercisesName.setPapername(c.getString(6));
				ExercisesName.setSinglecount(c.getString(7));
				ExercisesName.setSinglescore(c.getString(8));
				ExercisesName.setOptionalitycount(c.getString(9));
				ExercisesName.setOptionalityscore(c.getString(10));
				ExercisesName.setJudgecount(c.getString(11));
				ExercisesName.setJudgescore(c.getString(12));
				ExercisesName.setReadcount(c.getString(13));
				ExercisesName.setCount(c.getString(14));
				ExercisesName.setScore(c.getString(15));
				ExercisesName.setUsetime(c.getString(16));
				ExercisesName.setLastsubmittime(c.getString(17));
				ExercisesNames.add(ExercisesName);
				Exercises.add(ExercisesNames);
			} while (c.moveToNext());
			c.close();
		}
		return Exercises;
	}

}
