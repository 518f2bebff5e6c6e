/*
 * Gives tab fragments a fixed setup order: onCreate calls initData, and the first onCreateView
 * inflates getLayoutId, then calls initView, initListeners, initListener and loadData. rootView is
 * cached for the fragment's lifetime, so later onCreateView calls only detach it from its old
 * parent and return it, and the setup hooks do not run again. Hosts decide back handling through
 * handleBackPressed, and the loading dialog is created lazily.
 */
package cn.edu.pellazo.aicfe.goots.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

/**
 * Fragment基类:getLayoutId() -> initData() -> initView() -> initListeners()
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Context context;
    protected Activity activity;
    private PromptDialog loadingDialog;

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public abstract void initView();

    public void initListeners() {
    }

    public void initListener() {
    }

    public void onViewCreated() {
    }

    public void loadData() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Captured at attach time; getHostActivity and getHostContext fall back to the framework
        // getters if these are null.
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once, so view state set in initView persists when the view is re-shown.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView();
            initListeners();
            initListener();
            loadData();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated();
    }

    public Activity getHostActivity() {
        return activity != null ? activity : getActivity();
    }

    public Context getHostContext() {
        return context != null ? context : getContext();
    }

    public boolean isVisibleToUser() {
        return getUserVisibleHint();
    }

    /**
     * 返回键是否被当前页面消费
     */
    public boolean handleBackPressed() {
        return false;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void showLoading(String message) {
        // Created on first use with the host context and reused afterwards.
        if (loadingDialog == null) {
            loadingDialog = new PromptDialog(getHostContext());
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
        loadingDialog.setMessage(message);
    }

    public void showLoading3() {
        showLoading("加载中...");
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed with the view so the dialog does not outlive it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroyView();
    }
}
