/*
 * Binds a RecyclerView list in which every row renders the single accepted answer given to the
 * constructor: author, date, teacher details, answer text, up to five image thumbnails, favorite,
 * like, comment count, accept control, a voice clip and two nested resource lists. Each
 * AnswerItemModel in the list contributes only its editable flag, asker id and question status.
 * Favorite and like clicks call Retrofit services and write the result back into the shared
 * AcceptedAnswer. Accepting is handed to the AcceptListener given through setListener. One
 * MediaPlayer and one isPlaying flag are shared by all rows.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.goots.AcceptedAnswer;
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.FaqApi;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;

import com.bumptech.glide.Glide;
import com.netease.yunxin.kit.alog.ALog;
import com.wutong.imagesharelib.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Row count follows the answers list, but row content is read from the acceptedAnswer field, so
 * when it is non-null every row shows the same accepted answer beside that item's own flags.
 */
public class AcceptedAnswerAdapter extends RecyclerView.Adapter<AcceptedAnswerAdapter.AcceptedAnswerViewHolder> {

    /**
     * The activity passed to the constructor; used to inflate rows, load images and drawables, and
     * start the image viewer activity.
     */
    private Context context;
    /**
     * Holds the very list reference given to the constructor rather than a copy of it; a null list
     * is treated as empty by getItemCount.
     */
    private final List<AnswerItemModel> answers;
    /**
     * Receives accept-button clicks; while it is null those clicks do nothing.
     */
    protected AcceptListener listener;
    /**
     * Source of almost every bound value; click handlers and network callbacks change it in place,
     * and a null value hides the answer layout.
     */
    private AcceptedAnswer acceptedAnswer;
    /**
     * Last like type picked by a click, "1" to like or "0" to unlike; written in the click handler
     * just before it is passed to submitSupport.
     */
    private String supportType;


    /**
     * Only stores references; no listener is set here, so accept clicks reach no one until
     * setListener is called.
     */
    public AcceptedAnswerAdapter(FragmentActivity activity, List<AnswerItemModel> answers,
                                 AcceptedAnswer acceptedAnswer) {
        this.context = activity;
        this.answers = answers;
        this.acceptedAnswer = acceptedAnswer;

    }

    /**
     * The accept click handler reads this field at click time, so a listener set after binding
     * still receives clicks.
     */
    public void setListener(AcceptListener listener) {
        this.listener = listener;
    }


    /**
     * Turns a duration in milliseconds into minutes and zero-padded seconds marked with backticks;
     * zero or negative input returns "0:00", which uses a colon instead of the backtick marks.
     */
    public static String formatDuration(int time ){
        if (time <= 0){
            return "" + 0 + ":" + "00";
        }
        // Integer division drops leftover milliseconds; for 75500, XX is 75, YY is 1 and ZZ is 15.
        int XX = time / 1000;
        int YY = XX /60;
        int ZZ = XX %60;
        // Seconds below ten get a leading zero, so 75500 gives "1`15``" and 5000 gives "0`05``";
        // minutes are neither padded nor capped, so 3600000 gives "60`00``".
        return String.valueOf(YY) + "`" + (ZZ >= 10 ? String.valueOf(ZZ) : "0" + String.valueOf(ZZ)) + "``";
    }
    /**
     * Callback for the accept button; it receives the adapter's acceptedAnswer, not the row's
     * AnswerItemModel.
     */
    public interface AcceptListener {
        void onAccept(AcceptedAnswer item);

    }
    //打开图片
    private void openImageViewer(AcceptedAnswer answer, int index, View view) {
        // Every attachment URL is collected, including any beyond the five thumbnails, so the
        // viewer gets the whole list while index picks the one that was tapped.
        ArrayList<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < answer.getAttachments().size(); i++) {
            imageUrls.add(answer.getAttachments().get(i).getUrl());
        }
        // The URL list travels under the "document" key and the start position under "index"; the
        // viewer activity has to read these same keys.
        Intent intent = new Intent(context, ImageViewbigActivity.class);
        intent.putExtra("document", imageUrls);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    //图片展示
    private void bindAttachment(AcceptedAnswer acceptedAnswer, ImageView imageView, int index) {
        // The thumbnail shows only when the list has an entry at this index and that entry is not
        // null; with three attachments, slots 0 to 2 show and slots 3 and 4 hide. The caller
        // checks the attachment list for null first, since size() is called here without a guard.
        if (acceptedAnswer.getAttachments().size() > index && acceptedAnswer.getAttachments().get(index) != null) {
            imageView.setVisibility(View.VISIBLE);
            AttachmentBean attachment = acceptedAnswer.getAttachments().get(index);
            // A null or empty URL is passed as an empty string, together with the two mipmap
            // drawables handed to the loader for the placeholder and error states.
            ImageLoader.getInstance().loadImage(context, TextUtils.isEmpty(attachment.getUrl()) ? "" : attachment.getUrl(), imageView,
                    R.mipmap.slp_faq_ic_thumbnail_place_holder, R.mipmap.slp_faq_ic_thumbnail_error);
            // The lambda captures this index, so a tap opens the viewer at the same position in
            // the full attachment list.
            imageView.setOnClickListener(v -> openImageViewer(acceptedAnswer, index, v));
        } else {
            imageView.setVisibility(View.GONE);
            // Replaces any listener left from an earlier bind of this recycled holder, so a hidden
            // slot keeps no old click action.
            imageView.setOnClickListener(v -> { });
        }
    }
    @Override
    public void onBindViewHolder(AcceptedAnswerViewHolder holder, int position) {
        // A position outside the list binds nothing and leaves whatever the holder showed before.
        if (position < answers.size()) {
           AnswerItemModel answer = answers.get(position);
            // The AnswerItemModel at this position supplies only the delete visibility and the
            // accept rule below; everything else comes from acceptedAnswer.
            if (acceptedAnswer != null) {
                holder.usernameView.setText(TextUtils.isEmpty(acceptedAnswer.getAnswer_user_name())? "" : acceptedAnswer.getAnswer_user_name());
                // The delete label follows the row item's editable flag rather than anything on
                // the accepted answer.
                holder.deleteView.setVisibility(answer.getAnswerEditable() ? View.VISIBLE: View.GONE);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // A new formatter is built on each bind with the default locale, and the parsed
                // create date is rewritten in the fixed year-month-day hour:minute:second pattern.
                String timeSDF = sdf.format(DateTimeUtils.parseDate(acceptedAnswer.getCreate_date()));
                holder.dateView.setText(TextUtils.isEmpty(timeSDF ) ? "" : timeSDF);
                holder.schoolView.setText(TextUtils.isEmpty(acceptedAnswer.getSchool_name())? "": acceptedAnswer.getSchool_name() );
                // The professional title is held as a code and turned into a display name through
                // CodeDBManager.
                holder.teacherTitleView.setText(CodeDBManager.getManager().getNameByCode(acceptedAnswer.getProfessional_title()));
                String teach =acceptedAnswer.getTeach_years() + "年教龄";
                holder.teacherYearView.setText(!TextUtils.isEmpty(teach)? acceptedAnswer.getTeach_years() + "年教龄":"" );
                holder.ideaView.setText(acceptedAnswer.getAnswer_idea());
                holder.stepView.setText(acceptedAnswer.getContent());
                // 图片
                if (acceptedAnswer.getAttachments() != null && acceptedAnswer.getAttachments().size() > 0) {
                    holder.attachmentsLayout.setVisibility(View.VISIBLE);
                    bindAttachment(acceptedAnswer, holder.image1View, 0);
                    bindAttachment(acceptedAnswer, holder.image2View, 1);
                    bindAttachment(acceptedAnswer, holder.image3View, 2);
                    bindAttachment(acceptedAnswer, holder.image4View, 3);
                    bindAttachment(acceptedAnswer, holder.image5View, 4);
                } else {
                    holder.attachmentsLayout.setVisibility(View.GONE);
                    holder.image1View.setVisibility(View.GONE);
                    holder.image2View.setVisibility(View.GONE);
                    holder.image3View.setVisibility(View.GONE);
                    holder.image4View.setVisibility(View.GONE);
                    holder.image5View.setVisibility(View.GONE);
                }

                /**
                 * 收藏
                 */
                if(acceptedAnswer.isIs_collection()){
                    // The initial heart icon follows is_collection as it stands at bind time.
                    holder.collectionIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_selected));
                }else {
                    holder.collectionIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_unselected));
                }
                // The click reads is_collection again and swaps the icon at once, before the
                // request finishes; is_collection itself changes only in the success branches of
                // addFavorite and removeFavorite, and the icon is drawn from it again at the next
                // bind.
                holder.collectionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ALog.i("TAGgetFavorite_id", "onClick: " + acceptedAnswer.isIs_collection());
                        ALog.i("TAGgetFavorite_id", "onClick: " + acceptedAnswer.getAnswer_id());
                        if(acceptedAnswer.isIs_collection()){
                            holder.collectionIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_unselected));
                            // removeFavorite deletes by the stored favorite id, which addFavorite
                            // fills in from its response.
                            removeFavorite(view,acceptedAnswer);
                        }else {
                            holder.collectionIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_selected));
                            addFavorite(view, acceptedAnswer);
                        }

                    }
                });

                /**
                 *  赞
                 */
                holder.supportCount.setText(String.valueOf(acceptedAnswer.getSupport_count()));
                // Only the value 1 counts as liked; any other value draws the unliked icon and a
                // grey count.
                if(acceptedAnswer.getIs_supported() == 1){
                    holder.supportIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_support));
                    holder.supportCount.setTextColor(Color.parseColor("#f5a63b"));
                }else {
                    holder.supportIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_un_support));
                    holder.supportCount.setTextColor(Color.parseColor("#969696"));
                }
                holder.supportIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Picks the opposite of the current state: liked sends "0" to unlike,
                        // anything else sends "1"; for example is_supported 0 leads to "1".
                        if(acceptedAnswer.getIs_supported() == 1){
                            supportType = "0";
                        }else {
                            supportType = "1";
                        }
                        // Nothing on screen changes until the reply, when submitSupport updates
                        // is_supported and rebinds the list; the count text is not updated on this
                        // path.
                        submitSupport(supportType);
                    }
                });

                /*
                 *  评论
                 */
                holder.commentView.setText(String.valueOf(acceptedAnswer.getComment_count()));
                holder.commentView.setOnClickListener(view -> {
                });

                /*
                 * 结贴和 待解决
                 */
                holder.acceptIcon.setVisibility((TextUtils.equals(AppPreferences.getInstance().getUserId(),
                        answer.getAsk_user_id())
                        && !"resolved".equals(answer.getQuestionStatus())) ? View.VISIBLE: View.GONE);
                // Runs after the visibility rule above, so an accepted answer hides the accept
                // button even for the asker of an open question; otherwise the button shows only
                // when the current user id equals the asker id and the status is not "resolved".
                if(acceptedAnswer.getIs_accepted() == 1){
                    // 当前是最佳答案，隐藏采纳按钮，显示采纳标识和背景颜色
                    holder.acceptIcon.setVisibility(View.GONE);
                    holder.acceptedIcon.setVisibility(View.VISIBLE);
                    // The colour string is ARGB with alpha 0x19, giving a faint orange tint; the
                    // else branch resets to white so a recycled row loses the tint.
                    holder.answerLayout.setBackgroundColor(Color.parseColor("#19f59b42"));
                    holder.acceptIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_accept_pressed));
                }else {
                    holder.acceptedIcon.setVisibility(View.GONE);
                    holder.answerLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.acceptIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_accept));

                }

                // Hands the accepted answer to the listener; the adapter itself sends no accept
                // request.
                holder.acceptIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener !=null){
                            listener.onAccept(acceptedAnswer);
                        }
                    }
                });

                //语音
                if(acceptedAnswer.getVoice_file() != null){
                    // The voice clip's size string is parsed as a whole number of milliseconds for
                    // formatDuration; a null or non-numeric string makes parseInt throw during
                    // binding.
                    holder.voiceLayout.setVisibility(View.VISIBLE);
                    holder.timeView.setText(formatDuration(Integer.parseInt(acceptedAnswer.getVoice_file().getSize())));
                    // isPlaying and mediaPlayer are adapter fields, so every row's play button
                    // toggles the same state.
                    holder.audioPlayLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Pausing keeps the player alive and swaps the indicator back to the
                            // play icon.
                            if(isPlaying){
                                isPlaying = false;
                                if (mediaPlayer != null){
                                    mediaPlayer.pause();
                                }
                                Glide.with(context).load(R.drawable.icon_slp_faq_audio_play)
                                        .into(holder.audioPlayingView);
                            }else {
                                // Playing releases any earlier player, including a paused one, and
                                // builds a new one, so a tap after a pause starts the clip again
                                // from its beginning instead of resuming.
                                isPlaying = true;
                                Glide.with(context).load(R.drawable.slp_faq_audio_playing_bg)
                                        .into(holder.audioPlayingView);
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                }
                                mediaPlayer = new MediaPlayer();
                                try {
                                    mediaPlayer.setDataSource(acceptedAnswer.getVoice_file().getUrl());
                                    // prepare() is synchronous, so the tap handler returns only
                                    // once the source is ready, and start() runs only if prepare
                                    // succeeded.
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                }  catch (IOException e) {
                                    // On IOException only the stack trace is printed, while
                                    // isPlaying stays true and the playing indicator stays shown.
                                    e.printStackTrace();
                                }
                               
                            }
                        }
                    });
                }else {
                    holder.voiceLayout.setVisibility(View.GONE);
                }
                //推荐链接
                if(acceptedAnswer.getRecomendResources() != null && acceptedAnswer.getRecomendResources().size()!= 0){
                    // A new layout manager and a ResourcePackageAdapter tagged "Recommend" are
                    // attached on every bind, replacing whatever the recycled holder had.
                    holder.recommendLayout.setVisibility(View.VISIBLE);
                    holder.recommendRecycler.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));
                    ResourcePackageAdapter recommendAdapter = new ResourcePackageAdapter(context,
                            acceptedAnswer.getRecomendResources(), "Recommend");
                    holder.recommendRecycler.setAdapter(recommendAdapter);

                }else {
                    holder.recommendLayout.setVisibility(View.GONE);
                }

                // 扩展链接
                if(acceptedAnswer.getExpandResources()!= null && acceptedAnswer.getExpandResources().size()!=0){
                    // Extended resources go to an AnswerResourceAdapter that is rebuilt on each
                    // bind in the same way.
                    holder.elseLayout.setVisibility(View.VISIBLE);
                    holder.elseRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL,false));
                    AnswerResourceAdapter expandAdapter = new AnswerResourceAdapter(context, acceptedAnswer.getExpandResources());
                    holder.elseRecycler.setAdapter(expandAdapter);
                }else {
                    holder.elseLayout.setVisibility(View.GONE);
                }

            }else {    // 没有最佳答案
                // With no accepted answer only the answer layout is hidden; no other view in the
                // holder is touched.
                holder.answerLayout.setVisibility(View.GONE);

            }
        }

    }

    @Override
    public AcceptedAnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent to get its layout params but with attachToRoot false, since
        // RecyclerView adds the view itself.
        return new AcceptedAnswerViewHolder(
                LayoutInflater.from(context).inflate(R.layout.slp_faq_question_detail_answer_item, parent, false));
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with a null list.
        return this.answers == null ? 0 : this.answers.size();
    }

    /**
     * Non-static inner class, so each holder keeps a reference to the adapter; all row views are
     * looked up once here, so binding does no findViewById calls.
     */
    public class AcceptedAnswerViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout answerLayout;
        private TextView usernameView;
        private TextView dateView;
        private TextView deleteView;
        private  TextView schoolView;
        private TextView gradeView;
        private TextView teacherTitleView;
        private TextView teacherYearView;
        private TextView ideaView;
        private TextView stepView;
        private LinearLayout attachmentsLayout;
        private ImageView image1View;
        private ImageView image2View;
        private ImageView image3View;
        private ImageView image4View;
        private ImageView image5View;
        private ImageView collectionIcon;
        private TextView supportCount;
        private ImageView supportIcon;
        private TextView commentView;
        private TextView topView;
        private TextView qualityView;
        private TextView editableView;
        private TextView selectView;
        private ImageView acceptIcon;
        private ImageView acceptedIcon;
        private RelativeLayout voiceLayout;
        private LinearLayout audioPlayLayout;
        private ImageView audioPlayingView;
        private TextView timeView;
        private LinearLayout recommendLayout;
        private RecyclerView recommendRecycler;
        private LinearLayout elseLayout;
        private RecyclerView elseRecycler;


        public AcceptedAnswerViewHolder(View itemView) {
            super(itemView);
            // The ids belong to the slp_faq_question_detail_answer_item layout inflated in
            // onCreateViewHolder.
            answerLayout = itemView.findViewById(R.id.rl_answer);
            voiceLayout = itemView.findViewById(R.id.Relati_voice);
            ImageView avatarView = itemView.findViewById(R.id.iv_avatar);
            usernameView = itemView.findViewById(R.id.tv_username);
            dateView = itemView.findViewById(R.id.tv_date);
            deleteView = itemView.findViewById(R.id.tv_delete);
            schoolView = itemView.findViewById(R.id.faq_question_school);
            gradeView = itemView.findViewById(R.id.tv_grade);
            teacherTitleView = itemView.findViewById(R.id.tv_teacher_title);
            teacherYearView = itemView.findViewById(R.id.tv_teacher_year);
            ideaView = itemView.findViewById(R.id.tv_answer_idea_content);  //解题思路
            stepView = itemView.findViewById(R.id.tv_answer_step_content);  //解题步骤
            attachmentsLayout = itemView.findViewById(R.id.ll_attachments);
            audioPlayLayout = itemView.findViewById(R.id.slp_faq_audio_play_ll);
            image1View = itemView.findViewById(R.id.image1);
            image2View = itemView.findViewById(R.id.image2);
            image3View = itemView.findViewById(R.id.image3);
            image4View = itemView.findViewById(R.id.image4);
            image5View = itemView.findViewById(R.id.image5);
            audioPlayingView = itemView.findViewById(R.id.slp_faq_audio_playing);
            editableView =itemView.findViewById(R.id.tv_answer_editable);
            collectionIcon = itemView.findViewById(R.id.tv_collection_xin);
            supportCount = itemView.findViewById(R.id.tv_support);  //赞  --->数量
            supportIcon = itemView.findViewById(R.id.tv_support_img);  // 赞 icon
            commentView = itemView.findViewById(R.id.tv_add_comment);
            topView =  itemView.findViewById(R.id.tv_top);
            qualityView =  itemView.findViewById(R.id.tv_quality);
            timeView = itemView.findViewById(R.id.slp_faq_tv_time);
            selectView = itemView.findViewById(R.id.tv_select_txt);
            acceptIcon = itemView.findViewById(R.id.iv_accept);
            acceptedIcon = itemView.findViewById(R.id.iv_answer_accept);
            recommendLayout = itemView.findViewById(R.id.line_recommend);
            recommendRecycler = itemView.findViewById(R.id.slp_faq_recomend_recycler_view_recommend);
            elseLayout = itemView.findViewById(R.id.line_else);
            elseRecycler = itemView.findViewById(R.id.slp_faq_expand_recycler_view_else);

        }
    }
    /**
     * Single player shared by every row; in this class it is released only when a later play tap
     * starts a new clip.
     */
    private MediaPlayer mediaPlayer;

    /**
     * True from a play tap until the next pause tap on any row; it decides which branch the next
     * tap takes.
     */
    private boolean isPlaying = false;


    /**
     *  提交点赞信息  功能
     * @param supportType 类型 "1" 点赞，"0" 取消点赞
     */

    private void submitSupport(String supportType) {
        // The request body holds one "type" entry of "1" or "0"; the answer id is passed to
        // voteAnswer separately.
        Map<String, String> params = new HashMap<>();
        params.put("type", supportType);
        // Sent through the group service, while the favorite calls go through the token service.
        ServiceCreator.createGroupService(FaqApi.class)
                .voteAnswer(acceptedAnswer.getAnswer_id(), params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // onResponse runs for non-2xx replies too and the body is not read, so
                        // is_supported is set from the requested type in either case; for "0" it
                        // becomes 0.
                        acceptedAnswer.setIs_supported(supportType.equals("1") ? 1: 0);
                        // Rebinding every row redraws the like icon and count colour from the new
                        // is_supported value.
                        notifyDataSetChanged();
                    }

                    // A network failure leaves is_supported unchanged and shows no message, so the
                    // icon stays as it was.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    /**
     *   添加收藏
     * @param view  点击view
     * @param answer  答案
     */
    public void addFavorite(View view, AcceptedAnswer answer) {
        // The collection flag is set before the request and reset on failure or an unsuccessful
        // reply.
        answer.setCollection(true);
        // The callbacks show their toasts with the application context taken from the clicked
        // view.
        Context applicationContext = view.getContext().getApplicationContext();
        ServiceCreator.createTokenService(GootsApi.class)
                .addFaqAnswerFavorite(answer.getAnswer_id())
                .enqueue(new Callback<FavoriteResponse>() {
                    @Override
                    public void onFailure(Call<FavoriteResponse> call, Throwable t) {
                        answer.setCollection(false);
                        Toast.makeText(applicationContext, R.string.slp_faq_answer_favorite_error_toast, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Call<FavoriteResponse> call, Response<FavoriteResponse> response) {
                        // Success needs both a 2xx status and a parsed body; the favorite id from
                        // the body is kept so removeFavorite can delete by it.
                        if (response.isSuccessful() && response.body() != null) {
                            answer.setFavorite_id(response.body().getFavoriteId());
                            // is_collection, which binding and the click handler read, is set to
                            // true only here.
                            acceptedAnswer.setIs_collection(true);
                            Toast.makeText(applicationContext, R.string.slp_faq_answer_favorite_question_in_toast, Toast.LENGTH_SHORT).show();
                        } else {
                            answer.setCollection(false);
                            Toast.makeText(applicationContext, R.string.slp_faq_answer_favorite_error_toast, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     *  删除收藏
     * @param view  点击view
     * @param answer  答案
     */
    public void removeFavorite(View view, AcceptedAnswer answer) {
        // Same pattern as addFavorite: the flag is cleared first and set again if the delete fails
        // or is rejected.
        answer.setCollection(false);
        Context applicationContext = view.getContext().getApplicationContext();
        // Deletes by getFavorite_id, so the answer has to hold a favorite id already, for example
        // one stored by an earlier successful add.
        ServiceCreator.createTokenService(GootsApi.class)
                .deleteFavorite(answer.getFavorite_id())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Any 2xx reply counts as removed, without reading the body, and only then
                        // is is_collection cleared.
                        if (response.isSuccessful()) {
                          acceptedAnswer.setIs_collection(false);
                            Toast.makeText(applicationContext, R.string.slp_faq_answer_undofavorite_toast, Toast.LENGTH_SHORT).show();
                        } else {
                            answer.setCollection(true);
                            Toast.makeText(applicationContext, R.string.slp_faq_answer_undofavorite_error_toast, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        answer.setCollection(true);
                        Toast.makeText(applicationContext, R.string.slp_faq_answer_undofavorite_error_toast, Toast.LENGTH_SHORT).show();
                    }
                });

    }
}
