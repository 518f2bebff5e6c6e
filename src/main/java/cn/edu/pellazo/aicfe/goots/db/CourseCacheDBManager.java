/*
 * Caches lessons and course files in the SQLite table "course_cache", reached through the
 * inherited sqliteDB() and a single shared instance. Lesson rows are keyed by lesson_id and file
 * rows by url: the insert methods update the row when one already exists and add a row otherwise.
 * The read methods turn rows back into LessonInfo objects through getLessonInfo, which tells file
 * rows from lesson rows by a zero id. A row's state column is set to 0 when palette data is stored
 * and to 1 when getCacheLessonById finds the saved file gone. Public methods are synchronized on
 * the manager, so calls run one at a time.
 */
package cn.edu.pellazo.aicfe.goots.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.edu.pellazo.aicfe.goots.bean.CacheTask;
import cn.edu.pellazo.aicfe.goots.bean.CourseFiles;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.PreviewFileEntity;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseCacheDBManager extends CacheDBManager{
    
    /**
     * Created eagerly when the class loads, so getManager's null checks only matter if the field
     * is ever cleared.
     */
    private static CourseCacheDBManager manager = new CourseCacheDBManager();
    /**
     * Every query, update and delete in this class targets this one table.
     */
    private String table = "course_cache";

    private CourseCacheDBManager() {
    }

    public static CourseCacheDBManager getManager() {
        if (manager == null) {
            synchronized (CourseCacheDBManager.class) {
                if (manager == null) {
                    manager = new CourseCacheDBManager();
                }
            }
        }
        return manager;
    }

    /**
     * Builds a lesson row from the lesson itself: the save_path column comes from
     * info.getSavePath(), and the full lesson is also kept as JSON in lesson_info so it can be
     * restored later.
     */
    private ContentValues getContentValues(LessonInfo info, String url, String save_path) {
        ContentValues values = new ContentValues();
        values.put("lesson_id",info.getId());
        values.put("name", info.getName());
        // If the start/end range formats to an empty string, the lesson's schedule text is stored
        // instead.
        String time = DateTimeUtils.formatTimeRange(info.getStart_time(),info.getEnd_time());
        if(TextUtils.isEmpty(time)){
            values.put("time",info.getSchedule());
        }else {
            values.put("time", time);
        }
        values.put("url", url);
        values.put("palette_path", info.getPalettePath());
        values.put("save_path", info.getSavePath());
        values.put("teacher_info", GsonUtils.toJson(info.getTeacherbrief()));
        // Multiple grades are joined with commas and the trailing comma is cut off, so ["3","4"]
        // becomes "3,4"; with no grade list the single grade is used.
        if(info.getGrades()!=null&&info.getGrades().size()>0){
            StringBuilder stringBuilder = new StringBuilder();
            for (String str :info.getGrades()) {
                stringBuilder.append(str);
                stringBuilder.append(",");
            }
            if(!TextUtils.isEmpty(stringBuilder.toString())) {
                values.put("grade", stringBuilder.substring(0, stringBuilder.length() - 1));
            }else {
                values.put("grade", info.getGrade());
            }
        }else {
            values.put("grade", info.getGrade());
        }
        values.put("length", info.getLength());
        values.put("subject", info.getSubject());
        // A missing task is stored as an empty string rather than the JSON for null.
        if (info.getTask() != null) {
            values.put("task", GsonUtils.toJson(info.getTask()));
        }else{
            values.put("task", "");
        }
        values.put("type", info.getType());
        values.put("drawing_id", info.getDrawing_id());
        values.put("cover_img", info.getCover_img());
        values.put("course_type", info.getCourse_type());
        values.put("lesson_info", GsonUtils.toJson(info));
        return values;
    }


    /**
     * File rows carry no lesson_id and always have type 2, so getCacheLesson(2) lists them and
     * getLessonInfo reads them back with id 0; time is the moment of saving.
     */
    private ContentValues getFileValues(CourseFiles info, String pdf_path,String data_url,String save_path) {
        ContentValues values = new ContentValues();
        values.put("name", pdf_path);
        values.put("time", DateTimeUtils.formatMillis(System.currentTimeMillis(),null));
        values.put("url", data_url);
        values.put("save_path", save_path);
        values.put("type", 2);
        values.put("lesson_info", GsonUtils.toJson(info));
        return values;
    }

    /**
     * Upserts by lesson_id: returns the number of updated rows when the lesson exists, the new row
     * id on insert, and -1 for a null lesson or any database error.
     */
    public synchronized long insert(LessonInfo info, String url, String save_path) {
        if (info == null) {
            return -1;
        }
        ContentValues values = getContentValues(info, url, save_path);
        try {
            if (hasLesson(info.getId())) {//有数据
                return sqliteDB().update(table, values, "lesson_id = '" + info.getId() + "'", null);
            } else {
                return sqliteDB().insert(table, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @description 按文件的url 插入或更新课件记录
     */
    public synchronized long insert(CourseFiles info, String pdf_path,String data_url,String save_path) {
        if (info == null) {
            return -1;
        }
        ContentValues values = getFileValues(info, pdf_path, data_url, save_path);
        try {
            if (hasLesson(data_url)) {//有数据
                return sqliteDB().update(table, values, "url = ?", new String[]{data_url});
            } else {
                return sqliteDB().insert(table, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }



    /**
     * Same upsert as insert(LessonInfo, ...) but also sets state to 0, so an existing row that was
     * marked 1 is reset.
     */
    public synchronized long insertPaletteData(LessonInfo info, String url, String save_path) {
        if (info == null) {
            return -1;
        }
        ContentValues values = getContentValues(info, url, save_path);
        values.put("state", 0);
        try {
            if (hasLesson(info.getId())) {//有数据
                return sqliteDB().update(table, values, "lesson_id = '" + info.getId() + "'", null);
            } else {
                return sqliteDB().insert(table, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same url-keyed upsert as the CourseFiles overload, storing a PreviewFileEntity as the JSON
     * payload.
     */
    public synchronized long insert(PreviewFileEntity info, String pdf_path,String data_url,String save_path){
        if (info == null) {
            return -1;
        }
        ContentValues values = getFileValues(info, pdf_path, data_url, save_path);
        try {
            if (hasLesson(data_url)) {//有数据
                return sqliteDB().update(table, values, "url = ?", new String[]{data_url});
            } else {
                return sqliteDB().insert(table, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;

    }

    private ContentValues getFileValues(PreviewFileEntity info, String pdf_path,String data_url,String save_path) {
        ContentValues values = new ContentValues();
        values.put("name", pdf_path);
        values.put("time", DateTimeUtils.formatMillis(System.currentTimeMillis(),null));
        values.put("url", data_url);
        values.put("save_path", save_path);
        values.put("type", 2);
        values.put("lesson_info", GsonUtils.toJson(info));
        return values;
    }


    /**
     * Null-safe close that swallows exceptions, so callers can close in any path without a try
     * block.
     */
    public void close(Cursor cursor) {
        if(cursor == null){
            return;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when at least one row has this lesson_id; a query error also yields false.
     */
    public synchronized boolean hasLesson(int lessonId) {
        try {
            String sql = "select lesson_id from " + table + " where lesson_id = '" + lessonId + "'";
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
     *
     * @description 通过文件的url 查询课件数据是否已存在
     */
    public synchronized boolean hasLesson(String url) {
        // An empty or null url is treated as absent without touching the database.
        if(TextUtils.isEmpty(url)){
            return false;
        }
        try {
            String sql = "select url from " + table + " where url = ?";
            Cursor cursor = sqliteDB().rawQuery(sql, new String[]{url});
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

    public synchronized void deleteLessonByLessonId(int lessonId) {
        try {
            sqliteDB().delete(table, "lesson_id=?", new String[]{lessonId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Empty or null urls are ignored so that no unfiltered delete is issued.
     */
    public synchronized void deleteLessonByUrl(String url) {
        if(TextUtils.isEmpty(url)){
            return ;
        }
        try {
            sqliteDB().delete(table, "url=?", new String[]{url + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Issues the delete through rawQuery; the cursor is only used to be closed afterwards.
     */
    public synchronized void clearLesson() {
        try {
            String sql = "delete from " + table;
            Cursor cursor = sqliteDB().rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                close(cursor);
            }
            close(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only at the first matching row: if its save_path names an existing file the lesson is
     * returned, otherwise that row's state is set to 1 by url and null is returned; no row also
     * gives null.
     */
    public synchronized LessonInfo getCacheLessonById(int id) {
        LessonInfo info = new LessonInfo();
        Cursor cursor = sqliteDB().query(table, null, "lesson_id=?", new String[]{id+""}, null, null, null,null);
        while (cursor.moveToFirst()) {
            String savePath = cursor.getString(cursor.getColumnIndex("save_path"));
            if(!TextUtils.isEmpty(savePath) && new File(savePath).exists()){
                info.setId(cursor.getInt(cursor.getColumnIndex("lesson_id")));
                info.setName(cursor.getString(cursor.getColumnIndex("name")));
                info.setSchedule(cursor.getString(cursor.getColumnIndex("time")));
                info.setTeacherbrief(GsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("teacher_info")), GuideTeacherInfo.class));
                info.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
                info.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
                info.setPalettePath(cursor.getString(cursor.getColumnIndex("palette_path")));
                info.setSavePath(savePath);
                // Unlike getLessonInfo, this path restores no grade, length, task or type.
                info.setPalettePath(cursor.getString(cursor.getColumnIndex("palette_path")));
                info.setDrawing_id(cursor.getString(cursor.getColumnIndex("drawing_id")));
                try {
                    // Any exception while reading cover_img is swallowed, so a failure there
                    // leaves the cover unset instead of aborting the read.
                    info.setCover_img(cursor.getString(cursor.getColumnIndex("cover_img")));
                }catch (Exception e){}
                info.setCourse_type(cursor.getInt(cursor.getColumnIndex("course_type")));
                info.setLessonInfo(GsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("lesson_info")), LessonInfo.class));
                close(cursor);
                return info;
            }else{
                updateLessonState(cursor.getString(cursor.getColumnIndex("url")), 1);
                break;
            }
        }
        return null;
    }

    /**
     * Returns rows of the given type, newest ID first; on error the rows read so far are returned,
     * and an empty list if none match.
     */
    public synchronized List<LessonInfo> getCacheLesson(int type) {
        List<LessonInfo> list=new ArrayList<>();
        try {
            Cursor cursor = sqliteDB().query(table, null, "type=?", new String[]{type+""}, null, null, "ID desc",null);
            while (cursor.moveToNext()) {
                LessonInfo info = getLessonInfo(cursor);
                list.add(info);
            }
            close(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Rows are read in ID-descending order and each overwrites the last, so the oldest match wins:
     * with IDs 7 and 3 for one url, row 3 is returned. No match yields an empty LessonInfo, not
     * null.
     */
    public synchronized LessonInfo getCacheLesson(String url) {
        LessonInfo info = new LessonInfo();
        try {
            Cursor cursor = sqliteDB().query(table, null, "url=?", new String[]{url + ""}, null, null, "ID desc", null);
            while (cursor.moveToNext()) {
                info = getLessonInfo(cursor);
            }
            close(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns null when no row has this id, otherwise the first matching row.
     */
    public synchronized LessonInfo getLessonById(int id) {
        LessonInfo info = new LessonInfo();
        try {
            Cursor cursor = sqliteDB().query(table, null, "lesson_id=?", new String[]{id + ""}, null, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            info = getLessonInfo(cursor);
            close(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    @NonNull
    private LessonInfo getLessonInfo(Cursor cursor) {
        LessonInfo info = new LessonInfo();
        String save_path=cursor.getString(cursor.getColumnIndex("save_path"));
        String url=cursor.getString(cursor.getColumnIndex("url"));
        info.setId(cursor.getInt(cursor.getColumnIndex("lesson_id")));
        info.setName(cursor.getString(cursor.getColumnIndex("name")));
        info.setSchedule(cursor.getString(cursor.getColumnIndex("time")));
        info.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
        info.setLength(cursor.getInt(cursor.getColumnIndex("length")));
        info.setTeacherbrief(GsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("teacher_info")), GuideTeacherInfo.class));
        info.setSavePath(save_path);
        info.setLessonaudio_url(url);
        info.setTask(GsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("task")), CacheTask.class));
        try {
            info.setCover_img(cursor.getString(cursor.getColumnIndex("cover_img")));
        }catch (Exception e){}
        info.setType(cursor.getInt(cursor.getColumnIndex("type")));
        info.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
        info.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
        info.setPalettePath(cursor.getString(cursor.getColumnIndex("palette_path")));
        info.setDrawing_id(cursor.getString(cursor.getColumnIndex("drawing_id")));
        info.setCourse_type(cursor.getInt(cursor.getColumnIndex("course_type")));
        // Id 0 marks a file row, whose JSON is parsed as CourseFiles; other rows parse it as a
        // LessonInfo and copy its video url onto the result.
        if(info.getId() == 0) {
            info.setCourseFiles(GsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("lesson_info")), CourseFiles.class));
        }else {
            info.setLessonInfo(GsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("lesson_info")), LessonInfo.class));
            if (info.getLessonInfo() != null) {
                info.setLessonvedio_url(info.getLessonInfo().getLessonvedio_url());
            }
        }
        return info;
    }

    /**
     * Replaces the task JSON of the row whose url matches the task's url; returns -1 if no such
     * row exists or the update fails, else the updated row count.
     */
    public synchronized long updateTask(CacheTask task) {
        if (!hasLesson(task.getUrl())) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("task", GsonUtils.toJson(task));
        int count = -1;
        try {
            count = sqliteDB().update(table, values, "url = ?", new String[]{task.getUrl()});
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return count;
    }

    /**
     * Sets state on rows matching the url, returning -1 for an unknown url or a failed update,
     * else the row count; getCacheLessonById uses state 1 for a missing file.
     */
    public synchronized long updateLessonState(String url, int state) {
        if (!hasLesson(url)) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("state", state);
        int count = -1;
        try {
            count = sqliteDB().update(table, values, "url = ?", new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return count;
    }

    @Override
    public void release() {
        super.release();
    }
}
