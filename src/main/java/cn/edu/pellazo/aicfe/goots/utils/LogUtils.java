/*
 * Logging front end gated by the static enabled flag: while it is false no method writes anything,
 * though the trace methods still build their text before the gated call. The debug, info, verbose,
 * warn and tagged error methods write to the Android log. errorToFile and the errorWith methods
 * write through ALog and, when fileLogEnabled is set and the print_log preference is true, append
 * a line to a log file. That file sits in the directory resolved at class load and is named by the
 * hour of class load, so one process keeps writing to one file.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.util.Log;

import cn.edu.pellazo.aicfe.goots.MyApplication;

import com.netease.yunxin.kit.alog.ALog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *
 * 1. 是否在控制台中输出 ：enabled
 * 2. 是否在文件中记录调试日志 ： fileLogEnabled
 *
 */
public class LogUtils {
    /**
     * Resolved once at class load; when it is null, writeToFileImpl reports this through ALog and
     * skips the file.
     */
    private static String logDirectory = FileUtils.getDirPath("log");

    /**
     * Both flags start false, so nothing is logged until a caller sets enabled; fileLogEnabled has
     * effect only while enabled is also true.
     */
    public static boolean enabled;
    public static boolean fileLogEnabled;
    /**
     * Stamps each file line with the time of writing to the second, while the file name comes from
     * startDate.
     */
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    /**
     * Captured at class load and formatted to the hour by writeToFile to name the file, so the
     * name does not roll over while the process lives.
     */
    private static Date startDate = new Date();

    public static void debug(Class clazz, String msg) {
        if (LogUtils.enabled) {
            Log.d(clazz.getSimpleName(), msg);
        }
    }

    public static void debug(String msg) {
        debugTagged("goots.LOG", msg);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void debug(String clazz, String function, String msg) {
        debugTagged(clazz, function + " " + msg);
    }

    public static void writeLog(String clazz, String function, String msg) {
        // Logs at error level via errorWithFunction, so the message goes to ALog and possibly the
        // file, not to the Android debug log.
        errorWithFunction(clazz, function, msg);
    }

    public static void error(String tag, String msg) {
        errorTagged(tag, msg);
    }

    public static void exception(String clazz, String function, Throwable throwable) {
        exceptionWithFunction(clazz, function, throwable);
    }

    public static void info(String clazz, String function, String msg, Object... args) {
        // Routes to errorWithArgs, so despite the info name the message goes out at error level
        // through ALog.
        errorWithArgs(clazz, function, msg, args);
    }

    public static void debugTagged(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(Class clazz, String msg) {
        if (LogUtils.enabled) {
            Log.e(clazz.getSimpleName(), msg);
        }
    }

    public static void errorToFile(String msg) {
        if (LogUtils.enabled) {
            ALog.e("goots.LOG", msg);
            if (LogUtils.fileLogEnabled) {
                // The preference defaults to false, so the file stays untouched until print_log is
                // stored as true.
                if ((boolean)AppPreferences.getInstance().getValueWithContext(MyApplication.appContext, "print_log", false)){
                    writeToFile('e', "调试日志", msg);
                }
            }

        }
    }

    public static void errorTagged(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void errorWithFunction(String clazz, String function, String msg) {
        if (LogUtils.enabled) {
            ALog.e("goots.LOG", clazz + " " + function + " " + msg);
            if (LogUtils.fileLogEnabled) {
                if ((boolean)AppPreferences.getInstance().getValueWithContext(MyApplication.appContext, "print_log", false)){
                    writeToFile('e', "class=[" + clazz + "] function=[" + function + "] message: ", msg);
                }
            }

        }
    }

    public static void errorWithJson(String clazz, String function, String msg, Object jsonData) {
        if (LogUtils.enabled) {
            // Anything thrown while building or writing the message is caught and printed here, so
            // it never reaches the caller.
            try {
                String jsonString = GsonUtils.toJson(jsonData);
                ALog.e("goots.LOG", clazz + " " + function + " " + msg + " json: " + jsonString);
                if (LogUtils.fileLogEnabled) {
                    if ((boolean)AppPreferences.getInstance().getValueWithContext(MyApplication.appContext, "print_log", false)){
                        writeToFile('e', "class=[" + clazz + "] function=[" + function + "] message: ", msg + " json: " + jsonString);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void errorWithTrace(String clazz, String function, String msg, Throwable throwable) {
        // The trace text is built even when logging is off; only errorWithFunction checks enabled.
        // The main trace is printed first, then each cause in turn into the same writer.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n");
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        while(cause != null) {
        	cause.printStackTrace(printWriter);
        	cause = cause.getCause();
        }
        printWriter.close();
        String result = stringWriter.toString();
        stringBuilder.append(result);
        errorWithFunction(clazz, function, msg + stringBuilder);
    }
    
    public static void errorWithArgs(String clazz, String function, String msg, Object... jsons) {
        if (LogUtils.enabled) {
            // With "@" placeholders, each part is followed by the argument at its index, and
            // arguments beyond the parts are dropped; e.g. "a@b@" with (1, 2) splits to ["a",
            // "b"], since trailing empty strings are removed, and gives "a1b2".
            boolean containsPlaceHolder = msg.contains("@");
            if (containsPlaceHolder) {
                StringBuilder stringBuilder = new StringBuilder();
                String[] parts = msg.split("@");
                for (int i = 0; i < parts.length; ++i) {
                    String part = parts[i];
                    stringBuilder.append(part);
                    if (jsons.length > i) {
                        Object json = jsons[i];
                        stringBuilder.append(json);
                    }
                }
                msg = stringBuilder.toString();
            } else {
                // Exactly one argument is serialized to JSON; zero leaves msg unchanged, and
                // several are appended by toString, each followed by a space, e.g. "ids" with (1,
                // 2) gives "ids1 2 ".
                if (jsons.length == 1) {
                    try {
                        Object json = jsons[0];
                        String stringJson = GsonUtils.toJson(json);
                        msg += " json: " + stringJson;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(msg);
                    for (Object json: jsons) {
                        stringBuilder.append(json).append(" ");
                    }
                    msg = stringBuilder.toString();
                }
            }

            ALog.e("goots.LOG", clazz + " " + function + " " + msg);
            if (LogUtils.fileLogEnabled) {
                if ((boolean)AppPreferences.getInstance().getValueWithContext(MyApplication.appContext, "print_log", false)){
                    writeToFile('e', "class=[" + clazz + "] function=[" + function + "] message: ", msg);
                }
            }

        }
    }


	public static void exceptionWithFunction(String clazz, String function, Throwable throwable) {
        // Same trace building as errorWithTrace, but the logged message holds only the trace with
        // no leading text.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n");
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        while(cause != null) { 
        	cause.printStackTrace(printWriter); 
        	cause = cause.getCause(); 
        }
        printWriter.close();
        String result = stringWriter.toString();
        stringBuilder.append(result);
        errorWithFunction(clazz, function, stringBuilder.toString());
	}

    public static void exception(String msg, Throwable throwable) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n");
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        while(cause != null) {
        	cause.printStackTrace(printWriter);
        	cause = cause.getCause();
        }
        printWriter.close();
        String result = stringWriter.toString();
        stringBuilder.append(result);
        // Goes through errorToFile, so the output carries the fixed goots.LOG tag and
        // errorToFile's file tag rather than a class and function.
        errorToFile(msg + ":" + stringBuilder.toString());
	}

    public static void info(String TAG, String msg) {
        if (LogUtils.enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void verbose(String msg) {
        if (LogUtils.enabled) {
            Log.v("goots.LOG", msg);
        }
    }

    public static void verboseTagged(String tag, String msg) {
        if (LogUtils.enabled) {
            Log.v(tag, msg);
        }
    }

    public static void warn(String msg) {
        if (LogUtils.enabled) {
            Log.w("goots.LOG", msg);
        }
    }

    public static void warnTagged(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    private static void writeToFile(final char level, final String tag, final String msg) {
        if (enabled) {
            // Formats startDate to the hour, e.g. a process started at 09:40 names its file with
            // hour 09 for as long as it runs.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH");
            LogUtils.writeToFileImpl(level, tag, msg, formatter.format(LogUtils.startDate));
        }
    }

    private static void writeToFileImpl(char level, String tag, String msg, String dateStamp) {
        if (!enabled) {
            return;
        }
        if (LogUtils.logDirectory == null) {
            ALog.e("goots.LOG", "logPath == null ，未初始化LogToFile");
            return;
        }
        // Yields logDirectory/log_ followed by that hour stamp and .log, one file per process
        // start hour.
        String fileName = LogUtils.logDirectory + "/log_" + dateStamp + ".log";
        String log = LogUtils.timestampFormat.format(new Date()) + " " + level + " " + tag + " " + msg + "\n";

        File dir = new File(LogUtils.logDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        BufferedWriter bufferedWriter = null;
        try {
            // Opens in append mode for each line and closes in finally, so no handle outlives the
            // call; closing the buffered writer flushes it and closes the streams beneath, and
            // write errors are only printed.
            FileOutputStream fileOutputStream = new FileOutputStream(fileName, true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write(log);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
