/*
 * Manages a per-user SQLite cache of downloaded courses, with one static helper and connection
 * shared by every instance. The file name includes the current user id from AppPreferences, and
 * the location depends on whether external storage is ready. Because the helper is built only
 * once, later user changes take effect only after release clears it and a new open runs. The
 * nested helper creates the course_cache table with its full column set, and on upgrade adds
 * whichever columns are missing.
 */
package cn.edu.pellazo.aicfe.goots.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

/** 课程缓存数据库管理。维护一个 SQLiteOpenHelper 及 SQLiteDatabase 对象。*/
public class CacheDBManager {
	
	public static final String TAG = CacheDBManager.class.getName();
		
	/**
	 * A file stored at any lower version goes through onUpgrade, which applies each column step
	 * that is still needed.
	 */
	private static final int DB_VERSION = 7;
		
	// databaseHelper和SQLiteDatabase都是全局唯一。
	private static DBHelper databaseHelper = null;	
	private static SQLiteDatabase sqliteDB = null;
	
	/**
	 * Only the first instance builds the helper; later ones reuse the static fields.
	 */
	public CacheDBManager() {
		openDatabase(MyApplication.appContext, DB_VERSION);
	}
	
	private void closeDB() {
		if (sqliteDB != null) {
			sqliteDB.close();
			sqliteDB = null;
		}
	}
	
	/**
	 * If the cached database is null, this opens it again, creating the helper first if needed.
	 * Exceptions are logged and swallowed, so sqliteDB can stay null.
	 */
	private void open(boolean readonly) {
		try {
			if (sqliteDB == null) {
				if(databaseHelper == null) {
					openDatabase(MyApplication.appContext, DB_VERSION);
				}
				if (readonly) {
					sqliteDB = databaseHelper.getReadableDatabase();
				} else {
					sqliteDB = databaseHelper.getWritableDatabase();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.errorToFile(e.getMessage());
		}
	}
	
	private void openDatabase(Context context, int version) {
		try {
			if (databaseHelper == null) {
				// 针对用户建立相应的数据库 目前一人一个数据库
				if (FileUtils.isStorageReady()) {
					String filePath = FileUtils.getDirPath("db") + "_" + AppPreferences.getInstance().getUserId()
							+ DBHelper.DATABASE_NAME;
					databaseHelper = new DBHelper(context, filePath, null, version);
				} else {
					// Otherwise the helper uses the bare name _42_course.db, which
					// SQLiteOpenHelper resolves in the app's default database location.
					databaseHelper = new DBHelper(context, version);
				}
			}
			// Opening here runs onCreate or onUpgrade. Failures are only printed, so the fields
			// may stay null.
			if (sqliteDB == null) {
				sqliteDB = databaseHelper.getWritableDatabase();
			}
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * The helper stays in place, so a later open reuses the same file name and user id.
	 */
	public void destroy() {
		try {
			if (databaseHelper != null) {
				databaseHelper.close();
			}
			closeDB();
		} catch (Exception e) {
			if (LogUtils.enabled) e.printStackTrace();
		}
	}

	/**
	 * Nulling the helper makes the next open rebuild the file path from the current user id. The
	 * extra closeDB still clears sqliteDB if destroy threw before reaching its own call.
	 */
	protected void release() {
		destroy();
		closeDB();
		databaseHelper = null;
	}
	
	/** 关闭并重新打开该db */
	public final void reopen() {
		// Clearing the reference first makes open get past its null check. Unlike the code
		// database, nothing is logged here.
		closeDB();
		open(false);
	}
	
	/**
	 * 取出db对象。
	 */
	protected final SQLiteDatabase sqliteDB() {
		// May return null if opening failed, since open swallows its exceptions.
		open(false);
		return sqliteDB;
	}
	
	public class CacheColumn {
		/** ID */
		public static final String ID = "ID";

		/** 课程地址 */
		public static final String URL = "url";

		/** 封面url **/
		public static final String COVER_IMG = "cover_img";

		/** 课程名*/
		public static final String NAME = "name";

		/** 下载时间 */
		public static final String TIME = "time";

		/** 学科 */
		public static final String SUBJECT = "subject";

		/** 年级 */
		public static final String GRADE = "grade";

		/** 课程状态 */
		public static final String STATE = "state";

		/** 课程保存路径 */
		public static final String SAVE_PATH = "save_path";

		/** 课程时长 */
		public static final String LENGTH = "length";

		/** 板书路径 */
		public static final String PALETTE_PATH = "palette_path";

		/** lesson id 用于查询板书 */
		public static final String LESSON_ID = "lesson_id";

		/** drawing id 用于查询板书 */
		public static final String DRAWING_ID = "drawing_id";

		/** 老师的信息 */
		public static final String TEACHER_INFO = "teacher_info";

		/** 课程资源类型 */
		public static final String TYPE = "type";

		public static final String TASK = "task";
		
		public static final String COURSE_TYPE = "course_type";

		public static final String LESSON_INFO = "lesson_info";
	}

	static class DBHelper extends SQLiteOpenHelper {

		/**
		 * This is appended after an underscore and the user id, so each user gets a separate file.
		 */
		static final String DATABASE_NAME = "_course.db";
		static final String COURSE_CACHE = "course_cache";

		public DBHelper(Context context, int version) {
			// 针对用户建立相应的数据库 目前一人一个数据库
			this(context, "_" + AppPreferences.getInstance().getUserId() + DATABASE_NAME, null, version);
		}
		
		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		/** 创建课程缓存表 */
		private void createTable(SQLiteDatabase db, String table) {			
				// 表结构定义
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ");
			sb.append(table);
			sb.append(" ( ");
			// The table is created with every column that the upgrade steps add, so a freshly
			// created file never needs them.
			sb.append(CacheColumn.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(", ");
			sb.append(CacheColumn.LESSON_ID).append(" INTEGER").append(", ");
			sb.append(CacheColumn.NAME).append(" TEXT").append(", ");
			sb.append(CacheColumn.TIME).append(" TEXT").append(", ");
			sb.append(CacheColumn.URL).append(" TEXT").append(", ");
			sb.append(CacheColumn.SAVE_PATH).append(" TEXT").append(", ");
			sb.append(CacheColumn.SUBJECT).append(" TEXT").append(", ");
			sb.append(CacheColumn.GRADE).append(" TEXT").append(", ");
			sb.append(CacheColumn.STATE).append(" INTEGER").append(", ");
			sb.append(CacheColumn.LENGTH).append(" INTEGER").append(", ");
			sb.append(CacheColumn.PALETTE_PATH).append(" TEXT").append(", ");
			sb.append(CacheColumn.DRAWING_ID).append(" TEXT").append(", ");
			sb.append(CacheColumn.TEACHER_INFO).append(" TEXT").append(", ");
			sb.append(CacheColumn.TYPE).append(" INTEGER").append(", ");
			sb.append(CacheColumn.COVER_IMG).append(" TEXT");
			sb.append(", ");
			sb.append(CacheColumn.TASK).append(" TEXT");
			sb.append(", ");
			sb.append(CacheColumn.COURSE_TYPE).append(" INTEGER");
			sb.append(",");
			sb.append(CacheColumn.LESSON_INFO).append(" TEXT");
			sb.append("  )");
			LogUtils.verbose(TAG + ":" + sb.toString());
			db.execSQL(sb.toString());
		}

		private void createTables(SQLiteDatabase db) {
			createTable(db,COURSE_CACHE);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every step runs whatever oldVersion is; each one returns early when its guard column
			// already exists. There is no version 5 step. A version 1 file gains palette_path,
			// drawing_id, task, type, cover_img, course_type and lesson_info.
			updateVersion2(db);
			updateVersion3(db);
			updateVersion4(db);
			updateVersion6(db);
			updateVersion7(db);
		}

		public void updateVersion2(SQLiteDatabase db) {
			// Only palette_path is checked, but drawing_id is added too. If either ALTER throws,
			// the rollback undoes both columns.
			if (!checkColumnExists(db, COURSE_CACHE, CacheColumn.PALETTE_PATH)) {
				db.beginTransaction();
				try {
					db.execSQL("alter table " + COURSE_CACHE + " add " + CacheColumn.PALETTE_PATH + " TEXT");
					db.execSQL("alter table " + COURSE_CACHE + " add " + CacheColumn.DRAWING_ID + " TEXT");
					db.execSQL("update " + COURSE_CACHE + " set " + CacheColumn.PALETTE_PATH + " = ''");
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}
			}
		}

		public void updateVersion3(SQLiteDatabase db) {
			// The guard checks only task, while type is added in the same transaction.
			if (!checkColumnExists(db, COURSE_CACHE, CacheColumn.TASK)) {
				// Any exception is dropped, and endTransaction without setTransactionSuccessful
				// rolls back both ALTERs and the UPDATE.
				db.beginTransaction();
				try {
					db.execSQL("alter table " + COURSE_CACHE + " add " + CacheColumn.TASK + " TEXT");
					db.execSQL("alter table " + COURSE_CACHE + " add " + CacheColumn.TYPE + " INTEGER");
					db.execSQL("update " + COURSE_CACHE + " set " + CacheColumn.TASK + " = ''");
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}
			}
		}

		public void updateVersion4(SQLiteDatabase db) {
			if (!checkColumnExists(db, COURSE_CACHE, CacheColumn.COVER_IMG)) {
				db.beginTransaction();
				try {
					db.execSQL("alter table " + COURSE_CACHE + " add " + CacheColumn.COVER_IMG + " TEXT");
					db.execSQL("update " + COURSE_CACHE + " set " + CacheColumn.COVER_IMG + " = ''");
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}
			}
		}

		public void updateVersion6(SQLiteDatabase db) {
			if (!checkColumnExists(db, COURSE_CACHE, CacheColumn.COURSE_TYPE)) {
				db.beginTransaction();
				try {
					db.execSQL("alter table " + COURSE_CACHE + " add " + CacheColumn.COURSE_TYPE + " INTEGER");
					// Existing rows get the integer 0 instead of NULL. Other steps fill text
					// columns with an empty string.
					db.execSQL("update " + COURSE_CACHE + " set " + CacheColumn.COURSE_TYPE + " = 0");
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}
			}
		}

		public void updateVersion7(SQLiteDatabase db) {
			if (!checkColumnExists(db, COURSE_CACHE, CacheColumn.LESSON_INFO)) {
				db.beginTransaction();
				try {
					db.execSQL("alter table " + COURSE_CACHE + " add " + CacheColumn.LESSON_INFO + " TEXT");
					db.execSQL("update " + COURSE_CACHE + " set " + CacheColumn.LESSON_INFO + " = ''");
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}
			}
		}

		/**
		 * Checks whether the table's CREATE text in sqlite_master contains the column name. ALTER
		 * TABLE ADD appends to that text, so the check returns true once a step has succeeded.
		 */
		public boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
			boolean result = false;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
						new String[] {tableName, "%" + columnName + "%"});
				if (null != cursor && cursor.moveToFirst()) {
					result = true;
				}
			} catch (Exception e) {
				LogUtils.errorTagged(CacheDBManager.TAG, "checkColumnExists..." + e.getMessage());
			} finally {
				// The cursor is closed in finally whether or not the query threw.
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}

			return result;
		}
	}
}
