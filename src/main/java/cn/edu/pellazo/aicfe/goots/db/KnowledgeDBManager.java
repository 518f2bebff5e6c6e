/*
 * Reads and writes knowledge points in the knowledge_code SQLite table through the handle from
 * AbstractSQLManager, copying each row's name, course, code, parent_code and course_name into a
 * KnowledgeInfo. Lookups fetch one item by name, course name or code, count or test for rows, or
 * list a course's top-level points, a parent's children, or names containing a keyword, each with
 * an optional row limit. Writes upsert by code, using hasCode to choose between insert and update.
 * Each method catches its own exceptions and returns a default (an empty object or list, zero,
 * false, an empty string or null) instead of throwing.
 */
package cn.edu.pellazo.aicfe.goots.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.KnowledgeInfo;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeDBManager extends AbstractSQLManager {
    /**
     * Created when the class loads, so every caller gets this same instance.
     */
    private static KnowledgeDBManager manager = new KnowledgeDBManager();
    /**
     * Every query in this class targets this one table.
     */
    private String table = "knowledge_code";

    private KnowledgeDBManager() {

    }

    /**
     * 获取单例实例对象
     *
     * @return KnowledgeDBManager
     */
    public static KnowledgeDBManager getManager() {
        // If the manager is null, create a new one and return it,
        // otherwise return the previously created object
        if (manager == null) {
            // The field initializer has already set the instance, so this normally just returns
            // it. The locked second check only creates a new one if the field is null.
            synchronized (KnowledgeDBManager.class) {
                if (manager == null) {
                    manager = new KnowledgeDBManager();
                }
            }
        }
        return manager;
    }

    /**
     * Closes a cursor and swallows any exception so a failed close does not escape the query
     * methods. A null cursor is ignored.
     */
    public void close(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据NAME获取知识点信息
     *
     * @param name 知识点名称
     */
    public synchronized KnowledgeInfo getCodeByName(String name) {
        // The result is created up front, so an unknown name or a failed query yields an empty
        // KnowledgeInfo, never null.
        KnowledgeInfo info = new KnowledgeInfo();
        try {
            Cursor cursor = sqliteDB().query(table,
                    new String[]{"name", "course", "code", "parent_code", "course_name"}, "name=?",
                    new String[]{name}, null, null, null, null);

            if (cursor != null) {
                // Only the first matching row is read; the break stops there even when several
                // rows share the name.
                while (cursor.moveToNext()) {
                    info.setName(cursor.getString(cursor.getColumnIndex("name")));
                    info.setCode(cursor.getString(cursor.getColumnIndex("code")));
                    info.setCourse(cursor.getString(cursor.getColumnIndex("course")));
                    info.setParent_code(cursor.getString(cursor.getColumnIndex("parent_code")));
                    info.setCourse_name(cursor.getString(cursor.getColumnIndex("course_name")));
                    break;
                }
            }

            close(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 根据名称获取知识点数量
     *
     * @param name 知识点名称
     */
    public synchronized int getCountName(String name) {
        try {
            // Matches names exactly and returns how many rows matched, or 0 when none match or the
            // query fails.
            String sql = "select code from " + table + " where name = ?";

            Cursor cursor = sqliteDB().rawQuery(sql, new String[]{name});

            if (cursor != null && cursor.getCount() > 0) {
                close(cursor);
                return cursor.getCount();
            }

            close(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 根据课程名称获取课程信息
     *
     * @param courseName 课程名称 尽量精确
     */
    public synchronized KnowledgeInfo getCourseByCourseName(String courseName) {
        // Unlike getCodeByName, this stays null when no row has the course name or the query
        // fails, so callers must check for null. Only the first match is used.
        KnowledgeInfo info = null;
        try {
            Cursor cursor = sqliteDB().query(table,
                    new String[]{"name", "course", "code", "parent_code", "course_name"},
                    "course_name=?", new String[]{courseName}, null, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    info = new KnowledgeInfo();
                    info.setName(cursor.getString(cursor.getColumnIndex("name")));
                    info.setCode(cursor.getString(cursor.getColumnIndex("code")));
                    info.setCourse(cursor.getString(cursor.getColumnIndex("course")));
                    info.setParent_code(cursor.getString(cursor.getColumnIndex("parent_code")));
                    info.setCourse_name(cursor.getString(cursor.getColumnIndex("course_name")));
                    break;
                }
            }

            close(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 根据课程代号获取其中没有父节点的知识点
     */
    public List<KnowledgeInfo> getKnowledgeByCourse(String course, int maxSize) {
        List<KnowledgeInfo> lst = new ArrayList<KnowledgeInfo>();

        try {
            // A null or empty course returns an empty list without touching the database.
            if (TextUtils.isEmpty(course)) {
                return lst;
            }

            Cursor cursor = null;
            // A positive maxSize becomes the LIMIT text; for example, 5 becomes "5" and returns at
            // most five rows, while zero or less means no limit. Top-level points are rows whose
            // parent_code equals the empty string; in SQL a NULL parent_code does not match.
            if (maxSize > 0) {
                cursor = sqliteDB().query(table, new String[]{"name", "course", "code", "parent_code",
                        "course_name"}, "course = ? and parent_code=''", new String[]{course},
                        null, null, null, maxSize + "");
            } else {
                cursor = sqliteDB().query(table, new String[]{"name", "course", "code", "parent_code",
                                "course_name"}, "course = ? and parent_code=''", new String[]{course}, null,
                        null, null);
            }

            if (cursor == null) {
                return lst;
            }

            while (cursor.moveToNext()) {
                KnowledgeInfo info = new KnowledgeInfo();
                info.setName(cursor.getString(cursor.getColumnIndex("name")));
                info.setCode(cursor.getString(cursor.getColumnIndex("code")));
                info.setCourse(cursor.getString(cursor.getColumnIndex("course")));
                info.setParent_code(cursor.getString(cursor.getColumnIndex("parent_code")));
                info.setCourse_name(cursor.getString(cursor.getColumnIndex("course_name")));
                lst.add(info);
            }

            close(cursor);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return lst;
    }

    /**
     * 根据父节点代号获取其下的知识点
     */
    public List<KnowledgeInfo> getKnowledgeByParentCode(String parentCode, int maxSize) {
        List<KnowledgeInfo> lst = new ArrayList<KnowledgeInfo>();

        try {
            Cursor cursor = null;
            // Uses the same optional limit as getKnowledgeByCourse but has no empty check. An
            // empty parentCode therefore matches the top-level rows, and a null one makes the bind
            // throw, which is caught and gives an empty list.
            if (maxSize > 0) {
                cursor = sqliteDB().query(table, new String[]{"name", "course", "code", "parent_code",
                        "course_name"}, "parent_code  = ? ", new String[]{parentCode}, null,
                        null, null, maxSize + "");
            } else {
                cursor = sqliteDB().query(table, new String[]{"name", "course", "code", "parent_code",
                                "course_name"}, "parent_code  = ? ", new String[]{parentCode}, null,
                        null, null);
            }

            if (cursor == null) {
                return lst;
            }

            while (cursor.moveToNext()) {
                KnowledgeInfo info = new KnowledgeInfo();
                info.setName(cursor.getString(cursor.getColumnIndex("name")));
                info.setCode(cursor.getString(cursor.getColumnIndex("code")));
                info.setCourse(cursor.getString(cursor.getColumnIndex("course")));
                info.setParent_code(cursor.getString(cursor.getColumnIndex("parent_code")));
                info.setCourse_name(cursor.getString(cursor.getColumnIndex("course_name")));
                lst.add(info);
            }

            close(cursor);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return lst;
    }

    /**
     * 根据名称模糊查询知识点
     */
    public List<KnowledgeInfo> getKnowledgeFuzzy(String keyword, int size) {

        List<KnowledgeInfo> lst = new ArrayList<KnowledgeInfo>();

        try {
            Cursor cursor = null;
            // The keyword is wrapped as %keyword%, so "abc" matches any name containing abc. A %
            // or _ inside the keyword also acts as a wildcard, and SQLite's LIKE ignores case for
            // ASCII letters.
            if (size > 0) {
                cursor = sqliteDB().query(table, new String[]{"name", "course", "code", "parent_code",
                        "course_name"}, "name  LIKE ? ", new String[]{"%" + keyword + "%"}, null,
                        null, null, size + "");
            } else {
                cursor = sqliteDB().query(table, new String[]{"name", "course", "code", "parent_code",
                                "course_name"}, "name  LIKE ? ", new String[]{"%" + keyword + "%"}, null,
                        null, null);
            }

            if (cursor == null) {
                return lst;
            }

            while (cursor.moveToNext()) {
                KnowledgeInfo info = new KnowledgeInfo();
                info.setName(cursor.getString(cursor.getColumnIndex("name")));
                info.setCode(cursor.getString(cursor.getColumnIndex("code")));
                info.setCourse(cursor.getString(cursor.getColumnIndex("course")));
                info.setParent_code(cursor.getString(cursor.getColumnIndex("parent_code")));
                info.setCourse_name(cursor.getString(cursor.getColumnIndex("course_name")));
                lst.add(info);
            }

            close(cursor);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return lst;
    }

    /**
     * 根据知识点Code获取知识点NAME
     */
    public synchronized String getNameByCode(String code) {
        // Returns the name from the first row with this code, or an empty string when there is
        // none or the query fails.
        String name = "";
        try {
            Cursor cursor = sqliteDB().query(table,
                    new String[]{"name"}, "code=?", new String[]{code}, null, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    break;
                }
            }

            close(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * 检查知识点CODE是否已存在
     *
     * @param code 代码
     */
    public synchronized boolean hasCode(String code) {
        try {
            // True when at least one row has this code; a failed query counts as absent.
            String sql = "select code from " + table + " where code = ?";

            Cursor cursor = sqliteDB().rawQuery(sql, new String[]{code});
            if (cursor != null && cursor.getCount() > 0) {
                close(cursor);
                return true;
            }

            close(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 检查是否有数据
     */
    public synchronized boolean hasData() {
        try {
            // Selects every row's code only to test whether the table has any rows.
            String sql = "select code from " + table;

            Cursor cursor = sqliteDB().rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                close(cursor);
                return true;
            }

            close(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 插入数据到数据库中
     *
     * @param lstKnowledge 将要插入数据库的 知识点数据
     */
    public synchronized void insert(List<KnowledgeInfo> lstKnowledge, String course_name) {

        // Each item goes through the single-item insert, so each one gets the same
        // insert-or-update by code. A null list is ignored.
        if (lstKnowledge == null) {
            return;
        }

        for (KnowledgeInfo info : lstKnowledge) {
            insert(info, course_name);
        }
    }

    /**
     * 插入数据到数据库中，已存在相同CODE时更新
     *
     * @param knowledge 将要插入数据库的 知识点数据
     */
    public synchronized void insert(KnowledgeInfo knowledge, String course_name) {
        if (knowledge == null) {
            return;
        }

        ContentValues values = knowledge.buildContentValues();

        try {
            // The check and the write both hold this manager's lock, and Java locks are reentrant,
            // so calling the synchronized hasCode here does not block. An existing code has its
            // row overwritten rather than duplicated. If hasCode's query fails, it reports false
            // and an insert is tried.
            if (!hasCode(knowledge.getCode())) {
                sqliteDB().insert(table, null, values);
            } else {
                sqliteDB().update(table, values, "code = ?", new String[]{knowledge.getCode()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
