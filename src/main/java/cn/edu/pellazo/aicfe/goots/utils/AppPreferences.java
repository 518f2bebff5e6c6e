/*
 * Wraps the app's default SharedPreferences in one shared instance, built when the class loads,
 * and exposes typed getters and setters for the logged-in profile, flags, counters, string sets
 * and a JSON-encoded list. saveUserInfo writes the profile keys that clearUserInfo later blanks.
 * buildSimpleUserInfo and buildImUserInfo read those same keys back to assemble a SimpleUserInfo.
 * Some writes use apply, which queues the disk write, and others use commit, which writes before
 * returning; in both cases later reads through this instance see the new value. Because the
 * instance is created during class initialization, MyApplication.appContext must already be set
 * the first time this class is touched.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.SimpleUserInfo;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfo;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppPreferences {

    /**
     * Single backing store behind every accessor here; each key lives in the default preferences
     * file of the application context.
     */
    private SharedPreferences preferences;


    private AppPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    /**
     * Created eagerly during static initialization, so getInstance never returns null and the
     * private constructor runs once per process.
     */
    private static AppPreferences instance = new AppPreferences();

    /**
     * @purpose : 获取shareoreferences中保存的schoolId
     */
    public String getSchoolId() {
        return preferences.getString("school_id", "");
    }

    /**
     * @purpose : 获取shareoreferences中保存的schoolName
     */
    public String getSchoolName() {
        return preferences.getString("school_name", "");
    }

    public long getServerTime() {
        // Adds the offset saved by setServerTimeOffset to the device clock. If the server was 5000
        // ms ahead when the offset was stored, this returns the current device time plus 5000.
        // With no offset stored, the result is just the device time.
        return System.currentTimeMillis() + preferences.getLong("server_time_offset", 0L);
    }

    public Set<String> getStringSet(String key) {
        // A missing key yields a fresh empty set. A stored set must not be edited in place, which
        // is why addToStringSet and removeFromStringSet copy it before changing it.
        return preferences.getStringSet(key, new HashSet<String>());
    }

    /**
     * @purpose : 获取性别
     */
    public String getSex() {
        return preferences.getString("sex", "");
    }

    /**
     * @purpose : 获取Student是否在登录状态
     */
    public boolean isStudentLogin() {
        return preferences.getBoolean("student_login", false);
    }

    public int getStudentState() {
        // Defaults to 1, not 0, when no state has been stored.
        return preferences.getInt("student_state", 1);
    }

    /**
     * Treats the key as holding a millisecond timestamp and returns true only when it was written
     * less than 30000 ms ago. A value stored at now minus 10000 gives a duration of 10000, so the
     * result is true. A missing key leaves time at 0, so the duration is the whole epoch time and
     * the result is false.
     */
    @SuppressLint("CommitPrefEdits")
    public boolean isRecentlySet(String key) {
        long time = 0;
        if (preferences.contains(key)) {
            time = preferences.getLong(key, 0);
        }
        long now = System.currentTimeMillis();
        long duration = now - time;
        // Requiring duration > 0 rejects a timestamp equal to or later than the current device
        // time.
        if (duration < 30 * 1000 && duration > 0) {
            return true;
        } else {
            preferences.edit().remove(key);
            return false;
        }
    }

    /**
     * 消息盒子消息个数
     */
    public int getMessageCount() {
        return preferences.getInt("message_count", 0);
    }

    /**
     * @purpose : 获取当前的 userAccount
     */
    public String getUserAccount() {
        return preferences.getString("user_account", "");
    }

    /**
     * @purpose : 获取当前用户ID
     */
    public String getUserId() {
        return preferences.getString("user_id", "");
    }

    /**
     * 获取当前的版本号
     */
    public int getVersionCode() {
        return preferences.getInt("version_code", 0);
    }

    public String getYxToken() {
        return preferences.getString("yx_token", "");
    }

    public boolean hasShownLiveGuide() {
        // The key is prefixed with the stored account, so each account keeps its own flag.
        // setLiveHasShownGuide builds the same composed key, so both must change together.
        return preferences.getBoolean(getUserAccount() + "live_has_show_guide", false);
    }

    public boolean isNewVersion() {
        return preferences.getBoolean("new_version", false);
    }

    public boolean isStudentRoleDouble() {
        // Defaults to true when unset, unlike most boolean flags here.
        return preferences.getBoolean("student_role_is_double", true);
    }

    /**
     * @purpose : 获取提示信息是否存在
     */
    public boolean hasTips() {
        return preferences.getBoolean("have_tips", false);
    }

    /**
     * Service 是否正在运行
     */
    public boolean isServiceRunning() {
        // Also defaults to true, so a device that never called setServiceRunning reports the
        // service as running.
        return preferences.getBoolean("service_running", true);
    }

    /**
     * @purpose : 保存登陆用户信息
     */
    public void saveUserInfo(UserInfo userInfo, PersonInfo personInfo) {
        if (userInfo == null) {
            return;
        }
        // Starts from an empty StudentInfo, so a null personInfo still saves the user fields with
        // blank student fields. The save is skipped only when personInfo is present but its
        // student info is null.
        StudentInfo student_info = new StudentInfo();
        if (personInfo != null) {
            student_info = personInfo.getStudent_info();
        }
        if (student_info == null) {
            return;
        } else {
            // Student fields are null-checked and stored as empty text; user fields are stored
            // exactly as returned. clearUserInfo blanks all of these keys except edu_period and
            // auto_login.
            preferences.edit()
                    .putString("user_id", userInfo.getUser_id())
                    .putString("real_name", userInfo.getReal_name())
                    .putString("sex", userInfo.getSex())
                    .putString("class_name", student_info.getClass_name() == null ? "" : student_info.getClass_name())
                    .putString("grade", student_info.getGrade() == null ? "" : student_info.getGrade())
                    .putString("edu_period", student_info.getEduPeriod() == null ? "" : student_info.getEduPeriod())
                    .putString("school_name", student_info.getSchool_name() == null ? "" : student_info.getSchool_name())
                    .putString("school_id", student_info.getSchool_id() == null ? "" :  (student_info.getSchool_id()+""))
                    .putString("login_name", userInfo.getLogin_name())
                    .putString("head_img", userInfo.getIco_url())
                    .putString("yx_token", userInfo.getYx_token())
                    .putString("school_district_name", student_info.getSchool_district_name() == null?"":student_info.getSchool_district_name())
                    .putString("area_name", student_info.getArea_name() == null ? "" :student_info.getArea_name())
                    .putString("area_code", student_info.getArea_code() == null ? "" : student_info.getArea_code())
                    .putString("role", userInfo.getRole())
                    .putString("conference_states", userInfo.getConference_status() + "")
                    .putBoolean("auto_login", true)
                    .apply();
        }
    }

    public void clearUserInfo() {
        // Overwrites each profile key with an empty string instead of removing it, so hasKey still
        // reports these keys present. commit makes the blanking reach disk before the method
        // returns. It also blanks user_password, which saveUserInfo never writes.
        preferences.edit()
                .putString("user_id", "")
                .putString("real_name", "")
                .putString("sex", "")
                .putString("class_name","")
                .putString("grade", "")
                .putString("school_name", "")
                .putString("school_id", "")
                .putString("login_name", "")
                .putString("head_img", "")
                .putString("yx_token", "")
                .putString("school_district_name", "")
                .putString("area_name", "")
                .putString("area_code", "")
                .putString("role", "")
                .putString("conference_states", "")
                .putString("user_password", "")
                .commit();
    }

    /**
     * Uses the same type dispatch as saveValue and ignores the context argument. obj must be
     * non-null: a null value falls through to the last branch and throws NullPointerException at
     * obj.toString().
     */
    public void saveValueWithContext(Context context, String key, Object obj) {
        SharedPreferences.Editor edit = preferences.edit();
        if (obj instanceof String) {
            edit.putString(key, (String) obj).apply();
        } else if (obj instanceof Integer) {
            edit.putInt(key, (Integer) obj).apply();
        } else if (obj instanceof Boolean) {
            edit.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Float) {
            edit.putFloat(key, (Float) obj);
        } else if (obj instanceof Long) {
            edit.putLong(key, (Long) obj);
        } else {
            edit.putString(key, obj.toString());
        }
        edit.apply();
    }

    /**
     * @purpose : 传入一个key，对应保存一个值
     */
    public void saveValue(String key, Object obj) {
        // Chooses the put method from the runtime type of obj; types other than String, Integer,
        // Boolean, Float and Long are stored as their toString text. Reading the value back needs
        // a default of the same type. For example, saving Integer 5 and then calling getValue(key,
        // 5L) makes getLong throw ClassCastException.
        SharedPreferences.Editor edit = preferences.edit();
        if (obj instanceof String) {
            edit.putString(key, (String) obj).apply();
        } else if (obj instanceof Integer) {
            edit.putInt(key, (Integer) obj).apply();
        } else if (obj instanceof Boolean) {
            edit.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Float) {
            edit.putFloat(key, (Float) obj);
        } else if (obj instanceof Long) {
            edit.putLong(key, (Long) obj);
        } else {
            edit.putString(key, obj.toString());
        }
        edit.apply();
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void addToStringSet(String key, String value) {
        // Works on a copy, because the set returned by getStringSet must not be edited in place. A
        // value already in the set leaves it unchanged, since sets hold no duplicates.
        Set<String> set = new HashSet<>(getStringSet(key));
        if(set.isEmpty()) {
            set = new HashSet<>();
        }
        if(!set.contains(value)) {
            set.add(value);
        }
        preferences.edit().putStringSet(key, set).apply();
    }

    public void clearDrawingId() {
        preferences.edit().remove("drawing_id").apply();
    }

    public void removeFromStringSet(String key, String value) {
        // Removing a value that is absent still writes the unchanged copy back.
        Set<String> set = new HashSet<>(getStringSet(key));
        if(set.contains(value)) {
            set.remove(value);
        }
        preferences.edit().putStringSet(key, set).apply();
    }

    public void addKickoffLive(String liveId) {
        if (TextUtils.isEmpty(liveId)) return;
        // Reads the whole list, appends, and rewrites it as JSON. Duplicates are kept, so the same
        // id can appear more than once.
        ArrayList<String> list = getKickoffLiveList();
        list.add(liveId);
        preferences.edit().putString("kickoff_live", GsonUtils.toJson(list)).commit();
    }

    public void setBaseDataTime(long time) {
        preferences.edit().putLong("base_data_time", time).commit();
    }

    public void clearKickoffLive() {
        ArrayList<String> list = new ArrayList<>();
        // Stores an empty JSON array instead of removing the key, so getKickoffLiveList parses it
        // to an empty list.
        preferences.edit().putString("kickoff_live", GsonUtils.toJson(list)).commit();
    }

    public void setInt(String key, int value){
        preferences.edit().putInt(key, value).commit();
    }

    public void clearStringSet(String key) {
        preferences.edit().putStringSet(key, new HashSet<String>()).apply();
    }

    public void setBoundedInt(String key, int value) {
        // Accepts only values from 1 to 10800 (3 * 60 * 60). Zero, negatives and larger values are
        // dropped without notice, and the previous value stays.
        if (value > 3 * 60 * 60 || value <= 0) {
            return;
        }
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * 判断是否存在该key
     */
    public boolean hasKey(String key) {
        return preferences.contains(key);
    }

    public void setStudentRoleDouble(boolean studentRoleDouble) {
        preferences.edit().putBoolean("student_role_is_double", studentRoleDouble).apply();
    }

    public boolean containsInStringSet(String key, String value) {
        // A missing key gives an empty set, so the answer is false.
        Set<String> set = getStringSet(key);
        return set.contains(value);
    }

    /**
     * drawing_id
     */
    public void setDrawingId(String drawingId) {
        preferences.edit().putString("drawing_id", drawingId).commit();
    }

    /**
     * Copies the stored profile into a SimpleUserInfo. grade holds the result of
     * CodeDBManager.getNameByCode on the stored grade, while grade_id keeps the raw stored value.
     * Here im_type is fixed at "2" and the caller supplies type, whereas buildImUserInfo derives
     * both from isGroup.
     */
    public SimpleUserInfo buildSimpleUserInfo(String conversationUid, int type) {
        SimpleUserInfo info = new SimpleUserInfo();
        info.setId(getUserId());
        info.setGrade(CodeDBManager.getManager().getNameByCode(getGrade()));
        info.setGrade_id(getGrade());
        info.setHeadImg(getHeadImg());
        info.setName(getRealName());
        info.setSchool(getSchoolName());
        info.setSchool_id(getSchoolId());
        info.setArea_code(getAreaCode());
        info.setArea_name(getAreaName());
        info.setSex(getSex());
        info.setPlatform("Android");
        info.setDrawing_id(conversationUid);
        info.setIm_type("2");
        info.setType(type);
        return info;
    }

    public void setNewVersion(boolean newVersion) {
        preferences.edit().putBoolean("new_version", newVersion).commit();
    }


    /**
     * 获取IM相关的用户信息
     */
    public SimpleUserInfo buildImUserInfo(String drawingId, boolean isGroup) {
        SimpleUserInfo info = new SimpleUserInfo();
        info.setId(getUserId());
        info.setGrade(CodeDBManager.getManager().getNameByCode(getGrade()));
        info.setGrade_id(getGrade());
        info.setHeadImg(getHeadImg());
        info.setName(getRealName());
        info.setSchool(getSchoolName());
        info.setSchool_id(getSchoolId());
        info.setArea_code(getAreaCode());
        info.setArea_name(getAreaName());
        info.setSex(getSex());
        info.setPlatform("Android");
        info.setDrawing_id(drawingId);
        // A group chat gets im_type "2" and type 100; a one-to-one chat gets "1" and 0.
        info.setIm_type(isGroup ? "2" : "1");
        info.setType(isGroup ? 100 : 0);
        return info;
    }

    public void setHasTips(boolean hasMessages) {
        preferences.edit().putBoolean("have_tips", hasMessages).commit();
    }

    /**
     * Ignores context, and the runtime type of defValue picks the getter. A null default, or one
     * of any other type, returns null without reading. The caller must cast the boxed result.
     */
    public Object getValueWithContext(Context context, String key, Object defValue) {
        if (defValue instanceof String) {
            return preferences.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return preferences.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return preferences.getLong(key, (Long) defValue);
        } else {
            return null;
        }
    }

    public void setDenyHighSchool(boolean isOpen) {
        preferences.edit().putBoolean("deny_high_school", isOpen).commit();
    }

    /**
     * @purpose : 获取唯一key的value
     */
    public Object getValue(String key, Object obj) {
        // Returns the stored value boxed, using the getter that matches the default's type. A null
        // or unsupported default gives null.
        if (obj instanceof String) {
            return preferences.getString(key, (String) obj);
        } else if (obj instanceof Integer) {
            return preferences.getInt(key, (Integer) obj);
        } else if (obj instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) obj);
        } else if (obj instanceof Float) {
            return preferences.getFloat(key, (Float) obj);
        } else if (obj instanceof Long) {
            return preferences.getLong(key, (Long) obj);
        } else {
            return null;
        }
    }


    public void setLiveHasShownGuide(boolean liveHasShownGuide) {
        preferences.edit().putBoolean(getUserAccount() + "live_has_show_guide", liveHasShownGuide).apply();
    }

    /**
     * @purpose : 获取区域编码
     */
    public String getAreaCode() {
        return preferences.getString("area_code", "");
    }

    public void setDenySameSchool(boolean isOpen) {
        preferences.edit().putBoolean("deny_same_school", isOpen).commit();
    }

    /**
     * @purpose : 获取区域名称
     */
    public String getAreaName() {
        return preferences.getString("area_name", "");
    }

    public void setServerTimeOffset(long serverTime) {
        // Stores serverTime minus the current device time. A serverTime of 1000500 at device time
        // 1000000 stores 500, which getServerTime adds back later. serverTime must be in
        // milliseconds to match currentTimeMillis.
        preferences.edit().putLong("server_time_offset", serverTime - System.currentTimeMillis()).apply();
    }

    public long getBaseDataTime() {
        return preferences.getLong("base_data_time", 0);
    }

    /**
     * 设置 Service 的状态
     */
    public void setServiceRunning(boolean running) {
        preferences.edit().putBoolean("service_running", running).commit();
    }

    public Map<String, String> getLoginParams() {
        // Sends the stored user id as login and the stored yx_token as passwd.
        Map<String, String> loginParam = new HashMap<>();
        loginParam.put("login", getUserId());
        loginParam.put("passwd", getYxToken());
        return loginParam;
    }

    /**
     * @purpose : 设置 Student是否在登录状态
     */
    public void setStudentLogin(boolean studentLogin) {
        preferences.edit().putBoolean("student_login", studentLogin).commit();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public boolean isTeacher() {
        // Case-sensitive comparison with the role written by saveUserInfo; a missing or blanked
        // role counts as not a teacher.
        return "TEACHER".equals(preferences.getString("role", ""));
    }

    public boolean useNewScoreApi() {
        return getBoolean("use_new_score_api");
    }

    public void setStudentState(int state) {
        preferences.edit().putInt("student_state", state).commit();
    }

    public boolean getBooleanOrDefault(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    /**
     * @purpose : 获取班级名称
     */
    public String getClassName() {
        return preferences.getString("class_name", "");
    }

    public void setMessageCount(int count) {
        preferences.edit().putInt("message_count", count).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void setValidGrade(String grade) {
        preferences.edit().putString("valid_grade", grade).apply();
    }

    /**
     * Same as getInt except that a missing key gives 10.
     */
    public int getIntDefault10(String key) {
        return preferences.getInt(key, 10);
    }

    public void setVersionCode(int versionCode) {
        preferences.edit().putInt("version_code", versionCode).commit();
    }

    /**
     * drawing_id
     */
    public String getDrawingId() {
        return preferences.getString("drawing_id", "");
    }

    /**
     * @purpose : 获取教学阶段
     */
    public String getEduPeriod() {
        return preferences.getString("edu_period", "");
    }

    /**
     * @purpose : 获取年级
     */
    public String getGrade() {
        return preferences.getString("grade", "");
    }

    /**
     * @purpose : 获取用户头像
     */
    public String getHeadImg() {
        return preferences.getString("head_img", "");
    }


    public ArrayList<String> getKickoffLiveList() {
        // Always returns a new mutable list. It is empty when the key is missing or blank, when
        // parsing throws (the exception is swallowed), or when Gson yields null.
        ArrayList<String> list = new ArrayList<>();
        String liveString = preferences.getString("kickoff_live", "");
        if (!TextUtils.isEmpty(liveString)) {
            try {
                Gson gson = new GsonBuilder().create();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // an ArrayList of String instead of an untyped list.
                ArrayList<String> kickoffs = gson.fromJson(liveString, new TypeToken<ArrayList<String>>() {
                }.getType());
                if (kickoffs != null) {
                    list.addAll(kickoffs);
                }
            } catch (Exception ignore) {
            }
        }
        return list;
    }

    /**
     * @purpose : 获取真实姓名
     */
    public String getRealName() {
        // The stored name goes through NameFormatter.format before it is returned, so
        // buildSimpleUserInfo and buildImUserInfo also receive the formatted form.
        return NameFormatter.format(preferences.getString("real_name", ""));
    }

    /**
     * @purpose : 获取区县
     */
    public String getSchoolDistrictName() {
        return preferences.getString("school_district_name", "");
    }
}
