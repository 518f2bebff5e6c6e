/*
 * Collects a feedback form and sends it to the server: free-text detail, a contact that must be a
 * phone number or email, up to five images picked from the gallery and, when the type argument is
 * 0, two radio-group choices. The type argument is read in initData and decides both whether the
 * complaint section shows and which module value is sent. Submitting runs as a chain: onClick
 * shows the loading dialog, then onImageUploaded uploads mImageList one item at a time through
 * uploadImage, each success calling back into onImageUploaded until every image is done, and then
 * submitFeedback posts the form. The loading dialog's show and dismiss listeners switch the submit
 * button off and on.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.adapter.ImageAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.KS3UploadInfoResult;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network.UploadTask;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.utils.AppInfoUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.BitmapUtils;
import cn.edu.pellazo.aicfe.goots.utils.DeviceUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.InputValidator;
import cn.edu.pellazo.aicfe.goots.utils.KeyboardUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.permissionx.guolindev.request.PermissionBuilder;

import com.permissionx.guolindev.PermissionX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own listener, so one instance handles submit taps, text changes in both
 * fields and touches on the detail field.
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener, TextWatcher, View.OnTouchListener {
    private TextView tvComplainType;
    private TextView tvComplainContent;
    private TextView tvDetail;
    private LinearLayout llComplain;
    private RadioGroup rgComplainType;
    private RadioGroup rgComplainContent;
    private EditText edtDetail;
    private TextView tvImageNum;
    private RecyclerView rvPictures;
    private EditText edtContact;
    private Button btnSubmit;

    /**
     * Time of the last accepted submit tap; onClick ignores taps that come less than 1000 ms after
     * it.
     */
    private long currTimeMs = 0;

    //上传的图片list
    private ImageAdapter mImageAdapter;
    /**
     * Local file paths of the picked images, at most 5. The same list object is handed to
     * ImageAdapter, so each change here must be followed by a notify call on the adapter.
     */
    private List<String> mImageList;

    private PromptDialog mLoadingDialog;
    private Activity mActivity;
    /**
     * 0 shows the complaint section and sends module 1; any other value hides it and sends module
     * 2.
     */
    private int type = 0; // 0: complaint, shows the complaint options
    private static final int DO_OPEN_ALBUM = 4;
    /**
     * The gallery is opened from a DO_OPEN_ALBUM message sent 100 ms after a tap; its result comes
     * back to onActivityResult under request code 34.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DO_OPEN_ALBUM) {
                //launch albums
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 34);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * initData reads "type" back from these arguments, so the fragment depends on being built
     * here.
     */
    public static FeedbackFragment newInstance(int type) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Uses GONE so the hidden button takes no space; does nothing if initView has not run yet.
     */
    public void setSubmitVisible(boolean visible) {
        if (btnSubmit != null) {
            if (visible)
                btnSubmit.setVisibility(View.VISIBLE);
            else
                btnSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when both trimmed fields are blank and no image is picked; it reads the
     * views, so initView must have run first.
     */
    public boolean isInputEmpty() {
        String detail = edtDetail.getText().toString().trim();
        String contact = edtContact.getText().toString().trim();
        if (detail.length() > 0 || contact.length() > 0 || mImageList.size() > 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        type = getArguments().getInt("type");
    }

    @Override
    public void initView() {
        tvComplainType = rootView.findViewById(R.id.tv_complain_type);
        tvComplainContent = rootView.findViewById(R.id.tv_complain_content);
        tvDetail = rootView.findViewById(R.id.tv_detail);
        // Each label gets its first character colored, so each label text needs at least one
        // character.
        highlightLabel(tvComplainType, tvComplainType.getText().toString());
        highlightLabel(tvComplainContent, tvComplainContent.getText().toString());
        highlightLabel(tvDetail, tvDetail.getText().toString());
        llComplain = rootView.findViewById(R.id.ll_complains);
        rgComplainType = rootView.findViewById(R.id.rg_complains_type);
        // Both groups start with a button checked, so submitFeedback finds a checked button in
        // each group.
        rgComplainType.check(R.id.rbtn_coach);
        rgComplainContent = rootView.findViewById(R.id.rg_complains_content);
        rgComplainContent.check(R.id.rbtn_teacher);
        edtDetail = rootView.findViewById(R.id.edt_detail);
        tvImageNum = rootView.findViewById(R.id.tv_image_count);
        rvPictures = rootView.findViewById(R.id.rv_picture);
        edtContact = rootView.findViewById(R.id.edt_contact);
        btnSubmit = rootView.findViewById(R.id.btn_submit);

        llComplain.setVisibility(type==0?View.VISIBLE:View.GONE);
        btnSubmit.setOnClickListener(this);
        edtDetail.addTextChangedListener(this);
        // The touch listener lets the multi-line detail field scroll inside a scrolling parent.
        edtDetail.setOnTouchListener(this);
        edtContact.addTextChangedListener(this);
        //图片九宫格填充
        rvPictures.setLayoutManager(new GridLayoutManager(getContext(), 5));
        //list for image list
        mImageList = new ArrayList<>();
        // Shows the count out of five, e.g. "(2/5)"; it is refreshed after every add and delete.
        tvImageNum.setText("("+mImageList.size() + "/5)");
        mImageAdapter = new ImageAdapter(mImageList, getContext());
        //最大数量 5
        mImageAdapter.setListener(new ImageAdapter.OnImageActionListener() {
            @Override
            public void onDeleteClick(int position) {
                // The deletion is skipped while the RecyclerView is computing layout, because
                // RecyclerView rejects data-change notifications during layout.
                if (!rvPictures.isComputingLayout()) {
                    //多张图片
                    try {
                        mImageList.remove(position);
                        mImageAdapter.notifyDataSetChanged();
                        tvImageNum.setText("("+mImageList.size() + "/5)");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onImageClick(int position) {
                // Acts only on a tap at the last child position while fewer than five images are
                // picked; focus and keyboard are cleared first.
                if (position == rvPictures.getChildCount() - 1 && mImageList.size() < 5) {
                    //可继续添加
                    //添加时取消焦点
                    try {
                        edtContact.clearFocus();
                        edtDetail.clearFocus();
                        KeyboardUtils.hideSoftInput(mActivity);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        // If either storage permission is missing, it requests them and returns
                        // without opening the gallery; the grant callback only shows a toast on
                        // denial, so the user taps again after granting.
                        if (!(PermissionX.isGranted(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                PermissionX.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                            PermissionBuilder permissionBuilder = PermissionX.init((FragmentActivity) mActivity)
                                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            permissionBuilder.explainReasonBeforeRequest();
                            permissionBuilder.onExplainRequestReason((explainScope, deniedList) -> explainScope.showRequestReasonDialog(deniedList, "海淀智慧答疑需要您授权开启以下权限", "我知道了"));

                            permissionBuilder.request((allGranted, grantedList, deniedList) -> {
                                if (!allGranted) {
                                    MessageUtils.showToast("海淀智慧答疑需要您在设置-应用管理-海淀智慧答疑-权限中开启存储权限。");
                                }
                            });
                            return;
                        }
                    }catch (Exception e){}
                    // Clearing any pending message first means a quick series of taps launches the
                    // gallery once.
                    if (mHandler.hasMessages(DO_OPEN_ALBUM)) {
                        mHandler.removeMessages(DO_OPEN_ALBUM);
                    }
                    mHandler.sendEmptyMessageDelayed(DO_OPEN_ALBUM, 100);
                }
            }
        });

        //九宫格
        rvPictures.setAdapter(mImageAdapter);
        //loading dialog
        mLoadingDialog = new PromptDialog(getContext());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        //加载进度框消失的时候，刷新按钮的显示状态
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On dismiss the button follows the untrimmed detail text only; the contact field
                // is not checked here.
                String detail = edtDetail.getText().toString();
                if (!TextUtils.isEmpty(detail)) {
                    btnSubmit.setEnabled(true);
                } else {
                    btnSubmit.setEnabled(false);
                }
            }
        });
        //加载进度框打开的时候，禁止按钮点击
        mLoadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Blocks a second submit while an upload or request is running.
                btnSubmit.setEnabled(false);
            }
        });

    }

    @Override
    public void initListeners() {

    }

    /**
     * 提交按钮文本变化监听
     *
     * @param editable
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Enabled only when both trimmed fields have text. The toast fires on every change while
        // the detail has 500 or more characters; this method does not shorten the text.
        btnSubmit.setEnabled(!(TextUtils.isEmpty(edtDetail.getText().toString().trim())
                || TextUtils.isEmpty(edtContact.getText().toString().trim()))
        );
        if (edtDetail.getText().toString().length() >= 500) {
            MessageUtils.showToast("字数上限500字");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        // After destroy the handler is null, and any pending gallery message is removed first so
        // it cannot start an activity.
        if (mHandler != null) {
            mHandler.removeMessages(DO_OPEN_ALBUM);
            mHandler = null;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_submit://提交，网络请求后关闭
                if(!isContactValid()){
                    return;
                }
                // Debounces double taps. Passing null starts the upload chain with no result to
                // record.
                if (System.currentTimeMillis() - currTimeMs >= 1000) {
                    currTimeMs = System.currentTimeMillis();
                    showLoading();
                    onImageUploaded(null);
                }
                break;
        }
    }

    /**
     * Checks the untrimmed contact text: empty fails first, then it must pass the phone or email
     * check.
     */
    private boolean isContactValid() {
        String string = edtContact.getText().toString();
        if (TextUtils.isEmpty(string)) {
            MessageUtils.showToast("联系方式不能为空");
            return false;
        }else if(!(InputValidator.isPhoneNumber(string) || InputValidator.isEmail(string))){
            MessageUtils.showToast("联系方式格式有误");
            return false;
        }
        return true;
    }

    private void showLoading() {
        if (mLoadingDialog != null) {
            // The message is set after show.
            mLoadingDialog.show();
            mLoadingDialog.setMessage("上传数据中...");
        }
    }

    protected void dismissLoading() {
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }


    /**
     * 检查edittext是否在滚动
     *
     * @param edittext
     * @return
     */
    private boolean canScrollText(EditText edittext) {
        // scrollRange is the text layout height minus the visible content height. Example: layout
        // 600, view 300, paddings 20 and 20 gives 340; with scrollY 0, 0 < 339, so true. When text
        // fits, e.g. layout 100 and content 260, the range is -160 and both tests fail, so false.
        int vPadding = edittext.getScrollY();
        int scrollRange = edittext.getLayout().getHeight() - (edittext.getHeight() - edittext.getCompoundPaddingTop() - edittext.getCompoundPaddingBottom());
        return scrollRange != 0 && (vPadding > 0 || vPadding < scrollRange - 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with request code 34 is handled. An empty path or a full list
        // drops the pick, but the counter is still refreshed.
        if (resultCode == Activity.RESULT_OK && requestCode == 34) {
            if (data != null) {
                Uri albumUri = data.getData();
                if (albumUri != null) {
                    String path = BitmapUtils.getFilePath(getContext(), albumUri);
                    if (!TextUtils.isEmpty(path) && mImageList.size() < 5) {
                        mImageList.add(path);
                        mImageAdapter.notifyDataSetChanged();
                    }
                    tvImageNum.setText("("+mImageList.size() + "/5)");
                }
            }
        }
    }

    /**
     * Joins paths with newlines and no trailing one: ["a","b","c"] gives "a\nb\nc", an empty list
     * gives "". submitFeedback passes uploadedUrls, which shadows the field of the same name.
     */
    private String joinImagePaths(List<String> mImageList) {
        StringBuilder str = new StringBuilder();
        int size = mImageList.size();
        for (int i = 0; i < size; i++) {
            String path = mImageList.get(i);
            str.append(path);
            if (i != size - 1) {
                str.append("\n");
            }
        }
        return str.toString();
    }

    private void highlightLabel(TextView view, String label) {
        SpannableString spString = new SpannableString(label);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#F24747"));
        spString.setSpan(redSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(spString);
    }

    private void submitFeedback() {
        // type 0 maps to module 1 and any other type to module 2; only module 1 sends the radio
        // choices.
        int module = type == 0 ? 1 : 2;
        Map descMap = new HashMap();
        if (module == 1) {
            // Looks up the checked button by its id and sends its visible text, not the id.
            RadioButton radioButton = rootView.findViewById(rgComplainType.getCheckedRadioButtonId());
            descMap.put("type", radioButton.getText().toString());
            radioButton = rootView.findViewById(rgComplainContent.getCheckedRadioButtonId());
            descMap.put("target", radioButton.getText().toString());
        }
        descMap.put("detail", edtDetail.getText().toString());
        descMap.put("contact", edtContact.getText().toString());
        // The login parameters form the base of the request; the fields below are added on top.
        Map params = AppPreferences.getInstance().getLoginParams();
        params.put("module", "" + module);
        params.put("creator_id", AppPreferences.getInstance().getUserId());
        // Format is "Android;<model>;<os version>;<app version>".
        params.put("platform", "Android;" + DeviceUtils.getModel() + ";" + DeviceUtils.getOsVersion() + ";" + AppInfoUtils.getVersionName(MyApplication.appContext));
        // Sends the URLs returned by the uploads, not the local file paths.
        params.put("path", joinImagePaths(uploadedUrls));
        // The form fields travel as one JSON string: detail and contact always, type and target
        // only for module 1.
        params.put("description", GsonUtils.toJson(descMap));

        ClassroomApi service = ServiceCreator.createBaseService(ClassroomApi.class);
        service.sendFeedback(params).enqueue(new Callback<BaseResult>() {
            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                dismissLoading();
                MessageUtils.showToast(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                dismissLoading();
                // Success needs an HTTP 2xx status and a non-null body; the body's contents are
                // not read. On success the hosting activity is closed.
                if (!response.isSuccessful() || response.body() == null) {
                    MessageUtils.showToast(R.string.connect_error);
                    return;
                }
                MessageUtils.showToast("提交成功");
                mActivity.finish();
            }
        });
    }

    /**
     * uploadedUrls collects the server URL of each successful upload in order; index is the
     * position in mImageList of the next image to upload.
     */
    List<String> uploadedUrls = new ArrayList<>();
    int index = 0;

    /**
     * A null file name returns at once, and then nothing continues the chain.
     */
    private void uploadImage(String fileName) {
        if (fileName == null) return;
        UploadTask uploadTask = new UploadTask(fileName, "upload");
        uploadTask.setListener(new UploadTask.UploadListener() {
            @Override
            public void onUploadStart(String path) {

            }

            @Override
            public void onUploadFail(String url) {
                // A failure closes the dialog and ends the chain, because nothing here calls
                // onImageUploaded again.
                dismissLoading();
                MessageUtils.showToast("图片上传失败，请重试。");
            }

            @Override
            public void onUploadSuccess(KS3UploadInfoResult ks3UploadInfoResult, String url) {
                // index moves forward before calling back in, so the next call either uploads the
                // next image or sees that all are done.
                index++;
                onImageUploaded(ks3UploadInfoResult);
            }
        });
        uploadTask.execute();
    }

    // Uploads the selected images one after another, then submits the feedback
    public void onImageUploaded(KS3UploadInfoResult result) {
        // Example with two images: onImageUploaded(null) sees index 0 ≠ 2 and uploads image 0.
        // That success makes index 1, adds the URL and uploads image 1. The next success makes
        // index 2, which equals the size, so index resets and submitFeedback runs. With no images
        // it submits at once.
        if (result != null) uploadedUrls.add(result.getUrl());
        if (mImageList.size() == 0 || index == mImageList.size()) {
            index = 0;
            submitFeedback();
        } else
            uploadImage(mImageList.get(index));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While the detail text can scroll, the parent is told not to take the gesture, so drags
        // scroll the text; ACTION_UP gives control back. Returning false keeps the EditText's own
        // touch handling.
        if (view.getId() == R.id.edt_detail) {
            if (canScrollText(edtDetail)) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return false;
    }

    /**
     * Left empty because TextWatcher requires it; all the work is in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Left empty for the same reason.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
