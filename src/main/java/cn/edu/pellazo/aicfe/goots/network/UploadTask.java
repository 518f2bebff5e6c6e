/*
 * Uploads one local file through Ks3Util on a background thread and reports the outcome to a
 * listener on the main thread. onUploadStart fires synchronously inside execute, before the thread
 * starts. Success or failure follows later, posted to the main looper, and each execute call
 * starts a separate upload.
 */
package cn.edu.pellazo.aicfe.goots.network;

import android.os.Handler;
import android.os.Looper;

import cn.edu.pellazo.aicfe.goots.bean.KS3UploadInfoResult;

/**
 * 上传单个文件到 KS3
 */
public class UploadTask {
    private final String path;
    private final String type;
    private UploadListener listener;

    public interface UploadListener {
        void onUploadStart(String path);

        void onUploadSuccess(KS3UploadInfoResult info, String path);

        void onUploadFail(String path);
    }

    public UploadTask(String path) {
        // Files default to the "upload" type.
        this(path, "upload");
    }

    public UploadTask(String path, String type) {
        this.path = path;
        this.type = type;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void execute() {
        if (listener != null) {
            listener.onUploadStart(path);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking upload on the worker thread; a null result counts as failure.
                final KS3UploadInfoResult result = Ks3Util.upload(path, type);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the result arrives, so clearing or replacing
                        // it after execute changes who hears the outcome.
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onUploadSuccess(result, path);
                        } else {
                            listener.onUploadFail(path);
                        }
                    }
                });
            }
        }).start();
    }
}
