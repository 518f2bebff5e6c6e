/*
 * Edits the learning notes attached to a favourited answer, made of text and up to five images. It
 * starts from the favourite's saved text and picture URLs, lets the user add local images through
 * the picker and remove any image, and on submit walks imagePaths in order with uploadNext. Remote
 * URLs are matched back to their existing attachments and local files are uploaded one at a time.
 * Once every entry is handled, saveExperience sends the text and attachment list, posts a
 * FavoriteEvent and closes the screen.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.KS3UploadInfoResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.FaqFavoriteItemBean;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network.UploadTask;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.adapter.ImageAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FAQFavoriteFragment;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

import com.lcw.library.imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收藏的答案添加学习心得（文字+最多5张图片）
 */
public class SlpFavAddStudyActivity extends BaseActivity {
    /**
     * Taken from the intent; uploadNext and saveExperience dereference it, so it must be non-null
     * by the time the user submits.
     */
    private FaqFavoriteItemBean favorite;
    private EditText experienceEdit;
    private RecyclerView pictureList;
    private ImageAdapter imageAdapter;
    /**
     * Mixed list: entries starting with "http" are already-saved remote images and all others are
     * local picker selections; this split drives localPaths, the picker limit and uploadNext.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();

    public static void start(Activity activity, FaqFavoriteItemBean favorite) {
        Intent intent = new Intent(activity, SlpFavAddStudyActivity.class);
        intent.putExtra("favorite", favorite);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slp_fav_add_study);
        setTitleText("学习心得");
        favorite = (FaqFavoriteItemBean) getIntent().getSerializableExtra("favorite");
        experienceEdit = findViewById(R.id.et_experience);
        pictureList = findViewById(R.id.rv_picture);
        // Five columns, so one row holds the five-image maximum.
        pictureList.setLayoutManager(new GridLayoutManager(this, 5));
        if (favorite != null) {
            experienceEdit.setText(favorite.getExperience());
            if (favorite.getExperience_pic() != null) {
                for (AttachmentBean pic : favorite.getExperience_pic()) {
                    if (pic != null && !TextUtils.isEmpty(pic.getUrl())) {
                        imagePaths.add(pic.getUrl());
                    }
                }
            }
        }
        imageAdapter = new ImageAdapter(imagePaths, this);
        imageAdapter.setOnImageActionListener(new ImageAdapter.OnImageActionListener() {
            @Override
            public void onDelete(int position) {
                // Skips the removal while the RecyclerView is computing layout, because notifying
                // the adapter at that point throws, and ignores positions past the end of the
                // list.
                if (!pictureList.isComputingLayout() && position < imagePaths.size()) {
                    imagePaths.remove(position);
                    imageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLastItemVisible(int position) {
                // The picker limit is 5 minus the remote images, and the current local picks are
                // passed as preselected; 2 remote plus 1 local gives 5 − (3 − 1) = 3.
                ImagePicker.getInstance().setTitle("选择图片").showCamera(false).showImage(true).showVideo(false)
                        .setMaxCount(5 - (imagePaths.size() - localPaths().size())).setSingleType(true)
                        .setImagePaths(localPaths()).setImageLoader(new GlideLoader()).start(SlpFavAddStudyActivity.this, 1);
            }
        });
        pictureList.setAdapter(imageAdapter);
        showRightText();
        setRightText("提交");
        setRightClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Text that is empty or only whitespace stops the submit before any upload.
                if (TextUtils.isEmpty(experienceEdit.getText().toString().trim())) {
                    MessageUtils.showToast("请填写学习心得");
                    return;
                }
                showLoading("正在提交...");
                // Starts the chain at index 0 with an empty result list that each step appends to.
                uploadNext(0, new ArrayList<>());
            }
        });
    }

    /**
     * Returns the local picker paths in order, skipping entries that start with "http".
     */
    private ArrayList<String> localPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (String path : imagePaths) {
            if (!path.startsWith("http")) {
                paths.add(path);
            }
        }
        return paths;
    }

    // 依次上传新选的图片，原有图片保留
    private void uploadNext(final int index, final List<AttachmentBean> pics) {
        // The recursion ends once index passes the last path, and pics then holds the attachments
        // for the kept images in list order.
        if (index >= imagePaths.size()) {
            saveExperience(pics);
            return;
        }
        String path = imagePaths.get(index);
        // A remote entry reuses the matching attachment from the favourite's saved list unchanged;
        // if nothing matches, nothing is added.
        if (path.startsWith("http")) {
            for (AttachmentBean pic : favorite.getExperience_pic()) {
                if (pic != null && TextUtils.equals(pic.getUrl(), path)) {
                    pics.add(pic);
                    break;
                }
            }
            uploadNext(index + 1, pics);
            return;
        }
        // A local entry is uploaded, and the next step runs only from the upload callbacks, so
        // files go up one at a time in order.
        UploadTask task = new UploadTask(path);
        task.setListener(new UploadTask.UploadListener() {
            @Override
            public void onUploadStart(String path) {
            }

            @Override
            public void onUploadFail(String path) {
                // A failed upload leaves that image out, and the chain continues so the save still
                // happens with the rest.
                uploadNext(index + 1, pics);
            }

            @Override
            public void onUploadSuccess(KS3UploadInfoResult info, String path) {
                AttachmentBean pic = new AttachmentBean(info.getUrl());
                pic.setSource_file_name(info.getName());
                // The uploaded size is narrowed to int for the attachment.
                pic.setSize((int) info.getSize());
                pics.add(pic);
                uploadNext(index + 1, pics);
            }
        });
        task.execute();
    }

    /**
     * Sends the trimmed text and attachment list for the favourite's id; on an HTTP success it
     * posts a FavoriteEvent on the default EventBus and finishes.
     */
    private void saveExperience(List<AttachmentBean> pics) {
        Map<String, Object> body = new HashMap<>();
        body.put("experience", experienceEdit.getText().toString().trim());
        body.put("experience_pic", pics);
        ServiceCreator.createTokenService(GootsApi.class).updateFavoriteExperience(favorite.getFavorite_id(), body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The loading dialog is dismissed on both outcomes.
                        dismissLoading();
                        if (response.isSuccessful()) {
                            MessageUtils.showToast("提交成功");
                            EventBus.getDefault().post(new FAQFavoriteFragment.FavoriteEvent());
                            finish();
                        } else {
                            MessageUtils.showToast("提交失败，请稍后重试。");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dismissLoading();
                        MessageUtils.showToast("提交失败，请稍后重试。");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed to the picker's start call.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> selected = data.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES);
            // Removes the earlier local picks before appending the returned selection, since those
            // picks were passed to the picker as preselected; remote entries keep their positions.
            imagePaths.removeAll(localPaths());
            if (selected != null) {
                for (String path : selected) {
                    // Caps the list at five: with 3 remote images and 4 returned paths, only the
                    // first 2 are added.
                    if (imagePaths.size() < 5) {
                        imagePaths.add(path);
                    }
                }
            }
            imageAdapter.notifyDataSetChanged();
        }
    }
}
