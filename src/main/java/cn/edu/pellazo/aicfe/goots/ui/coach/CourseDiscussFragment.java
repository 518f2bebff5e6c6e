/*
 * Shows the discussion thread for one lesson and lets the user post messages, reply to messages
 * and delete their own. The lesson comes from the fragment arguments, and initView wires the
 * adapter and starts loadChats, which fills allChats from the server. refreshList copies allChats
 * into shownChats, optionally keeping only teacher messages, and the adapter renders shownChats,
 * so the two lists serve different roles. Sending and deleting both reload the whole list on
 * success instead of editing it locally, and item taps reach the host through ReplyListener to
 * start a reply.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.ChatAdapter2;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatBean;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatResult;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 课程回放页的讨论区
 */
public class CourseDiscussFragment extends BaseFragment {
    /**
     * Read from the arguments in initData; while it is null, sending and loading return without a
     * request.
     */
    private LessonInfo lessonInfo;
    private RecyclerView discussList;
    private TextView emptyView;
    private ChatAdapter2 adapter;
    /**
     * Full server list, replaced as a whole on each successful load.
     */
    private final List<LiveChatInfo> allChats = new ArrayList<>();
    /**
     * This list instance is handed to the adapter, so it is cleared and refilled in place and
     * never reassigned; a new list would leave the adapter drawing the old one.
     */
    private final List<LiveChatInfo> shownChats = new ArrayList<>();
    /**
     * When true, refreshList keeps only chats whose role equals TEACHER ignoring case, and chats
     * with a null role are dropped.
     */
    private boolean onlyTeacher;
    private ReplyListener replyListener;

    /**
     * Stores the lesson as a Serializable under "lesson", the key initData reads back.
     */
    public static CourseDiscussFragment newInstance(LessonInfo lessonInfo) {
        CourseDiscussFragment fragment = new CourseDiscussFragment();
        Bundle args = new Bundle();
        args.putSerializable("lesson", lessonInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_discuss;
    }

    /**
     * Reads the lesson stored by newInstance; without arguments lessonInfo stays null and the
     * fragment stays empty.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            lessonInfo = (LessonInfo) getArguments().getSerializable("lesson");
        }
    }

    /**
     * Sets up the list and adapter before the first load, because refreshList only touches the
     * views once adapter is non-null.
     */
    @Override
    public void initView() {
        discussList = rootView.findViewById(R.id.rv_discuss);
        emptyView = rootView.findViewById(R.id.tv_empty);
        discussList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ChatAdapter2(getContext(), shownChats);
        adapter.setListener(new ChatAdapter2.OnChatClickListener() {
            @Override
            public void onItemClick(LiveChatInfo chat) {
                if (replyListener != null) {
                    replyListener.onReply(chat);
                }
            }

            @Override
            public void onItemLongClick(LiveChatInfo chat) {
                // A long press opens the delete dialog only when the message's user id matches the
                // logged-in user's; other messages ignore it.
                if (TextUtils.equals(chat.getUser_id(), AppPreferences.getInstance().getUserId())) {
                    confirmDelete(chat);
                }
            }
        });
        discussList.setAdapter(adapter);
        loadChats();
    }

    /**
     * Safe to call before initView: refreshList then only rebuilds shownChats and skips the view
     * updates because adapter is still null.
     */
    public void setOnlyTeacher(boolean onlyTeacher) {
        this.onlyTeacher = onlyTeacher;
        refreshList();
    }

    /**
     * A replyToId of 0 or less posts a top-level message, and a positive id is sent as parent_id;
     * a missing lesson or empty content returns without a request.
     */
    public void sendChat(String content, int replyToId) {
        if (lessonInfo == null || TextUtils.isEmpty(content)) {
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lessonInfo.getId());
        params.put("message", content);
        if (replyToId > 0) {
            params.put("parent_id", "" + replyToId);
        }
        ServiceCreator.createBaseService(ClassroomApi.class).sendNewChat(params).enqueue(new Callback<LiveChatResult>() {
            @Override
            public void onResponse(Call<LiveChatResult> call, Response<LiveChatResult> response) {
                // Success needs an HTTP success status, a body and code 0; anything else shows the
                // send-failure toast.
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 0) {
                    // Reloads the full list so the new message appears as the server stores it.
                    loadChats();
                } else {
                    MessageUtils.showToast("发送失败");
                }
            }

            @Override
            public void onFailure(Call<LiveChatResult> call, Throwable t) {
                MessageUtils.showToast(R.string.connect_error);
            }
        });
    }

    /**
     * Always requests with chat_id "0" and show_all "1", then replaces allChats with the returned
     * list.
     */
    private void loadChats() {
        if (lessonInfo == null) {
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lessonInfo.getId());
        params.put("chat_id", "0");
        params.put("show_all", "1");
        ServiceCreator.createBaseService(ClassroomApi.class).getLessonChatList(params).enqueue(new Callback<LiveChatBean>() {
            @Override
            public void onResponse(Call<LiveChatBean> call, Response<LiveChatBean> response) {
                // An unsuccessful or empty response keeps the current list, and network failure is
                // ignored without a message.
                if (response.isSuccessful() && response.body() != null && response.body().getChat_list() != null) {
                    allChats.clear();
                    allChats.addAll(response.body().getChat_list());
                    refreshList();
                }
            }

            @Override
            public void onFailure(Call<LiveChatBean> call, Throwable t) {
            }
        });
    }

    /**
     * Example: chats with roles TEACHER, student and null give three shown items with the filter
     * off and one with it on; the empty view shows only when nothing is left.
     */
    private void refreshList() {
        shownChats.clear();
        for (LiveChatInfo chat : allChats) {
            if (!onlyTeacher || (chat.getRole() != null && "TEACHER".equalsIgnoreCase(chat.getRole()))) {
                shownChats.add(chat);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(shownChats.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void confirmDelete(final LiveChatInfo chat) {
        DialogUtils.createTwoButtonDialog(getContext(), "确定删除这条讨论吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button deletes; the dialog's other button does nothing here.
                if (v.getId() == R.id.confirm) {
                    deleteChat(chat);
                }
            }
        });
    }

    /**
     * Deletes by chat id with the login params, and reloads the list on code 0 or shows the
     * delete-failure toast otherwise.
     */
    private void deleteChat(LiveChatInfo chat) {
        ServiceCreator.createBaseService(ClassroomApi.class).deleteChat(chat.getId(), AppPreferences.getInstance().getLoginParams())
                .enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().getCode() == 0) {
                            loadChats();
                        } else {
                            MessageUtils.showToast("删除失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        MessageUtils.showToast(R.string.connect_error);
                    }
                });
    }

    /**
     * Implemented by the host to receive the tapped chat as the reply target.
     */
    public interface ReplyListener {
        void onReply(LiveChatInfo liveChatInfo);
    }
}
