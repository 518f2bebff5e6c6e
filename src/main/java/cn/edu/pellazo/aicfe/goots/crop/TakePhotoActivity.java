/*
 * Takes a photo with the system camera app and returns the path of the file. onCreate chooses the
 * destination path, creates an empty MediaStore image entry and lets the camera write into that
 * content URI. onActivityResult copies the bytes to the path and returns the path under "path"
 * with RESULT_OK. It deletes the temporary MediaStore entry whatever the outcome. The path and URI
 * are saved across recreation, so a restarted activity can still finish the copy.
 */
package cn.edu.pellazo.aicfe.goots.crop;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 调用系统相机拍照，照片保存到path(为空时放在photo目录)，以extra "path" 返回
 */
public class TakePhotoActivity extends AppCompatActivity {

    private static final int REQUEST_CAMERA = 1;
    private String path;
    private Uri photoUri;

    /**
     * The caller receives the result in its own onActivityResult, under request code 34.
     */
    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, TakePhotoActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, 34);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance reads its own saved path rather than the Intent's, so a generated
        // default name stays the same after recreation.
        path = savedInstanceState != null ? savedInstanceState.getString("path") : getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(path)) {
            // Default file name is photo_ followed by the current time in milliseconds, inside the
            // photo directory.
            path = FileUtils.getDirPath("photo") + "photo_" + System.currentTimeMillis() + ".jpg";
        }
        // After recreation the camera has already been launched, so only the URI is restored while
        // the activity waits for the result. Launching again would start a second capture.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photo_uri");
            return;
        }
        // 相机写入媒体库提供的content uri，返回后再拷到path
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Grants the camera app permission to write to the URI.
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // If the insert failed or no app handles the capture intent, the activity shows a toast
        // and finishes without calling setResult, so the caller sees a canceled result.
        if (photoUri == null || camera.resolveActivity(getPackageManager()) == null) {
            MessageUtils.showToast("未找到可用的相机");
            finish();
            return;
        }
        startActivityForResult(camera, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photo_uri", photoUri);
        outState.putString("path", path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Short-circuit evaluation means copyPhoto runs only for the camera request with
        // RESULT_OK. A failed copy is also reported as canceled.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && copyPhoto()) {
            Intent result = new Intent();
            result.putExtra("path", path);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        // The MediaStore entry only stages the photo, so it is removed after success, cancel or
        // failure.
        if (photoUri != null) {
            getContentResolver().delete(photoUri, null, null);
        }
        finish();
    }

    private boolean copyPhoto() {
        // Try-with-resources closes both streams. Any failure while opening, reading or writing is
        // logged and returns false.
        try (InputStream in = getContentResolver().openInputStream(photoUri);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, and the > 0 test ends the loop there.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            LogUtils.exception("TakePhotoActivity copyPhoto", e);
            return false;
        }
    }
}
