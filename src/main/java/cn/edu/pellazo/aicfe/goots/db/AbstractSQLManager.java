/*
 * Keeps one process-wide SQLite connection to common_code.db, held in static fields and shared by
 * every subclass instance. Constructing any instance opens the helper and a writable database, and
 * sqliteDB() reopens it lazily if the cached reference was cleared. destroy, release and reopen
 * act on that shared state, so closing it through one instance closes it for all. The nested
 * helper creates the total_code and knowledge_code tables on first open and, on a version bump,
 * adds any missing columns.
 */
package cn.edu.pellazo.aicfe.goots.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

/** sqlite db 数据库管理的基类。维护一个 SQLiteOpenHelper 及 SQLiteDatabase 对象。*/
public abstract class AbstractSQLManager {
	
	public static final String TAG = AbstractSQLManager.class.getName();

	// 数据库版本
	public static final int VERSION_DATABASE = 3;
		
	// databaseHelper和SQLiteDatabase都是全局唯一。
	private static DatabaseHelper databaseHelper = null;	
	private static SQLiteDatabase sqliteDB = null;
	
	/**
	 * Because of the static null checks, only the first instance builds the helper; later
	 * instances reuse it.
	 */
	public AbstractSQLManager() {
		openDatabase(MyApplication.appContext, VERSION_DATABASE);
	}
	
	private void closeDB() {
		if (sqliteDB != null) {
			sqliteDB.close();
			sqliteDB = null;
		}
	}
	
	/**
	 * Rebuilds only when the cached database is null, first recreating a missing helper through
	 * openDatabase. Exceptions are logged and swallowed, so sqliteDB can stay null.
	 */
	private void open(boolean readonly) {
		try {
			if (sqliteDB == null) {
				if(databaseHelper == null) {
					openDatabase(MyApplication.appContext, VERSION_DATABASE);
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
	
	/**
	 * The first getWritableDatabase on a file triggers onCreate, or onUpgrade when the stored
	 * version is lower.
	 */
	private void openDatabase(Context context, int version) {
		try {
			if (databaseHelper == null) {
				databaseHelper = new DatabaseHelper(context,this, version);	
			}
			if (sqliteDB == null) {
				sqliteDB = databaseHelper.getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.errorToFile(e.getMessage());
		}
	}
		
	/**
	 * Closing the helper also closes the database it handed out; the helper object itself is kept
	 * for reuse.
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
	 * Unlike destroy, this also forgets the helper, so the next open constructs a new
	 * DatabaseHelper.
	 */
	protected void release() {
		destroy();
		closeDB();
		databaseHelper = null;
	}
	
	/** 关闭并重新打开该db */
	public final void reopen() {
		// Clearing the reference first makes open get past its null check.
		closeDB();
		open(false);
		LogUtils.warn("[SQLiteManager] reopen this db.");
	}
	
	/**
	 * 取出db对象。
	 */
	protected final SQLiteDatabase sqliteDB() {
		// May return null if opening failed, since open swallows its exceptions.
		open(false);
		return sqliteDB;
	}
	
	public class BaseColumn {
		/** ID */
		public static final String ID = "ID";

		/** code */
		public static final String CODE = "code";

		/** code_type */
		public static final String CODE_TYPE = "code_type";

		/** name */
		public static final String NAME = "name";
		
		/** hidden */
		public static final String HIDDEN = "hidden";

		/** course */
		public static final String COURSE = "course";

		/** parent_code */
		public static final String PARENT_CODE = "parent_code";

		/** course_name */
		public static final String COURSE_NAME = "course_name";

	}

	static class DatabaseHelper extends SQLiteOpenHelper {

		static final String DATABASE_NAME = "common_code.db";
		static final String TOTAL_CODE = "total_code";
		static final String KNOWLEDGE_CODE = "knowledge_code";
		
		static final String DESC = "DESC";
		static final String ASC = "ASC";
		private AbstractSQLManager mAbstractSQLManager;

		public DatabaseHelper(Context context, AbstractSQLManager abstractSQLManager,int version) {			
			this(context,abstractSQLManager, DATABASE_NAME, null, version);
		}
		
		public DatabaseHelper(Context context, AbstractSQLManager abstractSQLManager,
				String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			this.mAbstractSQLManager = abstractSQLManager;
		}
		
		/**创建编码表，表名传入*/
		private void createTable(SQLiteDatabase db,String table) {			
				// 表结构定义
			StringBuilder sb = new StringBuilder();
			// IF NOT EXISTS lets this run on a file that already has the table without raising an
			// error.
			sb.append("CREATE TABLE IF NOT EXISTS ");
			sb.append(table);
			sb.append(" ( ");
			sb.append(BaseColumn.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			sb.append(", ");
			sb.append(BaseColumn.CODE).append(" TEXT");
			sb.append(", ");
			sb.append(BaseColumn.CODE_TYPE).append(" TEXT");
			sb.append(", ");
			sb.append(BaseColumn.NAME).append(" TEXT");
			sb.append(", ");
			sb.append(BaseColumn.HIDDEN).append( " TEXT");
			sb.append(" )");
			LogUtils.verbose(TAG + ":" + sb.toString());
			db.execSQL(sb.toString());
		}	
				
		/**创建知识点编码表*/
		private void createKnowledgeTable(SQLiteDatabase db) {			
				// 表结构定义
			StringBuilder sb = new StringBuilder();
			// Includes parent_code and course_name, so a newly created file needs no upgrade step.
			sb.append("CREATE TABLE IF NOT EXISTS ");
			sb.append(KNOWLEDGE_CODE);
			sb.append(" ( ");
			sb.append(BaseColumn.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			sb.append(", ");
			sb.append(BaseColumn.CODE).append(" TEXT");
			sb.append(", ");
			sb.append(BaseColumn.NAME).append(" TEXT");
			sb.append(", ");
			sb.append(BaseColumn.COURSE).append(" TEXT");
			sb.append(", ");
			sb.append(BaseColumn.HIDDEN).append( " TEXT");
			sb.append(", ");
			sb.append(BaseColumn.PARENT_CODE).append(" TEXT");
			sb.append(", ");
			sb.append(BaseColumn.COURSE_NAME).append( " TEXT");
			sb.append(" )");
			LogUtils.verbose(TAG + ":"  + sb.toString());
			db.execSQL(sb.toString());
		}
		
		/*建立所有的表格*/
		private void createTables(SQLiteDatabase db) {
			createTable(db,TOTAL_CODE);
			createKnowledgeTable(db);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		
			createTables(db);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs both steps whatever oldVersion is. Each step skips a column that already
			// exists, so a file that already has parent_code and course_name only gains code_type.
			updateVersion2(db);
			updateVersion3(db);
		}

		public void updateVersion2(SQLiteDatabase db) {
			if (!checkColumnExists(db, KNOWLEDGE_CODE, BaseColumn.PARENT_CODE)) {
				// If the ALTER or UPDATE throws, the exception is dropped and endTransaction,
				// reached without setTransactionSuccessful, rolls back both statements.
				db.beginTransaction();
				try {
					db.execSQL("alter table " + KNOWLEDGE_CODE + " add " + BaseColumn.PARENT_CODE + " TEXT");
					// Existing rows get an empty string rather than NULL in the new column.
					db.execSQL("update " + KNOWLEDGE_CODE + " set " + BaseColumn.PARENT_CODE + " = ''");
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}
			}
			if (!checkColumnExists(db, KNOWLEDGE_CODE, BaseColumn.COURSE_NAME)) {
				db.beginTransaction();
				try {
					db.execSQL("alter table " + KNOWLEDGE_CODE + " add " + BaseColumn.COURSE_NAME + " TEXT");
					db.execSQL("update " + KNOWLEDGE_CODE + " set " + BaseColumn.COURSE_NAME + " = ''");
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}
			}
		}

		public void updateVersion3(SQLiteDatabase db) {
			if (!checkColumnExists(db, TOTAL_CODE, BaseColumn.CODE_TYPE)) {
				db.beginTransaction();
				try {
					db.execSQL("alter table " + TOTAL_CODE + " add " + BaseColumn.CODE_TYPE + " TEXT");
					db.execSQL("update " + TOTAL_CODE + " set " + BaseColumn.CODE_TYPE + " = ''");
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}
			}
		}

		/**
		 * Tests whether the table's stored CREATE text in sqlite_master contains the column name,
		 * for example with the pattern %parent_code%. ALTER TABLE ADD appends to that text, so the
		 * check returns true after a step succeeds. Query errors are logged and the method returns
		 * false.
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
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}

			return result;
		}
	}

}
