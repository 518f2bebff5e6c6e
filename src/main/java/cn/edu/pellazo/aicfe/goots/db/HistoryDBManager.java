/*
 * Stores search history in its own SQLite database, one row per user id and search type holding
 * the whole list of terms as a JSON array. getManager creates the single instance, whose
 * constructor opens a writable database; release closes it and clears the instance so the next
 * getManager call opens it again. Reads parse the JSON back into a list, and saves update the
 * existing row or insert a new one when none matched. The nested helper creates the table and
 * moves old data into a new table layout on upgrade.
 */
package cn.edu.pellazo.aicfe.goots.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史记录
 */
public class HistoryDBManager {

    private static HistoryDBManager mHistoryDBManager;
    private DBHelper mDBHelper;
    private SQLiteDatabase mDataBase;

    private HistoryDBManager(){
        openDB();
    }

    public static HistoryDBManager getManager() {
        if (mHistoryDBManager == null) {
            synchronized (HistoryDBManager.class) {
                if (mHistoryDBManager == null) {
                    mHistoryDBManager = new HistoryDBManager();
                }
            }
        }
        return mHistoryDBManager;
    }

    private void openDB() {
        mDBHelper = new DBHelper(MyApplication.appContext);
        mDataBase = mDBHelper.getWritableDatabase();
    }

    /**
     * 获取搜索记录
     */
    public ArrayList<String> getSearchHistory(String user_id,int searchType) {
        // Falls back to an empty list when there is no row, the stored JSON is empty, or any error
        // occurs; only the first matching row is read.
        ArrayList<String> list = new ArrayList<>();
        try {
            Cursor cursor = mDataBase.query(DBHelper.SEARCH_TABLE,
                    new String[] { HistoryColumn.USER_ID , HistoryColumn.SEARCH_HISTORY },
                    HistoryColumn.USER_ID + "=? and " + HistoryColumn.SEARCH_TYPE + " =?" , new String[]{user_id, String.valueOf(searchType)},
                    null,null,null);
            if (cursor.moveToFirst()) {
                String json_search = cursor.getString(cursor.getColumnIndex(HistoryColumn.SEARCH_HISTORY));
                if (!TextUtils.isEmpty(json_search)) {
                    Gson gson = new Gson();
                    list = gson.fromJson(json_search, new TypeToken<List<String>>() {
                    }.getType());
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     *
     * @param list 列表
     * @param user_id 用户id
     * @param searchType 搜索类型
     */
    public void saveSearchHistory(ArrayList<String> list,String user_id,int searchType) {
        try {
            Gson gson = new Gson();
            String searchHistory = gson.toJson(list);
            ContentValues contentValues = new ContentValues();
            contentValues.put(HistoryColumn.SEARCH_HISTORY, searchHistory);
            // Upsert: update the row for this user and type first; only when 0 rows changed are
            // the key columns added and a new row inserted. The first save for user "u1" with type
            // 3 therefore inserts.
            int update = mDataBase.update(DBHelper.SEARCH_TABLE,
                    contentValues,
                    HistoryColumn.USER_ID + "=? and " + HistoryColumn.SEARCH_TYPE + " =?", new String[]{user_id, String.valueOf(searchType)});
            if (update == 0) {
                contentValues.put(HistoryColumn.USER_ID, user_id);
                contentValues.put(HistoryColumn.SEARCH_TYPE, searchType);
                long insert = mDataBase.insert(DBHelper.SEARCH_TABLE, null, contentValues);
                LogUtils.errorToFile("saveSearchHistory result:" + insert);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 释放数据库
     */
    public void release() {
        // The helper is closed before the database, then all fields and the singleton are cleared
        // so getManager builds a fresh instance.
        if (mDBHelper != null) {
            mDBHelper.close();
        }

        if (mDataBase != null) {
            mDataBase.close();
        }
        mDBHelper = null;
        mDataBase = null;
        mHistoryDBManager = null;
    }

    /**
     * 建表
     */
    static class DBHelper extends SQLiteOpenHelper {
        /**
         * Version 2 carries the search_type column; opening an older database runs onUpgrade.
         */
        public static final int DB_VERSION = 2;
        public static final String DB_NAME = "history.db";
        public static final String SEARCH_TABLE = "search_table";

        public DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createSearchTable(db,SEARCH_TABLE);
        }

        //升级
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs the version 2 migration for every upgrade, whatever the old version was.
            updateVersion2(db);
        }

        //降级
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 直接删掉表并重新建表
            db.execSQL("drop table if exists "+SEARCH_TABLE);
            createSearchTable(db,SEARCH_TABLE);
        }

        private void createSearchTable(SQLiteDatabase db,String table){
            // IF NOT EXISTS keeps this safe for onCreate and for the migration; search_type
            // defaults to 1.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table
                    + " ( ID INTEGER PRIMARY KEY AUTOINCREMENT, " + HistoryColumn.SEARCH_HISTORY + " TEXT"
                    + " ,user_id TEXT"
                    + " ," + HistoryColumn.SEARCH_TYPE + " INTEGER DEFAULT 1 )");
            Log.e("down", "1.创建表");
        }

        public void updateVersion2(SQLiteDatabase db) {
            try {
                // Migration: rename the old table, create the new layout, copy rows over, then
                // drop the copy; copied rows get search_type 1 from the column default.
                db.execSQL("alter table "+SEARCH_TABLE+" rename to "+SEARCH_TABLE+"_bak");
                Log.e("down", "1.改名成功");
                // 建立一张1.0新表
                createSearchTable(db,SEARCH_TABLE);
                Log.e("down", "2.建立1.0表结构成功");
                //复制用户数据到新表
                db.execSQL("insert into "+SEARCH_TABLE+"(user_id,search_history) select ID,search_history from "+SEARCH_TABLE+"_bak");
                Log.e("down", "3.copy到用户数据到 1.0的表");
               // 丢掉备份表
                db.execSQL("drop table if exists "+SEARCH_TABLE+"_bak");
                Log.e("down", "4.把备份表drop掉");
            }catch (Exception e){
                // If any step throws, the table is dropped and recreated empty, so history is lost
                // rather than the upgrade failing.
                Log.e("Log", "升级失败，重新创建");
                // 直接删掉表并重新建表
                db.execSQL("drop table if exists "+SEARCH_TABLE);
                createSearchTable(db,SEARCH_TABLE);
            }
        }
    }

    /**
     * Column names shared by the queries and the table definition.
     */
    class HistoryColumn {
        public static final String ID = "ID";
        public static final String SEARCH_HISTORY = "search_history";
        public static final String USER_ID = "user_id";
        public static final String SEARCH_TYPE = "search_type";
    }

}
