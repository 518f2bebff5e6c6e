/*
 * Shows and edits the discussion of one resource, whose id comes from the fragment arguments. The
 * code loads the comment list, expands the replies of a comment, creates comments and replies, and
 * deletes either one after a confirmation dialog. Every server call is an asynchronous Retrofit
 * enqueue whose callback changes the shared replies list, then tells the adapter which rows to
 * redraw. requestTimes throttles repeated events by key: reply reloads per comment are limited to
 * one every two minutes, and delete dialogs to one per second. Reply and comment clicks go to the
 * host through ReplyClickListener, and the host sends text back through sendReply.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.MicroReplyBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 微课详情的讨论列表
 */
public class MicroCourseDetailDiscussFragment extends BaseFragment{

    /**
     * 所有讨论
     */
    private List<MicroReplyBean> replies = new ArrayList<>();
    /**
     * 各事件上次触发的时间
     */
    private Map<String, Long> requestTimes = new HashMap<>();

    private RecyclerView recyclerView;

    private MicroDiscussionAdapter adapter;
    /**
     * 当前的资源id
     */
    private String resourceId;

    private ReplyClickListener replyListener;

    /**
     * The list is hidden when there are no comments and shown otherwise.
     */
    private void updateEmptyState() {
        recyclerView.setVisibility(replies.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Deletes a top-level comment on the server in the "STUDENT" role; on success, only the first
     * local entry with the same id is removed. A failure only refreshes the list visibility.
     */
    private void deleteReply(MicroReplyBean replyBean) {
        ServiceCreator.createTokenService(GootsApi.class)
                .deleteComment("STUDENT", replyBean.getId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        updateEmptyState();
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            for (int i = 0; i < replies.size(); i++) {
                                if (replyBean.getId() == replies.get(i).getId()) {
                                    replies.remove(i);
                                    adapter.notifyItemRemoved(i);
                                    break;
                                }
                            }
                        }
                        updateEmptyState();
                    }
                });
    }

    /**
     * replyBean is the parent comment and replyBean1 the reply to remove. On success, the reply is
     * removed from the parent's local reply list and replyCount is reset to the remaining size. If
     * that local list is empty, the replies are reloaded instead, subject to the two-minute
     * throttle.
     */
    private void deleteSubReply(MicroReplyBean replyBean, MicroReplyBean replyBean1) {
        ServiceCreator.createTokenService(GootsApi.class)
                .deleteCommentReply("STUDENT", replyBean1.getId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            for (int i = 0; i < replies.size(); i++) {
                                //找到这个回复所属的评论id
                                if (replyBean.getId() == replies.get(i).getId()) {
                                    //在该评论的回复列表中查找
                                    if (replies.get(i).getReplyList().size() > 0) {
                                        for (int j = 0; j < replies.get(i).getReplyList().size(); j++) {
                                            if (replyBean1.getId() == replies.get(i).getReplyList().get(j).getId()) {
                                                //删除这一项
                                                replies.get(i).getReplyList().remove(j);
                                                replies.get(i).setReplyCount(replies.get(i).getReplyList().size());
                                                adapter.notifyItemChanged(i);
                                                break;
                                            }
                                        }
                                    } else {
                                        //重新请求，最多两分钟请求一次
                                        loadSubReplies(i, replyBean.getId());
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Combined with a comment id, this forms the throttle key for reloading that comment's
     * replies.
     */
    public static String COMMENT_KEY_PREFIX = "micro_discuss_comment_";

    /**
     * 加载某一个评论下面的回复
     *
     * @param position 评论在列表中的位置
     * @param replyId  评论id
     */
    private void loadSubReplies(int position, int replyId) {
        // 1000 * 60 * 2 = 120000 ms, so a second reload of the same comment within two minutes of
        // an accepted one sends no request.
        if (isRequestThrottled(COMMENT_KEY_PREFIX + replyId, 1000 * 60 * 2)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("comment_id", replyId);
        ServiceCreator.createTokenService(GootsApi.class)
                .getCommentReplies(params)
                .enqueue(new Callback<GootsBaseResult<MicroReplyBean>>() {
                    @Override
                    public void onResponse(Call<GootsBaseResult<MicroReplyBean>> call, Response<GootsBaseResult<MicroReplyBean>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The server items replace the old replies, and replyCount is set to
                            // the new list size.
                            if (replies.get(position).getReplyList().size() > 0) {
                                replies.get(position).getReplyList().clear();
                                replies.get(position).setReplyCount(0);
                            }
                            replies.get(position).getReplyList().addAll(response.body().getItems());
                            replies.get(position).setReplyCount(replies.get(position).getReplyList().size());
                            adapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onFailure(Call<GootsBaseResult<MicroReplyBean>> call, Throwable t) {

                    }
                });
    }

    /**
     * A positive replyId means a comment was just created: only the entry with that id is taken
     * from the response and inserted at the top. If that id is missing, nothing is added. Any
     * other value, such as the -1 from initView, replaces the whole list. The call returns at once
     * while resourceId is empty.
     */
    private void loadComments(int replyId) {
        if (TextUtils.isEmpty(resourceId)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("module", "resource");
        params.put("target_id", resourceId);
        ServiceCreator.createTokenService(GootsApi.class)
                .getComments(params)
                .enqueue(new Callback<GootsBaseResult<MicroReplyBean>>() {
                    @Override
                    public void onFailure(Call<GootsBaseResult<MicroReplyBean>> call,
                                          Throwable t) {
                        updateEmptyState();
                    }

                    @Override
                    public void onResponse(Call<GootsBaseResult<MicroReplyBean>> call,
                                           Response<GootsBaseResult<MicroReplyBean>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            //针对创建回复的回调
                            List<MicroReplyBean> responses = response.body().getItems();
                            if (replyId > 0) {
                                MicroReplyBean replyBean = null;
                                for (int i = 0; i < responses.size(); i++) {
                                    if (responses.get(i).getId() == replyId) {
                                        replyBean = responses.get(i);
                                        break;
                                    }
                                }
                                if (replyBean != null) {
                                    replies.add(0, replyBean);
                                    adapter.notifyItemInserted(0);
                                }
                            } else {
                                replies.clear();
                                replies.addAll(response.body().getItems());
                                adapter.notifyDataSetChanged();
                            }
                        }
                        updateEmptyState();
                    }
                });
    }

    /**
     * Only the button with id confirm deletes; any other button in the dialog does nothing here.
     */
    private void onDeleteReplyConfirm(MicroReplyBean replyBean, View sender) {
        if (sender.getId() == R.id.confirm) {
            deleteReply(replyBean);
        }
    }

    private void onDeleteSubReplyConfirm(MicroReplyBean parent, MicroReplyBean child,
                                         View sender) {
        if (sender.getId() == R.id.confirm) {
            deleteSubReply(parent, child);
        }
    }

    public static String DELETE_FLAG_KEY = "micro_discuss_delete";

    public static MicroCourseDetailDiscussFragment newInstance(String resourceId) {
        MicroCourseDetailDiscussFragment fragment = new MicroCourseDetailDiscussFragment();
        Bundle bundle = new Bundle();
        bundle.putString("resourceId", resourceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    // 确认是否要删除
    private void confirmDeleteReply(MicroReplyBean reply) {
        // Both delete dialogs share this key, so a second delete request within 1000 ms of an
        // accepted one opens no dialog.
        if (isRequestThrottled(DELETE_FLAG_KEY, 1000)) {
            return;
        }
        DialogUtils.createTwoButtonDialog(context, "确定删除当前评论？",
                sender -> onDeleteReplyConfirm(reply, sender)).show();
    }

    // 确认是否要删除
    private void confirmDeleteSubReply(MicroReplyBean parent,
                                       MicroReplyBean reply) {
        if (isRequestThrottled(DELETE_FLAG_KEY, 1000)) {
            return;
        }
        DialogUtils.createTwoButtonDialog(context, "确定删除当前回复？",
                sender -> onDeleteSubReplyConfirm(parent, reply, sender)).show();
    }

    /**
     * 是否在指定的时间内，重复的事件是被忽略的
     *
     * @param key      事件标识
     * @param interval 时间间隔
     * @return 是否忽略本次事件
     */
    public boolean isRequestThrottled(String key, long interval) {
        try {
            if (this.requestTimes == null) {
                this.requestTimes = new HashMap<>();
            }
            if (requestTimes.containsKey(key)) {
                long now = System.currentTimeMillis();
                long old = requestTimes.get(key);
                if (now - old < interval) {
                    return true;
                }
            }
            requestTimes.put(key, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null reply creates a new top-level comment on the resource, and on success the comment
     * list is reloaded so that the new one is inserted first. Otherwise the text is posted as a
     * reply.
     */
    public void sendReply(String content, MicroReplyBean reply) {
        Map<String, Object> params = new HashMap<>();
        if (reply == null) {
            params.put("content", content);
            params.put("module", "resource");
            params.put("target_id", resourceId);
            ServiceCreator.createTokenService(GootsApi.class)
                    .createComment(params)
                    .enqueue(new Callback<MicroReplyBean>() {
                        @Override
                        public void onResponse(Call<MicroReplyBean> call,
                                               Response<MicroReplyBean> response) {
                            //重新加载最新项
                            if (response.isSuccessful()) {
                                loadComments(response.body().getId());
                            }
                        }

                        @Override
                        public void onFailure(Call<MicroReplyBean> call, Throwable t) {

                        }
                    });
        } else {
            // An empty commentId marks reply as a top-level comment, so its own id is the
            // comment_id. Otherwise it is a reply inside a comment, and the request also names the
            // reply and the user being answered.
            if (TextUtils.isEmpty(reply.getCommentId())) {
                params.put("comment_id", reply.getId());
            } else {
                params.put("comment_id", reply.getCommentId());
                params.put("target_reply_id", reply.getId());
                params.put("target_user_id", reply.getUserId());
            }
            params.put("content", content);

            ServiceCreator.createTokenService(GootsApi.class)
                    .createCommentReply(params)
                    .enqueue(new Callback<MicroReplyBean>() {
                        @Override
                        public void onResponse(Call<MicroReplyBean> call,
                                               Response<MicroReplyBean> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                MicroReplyBean reply = response.body();
                                //执行回复的加载
                                try {
                                    // The new reply's commentId must parse as an int; if it does
                                    // not, the exception is caught and no list is refreshed.
                                    int id = Integer.parseInt(reply.getCommentId());

                                    //遍历当前回复属于哪个
                                    for (int i = 0; i < replies.size(); i++) {
                                        if (replies.get(i).getId() == id) {
                                            //展开回复
                                            replies.get(i).setOpenReply(true);
                                            // A stored time of 0 makes now - 0 exceed the
                                            // two-minute window, so the reload that follows is
                                            // never throttled.
                                            requestTimes.put(COMMENT_KEY_PREFIX + id, 0L);
                                            loadSubReplies(i, id);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<MicroReplyBean> call, Throwable t) {

                        }
                    });
        }
    }

    public void setReplyListener(ReplyClickListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * The adapter forwards both comment clicks and reply clicks here with the clicked item, so the
     * host can answer either one.
     */
    public interface ReplyClickListener {
        void onReplyAction(MicroReplyBean replyBean);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            resourceId = getArguments().getString("resourceId");
        }
    }

    @Override
    public void initView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                false));

        // The adapter receives the same replies list, so the callbacks' changes show up once they
        // notify it.
        adapter = new MicroDiscussionAdapter(getActivity(), replies,
                new MicroDiscussionAdapter.DiscussionListener() {     // 回复监听
                    @Override
                    public void onRepliesToggled(int position, int replyId) {
                        // 请求回复数据
                        loadSubReplies(position, replyId);
                    }

                    @Override
                    public void onReplyClick(MicroReplyBean reply) {
                        if (replyListener != null) {
                            replyListener.onReplyAction(reply);
                        }
                    }

                    @Override
                    public void onReplyDeleteRequested(MicroReplyBean replyBean,
                                                       MicroReplyBean replyBean1) {
                        confirmDeleteSubReply(replyBean, replyBean1);
                    }

                    @Override
                    public void onDiscussionClick(MicroReplyBean discussion) {
                        if (replyListener != null) {
                            replyListener.onReplyAction(discussion);
                        }
                    }

                    @Override
                    public void onDiscussionLongClick(MicroReplyBean discussion) {
                        confirmDeleteReply(discussion);
                    }
                });
        recyclerView.setAdapter(adapter);

        // Passes -1 so that loadComments loads the full list instead of inserting a single new
        // comment.
        loadComments(-1);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_micro_course_discuss;
    }
}
