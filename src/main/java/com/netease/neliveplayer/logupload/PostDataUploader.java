/*
 * Sends a multipart/form-data POST that is assembled by hand. The body holds form fields first,
 * then each file's bytes, then an optional JSON array as a generated file part. Parts are
 * separated by a fixed boundary and closed with a terminating line. upload chooses which sections
 * to include from what the constructor received and returns false without connecting when there
 * are none. send runs synchronously on the calling thread and returns true only on HTTP 200.
 */
package com.netease.neliveplayer.logupload;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PostDataUploader {
    public String url;
    /**
     * The constructor copies entries into these maps with putAll, so later changes to the caller's
     * maps are not sent.
     */
    public Map<String, String> formFields = new HashMap<>();
    public Map<String, String> files = new HashMap<>();
    public JSONArray logJson;

    public PostDataUploader(String url, Map<String, String> formFields, Map<String, String> files, JSONArray logJson) {
        this.url = url;
        if (files != null) {
            this.files.putAll(files);
        }
        if (formFields != null) {
            this.formFields.putAll(formFields);
        }
        this.logJson = logJson;
    }

    /**
     * 真实执行上传请求的动作
     *
     * @param data 是否上传普通表单数据
     * @param file 是否上传文件
     * @param log 是否上传log日志
     * @return 上传操作是否成功
     */
    public final boolean send(boolean data, boolean file, boolean log) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Connect and read each time out after 5 seconds.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection", "Keep-Alive");
            // The boundary declared here has two fewer leading dashes than the delimiter lines in
            // the body, because each body delimiter is "--" followed by the boundary.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=---------------------------7df2ad12508cc");

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // write data

            if (data) {
                // getBytes uses the platform default charset.
                out.write(this.buildFormFields().getBytes());
            }

            // write file
            FileInputStream is;
            if (file) {
                for (String fileKey : this.files.keySet()) {
                    StringBuffer sb = new StringBuffer();
                    String filePath = this.files.get(fileKey);
                    // Takes the text after the last '/'; a path with no slash is used whole.
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    sb.append("-----------------------------7df2ad12508cc\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + fileName + "\"\r\n");
                    sb.append("Content-Type:application/octet-stream;charset=utf-8\r\n");
                    sb.append("\r\n");

                    out.write(sb.toString().getBytes());
                    is = new FileInputStream(new File(filePath));

                    // Files are streamed in 10000-byte chunks, so a whole file is never held in
                    // memory.
                    byte[] buffer = new byte[10000];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    // The CRLF ends this part before the next delimiter.
                    out.write("\r\n".getBytes());
                    is.close();
                }
            }

            // write log
            if (log) {
                StringBuffer sb = new StringBuffer();
                // The JSON part reuses the field name "sdkLog" and gets the file name "cmd_" plus
                // the current milliseconds.
                String fileName = "cmd_" + System.currentTimeMillis();
                sb.append("-----------------------------7df2ad12508cc\r\n");
                sb.append("Content-Disposition: form-data; name=\"sdkLog\"; filename=\"" + fileName + "\"\r\n");
                sb.append("Content-Type:application/octet-stream;charset=utf-8\r\n");
                sb.append("\r\n");

                out.write(sb.toString().getBytes());
                out.write(logJson.toString().getBytes());
                out.write("\r\n".getBytes());
            }

            // The closing delimiter adds a trailing "--" to mark the end of the body.
            out.write("-----------------------------7df2ad12508cc--\r\n".getBytes());
            out.flush();
            out.close();

            int responseCode = conn.getResponseCode();
            // Any code other than 200, including other 2xx codes, is treated as failure.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.i("HttpPostData", "upload postData error code=" + responseCode);
                conn.disconnect();
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including success. Calling getInputStream after an error
            // response may throw; that exception is printed and ignored.
            if (conn != null) {
                try {
                    conn.getInputStream().close();
                } catch (Exception error) {
                    error.printStackTrace();
                }

                try {
                    conn.disconnect();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 同步上传文件和表单字段
     *
     * @return 上传操作是否成功
     */
    public boolean upload() {
        boolean hasFormFields = this.hasFormFields();
        boolean hasFiles = this.hasFiles();
        boolean hasLog = this.logJson != null;

        // With nothing to send, returns false without opening a connection.
        if (!hasFormFields && !hasFiles && !hasLog) {
            return false;
        }

        return this.send(hasFormFields, hasFiles, hasLog);
    }

    /**
     * 是否有文件要上传
     *
     * @return 是或否
     */
    public final boolean hasFiles() {
        return this.files.size() > 0;
    }

    /**
     * 是否有表单数据
     *
     * @return 是或否
     */
    public final boolean hasFormFields() {
        return this.formFields.size() > 0;
    }

    /**
     * 处理要上传的表单字段
     *
     * @return 表单字段的multipart内容
     */
    public final String buildFormFields() {
        // Fields are written in HashMap iteration order, so their order in the body is not fixed.
        // Each part is a delimiter line, a Content-Disposition line with the name, a blank line,
        // then the value and a CRLF.
        StringBuilder columnBuffer = new StringBuilder();

        // data
        if (this.hasFormFields()) {
            StringBuffer sb = null;
            for (String key : this.formFields.keySet()) {
                sb = new StringBuffer();
                sb.append("-----------------------------7df2ad12508cc\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
                sb.append("\r\n");
                sb.append(this.formFields.get(key) + "\r\n");

                columnBuffer.append(sb.toString());
            }
        }
        return columnBuffer.toString();
    }
}
