/*
 * Builds app storage paths under the external files dir, or the internal files dir when that is
 * unavailable, derives local file names and extensions from URLs, builds VIEW intents, and does
 * recursive size, delete and UTF-8 read/write. Directory getters create their folder when missing
 * and return a path ending in '/', so callers append a file name directly. The two static fields
 * are computed at class load, so MyApplication.appContext must be set before FileUtils is first
 * used. Many public methods are aliases that delegate to one implementation.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.edu.pellazo.aicfe.goots.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 本地目录、文件名和文件读写
 */
public class FileUtils {

    /**
     * Computed once at class initialization through getDirPath, so loading the class looks up
     * storage and creates these folders.
     */
    public static String appCacheDir = getDirPath("webcache");
    public static String cacheDir = getDirPath("webview");

    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 应用存储根目录(以/结尾)
     */
    public static String getStorageRootPath() {
        Context context = MyApplication.appContext;
        // getExternalFilesDir can return null even when storage is mounted, so the internal files
        // dir is the fallback in both cases.
        File root = isStorageReady() ? context.getExternalFilesDir(null) : null;
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getAbsolutePath() + "/";
    }

    /**
     * 根目录下的子目录(不存在则创建，以/结尾)
     */
    public static String getDirPath(String name) {
        // A null or empty name yields the root itself; a name already ending in '/' gets no second
        // slash, so "cache" and "cache/" both give root + "cache/".
        String path = getStorageRootPath() + (TextUtils.isEmpty(name) ? "" : name.endsWith("/") ? name : name + "/");
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static String getSubDir(String name) {
        return getDirPath(name);
    }

    public static String getCacheDir() {
        return getDirPath("cache");
    }

    /**
     * Returns the lesson folder.
     */
    public static String getCacheRootDir() {
        return getLessonDir();
    }

    /**
     * Returns the segment folder.
     */
    public static String getDownloadRootDir() {
        return getSegmentDir();
    }

    public static String getDownloadDir() {
        return getDirPath("file");
    }

    public static String getLessonDir() {
        return getDirPath("lesson");
    }

    public static String getSegmentDir() {
        return getDirPath("segment");
    }

    /**
     * Replay actions share the general cache folder, so saveReplayActions and savePaletteFile
     * write into the same directory.
     */
    public static String getReplayCacheDir() {
        return getCacheDir();
    }

    public static String getCoursewareDir() {
        return getDirPath("courseware");
    }

    public static String getCourseFileDir() {
        return getCoursewareDir();
    }

    public static String getStudyMaterialDir() {
        return getDirPath("material");
    }

    /**
     * 可清除的缓存目录
     */
    public static List<String> getCachePaths() {
        // Each getter called here creates its folder if missing, so building this list can create
        // empty directories.
        List<String> paths = new ArrayList<>();
        paths.add(getCacheDir());
        paths.add(getDownloadDir());
        paths.add(getLessonDir());
        paths.add(getSegmentDir());
        paths.add(getCoursewareDir());
        paths.add(getStudyMaterialDir());
        paths.add(appCacheDir);
        paths.add(cacheDir);
        return paths;
    }

    /**
     * url或路径的最后一段(去掉参数)
     */
    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The path ends at whichever of the first '?' or first '#' comes earlier:
        // "a/b/c.pdf?x=1#y" gives "c.pdf", and a URL ending in '/' gives "".
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) end = query;
        int hash = url.indexOf('#');
        if (hash >= 0 && hash < end) end = hash;
        String path = url.substring(0, end);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileName(String path) {
        return getFileNameFromUrl(path);
    }

    /**
     * 去掉文件名中不能用于本地文件的字符
     */
    public static String getLocalFileName(String name) {
        // Replaces each of \ / : * ? " < > | with '_', so "a:b?.pdf" becomes "a_b_.pdf".
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public static String toLocalFileName(String url) {
        return getLocalFileName(getFileNameFromUrl(url));
    }

    public static String withExtension(String name) {
        return name == null ? "" : name;
    }

    /**
     * 资料的本地文件名：优先用显示名，缺少后缀时补上url的后缀
     */
    public static String getLocalFileName(String url, String name) {
        String urlName = getFileNameFromUrl(url);
        if (TextUtils.isEmpty(name)) {
            return getLocalFileName(urlName);
        }
        // For url "x/y/report.PDF" and name "Report" the result is "Report.pdf", because
        // getFileExtension lower-cases; a name that already has any extension is kept as is.
        String ext = getFileExtension(urlName);
        if (!TextUtils.isEmpty(ext) && TextUtils.isEmpty(getFileExtension(name))) {
            name = name + "." + ext;
        }
        return getLocalFileName(name);
    }

    public static String getFileName(String url, String name) {
        return getLocalFileName(url, name);
    }

    public static String getPreviewFileName(String url, String name) {
        return getLocalFileName(url, name);
    }

    /**
     * 后缀(不含点，小写)
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Only the last path segment is examined, so "dir.v2/file" has no extension; a trailing
        // dot gives none, and ".bashrc" gives "bashrc".
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * 用系统中能打开该类型文件的应用打开
     */
    public static Intent getOpenFileIntent(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting this intent from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(new File(path)), TextUtils.isEmpty(type) ? "*/*" : type);
        return intent;
    }

    public static Intent getOpenIntent(String path) {
        return getOpenFileIntent(path);
    }

    public static Intent createOpenFileIntent(String path) {
        return getOpenFileIntent(path);
    }

    public static Intent openFileIntent(String path) {
        return getOpenFileIntent(path);
    }

    /**
     * Recurses through the tree summing file lengths; listFiles returns null for unreadable
     * folders, which then count as 0.
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static String formatFileSize(long size) {
        // Sizes of 0 or less show as "0KB" while 1 to 1023 show in bytes; larger values use two
        // decimals, so 1536 gives "1.50KB".
        DecimalFormat format = new DecimalFormat("#.00");
        if (size <= 0) {
            return "0KB";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / 1024.0 / 1024.0) + "MB";
        }
        return format.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
    }

    /**
     * 删除文件或目录
     * @param keepRoot 为true时只清空目录内容，保留目录本身
     */
    public static void deleteFile(String path, boolean keepRoot) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        delete(new File(path), keepRoot);
    }

    public static void deleteFolder(String path, boolean keepRoot) {
        deleteFile(path, keepRoot);
    }

    private static void delete(File file, boolean keepRoot) {
        if (!file.exists()) {
            return;
        }
        // Children are deleted first because File.delete fails on a non-empty directory.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child, false);
            }
        }
        // keepRoot only protects a directory; when the path names a plain file it is deleted
        // regardless.
        if (!keepRoot || file.isFile()) {
            file.delete();
        }
    }

    public static String readFileToString(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            // The buffer is sized from the file length at call time; the loop stops early at end
            // of stream and decodes only the bytes actually read.
            byte[] data = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } finally {
            in.close();
        }
    }

    public static void writeToFile(String content, String path) throws IOException {
        File file = new File(path);
        // Missing parent folders are created first; an existing file is overwritten, not appended
        // to.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 保存直播画板动作，文件名为drawing_id的md5
     */
    public static void savePaletteFile(String json, String drawingId) {
        try {
            // The file is named by FileHashUtils.md5(drawingId), so saving the same drawing again
            // replaces its earlier file; IO errors are logged and not rethrown.
            writeToFile(json, getCacheDir() + FileHashUtils.md5(drawingId));
        } catch (IOException e) {
            LogUtils.exception("savePaletteFile", e);
        }
    }

    public static void saveReplayActions(String json, String drawingId) {
        try {
            // Uses the same folder and naming as savePaletteFile, so a replay save and a live save
            // for one drawingId write the same file.
            writeToFile(json, getReplayCacheDir() + FileHashUtils.md5(drawingId));
        } catch (IOException e) {
            LogUtils.exception("saveReplayActions", e);
        }
    }
}
