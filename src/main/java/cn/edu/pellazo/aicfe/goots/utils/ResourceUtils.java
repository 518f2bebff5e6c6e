/*
 * Builds the option lists for filters: the names stored locally for a code type are used when
 * there are any, otherwise the entries of a string array resource. getStringArray and loadArray
 * only turn getStringList's result into an array.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;

import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 筛选项：优先取本地码表(按code_type)，没有时用资源数组；首项(“全部”)总是取资源数组的
 */
public class ResourceUtils {

    /**
     * Code type for subject filters; CATEGORY, SUBJECT, ARRAY_TYPE, arrayKey, arrayType and
     * defaultKey all hold this same value.
     */
    public static final String SUBJECT_KEY = "course_hss";
    public static final String CATEGORY = SUBJECT_KEY;
    public static final String SUBJECT = SUBJECT_KEY;
    public static final String ARRAY_TYPE = SUBJECT_KEY;
    public static final String arrayKey = SUBJECT_KEY;
    public static final String arrayType = SUBJECT_KEY;
    public static final String defaultKey = SUBJECT_KEY;
    public static final String AREA = "district";
    public static final String AREA_ARRAY_KEY = AREA;
    public static final String GRADE = "grade";
    public static final String TEACHER_TITLE = "teacher_title";
    public static final String TEACHER_HONORARY = "teacher_honorary";

    public static List<String> getStringList(Context context, String key, int arrayRes) {
        String[] defaults = context.getResources().getStringArray(arrayRes);
        List<String> names = CodeDBManager.getManager().getNameByType(key);
        // With no local names, a new ArrayList copy of the resource array is returned, so callers
        // can change it.
        if (names.isEmpty()) {
            return new ArrayList<>(Arrays.asList(defaults));
        }
        // The first resource entry (the all-items option) is put in front unless the local names
        // already contain it, and an empty array adds nothing. Example: names [A, B] with defaults
        // [All, X] give [All, A, B].
        if (defaults.length > 0 && !names.contains(defaults[0])) {
            names.add(0, defaults[0]);
        }
        return names;
    }

    public static String[] getStringArray(Context context, String key, int arrayRes) {
        List<String> list = getStringList(context, key, arrayRes);
        return list.toArray(new String[0]);
    }

    public static String[] loadArray(Context context, String key, int arrayRes) {
        return getStringArray(context, key, arrayRes);
    }
}
