/*
 * Keeps a live-classroom drawing board in step with the server for one drawing id. It polls the
 * current page and that page's strokes, text tags, deletions and background image, and passes them
 * to the LiveUi canvas. start queues handler message 18 (strokes plus page check), starts a Timer
 * that posts message 20 every 10 seconds to advance saved progress, and loads chat. Stroke polls
 * through messages 18 and 19 do nothing until the first page response sets initialized. Team
 * messages enter through onMessage, and local strokes leave through uploadPaint, which answers
 * every response by broadcasting a type-120 status message; stop and onLeave cancel the timer.
 */
package cn.edu.pellazo.aicfe.goots.live;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.edu.pellazo.aicfe.goots.bean.CoachImageOperation;
import cn.edu.pellazo.aicfe.goots.bean.CoachMessage;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatBean;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.bean.NewPaintBean;
import cn.edu.pellazo.aicfe.goots.bean.NewPaintInfo;
import cn.edu.pellazo.aicfe.goots.bean.PageBean;
import cn.edu.pellazo.aicfe.goots.bean.PaintBean;
import cn.edu.pellazo.aicfe.goots.bean.PaintDeleteInfo;
import cn.edu.pellazo.aicfe.goots.bean.PaintInfo;
import cn.edu.pellazo.aicfe.goots.bean.PathInfo;
import cn.edu.pellazo.aicfe.goots.bean.TextTagInfo;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.network2.DrawingApi;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHandlerUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageTextUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 课堂画笔管理器
 */
public class LivePaintManager {
    /**
     * Set through setLesson; chat loading returns early while it is null, saveProgress writes only
     * once it is set, and onLeave and type-50 messages dereference it.
     */
    private LessonInfo lesson;
    private Context context;
    /**
     * Receives every rendered result; its toScreenX/toScreenY convert incoming translate values
     * before they are stored per page.
     */
    private LiveUi canvas;
    /**
     * Cursor sent as paint_id so the server returns only strokes after it; reset to 0 on a page
     * change and advanced from each non-empty paint list.
     */
    private int lastPaintId = 0;
    private String teamId;
    /**
     * Read once when the manager is constructed.
     */
    private String userId = AppPreferences.getInstance().getUserId();
    /**
     * Starts at 1; onPageLoaded replaces it when the server reports a different non-zero page_id,
     * and applyPaintData drops responses for any other page.
     */
    private int currentPage = 1;
    private String drawingId = "";
    /**
     * Advanced by 10 on each message 20, so starting from -9 the stored values run 1, 11, 21 and
     * so on.
     */
    private double elapsedSeconds = -9;
    /**
     * Set by start; onLeave stores elapsed seconds only when it is non-zero.
     */
    private long startTime = 0;
    private Timer timer;
    /**
     * At 1 or 2 an empty response schedules a retry after 1 s or 3 s; at 3 the next empty response
     * stops polling and sets it back to 1.
     */
    private int emptyPollCount = 1; // 空数据轮询计数，从1开始
    /**
     * Background image per page id, cached the first time a response for that page carries an
     * image and dropped by a type-20 reset.
     */
    private Map<Integer, NewPaintBean> images = new HashMap<>();

    // 上次轮询时间戳，用于限流
    private long lastFetchTime = 0;

    /**
     * Runs the scheduled jobs on the thread that built it: 18 polls strokes then checks the
     * current page, 19 only polls strokes, 20 advances saved progress.
     */
    private Handler handler = new Handler() { //定义Handler对象
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 18) {
                fetchPaintsThrottled();
                fetchCurrentPage();
            } else if(msg.what == 19) {
                fetchPaintsThrottled();
            } else if(msg.what == 20) {
                saveProgress();
            }
        }
    };
    /**
     * Rotation, scale and translation per page, created on demand by updateDegree and
     * updateCoachImageOps.
     */
    private Map<Integer, CoachImageOperation> imageOps = new HashMap<>();
    /**
     * One shared instance, refilled from imageOps for the current page right before each load or
     * apply call on the canvas.
     */
    private CoachImageOperation coachImageOperation = new CoachImageOperation();
    /**
     * Text tags received so far per page, used to skip duplicates and to redraw tags after a page
     * change.
     */
    private Map<Integer, List<TextTagInfo>> texts = new HashMap<>();

    // 首次拿到当前页后才开始轮询画笔
    private boolean initialized = false;

    /**
     * context must be an Activity, because every handler send and stop casts it; nothing is
     * fetched until start is called.
     */
    public LivePaintManager(Context context, LiveUi canvas, String drawingId){
        this.context = context;
        this.canvas = canvas;
        this.drawingId = drawingId;
    }

    /**
     * 取消待定的轮询消息
     */
    private void cancelPendingPoll() {
        if (handler != null) {
            // Only queued stroke polls are removed; pending 18 and 20 messages stay queued.
            handler.removeMessages(19);
        }
    }

    /**
     * Handles message 20; the counter grows even while lesson is null, but is written under the
     * lesson id only once a lesson is set.
     */
    private void saveProgress(){
        elapsedSeconds += 10;
        if(lesson != null) {
            AppPreferences.getInstance().setBoundedInt(lesson.getLesson_id(), (int) (elapsedSeconds));
        }
    }
    /**
     * Applies a full transform to one page: a negative degree or scale leaves that part unchanged,
     * degree is wrapped so 450 becomes 90, and the translation is always overwritten after
     * conversion to screen coordinates.
     */
    private void updateDegree(int page, int degree, double scale, double transX, double transY){
        CoachImageOperation operation = imageOps.get(page);
        if(operation == null){
            operation = new CoachImageOperation();
            imageOps.put(page, operation);
        }
        if(degree >= 0)
            operation.setDegree(degree % 360);
        if(scale >= 0)
            operation.setScale(scale < 0 ? 1 : scale);
        operation.setTranslateX(canvas.toScreenX((float)(transX)));
        operation.setTranslateY(canvas.toScreenY((float)(transY)));
    }
    /**
     * Updates only the part of the page transform named by the message type; type 102 carries
     * everything and goes through updateDegree, and any other type just creates the page entry.
     */
    private void updateCoachImageOps(CoachMessage msg){
        if(msg == null)
            return;
        CoachImageOperation operation = imageOps.get(msg.getPage());
        if(operation == null){
            operation = new CoachImageOperation();
            imageOps.put(msg.getPage(), operation);
        }
        switch (msg.getType()){
            case 1: // 旋转
                if(msg.getDegree() >= 0)
                    operation.setDegree(msg.getDegree() % 360);
                break;
            case 2: // 缩放
                if(msg.getScale() >= 0)
                    operation.setScale(msg.getScale() < 0 ? 1 : msg.getScale());
                break;
            case 3: // 移动
                operation.setTranslateX(canvas.toScreenX((float)(msg.getTranslateX())));
                operation.setTranslateY(canvas.toScreenY((float)(msg.getTranslateY())));
                break;
            case 102: // 同步
                updateDegree(msg.getPage(), msg.getDegree(), msg.getScale(), msg.getTranslateX(),
                        msg.getTranslateY());
                break;
        }
    }

    /**
     * 限流版本的 fetchPaints
     * 至少间隔 1 秒才允许再次拉取
     */
    private void fetchPaintsThrottled() {
        // Message 18 and 19 polls are ignored until onPageLoaded has set initialized.
        if (!initialized) return;

        long now = System.currentTimeMillis();
        // Example: with lastFetchTime at 10 000 ms, a call at 10 600 returns here;
        // fetchPaintsDelayed would instead queue that call for 11 000.
        if (now - lastFetchTime < 1000) {
            return; // 限流：距离上次轮询不足 1 秒，跳过
        }
        // The stamp is taken when the request is sent, so a slow response does not lengthen the
        // window.
        lastFetchTime = now;

        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("user_id", userId);
        params.put("drawing_id", drawingId);
        params.put("page_id", currentPage + "");
        // Asks only for strokes on the current page after lastPaintId.
        params.put("paint_id", lastPaintId + "");
        params.put("lesson_flag", "1");
        ServiceCreator.createAltBaseService(DrawingApi.class)
                .getPaint(params).enqueue(new Callback<PaintBean>() {
            @Override
            public void onResponse(Call<PaintBean> call, Response<PaintBean> response) {
                // HTTP errors and failures are dropped and no retry is scheduled here; the next
                // message 19, 120 or page change fetches again.
                if(response.isSuccessful() && response.body() != null) {
                    applyPaintData(response.body());
                }
            }

            @Override
            public void onFailure(Call<PaintBean> call, Throwable t) {
            }
        });
    }

    /**
     * Sends the same request as fetchPaintsThrottled but skips the initialized check and the
     * one-second window and leaves lastFetchTime untouched, so page loads fetch at once.
     */
    private void fetchPaints(){
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("user_id", userId);
        params.put("drawing_id", drawingId);
        params.put("page_id", currentPage + "");
        params.put("paint_id", lastPaintId + "");
        params.put("lesson_flag", "1");
        ServiceCreator.createAltBaseService(DrawingApi.class)
                .getPaint(params).enqueue(new Callback<PaintBean>() {
            @Override
            public void onResponse(Call<PaintBean> call, Response<PaintBean> response) {
                if(response.isSuccessful() && response.body() != null) {
                    applyPaintData(response.body());
                }
            }

            @Override
            public void onFailure(Call<PaintBean> call, Throwable t) {
            }
        });
    }

    /**
     * Asks which page the drawing currently shows; only drawing_id is sent, without the login
     * params.
     */
    private void fetchCurrentPage(){
        Map<String, String> params = new HashMap<>();
        params.put("drawing_id", drawingId);
        ServiceCreator.createBaseService(ClassroomApi.class)
                .getCurrentPage(params).enqueue(new Callback<PageBean>() {
            @Override
            public void onResponse(Call<PageBean> call, Response<PageBean> response) {
                if(response.isSuccessful() && response.body() != null){
                    onPageLoaded(response.body());
                }
                else{
                    MessageUtils.showToast("当前页面暂无数据。");
                }
            }

            @Override
            public void onFailure(Call<PageBean> call, Throwable t) {
                MessageUtils.showToast("获取当前页面信息失败");
            }
        });
    }

    private void onPageLoaded(PageBean body) {
        // Any code other than 0 leaves page and polling state unchanged.
        if(body != null && body.getCode() == 0){
            // A page_id of 0 never switches pages; e.g. with currentPage 1, a reply of 3 switches
            // to page 3 while 0 or 1 changes nothing.
            if(!(body.getPage_id() == 0) && !(currentPage == body.getPage_id()) ) {
                LogUtils.errorTagged("TAG","翻页了");
                MessageUtils.showToast("正在翻页...");
                canvas.setCurPage(body.getPage_id());
                currentPage = body.getPage_id();

                // Restores the cached background and transform for the new page if one exists,
                // otherwise clears the image; tags are then redrawn from texts.
                if(images.get(currentPage) != null){
                    coachImageOperation.setOperation(imageOps.get(currentPage));
                    canvas.loadCoachImage(UrlUtils.resolveUrl(images.get(currentPage).getImgurl()), coachImageOperation);
                }
                else
                    canvas.resetImage();
                canvas.clearTextTags();

                canvas.addTextTags(texts.get(currentPage));

                // Restarting the cursor makes the new page's strokes come from its first stroke.
                lastPaintId = 0;
                fetchPaints();
            }
            // 仅在首次初始化时触发轮询
            if(!initialized) {
                // On the first code-0 reply strokes are fetched even if the page did not change;
                // setting initialized afterwards lets throttled polls through.
                fetchPaints();
                initialized = true;
            }
        }
    }

    /**
     * 获取聊天记录
     */
    private void fetchChat(){
        // Requests the full chat list (chat_id 0, show_all 1); a null body or failure falls back
        // to fetchChatHistory, which sends the same request once more.
        if(lesson == null){
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", lesson.getId() + "");
        params.put("chat_id", "0");
        params.put("show_all", "1");
        ServiceCreator.createBaseService(ClassroomApi.class)
                .getLessonChatList(params).enqueue(new Callback<LiveChatBean>() {
            @Override
            public void onResponse(Call<LiveChatBean> call, Response<LiveChatBean> response) {
                if(response.body() == null){
                    fetchChatHistory();
                }
                else{
                    filterAndAddChat(response.body());
                }
            }

            @Override
            public void onFailure(Call<LiveChatBean> call, Throwable t) {
                fetchChatHistory();
            }
        });
    }

    /**
     * 去除重复内容，添加到聊天内容栏里
     * @param chat 聊天内容
     */
    private void filterAndAddChat(LiveChatBean chat){
        // Checks leading entries of the reply against messages the canvas already holds with
        // same(), removes matches, and hands the rest to setChatMessages.
        if(chat == null){
            return;
        }
        List<LiveChatInfo> infos = chat.getChat_list();
        if(infos == null || infos.isEmpty()){
            return;
        }
        if(canvas == null)
            return;
        // Only the first minCount positions are checked, minCount being the smaller list size
        // taken before any removal; e.g. 2 shown messages and 5 received checks positions 0 and 1.
        int minCount = Math.min(canvas.getAllChatMessages().size(), infos.size());
        for(int i = 0; i < minCount && i < infos.size(); i ++){
            for(LiveChatInfo ii: canvas.getAllChatMessages()){
                if(ii.same(infos.get(i))){
                    // 去除此条信息
                    infos.remove(i);
                    // Stepping back lets the entry that shifted into this slot be checked too.
                    -- i;
                    break;
                }
            }
        }
        // 设置数据，去除重复内容
        canvas.setChatMessages(infos);
    }

    /**
     * Merges one stroke response for the current page into the canvas, then decides whether and
     * when to poll again.
     */
    private void applyPaintData(PaintBean body){
        if(body == null || body.getCode() != 0)
            return;

        int pageId = body.getPage_id();
        // Responses still in flight from before a page change carry the old page id and are
        // dropped here.
        if(pageId != currentPage)
            return; // 过滤掉非当前页的绘制内容
        // 添加文字标签
        List<TextTagInfo>texts = body.getText();
        // Received tags already stored for the page (by equals) are removed from the reply list in
        // place; only the remainder is stored and drawn.
        if(texts != null && !texts.isEmpty()){
            List<TextTagInfo> infos = this.texts.get(currentPage);
            if(infos == null){
                infos = new ArrayList<>();
                this.texts.put(currentPage, infos);
            }
            for(int i = 0; i < texts.size(); i ++){
                if(infos.contains(texts.get(i))){
                    texts.remove(i);
                    -- i;
                }
            }
            infos.addAll(texts);
            canvas.addTextTags(texts);
        }

        // 获取 id
        if(body.getPaint() != null && body.getPaint().size() > 0) { // 有数据更新
            // The id of the list's last element becomes the cursor for the next fetch.
            lastPaintId = body.getPaint().get(body.getPaint().size() - 1).getPaint_id();
            // 按照 id 从小到大排序
            Collections.sort(body.getPaint(), new Comparator<PaintInfo>() {
                @Override
                public int compare(PaintInfo o1, PaintInfo o2) {
                    return o1.getPaint_id() - o2.getPaint_id();
                }
            });
            // 提交绘图
            canvas.drawPaints(body.getPaint(), pageId);
        }

        if(body.getDelete() != null && body.getDelete().size() > 0){
            for(PaintDeleteInfo info: body.getDelete()){
                // Each deleted stroke id is handed to setPaintText as a string.
                canvas.setPaintText(info.getPaint_id()+"");
            }
        }

        if(body.getImage() != null){
            // The first image seen for a page is cached with its transform and loaded; later
            // responses only call onCoachImage with the cached URL and the shared operation.
            if(images.get(pageId) == null) {
                // 首次获取到背景图片
                LogUtils.error(LivePaintManager.class, "page " + pageId + "is no image");
                NewPaintBean bean = new NewPaintBean(body.getImage().getImage_id(), body.getImage().getImgurl(), body.getImage().getImgsmallurl());
                images.put(pageId, bean);
                updateDegree(pageId, body.getImage().getDegree(), body.getImage().getScale(),
                        body.getImage().getTranslate_x(), body.getImage().getTranslate_y());
                // 显示
                coachImageOperation.setOperation(imageOps.get(currentPage));
                canvas.loadCoachImage(UrlUtils.resolveUrl(images.get(pageId).getImgurl()), coachImageOperation);
            }
            else {
                // 已经获取到了，只更新位置
                canvas.onCoachImage(UrlUtils.resolveUrl(images.get(pageId).getImgurl()), coachImageOperation);
                LogUtils.error(LivePaintManager.class, "page " + pageId + " image is" + images.get(pageId).getImgurl());
            }
        }
        try {
            // 有数据时重置空数据计数
            if((body.getDelete() != null && body.getDelete().size() > 0) ||
                    (body.getText() != null && body.getText().size() > 0) ||
                    (body.getPaint() != null && body.getPaint().size() > 0) ||
                    body.getImage() != null){
                // 有数据，清除待定的轮询请求，重置计数
                cancelPendingPoll();
                // Any content cancels queued polls and resets the backoff without scheduling
                // another poll, so the next fetch comes from a 120 message or a page change.
                emptyPollCount = 1;
            }
            else {
                // 无数据时：1秒 → 3秒 → 停止轮询
                LogUtils.errorToFile("LivePaintManager 无数据");
                // Backoff trace for consecutive empty replies: first queues a poll after 1 s,
                // second after 3 s, third cancels and resets, so polling idles until
                // fetchPaintsDelayed or a page change restarts it.
                if (emptyPollCount == 1) {
                    // 第一次无数据（1秒后）
                    ActivityHandlerUtils.sendMessageDelayed((Activity) context, handler, 19, 1000L);
                    emptyPollCount = 2;
                } else if (emptyPollCount == 2) {
                    // 第二次无数据（3秒后）
                    ActivityHandlerUtils.sendMessageDelayed((Activity) context, handler, 19, 3000L);
                    emptyPollCount = 3;
                } else {
                    // 第三次及以后：取消待定的轮询，停止轮询
                    cancelPendingPoll();
                    emptyPollCount = 1; // 重置
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 查询聊天记录
     */
    private void fetchChatHistory() {
        // Fallback that repeats fetchChat's request; a null body or failure is ignored, so a start
        // makes at most two chat requests.
        if (lesson == null) {
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", lesson.getId() + "");
        params.put("chat_id", "0");
        params.put("show_all", "1");
        ServiceCreator.createBaseService(ClassroomApi.class)
                .getLessonChatList(params).enqueue(new Callback<LiveChatBean>() {
            @Override
            public void onResponse(Call<LiveChatBean> call, Response<LiveChatBean> response) {
                if (response.body() != null) {
                    filterAndAddChat(response.body());
                }
            }

            @Override
            public void onFailure(Call<LiveChatBean> call, Throwable t) {
            }
        });
    }

    /**
     * Resends a failed upload for the page captured at the first attempt; each failure recurses at
     * once with count + 1, so counts 0, 1 and 2 give three retries before it stops.
     */
    private void retryPaintUpload(String paint, int pageId, int count){
        // 补发失败重试最多 3 次
        if (count >= 3) {
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", "" + drawingId);
        params.put("paint", paint);
        params.put("page_id", "" + pageId);
        params.put("user_id", userId);
        ServiceCreator.createAltBaseService(DrawingApi.class).createPaint(params)
                .enqueue(new Callback<NewPaintInfo>() {
                    @Override
                    public void onResponse(Call<NewPaintInfo> call, Response<NewPaintInfo> response) {
                        // Any response, even an error status, broadcasts type 120 so other clients
                        // poll; only code 0 hands the stored stroke and its server id to the
                        // canvas.
                        sendStatusMessage(120);
                        if (response.isSuccessful() && response.body() != null
                                && response.body().getCode() == 0) {
                            NewPaintInfo info = response.body();
                            String paintData = info.getPaint();
                            PathInfo paintObj = GsonUtils.fromJson(paintData, PathInfo.class);
                            canvas.setPaintId(paintObj, info.getPaint_id(), paintData);
                        }
                    }

                    @Override
                    public void onFailure(Call<NewPaintInfo> call, Throwable t) {
                        // 补发失败，立即再次重试
                        retryPaintUpload(paint, pageId, count + 1);
                    }
                });
    }

    /**
     * 向群组发送状态消息
     */
    public void sendStatusMessage(final int type){
        // Serialises a CoachMessage to JSON and sends it as a text message to the team session
        // teamId, so start must have set teamId first.
        CoachMessage message = new CoachMessage();
        message.setIm_type("2");
        message.setType(type);
        message.setFromid(AppPreferences.getInstance().getUserId());
        message.setUserid(teamId);
        message.setDrawing_id(drawingId);
        // Only 120 and 30 get fixed text; every other type takes its text from MessageTextUtils.
        switch(type){
            case 120: // 画笔数据
                message.setMessage("画笔");
                break;
            case 30: // 重连接
                message.setMessage("重连接");
                break;
            default:
                message.setMessage(MessageTextUtils.getMessageText(type)+"");
                break;
        }
        IMMessage msg = MessageBuilder.createTextMessage(
                teamId,
                SessionTypeEnum.Team,
                GsonUtils.toJson(message));
        // The send outcome is only logged; nothing is resent on failure.
        NIMClient.getService(MsgService.class)
                .sendMessage(msg,
                        true)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        LogUtils.errorToFile("live sendMessage type is  " + type);
                    }
                    @Override
                    public void onFailed(int code) {
                        LogUtils.errorToFile("live sendMessage code is " + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LogUtils.errorToFile("live sendMessage "+exception.getMessage());
                    }
                });
    }

    /**
     * Needed before chat loading, progress saving, onLeave and type-50 chat messages.
     */
    public void setLesson(LessonInfo lesson) {
        this.lesson = lesson;
    }

    /**
     * Cancels the progress timer and removes queued 20, 18 and 19 messages; unlike onLeave it does
     * not store elapsed time.
     */
    public void stop(){
        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
        ActivityHandlerUtils.removeMessages((Activity)context, handler, 20, 18, 19);
        ActivityHandlerUtils.checkAlive((Activity)context, handler);
    }

    public List<TextTagInfo> getCurrentTexts() {
        // Returns null when the current page has no stored tags.
        return texts.get(currentPage); // 返回当前页显示的文字
    }

    /**
     * 处理 CoachMessage 消息
     * @param msg 消息
     */
    public void onMessage(CoachMessage msg){
        // Dispatches a team message by type; transform, clear and reset messages for other pages
        // update cached state without drawing.
        if(msg == null)
            return;
        switch (msg.getType()){
            // Rotation is applied in place with applyCoachImage, and only when the message targets
            // the shown page and a background is cached.
            case 1: // 旋转
                updateCoachImageOps(msg);
                if(currentPage == msg.getPage()){
                    // 有背景图，执行操作
                    coachImageOperation.setOperation(imageOps.get(currentPage));
                    if(images.get(currentPage) != null)
                        canvas.applyCoachImage(coachImageOperation);
                }
                break;
            case 2: // 缩放
            case 3: // 移动
            case 102: // 同步
                updateCoachImageOps(msg);
                // Scale, move and sync changes reload the cached background with the new transform
                // when they target the shown page.
                if(currentPage == msg.getPage()){
                    // 有背景图，重新加载
                    coachImageOperation.setOperation(imageOps.get(currentPage));
                    if(images.get(currentPage) != null)
                        canvas.loadCoachImage(images.get(currentPage).getImgurl(), coachImageOperation);
                }
                break;
            case 4: // 清除全屏
                // Drops the page's cached tags; for another page only setPaintPage is called,
                // otherwise the whole canvas is cleared.
                texts.remove(msg.getPage());
                if(msg.getPage() != currentPage){
                    canvas.setPaintPage(msg.getPage());
                    return;
                }
                canvas.clearAll();
                break;
            case 20: // 重置页数据
                texts.remove(msg.getPage());
                // Forgetting the cached background makes the next response with an image count as
                // a first load for that page.
                images.remove(msg.getPage());
                if(msg.getPage() != currentPage){
                    canvas.setPaintPage(msg.getPage());
                    return;
                }
                canvas.resetImage();
                canvas.clearAll();
                break;
            case 50: // 聊天信息
                LiveChatInfo chat = new LiveChatInfo();
                // lesson must be set, since its id is copied onto the chat entry.
                chat.setLesson_id(lesson.getId());
                chat.setMessage(msg.getMessage());
                chat.setName(msg.getName());
                chat.setRole(msg.getRole());
                chat.setUser_id(msg.getFromid());
                chat.setBulletin(msg.getIs_announce() == 1);
                canvas.addChatMessage(chat);
                break;
            case 120: // 画笔
                // 收到新画笔时，取消待定的轮询，重置计数，立即拉取
                cancelPendingPoll();
                emptyPollCount = 1;
                // Either fetches at once or queues a message 19 for the rest of the one-second
                // window.
                fetchPaintsDelayed();
                break;
            case 121: // 当前页
                // A page change found here also triggers an immediate stroke fetch.
                fetchCurrentPage();
                break;
        }
    }

    /**
     * 上传画笔
     * @param paint 画笔数据
     */
    public void uploadPaint(String paint) {
        // Captured so retries target the page the stroke was drawn on even if the page changes
        // meanwhile.
        final int pageId = currentPage;

        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", "" + drawingId);
        params.put("paint", paint);
        params.put("page_id", "" + currentPage);
        params.put("user_id", userId);
        ServiceCreator.createAltBaseService(DrawingApi.class).createPaint(params)
                .enqueue(new Callback<NewPaintInfo>() {
                    @Override
                    public void onResponse(Call<NewPaintInfo> call, Response<NewPaintInfo> response) {
                        sendStatusMessage(120); // 画笔数据
                        if (response.isSuccessful() && response.body() != null
                                && response.body().getCode() == 0) {
                            NewPaintInfo info = response.body();
                            String paintData = info.getPaint();

                            PathInfo paintObj = GsonUtils.fromJson(paintData, PathInfo.class);
                            canvas.setPaintId(paintObj, info.getPaint_id(), paintData);
                        }
                    }

                    @Override
                    public void onFailure(Call<NewPaintInfo> call, Throwable t) {
                        // 上传失败，重试
                        retryPaintUpload(paint, pageId, 0);
                    }
                });
    }

    /**
     * Stores the team id used by sendStatusMessage, creates the progress timer only if none
     * exists, queues message 18 after 1 s and loads chat.
     */
    public void start(String teamId){
        this.teamId = teamId;

        startTime = System.currentTimeMillis();
        if(timer == null){
            timer = new Timer();
            // First message 20 after 1 s, then every 10 s.
            timer.schedule(new ProgressTimerTask(), 1000, 10000);
        }
        // 获取当前页、课程画板数据
        ActivityHandlerUtils.sendMessageDelayed((Activity)context, handler, 18, 1000L);

        // 获取聊天记录
        fetchChat();
    }

    /**
     * Stores whole seconds since start under the lesson id, replacing the value saveProgress kept;
     * e.g. 95 500 ms stores 95. lesson must be set when startTime is non-zero.
     */
    public void onLeave(){
        LogUtils.errorWithFunction("LivePaintManager", "onLeave", "");
        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // 计时
        if(startTime != 0){
            long elapsed = System.currentTimeMillis() - startTime;
            AppPreferences.getInstance().setBoundedInt(
                    lesson.getLesson_id(),
                    (int)(elapsed / 1000));
        }
    }

    /**
     * A null message is ignored.
     */
    public void addChat(LiveChatInfo message){
        if(message == null){
            return;
        }
        canvas.addChatMessage(message);
    }

    /**
     * Runs on the Timer thread and only posts message 20, so saveProgress runs on the handler's
     * thread.
     */
    class ProgressTimerTask extends TimerTask{

        @Override
        public void run() {
            ActivityHandlerUtils.sendMessage((Activity)context, handler, 20);
        }
    }

    /**
     * 延迟拉取画笔数据，走限流入口
     */
    public void fetchPaintsDelayed(){
        // Example: last fetch at 5 000 ms and a call at 5 300 queues message 19 for 700 ms,
        // arriving at 6 000 when the throttle lets it through.
        long now = System.currentTimeMillis();
        if (now - lastFetchTime >= 1000) {
            // 距离上次轮询超过 1 秒，立即拉取
            fetchPaintsThrottled();
        } else {
            // 延迟到满 1 秒后拉取
            long delay = lastFetchTime + 1000 - now;
            ActivityHandlerUtils.sendMessageDelayed((Activity)context, handler, 19, delay);
        }
    }
}
