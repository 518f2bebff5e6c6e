/*
 * Shows a vertical list of answers and lets the user accept one and give it a star rating.
 * onCreate reads the accepted answer, the answer list and a count from the fragment arguments.
 * onCreateView then builds the list from those fields, so the arguments must be read first. When
 * the adapter reports an accept tap, the user sees either a confirmation dialog followed by the
 * rating dialog, or the rating dialog alone. A confirmed rating is posted through FaqApi, and a
 * successful response marks the shared accepted-answer object accepted and redraws the list.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.goots.AcceptedAnswer;
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.FaqApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.AcceptedAnswerAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AnswerAcceptBean;

import com.netease.yunxin.kit.alog.ALog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnswerFragment  extends Fragment {

    /**
     * The "mDatas" key carries the AcceptedAnswer, while "mData" carries the answer list.
     */
    private static final String ARG_PARAM1 = "mDatas";
    private static final String ARG_PARAM2 = "mData";
    private static final String ARG_PARAM3 = "mDatasSize";
    private List<AnswerItemModel> answerList;
    private RecyclerView recyclerView;
    private  AcceptedAnswerAdapter answerAdapter;
    private AcceptedAnswer acceptedAnswer;
    /**
     * Read from the arguments, this picks the accept flow: below 2 adds a confirmation step before
     * rating.
     */
    private int datasSize;


    public AnswerFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both objects stay null and datasSize stays 0, so a tap takes the
        // confirmation path.
        if (getArguments() != null) {
            acceptedAnswer = (AcceptedAnswer) getArguments().getSerializable(ARG_PARAM1);

            answerList = (List<AnswerItemModel>) getArguments().getSerializable(ARG_PARAM2);

            datasSize=getArguments().getInt(ARG_PARAM3);

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.fragment_answer, container, false);
        initRecyclerView(inflate);
        return inflate;

    }
    /*
        初始化RecyclerView
     */
    private void initRecyclerView(View view) {
       recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);//界面要有一个列表，id为recycler_view
       //设置RecyclerView的布局管理器为垂直LinearLayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false));
        //创建一个AcceptedAnswerAdapter实例，并将数据和上下文传递给它
        answerAdapter = new AcceptedAnswerAdapter (getActivity(), answerList,acceptedAnswer);
        // The adapter gets the same acceptedAnswer object that submitEvaluate later marks
        // accepted, so refreshing the adapter can show the change.
        recyclerView.setAdapter(answerAdapter);

        //设置点击选择答案的监听
        answerAdapter.setListener(new AcceptedAnswerAdapter.AcceptListener() {
            @Override
            public void onAccept(AcceptedAnswer answer) {
                // For example, a datasSize of 0 or 1 asks for confirmation first, while 2 or more
                // goes straight to rating.
                if(datasSize<2){
                    showAcceptDialog(answer);
                }else{
                    showRatingDialog(answer);
                }
            }
        });

    }

    private void showAcceptDialog(AcceptedAnswer answer) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_accept, null);
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(inflate);
        // Tapping outside closes the dialog without rating, just as cancel does.
        dialog.setCanceledOnTouchOutside(true);//点击空白区域可关闭
        dialog.show();

        //获取控件
        TextView confirm = (TextView) inflate.findViewById(R.id.confirm);//确定
        TextView cancel = (TextView) inflate.findViewById(R.id.cancel);//取消

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before opening the next dialog keeps only one dialog on screen.
                dialog.dismiss();
                //进入评分对话框
                showRatingDialog(answer);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭Dialog
                dialog.dismiss();
            }
        });

    }

    private void showRatingDialog(AcceptedAnswer answer) {
        // The dialog is created on each call, so its rating bar always starts from the layout's
        // default.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_accept_xing, null);
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true); // 点击空白区域可关闭
        dialog.show();

        TextView confirm = (TextView) inflate.findViewById(R.id.confirm); // 确定
        TextView cancel = (TextView) inflate.findViewById(R.id.cancel); // 取消
        RatingBar ratingBar = (RatingBar) inflate.findViewById(R.id.rb_normal);//五角星

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast drops any fraction, so a half-star rating of 3.5 is sent as 3, and 0.5
                // becomes 0 and is rejected.
                int selectedRating = (int) ratingBar.getRating();
                ALog.i("TAGrating","Dialogevaluate: "+selectedRating);
                // 检查是否选择了评分
                if (selectedRating < 1) {
                    // 提示用户选择评分
                    Toast.makeText(getActivity(), R.string.slp_faq_answer_accept_dialog_stars_toast, Toast.LENGTH_LONG).show();
                    // Returning early leaves the dialog open so the user can pick a rating.
                    return;
                }

                // The dialog closes only when a rating of at least 1 goes on to submission.
                dialog.dismiss();
                // 提交评分
                submitEvaluate(answer,selectedRating);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the rating for the given answer's id as a single form field, asynchronously; the
     * outcome comes back in the callbacks below.
     */
    private void submitEvaluate(AcceptedAnswer answer, int selectedRating) {
        //只上传evaluate字段
        AnswerAcceptBean evaluate=new AnswerAcceptBean();
        evaluate.setEvaluate(selectedRating);
        //使用key-value格式的Map
        Map<String, String> fields = new HashMap<>();
        fields.put("evaluate", String.valueOf(selectedRating)); // 添加评分字段

        FaqApi faqService = ServiceCreator.createGroupService(FaqApi.class);
        faqService.acceptAnswer(answer.getAnswer_id(), fields).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The reply can arrive after the fragment has left its activity, and then no toast
                // can be shown.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),R.string.connect_error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-success HTTP status is ignored silently: the answer stays unaccepted and
                // the user sees no message.
                if (!response.isSuccessful()) {
                    return;
                }
                // This updates the fragment's acceptedAnswer field, not the tapped answer
                // parameter, and notifyDataSetChanged then redraws the whole list.
                acceptedAnswer.setIs_accepted(1);
                //通知Adapter数据已更改，刷新列表。
                answerAdapter.notifyDataSetChanged();

            }
        });
    }
}
