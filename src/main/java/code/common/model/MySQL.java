/*
 * Keeps a local SQLite store of push messages, per-teacher badge counters and leave records behind
 * static helpers that build queries and turn each result row into a map of strings. init opens one
 * shared database handle, and every other method uses that handle directly, so init must run first
 * and close ends access until init runs again. Push messages are soft-deleted by setting a flag
 * and timestamp, and later purged by age. Leave records are purged by their own creation time.
 */
package code.common.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class MySQL {
	
	/**
	 * Shared by every helper. It stays null until init runs and is reset to null by close, which
	 * is how init knows to open the database again.
	 */
	public static DatabaseOpenHelper mDatabaseOpenHelper;
	public static SQLiteDatabase mSQLiteDatabase;
	
	private final static String mNAME = "data.db";
	/**
	 * Raising this from 1 to 2 makes the helper run onUpgrade on databases created at version 1,
	 * which adds the leave table.
	 */
	private final static int mVERSION = 2;
	
	public static final String kPUSH_FIELD_ID = "ID";
	public static final String kPUSH_FIELD_PUSH_ID = "pushId";
	public static final String kPUSH_FIELD_COMPANY_ID = "companyId";
	public static final String kPUSH_FIELD_SCHOOL_ID = "schoolId";
	public static final String kPUSH_FIELD_TARGET_ID = "targetId";
	public static final String kPUSH_FIELD_TITLE = "title";
	public static final String kPUSH_FIELD_MESSAGE = "message";
	public static final String kPUSH_FIELD_CREATETIME = "createTime";
	public static final String kPUSH_FIELD_IS_SHOW = "isShow";
	public static final String kPUSH_FIELD_TYPE = "type";
	public static final String kPUSH_FIELD_READ = "read";
	public static final String kPUSH_FIELD_IS_DEL = "isDel";
	public static final String kPUSH_FIELD_DELETETIME = "deleteTime";
	
	public static final String kBADGE_FIELD_TEACHER_ID = "teacherId";
	public static final String kBADGE_FIELD_SCHOOL_ID = "schoolId";
	public static final String kBADGE_FIELD_HOMEWORK = "homework";
	public static final String kBADGE_FIELD_COMMENT = "comment";
	public static final String kBADGE_FIELD_LEAVE = "leave";
	public static final String kBADGE_FIELD_APPROVAL = "approval";
	
	public static final String kLEAVE_FIELD_SCHOOL_ID = "schoolId";
	public static final String kLEAVE_FIELD_CLOCKINLOG_ID = "clockInLogId";
	public static final String kLEAVE_FIELD_TEACHER_ID = "teacherId";
	public static final String kLEAVE_FIELD_STUDENT_ID = "studentId";
	public static final String kLEAVE_FIELD_CREATETIME = "createTime";
	
	/**
	 * Runs only while no helper exists, so repeated calls reuse the open handle. If a writable
	 * handle cannot be opened, it falls back to a read-only one, and the insert, update and delete
	 * helpers then fail on that handle.
	 */
	public static void init(Context context) {
		if(mDatabaseOpenHelper == null) {
			mDatabaseOpenHelper = new DatabaseOpenHelper(context, mNAME, null, mVERSION);
			try {
				mSQLiteDatabase = mDatabaseOpenHelper.getWritableDatabase();
			} catch (SQLiteException e) {
				mSQLiteDatabase = mDatabaseOpenHelper.getReadableDatabase();
			}
		}
	}
	
	/**
	 * Closes the handle before its helper and nulls both, so a later init builds a fresh helper
	 * instead of returning early.
	 */
	public static void close() {
		if(mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
			mSQLiteDatabase = null;
		}
		if(mDatabaseOpenHelper != null) {
			mDatabaseOpenHelper.close();
			mDatabaseOpenHelper = null;
		}
	}
	
	private static final String kTABLE_PUSH_MESSAGE = "pushMessage"; 
	
	/**
	 * Returns true when at least one row matches the push id and target, because moveToNext
	 * succeeds only if the cursor holds a row.
	 */
	public static boolean isPushMessageExisted(String pushId, long targetId) {
		// quotes are doubled so the value stays inside the SQL string literal
		String sql = String.format("SELECT * FROM %s WHERE %s='%s' AND %s=%d", kTABLE_PUSH_MESSAGE, kPUSH_FIELD_PUSH_ID, String.valueOf(pushId).replace("'", "''"), kPUSH_FIELD_TARGET_ID, targetId);
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		boolean exists = cursor.moveToNext();
		cursor.close();
		return exists;
	}
	
	/**
	 * Stores one row exactly as given. Nothing here checks for duplicates, so callers can use
	 * isPushMessageExisted first to avoid storing the same push twice.
	 */
	public static void insertPushMessage(String pushId, int companyId, int schoolId, long targetId, String title, String message, String createTime, int isShow, int type, int read, int isDel, String deleteTime) {
		ContentValues values = new ContentValues();
		values.put(kPUSH_FIELD_PUSH_ID, pushId);
		values.put(kPUSH_FIELD_COMPANY_ID, companyId);
		values.put(kPUSH_FIELD_SCHOOL_ID, schoolId);
		values.put(kPUSH_FIELD_TARGET_ID, targetId);
		values.put(kPUSH_FIELD_TITLE, title);
		values.put(kPUSH_FIELD_MESSAGE, message);
		values.put(kPUSH_FIELD_CREATETIME, createTime);
		values.put(kPUSH_FIELD_IS_SHOW, isShow);
		values.put(kPUSH_FIELD_TYPE, type);
		values.put(kPUSH_FIELD_READ, read);
		values.put(kPUSH_FIELD_IS_DEL, isDel);
		values.put(kPUSH_FIELD_DELETETIME, deleteTime);
		mSQLiteDatabase.insert(kTABLE_PUSH_MESSAGE, null, values);
	}
	
	/**
	 * Lists only visible, non-deleted messages for one target and school, newest first. The sort
	 * compares createTime as text, so it follows time order only when the stored strings share a
	 * fixed-width, zero-padded layout such as yyyy-MM-dd HH:mm:ss.
	 */
	public static List findPushMessage(long targetId, int schoolId) {
		List list = new ArrayList();
		String sql = String.format("SELECT * FROM %s WHERE %s=%d AND %s=%d AND %s=%d AND %s=%d ORDER BY %s DESC", kTABLE_PUSH_MESSAGE, kPUSH_FIELD_TARGET_ID, targetId, kPUSH_FIELD_SCHOOL_ID, schoolId, kPUSH_FIELD_IS_SHOW, 1, kPUSH_FIELD_IS_DEL, 0, kPUSH_FIELD_CREATETIME);
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			Map map = new HashMap();
			// The cursor indexes 0 to 12 rely on the column order declared in onCreate, so adding
			// or reordering columns there shifts every index here.
			int ID = cursor.getInt(0);
			String pushId = cursor.getString(1);
			int companyId = cursor.getInt(2);
			int sId = cursor.getInt(3);
			long tId = cursor.getLong(4);
			String title = cursor.getString(5);
			String message = cursor.getString(6);
			String createTime = cursor.getString(7);
			int isShow = cursor.getInt(8);
			int type = cursor.getInt(9);
			int read = cursor.getInt(10);
			int isDel = cursor.getInt(11);
			String deleteTime = cursor.getString(12);
			// Every value is stored as a String, so callers parse numeric fields back. For
			// example, an isShow of 1 comes back as "1".
			map.put(kPUSH_FIELD_ID, String.valueOf(ID));
			map.put(kPUSH_FIELD_PUSH_ID, pushId);
			map.put(kPUSH_FIELD_COMPANY_ID, String.valueOf(companyId));
			map.put(kPUSH_FIELD_SCHOOL_ID, String.valueOf(sId));
			map.put(kPUSH_FIELD_TARGET_ID, String.valueOf(tId));
			map.put(kPUSH_FIELD_TITLE, title);
			map.put(kPUSH_FIELD_MESSAGE, message);
			map.put(kPUSH_FIELD_CREATETIME, createTime);
			map.put(kPUSH_FIELD_IS_SHOW, String.valueOf(isShow));
			map.put(kPUSH_FIELD_TYPE, String.valueOf(type));
			map.put(kPUSH_FIELD_READ, String.valueOf(read));
			map.put(kPUSH_FIELD_IS_DEL, String.valueOf(isDel));
			map.put(kPUSH_FIELD_DELETETIME, deleteTime);
			list.add(map);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Counts unread messages (read=0) that are also visible and not deleted. COUNT(*) always
	 * yields one row, so the zero default only survives if the cursor is empty.
	 */
	public static int findPushMessageNoReadCount(long targetId, int schoolId) {
		int count = 0;
		String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s=%d AND %s=%d AND %s=0 AND %s=%d AND %s=%d", kTABLE_PUSH_MESSAGE, kPUSH_FIELD_TARGET_ID, targetId, kPUSH_FIELD_SCHOOL_ID, schoolId, kPUSH_FIELD_READ, kPUSH_FIELD_IS_SHOW, 1, kPUSH_FIELD_IS_DEL, 0);
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if(cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	
	/**
	 * Returns the largest createTime across the whole table, including hidden and soft-deleted
	 * rows. It returns null only when the table is empty, because the first row of the descending
	 * sort is the maximum.
	 */
	public static String findPushMessageMaxCreateTime() {
		String createTime = null;
		String sql = String.format("SELECT %s FROM %s ORDER BY %s DESC", kPUSH_FIELD_CREATETIME, kTABLE_PUSH_MESSAGE, kPUSH_FIELD_CREATETIME);
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if(cursor.moveToNext()) {
			createTime = cursor.getString(0);
		}
		cursor.close();
		return createTime;
	}
	
	/**
	 * Marks every unread message of the target and school as read, whatever its isShow or isDel
	 * state. The values are bound as selection arguments rather than formatted into the SQL.
	 */
	public static void updatePushMessage(long targetId, int schoolId) {
		ContentValues values = new ContentValues();
		values.put(kPUSH_FIELD_READ, 1);
		mSQLiteDatabase.update(kTABLE_PUSH_MESSAGE, values, kPUSH_FIELD_TARGET_ID + "=? AND " + kPUSH_FIELD_SCHOOL_ID + "=? AND " + kPUSH_FIELD_READ + "=0", new String[]{Long.toString(targetId), Integer.toString(schoolId)});
	}
	
	/**
	 * Soft-deletes by setting isDel to 1 and stamping the current local time. The isDel=0 filter
	 * leaves rows that are already deleted with their first deleteTime, so the purge countdown is
	 * not restarted.
	 */
	public static void updatePushMessageDelete(long targetId, int schoolId) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		String deleteTime = sdf.format(new Date());
		ContentValues values = new ContentValues();
		values.put(kPUSH_FIELD_IS_DEL, 1);
		values.put(kPUSH_FIELD_DELETETIME, deleteTime);
		mSQLiteDatabase.update(kTABLE_PUSH_MESSAGE, values, kPUSH_FIELD_TARGET_ID + "=? AND " + kPUSH_FIELD_SCHOOL_ID + "=? AND " + kPUSH_FIELD_IS_DEL + "=0", new String[]{Long.toString(targetId), Integer.toString(schoolId)});
	}
	
	/**
	 * Permanently removes messages that were soft-deleted more than 20 days ago. The comparison is
	 * on text, which works because the cutoff and stored deleteTime use the same zero-padded
	 * format. A row stamped 21 days ago sorts below the cutoff string and is removed, while one
	 * stamped 19 days ago is kept.
	 */
	public static void deletePushMessage() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.DATE, -20);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		String deleteTime = sdf.format(c.getTime());
		mSQLiteDatabase.delete(kTABLE_PUSH_MESSAGE, kPUSH_FIELD_IS_DEL + "=? AND " + kPUSH_FIELD_DELETETIME + "<?", new String[]{String.valueOf(1), deleteTime});
	}
	
	private static final String kTABLE_BADGE = "badge";
	
	/**
	 * The badge table has no key, so inserting twice for the same teacher and school stores two
	 * rows. findBadge then returns whichever row the cursor yields first.
	 */
	public static void insertBadge(long teacherId, int schoolId, int homework, int comment, int leave, int approval) {
		ContentValues values = new ContentValues();
		values.put(kBADGE_FIELD_TEACHER_ID, teacherId);
		values.put(kBADGE_FIELD_SCHOOL_ID, schoolId);
		values.put(kBADGE_FIELD_HOMEWORK, homework);
		values.put(kBADGE_FIELD_COMMENT, comment);
		values.put(kBADGE_FIELD_LEAVE, leave);
		values.put(kBADGE_FIELD_APPROVAL, approval);
		mSQLiteDatabase.insert(kTABLE_BADGE, null, values);
	}
	
	/**
	 * Overwrites the four counters for the matching teacher and school. It changes nothing when no
	 * row exists yet, so a first record must come from insertBadge.
	 */
	public static void updateBadge(long teacherId, int schoolId, int homework, int comment, int leave, int approval) {
		ContentValues values = new ContentValues();
		values.put(kBADGE_FIELD_HOMEWORK, homework);
		values.put(kBADGE_FIELD_COMMENT, comment);
		values.put(kBADGE_FIELD_LEAVE, leave);
		values.put(kBADGE_FIELD_APPROVAL, approval);
		mSQLiteDatabase.update(kTABLE_BADGE, values, kBADGE_FIELD_TEACHER_ID + "=? AND " + kBADGE_FIELD_SCHOOL_ID + "=?", new String[]{Long.toString(teacherId), Integer.toString(schoolId)});
	}
	
	/**
	 * Returns null rather than an empty map when no badge row exists, so callers can tell whether
	 * to insert or update. The cursor indexes follow the badge column order in onCreate.
	 */
	public static Map findBadge(long teacherId, int schoolId) {
		Map map = null;
		String sql = String.format("SELECT * FROM %s WHERE %s=%d AND %s=%d", kTABLE_BADGE, kBADGE_FIELD_TEACHER_ID, teacherId, kBADGE_FIELD_SCHOOL_ID, schoolId);
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if(cursor.moveToNext()) {
			map = new HashMap();
			long tId = cursor.getLong(0);
			int sId = cursor.getInt(1);
			int homework = cursor.getInt(2);
			int comment = cursor.getInt(3);
			int leave = cursor.getInt(4);
			int approval = cursor.getInt(5);
			map.put(kBADGE_FIELD_TEACHER_ID, String.valueOf(tId));
			map.put(kBADGE_FIELD_SCHOOL_ID, String.valueOf(sId));
			map.put(kBADGE_FIELD_HOMEWORK, String.valueOf(homework));
			map.put(kBADGE_FIELD_COMMENT, String.valueOf(comment));
			map.put(kBADGE_FIELD_LEAVE, String.valueOf(leave));
			map.put(kBADGE_FIELD_APPROVAL, String.valueOf(approval));
		}
		cursor.close();
		return map;
	}
	
	/**
	 * Returns every badge row as a string map, or an empty list when the table is empty.
	 */
	public static List findAllBadge() {
		List list = new ArrayList();
		String sql = String.format("SELECT * FROM %s", kTABLE_BADGE);
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			long teacherId = cursor.getLong(0);
			int schoolId = cursor.getInt(1);
			int homework = cursor.getInt(2);
			int comment = cursor.getInt(3);
			int leave = cursor.getInt(4);
			int approval = cursor.getInt(5);
			Map map = new HashMap();
			map.put(kBADGE_FIELD_TEACHER_ID, String.valueOf(teacherId));
			map.put(kBADGE_FIELD_SCHOOL_ID, String.valueOf(schoolId));
			map.put(kBADGE_FIELD_HOMEWORK, String.valueOf(homework));
			map.put(kBADGE_FIELD_COMMENT, String.valueOf(comment));
			map.put(kBADGE_FIELD_LEAVE, String.valueOf(leave));
			map.put(kBADGE_FIELD_APPROVAL, String.valueOf(approval));
			list.add(map);
		}
		cursor.close();
		return list;
	}
	
	private static final String kTABLE_LEAVE_MESSAGE = "leaveMessage";
	
	/**
	 * Stores one leave record. createTime is kept as given and is later compared as text by both
	 * findLeaveMessage and deleteLeaveMessage.
	 */
	public static void insertLeaveMessage(int schoolId, long clockInLogId, long teacherId, long studentId, String createTime) {
		ContentValues values = new ContentValues();
		values.put(kLEAVE_FIELD_SCHOOL_ID, schoolId);
		values.put(kLEAVE_FIELD_CLOCKINLOG_ID, clockInLogId);
		values.put(kLEAVE_FIELD_TEACHER_ID, teacherId);
		values.put(kLEAVE_FIELD_STUDENT_ID, studentId);
		values.put(kLEAVE_FIELD_CREATETIME, createTime);
		mSQLiteDatabase.insert(kTABLE_LEAVE_MESSAGE, null, values);
	}
	
	/**
	 * Matches createTime exactly, so a value in any other format or precision finds no rows.
	 */
	public static List findLeaveMessage(long teacherId, int schoolId, String createTime) {
		List list = new ArrayList();
		// quotes are doubled so the value stays inside the SQL string literal
		String sql = String.format("SELECT * FROM %s WHERE %s=%d AND %s=%d AND %s='%s'", kTABLE_LEAVE_MESSAGE, kLEAVE_FIELD_TEACHER_ID, teacherId, kLEAVE_FIELD_SCHOOL_ID, schoolId, kLEAVE_FIELD_CREATETIME, String.valueOf(createTime).replace("'", "''"));
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			Map map = new HashMap();
			int sId = cursor.getInt(0);
			long cLId = cursor.getLong(1);
			long tId = cursor.getLong(2);
			long sdId = cursor.getLong(3);
			String cT = cursor.getString(4);
			map.put(kLEAVE_FIELD_SCHOOL_ID, String.valueOf(sId));
			map.put(kLEAVE_FIELD_CLOCKINLOG_ID, String.valueOf(cLId));
			map.put(kLEAVE_FIELD_TEACHER_ID, String.valueOf(tId));
			map.put(kLEAVE_FIELD_STUDENT_ID, String.valueOf(sdId));
			map.put(kLEAVE_FIELD_CREATETIME, cT);
			list.add(map);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Removes leave records created more than 10 days ago. This works by the same text comparison
	 * of formatted local times as the push-message purge, so stored createTime values must share
	 * that format.
	 */
	public static void deleteLeaveMessage() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.DATE, -10);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		String createTime = sdf.format(c.getTime());
		mSQLiteDatabase.delete(kTABLE_LEAVE_MESSAGE, kLEAVE_FIELD_CREATETIME + "<?", new String[]{createTime});
	}
	
	/**
	 * SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when the stored
	 * version is lower than mVERSION.
	 */
	private static class DatabaseOpenHelper extends SQLiteOpenHelper {

		public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The column order declared here is what the positional cursor reads in the find
			// methods depend on. Only the push table gets an autoincrement ID.
			String sql = String.format(
					"CREATE TABLE %s (" +
					"%s INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT,%s INTEGER,%s INTEGER,%s INTEGER,%s TEXT,%s TEXT,%s TEXT,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s TEXT)",
					kTABLE_PUSH_MESSAGE,
					kPUSH_FIELD_ID,kPUSH_FIELD_PUSH_ID,kPUSH_FIELD_COMPANY_ID,kPUSH_FIELD_SCHOOL_ID,kPUSH_FIELD_TARGET_ID,kPUSH_FIELD_TITLE,kPUSH_FIELD_MESSAGE,kPUSH_FIELD_CREATETIME,kPUSH_FIELD_IS_SHOW,kPUSH_FIELD_TYPE,kPUSH_FIELD_READ,kPUSH_FIELD_IS_DEL,kPUSH_FIELD_DELETETIME);
			String sql2 = String.format(
					"CREATE TABLE %s (" +
					"%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER)",
					kTABLE_BADGE,
					kBADGE_FIELD_TEACHER_ID,kBADGE_FIELD_SCHOOL_ID,kBADGE_FIELD_HOMEWORK,kBADGE_FIELD_COMMENT,kBADGE_FIELD_LEAVE,kBADGE_FIELD_APPROVAL);
			// This DDL must stay identical to the one in upgrade1To2, otherwise fresh installs and
			// upgraded installs end up with different leave tables.
			String sql3 = String.format(
					"CREATE TABLE %s (" + 
					"%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s TEXT)",
					kTABLE_LEAVE_MESSAGE,
					kLEAVE_FIELD_SCHOOL_ID,kLEAVE_FIELD_CLOCKINLOG_ID,kLEAVE_FIELD_TEACHER_ID,kLEAVE_FIELD_STUDENT_ID,kLEAVE_FIELD_CREATETIME);
			db.execSQL(sql);
			db.execSQL(sql2);
			db.execSQL(sql3);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the step from 1 to 2 is handled. Any other version pair leaves the schema
			// unchanged, so a future version bump needs its own branch here.
			if(oldVersion == 1 && newVersion == 2) {
				upgrade1To2(db);
			}
		}
		
		/**
		 * Adds only the leave table, because version 1 databases already hold the push and badge
		 * tables, which are left untouched.
		 */
		private void upgrade1To2(SQLiteDatabase db) {
			String sql = String.format(
					"CREATE TABLE %s (" + 
					"%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s TEXT)",
					kTABLE_LEAVE_MESSAGE,
					kLEAVE_FIELD_SCHOOL_ID,kLEAVE_FIELD_CLOCKINLOG_ID,kLEAVE_FIELD_TEACHER_ID,kLEAVE_FIELD_STUDENT_ID,kLEAVE_FIELD_CREATETIME);
			db.execSQL(sql);
		}
		
	}

}
