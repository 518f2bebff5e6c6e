/*
 * Maps codes to names and names to codes from a SQLite code table, and inserts or updates rows in
 * it. The table defaults to DatabaseHelper.TOTAL_CODE, and subclasses can switch it with setTable.
 * Each successful single lookup stores the pair in both maps, so later lookups in either direction
 * skip the database. Inserts first call hasCode to decide between SQL insert and update, and the
 * public methods synchronize on the instance.
 */
package cn.edu.pellazo.aicfe.goots.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.AreaInfo;
import cn.edu.pellazo.aicfe.goots.bean.BaseCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract  class BaseDBManager extends AbstractSQLManager {
	/**
	 * Maps code to name; entries are added only, never removed, and setTable does not clear them.
	 */
	private Map<String, String> mapKeyCode = new HashMap<String, String>();
	private Map<String, String> mapKeyName = new HashMap<String, String>();
	private String table = DatabaseHelper.TOTAL_CODE;

	
	/**
	 * Null-safe close that prints and swallows any close error, so callers can always call it in
	 * cleanup.
	 */
	public void close(Cursor cur){
		if(cur==null){
			return ;
		}
		try {
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 根据名称 查code
	 * @param name 名称，经开区默认带“北京”
	 */
	public synchronized String getCodeByName(String name) {
		// 经开区名称加“北京”二字
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		// Rewritten before the cache check so the short and full forms share one cache key and one
		// query.
		if (name.equals("经开区")) {
			name = "北京经济技术开发区";
		}
		
		// Only hits are cached, so an unknown name runs the query again on every call and returns
		// an empty string.
		if (mapKeyName.get(name) != null) {
			return mapKeyName.get(name);
		}

		String courseCode = "";
		Cursor cursor = sqliteDB().query(table, new String[] { BaseColumn.CODE }, BaseColumn.NAME + "=?", new String[] { name },
				null, null, null, null);

		// The break keeps only the first matching row when several rows share the name.
		while (cursor != null && cursor.moveToNext()) {
			courseCode = cursor.getString(0);
			mapKeyCode.put(courseCode, name);
			mapKeyName.put(name, courseCode);
			break;
		}
		close(cursor);
		return courseCode;
	}

	/**
	 * 根据code查 名称
	 */
	public synchronized String getNameByCode(String code) {
		if (TextUtils.isEmpty(code)) {
			return "";
		}
		
		if (mapKeyCode.get(code) != null) {
			return mapKeyCode.get(code);
		}

		String codeName = "";
		Cursor cursor = sqliteDB().query(table, new String[] { BaseColumn.NAME }, BaseColumn.CODE + "=?", new String[] { code },
				null, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			codeName = cursor.getString(0);
			mapKeyCode.put(code, codeName);
			mapKeyName.put(codeName, code);
			break;
		}
		close(cursor);
		return codeName;
	}
	/**
	 * 根据类型查 名称
	 */
	public synchronized List<String> getNameByType(String type) {
		if (TextUtils.isEmpty(type)) {
			return new ArrayList<String>();
		}
		// Any query failure yields an empty list, the same result as an empty type.
		try {
			List<String> codeName = new ArrayList<String>();
			Cursor cursor = sqliteDB().query(table, new String[] { BaseColumn.NAME }, BaseColumn.CODE_TYPE + "=?", new String[] { type },
					null, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				codeName.add(cursor.getString(0));
			}
			close(cursor);
			return codeName;
		}
		catch (Exception e) {
			return new ArrayList<String>();
		}
	}

	public synchronized boolean hasCode(String code) {
		String sql = "select " + BaseColumn.CODE + " from " + table + " where " + BaseColumn.CODE + " = ?";
		// String.valueOf turns a null code into the text "null", so the query still runs.
		Cursor cur = sqliteDB().rawQuery(sql, new String[] { String.valueOf(code) });
		if (cur != null && cur.getCount() > 0) {
			close(cur);
			return true;
		}
		close(cur);
		return false;
	}
	
	public synchronized void insert(List<BaseCode> conList) {
		if (conList == null)
			return;
		for (BaseCode con : conList) {
			insert(con);
		}
	}

	protected void setTable(String type){
		this.table = type;
	}
	
	public synchronized void insert(BaseCode con) { // 插入编码信息到本地数据库
		if (con == null)
			return;

		ContentValues values = con.buildContentValues();
		// An empty type matches on code alone; otherwise code and type together. For example, code
		// X with type "district" updates only the X row of that type.
		if (TextUtils.isEmpty(con.getCode_type())) {
			if (!hasCode(con.getCode()))
				sqliteDB().insert(table, null, values);
			else
				sqliteDB().update(table, values, BaseColumn.CODE + " = ?", new String[] { String.valueOf(con.getCode()) });
		}
		else {
			if (!hasCode(con.getCode(), con.getCode_type()))
				sqliteDB().insert(table, null, values);
			else
				sqliteDB().update(table, values, BaseColumn.CODE + " = ? and " + BaseColumn.CODE_TYPE + " = ?",
						new String[] { String.valueOf(con.getCode()), String.valueOf(con.getCode_type()) });
		}
	}

	public synchronized boolean hasCode(String code, String codeType) {
		try {
			String sql = "select " + BaseColumn.CODE + " from " + table + " where " + BaseColumn.CODE + " = ? and "
					+ BaseColumn.CODE_TYPE + " = ?";
			Cursor cur = sqliteDB().rawQuery(sql, new String[] { String.valueOf(code), String.valueOf(codeType) });
			if (cur != null && cur.getCount() > 0) {
				close(cur);
				return true;
			}
			close(cur);
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
		// An error counts as not found, so insert goes on to attempt a plain insert.
		return false;
	}
	
	public synchronized void insert(AreaInfo areaInfo) { // 插入区县信息到本地数据库
		if (areaInfo == null)
			return;

		ContentValues values = new ContentValues();
		values.put(BaseColumn.CODE, areaInfo.getDistrict_code());
		values.put(BaseColumn.NAME, areaInfo.getDistrict_name());
		values.put(BaseColumn.CODE_TYPE, "district");

		// The row is written with type "district", but its existence is checked by code only.
		if (!hasCode(areaInfo.getDistrict_code()))
			sqliteDB().insert(table, null, values);
		else
			sqliteDB().update(table, values, BaseColumn.CODE + " = ?",
					new String[] { String.valueOf(areaInfo.getDistrict_code()) });
	}
}
