/*
 * Stores and queries download records for courses and their courseware in two SQLite tables,
 * course_info and courseware_info, through a helper obtained from DownloadDBHelper.getInstance.
 * Read methods map each row to DownloadTask or DownloadItem by column position, so they depend on
 * the table's column order matching the insert statements, with one leading column at index 0 that
 * is never read. Boolean flags are stored inverted: true is written as 0 and false as 1, and
 * readers treat 0 as true. Batch inserts run in one transaction and close the database afterwards,
 * while updates, deletes and reads leave it open until closeDb.
 */
package com.veldelin.simpleness.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldelin.simpleness.db.DownloadDBHelper;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {
	
	/**
	 * Every method fetches the database from this helper on each call rather than holding one
	 * connection.
	 */
	private DownloadDBHelper dbHelper;
	
	public DownloadDao(Context context) {
		dbHelper = DownloadDBHelper.getInstance(context);
	}

	/**
	 * Lists all course rows for one account and organization, or an empty list when none match.
	 * Positions 1 to 9 follow the column order of addCourseInfo, so position 5 is item_id_tc, the
	 * course id that courseware rows refer to, and position 6 is course_id_tc, kept as the real
	 * course id.
	 */
	public ArrayList<DownloadTask> getCourseInfos(String accountId, String orgId) {
		ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from course_info where (id_account_tc=? and id_org_tc=?)";
		Cursor cursor = db.rawQuery(sql, new String[]{accountId, orgId});
		if(cursor.getCount() > 0){
			while(cursor.moveToNext()){
				DownloadTask downloadTask = new DownloadTask();
				downloadTask.setAccountid(cursor.getInt(1));
				downloadTask.setOrgid(cursor.getInt(2));
				downloadTask.setCourseTitle(cursor.getString(3));
				downloadTask.setCourseType(cursor.getString(4));
				downloadTask.setCourseId(cursor.getInt(5));					
				downloadTask.setRealCourseId(cursor.getInt(6));
				downloadTask.setCoursePhotoPath(cursor.getString(7));
				downloadTask.setDownloadTime(cursor.getLong(8));
				// Column is_tc holds 0 for free, so a stored 0 becomes true here, matching how
				// addCourseInfo writes it.
				downloadTask.setFree(cursor.getInt(9)==0);
				
				downloadTasks.add(downloadTask);
			}	
		}
		cursor.close();
		return downloadTasks;
	}
	
	/**
	 * Groups the account's courseware rows under the given tasks, one inner list per task in the
	 * same order as downloadTasks, possibly empty. If the account has no courseware rows at all,
	 * the outer list is empty no matter how many tasks were passed, so its size can differ from
	 * downloadTasks. Organization is not filtered here.
	 */
	public ArrayList<ArrayList<DownloadItem>> getCoursewareInfos(String accountId, ArrayList<DownloadTask> downloadTasks) {
		ArrayList<ArrayList<DownloadItem>> downloadItemLists = new ArrayList<ArrayList<DownloadItem>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from courseware_info where id_account_tcc=?";
		Cursor cursor = db.rawQuery(sql, new String[]{accountId});
		if(cursor.getCount() > 0){
			for (DownloadTask downloadTask : downloadTasks) {
				// The cursor is rewound for every task, so the whole result is scanned once per
				// task; for example tasks with course ids 5 and 9 and rows whose item id is 5, 5,
				// 9 give [[row1, row2], [row3]].
				cursor.moveToFirst();
				ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
				do{
					// Position 8 is item_id_tcc, which addCoursewareInfo fills from
					// DownloadItem.getCourseId and which lines up with DownloadTask.getCourseId.
					if(downloadTask.getCourseId()==cursor.getInt(8)){
						DownloadItem downloadItem = new DownloadItem();
						downloadItem.setAccountid(cursor.getInt(1));
						downloadItem.setOrgid(cursor.getInt(2));
						downloadItem.setCoursewareId(cursor.getInt(3));
						downloadItem.setCoursewareTitle(cursor.getString(4));
						downloadItem.setCoursewareTotal(cursor.getLong(5));
						downloadItem.setDoneSize(cursor.getLong(6));
						downloadItem.setDownloadStatu(cursor.getInt(7));
						downloadItem.setCourseId(cursor.getInt(8));
						downloadItem.setFilePath(cursor.getString(9));					
						downloadItem.setDownloadTime(cursor.getLong(10));
						downloadItem.setAuthorizeNumber(cursor.getInt(11));	
						downloadItem.setCoursewareType(cursor.getInt(12));	
						// key_tcc stores 0 for encrypted, mirroring addCoursewareInfo and
						// updataEncryptStatu.
						downloadItem.setEncrypt(cursor.getInt(13)==0);
						downloadItem.setErrorCode(cursor.getInt(14));
						
						downloadItems.add(downloadItem);					
					}
				}while(cursor.moveToNext());
				downloadItemLists.add(downloadItems);
			}
		}
		cursor.close();
		return downloadItemLists;
	}

	/**
	 * Collects file_path_tcc of every courseware row for the account and organization, in cursor
	 * order; empty when none match.
	 */
	public ArrayList<String> getCoursewarePath(String accountId, String orgId) {
		ArrayList<String> coursewarePaths = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select file_path_tcc from courseware_info where (id_account_tcc=? and id_org_tcc=?)";
		Cursor cursor = db.rawQuery(sql, new String[]{accountId, orgId});
		if(cursor.getCount() > 0){
			while(cursor.moveToNext()){
				coursewarePaths.add(cursor.getString(0));
			}			
		}
		cursor.close();
		return coursewarePaths;
	}
	
	/**
	 * Returns the first courseware row matching account, organization and status, with the same
	 * positional mapping as getCoursewareInfos, or null when none match; the query has no
	 * ordering, so with several matches SQLite decides which comes first.
	 */
	public DownloadItem getCourseware(String accountId, String orgId, String status) {
		DownloadItem downloadItem= new DownloadItem();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from courseware_info where (id_account_tcc=? and id_org_tcc=? and status_tcc=?)";
		Cursor cursor = db.rawQuery(sql, new String[]{accountId, orgId, status});
		if(cursor.getCount() > 0){
			if(cursor.moveToFirst()){
				downloadItem.setAccountid(cursor.getInt(1));
				downloadItem.setOrgid(cursor.getInt(2));
				downloadItem.setCoursewareId(cursor.getInt(3));
				downloadItem.setCoursewareTitle(cursor.getString(4));
				downloadItem.setCoursewareTotal(cursor.getLong(5));
				downloadItem.setDoneSize(cursor.getLong(6));
				downloadItem.setDownloadStatu(cursor.getInt(7));
				downloadItem.setCourseId(cursor.getInt(8));
				downloadItem.setFilePath(cursor.getString(9));					
				downloadItem.setDownloadTime(cursor.getLong(10));
				downloadItem.setAuthorizeNumber(cursor.getInt(11));	
				downloadItem.setCoursewareType(cursor.getInt(12));	
				downloadItem.setEncrypt(cursor.getInt(13)==0);
				downloadItem.setErrorCode(cursor.getInt(14));
			}
		}else{
			downloadItem = null;
		}
		cursor.close();
		return downloadItem;
	}

	/**
	 * Looks up a courseware row by its courseware id (id_tc_tcc) and status, returning null when
	 * no row matches; matches beyond the first are ignored.
	 */
	public DownloadItem getDownLoadItem(String accountId, String coursewareId, String status) {
		DownloadItem downloadItem= new DownloadItem();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from courseware_info where (id_account_tcc=? and id_tc_tcc=? and status_tcc=?)";
		Cursor cursor = db.rawQuery(sql, new String[]{accountId, coursewareId, status});
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			downloadItem.setAccountid(cursor.getInt(1));
			downloadItem.setOrgid(cursor.getInt(2));
			downloadItem.setCoursewareId(cursor.getInt(3));
			downloadItem.setCoursewareTitle(cursor.getString(4));
			downloadItem.setCoursewareTotal(cursor.getLong(5));
			downloadItem.setDoneSize(cursor.getLong(6));
			downloadItem.setDownloadStatu(cursor.getInt(7));
			downloadItem.setCourseId(cursor.getInt(8));
			downloadItem.setFilePath(cursor.getString(9));					
			downloadItem.setDownloadTime(cursor.getLong(10));
			downloadItem.setAuthorizeNumber(cursor.getInt(11));	
			downloadItem.setCoursewareType(cursor.getInt(12));	
			downloadItem.setEncrypt(cursor.getInt(13)==0);
			downloadItem.setErrorCode(cursor.getInt(14));
		}else{
			downloadItem = null;
		}
		cursor.close();
		return downloadItem;
	}

	/**
	 * Returns the courseware ids (id_tc_tcc) belonging to one course of the account, matched
	 * through item_id_tcc; empty when the course has none.
	 */
	public ArrayList<Integer> getCoursewareIdIncourseId(String accountId, String courseId) {
		ArrayList<Integer> courseware_ids = new ArrayList<Integer>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select id_tc_tcc from courseware_info where (id_account_tcc=? and item_id_tcc=?)";
		Cursor cursor = db.rawQuery(sql, new String[]{accountId, courseId});
		if(cursor.getCount() > 0){
			while(cursor.moveToNext()){
				courseware_ids.add(cursor.getInt(0));
			}			
		}
		cursor.close();
		return courseware_ids;
	}

	/**
	 * Returns item_type_tc of the first matching course row, or null when the account has no such
	 * course.
	 */
	public String getCourseType(String accountId, String courseId) {
		String courseType = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select item_type_tc from course_info where (id_account_tc=? and item_id_tc=?)";
		Cursor cursor = db.rawQuery(sql, new String[]{accountId, courseId});
		if(cursor.getCount() > 0 && cursor.moveToFirst()){
			courseType = cursor.getString(0);
		}
		cursor.close();
		return courseType;
	}

	/**
	 * Returns true only when the first matching row has key_tcc equal to 0; when no row exists the
	 * result is also false, the same as for an unencrypted row.
	 */
	public boolean getEncrypt(String accountId, String coursewareId) {
		boolean secret = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select key_tcc from courseware_info where (id_account_tcc=? and id_tc_tcc=?)";
		Cursor cursor = db.rawQuery(sql, new String[]{accountId, coursewareId});
		if(cursor.getCount() > 0 && cursor.moveToFirst()){
			if(cursor.getInt(0)==0){
				secret = true;
			}else{
				secret = false;
			}
		}
		cursor.close();
		return secret;
	}
	
	/**
	 * Reports whether the course has any rows with status_tcc 0; the status is fixed in the SQL,
	 * unlike countCoursewareInStatus, which takes it as an argument.
	 */
	public boolean hasCourseInDownload(String accountId, String courseId) {
		boolean hasCoursewareInDownload = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select count(*)  from courseware_info where (id_account_tcc=? and item_id_tcc=? and status_tcc=0)";
		Cursor cursor = db.rawQuery(sql, new String[]{accountId, courseId});
		int count = 0;
		if(cursor.getCount() > 0 && cursor.moveToFirst()){
			count = cursor.getInt(0);		
		}
		cursor.close();
		if(count > 0){
			hasCoursewareInDownload = true;
		}
		return hasCoursewareInDownload;
	}
	
	/**
	 * Returns the number of matching rows, which is 0 when there are none.
	 */
	public int countCoursewareInStatus(String accountId, String orgId, String status) {
		// count(*) yields one row, so moveToFirst normally succeeds; count keeps its initial 0
		// only if the cursor turns out empty.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select count(*)  from courseware_info where (id_account_tcc=? and id_org_tcc=? and status_tcc=?)";
		Cursor cursor = db.rawQuery(sql, new String[]{accountId, orgId, status});
		int count = 0;
		if(cursor.getCount() > 0 && cursor.moveToFirst()){
			count = cursor.getInt(0);		
		}
		cursor.close();
		return count;
	}
	
	/**
	 * Checks course_info, not courseware_info: it answers whether the course itself is recorded
	 * for the account, while hasCoursewareInCourse checks for courseware rows under the course.
	 */
	public boolean hasCoursewareAtCourse(String accountId, String courseId) {
		boolean hasCoursewareAtCourse = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select count(*)  from course_info where (id_account_tc=? and item_id_tc=?)";
		Cursor cursor = db.rawQuery(sql, new String[]{accountId, courseId});
		int count = 0;
		if(cursor.getCount() > 0 && cursor.moveToFirst()){
			count = cursor.getInt(0);		
		}
		cursor.close();
		if(count > 0){
			hasCoursewareAtCourse = true;
		}
		return hasCoursewareAtCourse;
	}
	
	/**
	 * Inserts every task in one transaction so a failure leaves none of them stored: an exception
	 * skips setTransactionSuccessful, is printed and not rethrown, and endTransaction then rolls
	 * back the batch. The caller receives no failure signal, and the database is closed in finally
	 * either way.
	 */
	public void addCourseInfo(List<DownloadTask> downloadTasks) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			for (DownloadTask downloadTask : downloadTasks) {
				String sql = "insert into course_info(id_account_tc, id_org_tc, title_tc, item_type_tc, item_id_tc, course_id_tc, photo_path_tc, download_time_tc, is_tc) values (?,?,?,?,?,?,?,?,?)";
				// Values follow the column list one to one; isFree is written as 0 for true.
				Object[] obj = new Object[]{downloadTask.getAccountid(), downloadTask.getOrgid(), 
										downloadTask.getCourseTitle(), downloadTask.getCourseType(),
										downloadTask.getCourseId(), downloadTask.getRealCourseId(),
										downloadTask.getCoursePhotoPath(), downloadTask.getDownloadTime(),
										downloadTask.isFree()? 0 : 1};
				db.execSQL(sql,obj);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Same pattern as addCourseInfo for courseware rows: all rows are inserted or none, an
	 * exception is printed rather than thrown, and the database is closed afterwards.
	 */
	public void addCoursewareInfo(List<DownloadItem> downloadItems) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			for (DownloadItem downloadItem : downloadItems) {
				String sql = "insert into courseware_info(id_account_tcc, id_org_tcc, id_tc_tcc, title_tcc, total_tcc," +
										" done_tcc, status_tcc, item_id_tcc, file_path_tcc, download_time_tcc," +
										" auth_number_tcc, type_tcc, key_tcc, error_tcc) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				Object[] obj = new Object[]{downloadItem.getAccountid(), downloadItem.getOrgid(), 
										downloadItem.getCoursewareId(), downloadItem.getCoursewareTitle(),
										downloadItem.getCoursewareTotal(), downloadItem.getDoneSize(),
										downloadItem.getDownloadStatu(), downloadItem.getCourseId(),
										downloadItem.getFilePath(), downloadItem.getDownloadTime(),
										downloadItem.getAuthorizeNumber(), downloadItem.getCoursewareType(),
										downloadItem.isEncrypt()? 0 : 1, downloadItem.getErrorCode()};
				db.execSQL(sql,obj);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Sets total_tcc on every row of the account with this courseware id; when nothing matches,
	 * nothing changes and no error is raised.
	 */
	public void updataTotalSize(String accountId, String coursewareId, long totalSize) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "update courseware_info set total_tcc=? where (id_account_tcc=? and id_tc_tcc=?)";
		Object[] obj = new Object[]{totalSize, accountId, coursewareId};
		db.execSQL(sql,obj);
	}
	
	/**
	 * Same matching as updataTotalSize, writing the downloaded byte count read back as doneSize.
	 */
	public void updataDoneSize(String accountId, String coursewareId, long doneSize) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "update courseware_info set done_tcc=? where (id_account_tcc=? and id_tc_tcc=?)";
		Object[] obj = new Object[]{doneSize, accountId, coursewareId};
		db.execSQL(sql,obj);
	}
	
	/**
	 * Writes the raw status number; updateAllStatus and hasCourseInDownload depend on the values
	 * 0, 1 and 2 stored here.
	 */
	public void updataStatu(String accountId, String coursewareId, int status) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "update courseware_info set status_tcc=? where (id_account_tcc=? and id_tc_tcc=?)";
		Object[] obj = new Object[]{status, accountId, coursewareId};
		db.execSQL(sql,obj);
	}
	
	/**
	 * Stores 0 when encryptStatu is true, the encoding that getEncrypt and the row readers expect.
	 */
	public void updataEncryptStatu(String accountId, String coursewareId, boolean encryptStatu) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "update courseware_info set key_tcc=? where (id_account_tcc=? and id_tc_tcc=?)";
		Object[] obj = new Object[]{encryptStatu?0:1, accountId, coursewareId};
		db.execSQL(sql,obj);
	}
	
	/**
	 * The value goes into auth_number_tcc, read back as authorizeNumber.
	 */
	public void updataTimesLeft(String accountId, String coursewareId, int timesLeft) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "update courseware_info set auth_number_tcc=? where (id_account_tcc=? and id_tc_tcc=?)";
		Object[] obj = new Object[]{timesLeft, accountId, coursewareId};
		db.execSQL(sql,obj);
	}
	
	/**
	 * Writes error_tcc, read back through setErrorCode at position 14.
	 */
	public void updataErrorCode(String accountId, String coursewareId, int error) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "update courseware_info set error_tcc=? where (id_account_tcc=? and id_tc_tcc=?)";
		Object[] obj = new Object[]{error, accountId, coursewareId};
		db.execSQL(sql,obj);
	}
	
	/**
	 * Moves every row of the account and organization whose status is 0 or 1 to 2 in one
	 * statement; rows with any other status stay as they are.
	 */
	public void updateAllStatus(String accountId, String orgId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "update courseware_info set status_tcc = 2 where (status_tcc=0 or status_tcc=1) and id_account_tcc=? and id_org_tcc=?";
		Object[] obj = new Object[]{accountId, orgId};
		db.execSQL(sql,obj);
	}
	
	/**
	 * Removes only the database row; whatever exists at file_path_tcc is not touched here.
	 */
	public void deleteCourseware(String accountId, String coursewareId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "delete from courseware_info where (id_account_tcc=? and id_tc_tcc=?)";
		Object[] obj = new Object[]{accountId, coursewareId};
		db.execSQL(sql,obj);
	}

	/**
	 * Counts courseware rows linked to the course through item_id_tcc and returns true when there
	 * is at least one.
	 */
	public boolean hasCoursewareInCourse(String accountId, String courseId) {
		boolean hasCoursewareAtCourse = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select count(*)  from courseware_info where (id_account_tcc=? and item_id_tcc=?)";
		Cursor cursor = db.rawQuery(sql, new String[]{accountId, courseId});
		int count = 0;
		if(cursor.getCount() > 0 && cursor.moveToFirst()){
			count = cursor.getInt(0);		
		}
		cursor.close();
		if(count > 0){
			hasCoursewareAtCourse = true;
		}
		return hasCoursewareAtCourse;
	}
	
	/**
	 * Deletes only the course_info row; its courseware rows remain until deleteCourseware or
	 * deleteAllCourseware removes them.
	 */
	public void deleteCourse(String accountId, String courseId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "delete from course_info where (id_account_tc=? and item_id_tc=?)";
		Object[] obj = new Object[]{accountId, courseId};
		db.execSQL(sql,obj);
	}
	
	/**
	 * Clears all courseware rows of the account and organization; deleteAllCourse clears the
	 * matching course rows, and the two run as separate statements without a shared transaction.
	 */
	public void deleteAllCourseware(String accountId, String orgId){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "delete from courseware_info where (id_account_tcc=? and id_org_tcc=?)";
		Object[] obj = new Object[]{accountId, orgId};
		db.execSQL(sql,obj);
	}
	
	/**
	 * Removes the course rows for the account and organization; courseware_info is left to
	 * deleteAllCourseware.
	 */
	public void deleteAllCourse(String accountId, String orgId){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "delete from course_info where (id_account_tc=? and id_org_tc=?)";
		Object[] obj = new Object[]{accountId, orgId};
		db.execSQL(sql,obj);
	}
	
	/**
	 * Closes the helper's database; any other DownloadDao holding the same helper instance is
	 * affected too.
	 */
	public void closeDb() {
		dbHelper.close();
	}
}
