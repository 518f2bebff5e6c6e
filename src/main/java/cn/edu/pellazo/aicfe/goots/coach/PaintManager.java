/*
 * Keeps a drawing canvas in step with a server and with one peer reached over NetEase IM. Strokes
 * drawn here go to the server through uploadPaint, with up to three immediate retries, and the id
 * the server returns is handed back to the view. Messages from the peer trigger throttled paint
 * fetches, page lookups, clears, chat entries and image rotate, scale and move updates. Fetched
 * data is merged into per-page maps of text tags, images and image operations keyed by page id,
 * and only data for the current pageId reaches the view as new content. start must run first to
 * set the peer, launch the ten-second progress timer and post the first fetch; release ends all
 * scheduled work.
 */
package cn.edu.pellazo.aicfe.goots.coach;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.CoachImageOperation;
import cn.edu.pellazo.aicfe.goots.bean.CoachMessage;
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
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.ChatMessageSender;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 画笔辅导：与服务器同步画笔、文本标记和图片数据
 */
public class PaintManager {
    // 本届用来获取上下文
    private Context context;
    // 画布
    private PaintView view;
    // 当前画笔id
    private int paintId = 0;
    // 用户id
    private String userId = AppPreferences.getInstance().getUserId();
    // 辅导老师
    private String peerId;
    // 当前页面id
    private int pageId = 1;
    // 当前正在画的id
    private String drawingId = "";
    // 定时器，每隔10s更新进度
    private Timer timer;

    // 各页面的图片
    private Map<Integer, NewPaintBean> pageImages = new HashMap<>();
    // 进度
    private double progress = -9;

    /**
     * Message codes: 18 fetches paints and page info and is posted by start; 19 fetches paints and
     * is posted by requestPaintsThrottled inside the one-second window; 20 adds progress and is
     * sent by the timer task. A Handler built with no arguments is bound to the looper of the
     * constructing thread, so this work runs there and not on the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 18) {
                fetchPaints();
                fetchPageInfo();
            } else if (msg.what == 19) {
                fetchPaints();
            } else if (msg.what == 20) {
                updateProgress();
            }
        }
    };
    // 上一次请求画笔的时间
    private long lastFetchTime = 0;

    // 各页面的图片操作（旋转、缩放、移动）
    private Map<Integer, CoachImageOperation> imageOperations = new HashMap<>();
    // 当前页面的图片操作
    private CoachImageOperation currentOperation = new CoachImageOperation();
    // 文本标记信息
    private Map<Integer, List<TextTagInfo>> textTags = new HashMap<>();
    // 是否允许画
    private boolean paintEnabled = true;

    /**
     * 构造器的注入
     * @param context
     * @param view
     * @param drawingId
     */
    public PaintManager(Context context, PaintView view, String drawingId) {
        // drawingId may be empty; requestPaintsThrottled then does nothing.
        this.context = context;
        this.view = view;
        this.drawingId = drawingId;
    }

    // 重试
    private void uploadPaintWithRetry(final String paint , final int pageId, final int retryCount) {
        // 最多重试3次
        if (retryCount >= 3) {
            // Counting: uploadPaint makes the first attempt and passes 0 on failure, so the calls
            // with 0, 1 and 2 each send a request, and the call with 3 stops. That is four
            // requests in all, sent one after another with no delay.
            return; // give up after 3 attempts
        }

        // The pageId parameter hides the field, so a retry posts to the page the stroke was drawn
        // on even if the page has changed since.
        Map<String, String> options = AppPreferences.getInstance().getLoginParams();
        options.put("drawing_id", drawingId + "");
        options.put("paint", paint);
        options.put("page_id", pageId + "");
        options.put("user_id", userId);
        // 与服务器的通信
        Call<NewPaintInfo> call = ServiceCreator.createAltBaseService(DrawingApi.class).createPaint(options);

        call.enqueue(new Callback<NewPaintInfo>() {
            @Override
            public void onResponse(Call<NewPaintInfo> call, Response<NewPaintInfo> response) {
                // Status 120 is sent to the peer on every HTTP response, including error codes and
                // non-zero result codes, but not on a network failure.
                sendStatusMessage(120);
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getCode() == 0) {
                        NewPaintInfo resultBean = response.body();
                        String jsonPaint = resultBean.getPaint();
                        PathInfo pathInfo = GsonUtils.fromJson(jsonPaint, PathInfo.class);
                        // The view gets the path parsed from the paint JSON the server echoes
                        // back, together with the id the server assigned.
                        PaintManager.this.view.setPaintId(pathInfo, resultBean.getPaint_id(), jsonPaint);
                    }
                }
            }

            @Override
            public void onFailure(Call<NewPaintInfo> call, Throwable t) {
                // Retries at once with the count raised by one and the same page.
                uploadPaintWithRetry(paint, pageId, retryCount + 1);
            }
        });
    }


    /**
     * 更新进度并保存
     */
    private void updateProgress() {
        // Progress starts at -9 and gains 10 per timer tick: 1 after the first tick, 11 after the
        // second, 21 after the third. The truncated int is saved in preferences under the
        // drawingId key.
        progress += 10;
        AppPreferences.getInstance().setInt(drawingId, (((Double) progress).intValue()));
    }

    // 获取当前页面新的画笔数据
    private void fetchPaints() {
        //每隔1秒更新一次
        long t = System.currentTimeMillis();
        // A call inside the one-second window is dropped, not deferred; requestPaintsThrottled is
        // the path that reschedules. lastFetchTime is set before the request is sent, so it marks
        // when the request started, not when it was answered.
        if (t - lastFetchTime < 1000) {
            return;
        }
        lastFetchTime = t;
        
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("user_id", userId);
        params.put("drawing_id", drawingId);
        params.put("page_id", pageId + "");
        // paintId is the id of the last paint received for the current page and marks where this
        // request starts.
        params.put("paint_id", paintId + "");
        List<TextTagInfo> textTagInfos = textTags.get(pageId);
        if (null != textTagInfos && !textTagInfos.isEmpty()) {
            // text_id is the id of the last stored tag of this page; tags are appended in arrival
            // order by handlePaintData.
            params.put("text_id", textTagInfos.get(textTagInfos.size() - 1).getId() + "");
        }
        Call<PaintBean> call = ServiceCreator.createAltBaseService(DrawingApi.class).getPaint(params);
        call.enqueue(new Callback<PaintBean>() {
            @Override
            public void onResponse(Call<PaintBean> call, Response<PaintBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    handlePaintData(response.body());
                }
            }

            // Failures are ignored; the next trigger fetches again.
            @Override
            public void onFailure(Call<PaintBean> call, Throwable t) {
            }
        });
    }

    /**
     * 获取当前页面的全部画笔
     */
    private void fetchLatestPaint() {
        // Not throttled, and lastFetchTime is left unchanged.
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("user_id", userId);
        params.put("drawing_id", drawingId);
        params.put("page_id", pageId + "");
        // 从第一个画笔开始请求
        params.put("paint_id", "0");
        // Unlike paint_id, text_id is not reset, so it still comes from tags cached earlier for
        // this page.
        List<TextTagInfo> textTagInfos = textTags.get(pageId);
        if (null != textTagInfos && !textTagInfos.isEmpty()) {
            params.put("text_id", textTagInfos.get(textTagInfos.size() - 1).getId() + "");
        }
        Call<PaintBean> call = ServiceCreator.createAltBaseService(DrawingApi.class).getPaint(params);
        call.enqueue(new Callback<PaintBean>() {
            @Override
            public void onResponse(Call<PaintBean> call, Response<PaintBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    handlePaintData(response.body());
                }
            }

            @Override
            public void onFailure(Call<PaintBean> call, Throwable t) {
            }
        });
    }

    /**
     * 获取当前页面信息
     */
    private void fetchPageInfo() {
        // 获取当前的页码
        Map<String, String> params = new HashMap<>();
        // The page lookup uses a fresh map without the login params and goes through the base
        // service instead of the alternate one.
        params.put("drawing_id", drawingId);
        Call<PageBean> call = ServiceCreator.createBaseService(ClassroomApi.class).getCurrentPage(params);
        call.enqueue(new Callback<PageBean>() {
            @Override
            public void onResponse(Call<PageBean> call, Response<PageBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    handlePageChange(response.body());
                } else {
                    // Shown for a non-2xx reply or an empty body.
                    MessageUtils.showToast("当前页面暂无数据。");
                }
            }

            @Override
            public void onFailure(Call<PageBean> call, Throwable t) {
                MessageUtils.showToast("获取当前页面信息失败");
            }
        });
    }

    /**
     * 处理翻页
     * @param pageBean
     */
    private void handlePageChange(PageBean pageBean) {
        // The page switches only when the result code is 0, the page id is non-zero and it differs
        // from the current page. With the current page at 1: a reply of 1 does nothing, a reply of
        // 3 switches, and a reply of 0 is ignored.
        if (null != pageBean && pageBean.getCode() == 0 && pageBean.getPage_id() != 0 && pageId != pageBean.getPage_id()) {
            LogUtils.errorTagged("TAG","翻页了");
            MessageUtils.showToast("正在翻页...");
            view.setCurPage(pageBean.getPage_id());
            // The field must change before the image lookup, the tag lookup and fetchLatestPaint,
            // because each of them is keyed on it.
            pageId = pageBean.getPage_id();//更换了pageid，接下来pageId就获取下一页的链接
            if (pageImages.get(pageId) != null) {
                // Copies the new page's stored operation into the shared currentOperation object
                // that the view is given.
                currentOperation.setOperation(imageOperations.get(pageId));
                // 显示图片
                view.showImage(UrlUtils.toFullUrl(pageImages.get(pageId).getImgurl()), currentOperation);
            } else {
                view.showEmptyImage();
            }
            // The new page's tags come from the local cache; fetchLatestPaint then asks for that
            // page's paints from id 0.
            view.clearTextTags();
            view.addTextTags(textTags.get(pageId));
            // 获取当前页面的画笔
            fetchLatestPaint();
        }
    }

    /**
     * 处理画笔数据
     * @param paintBean
     */
    private void handlePaintData(PaintBean paintBean) {

        if (paintBean.getCode() == 0) {
            // This local hides the field and names the page the reply belongs to.
            int pageId = paintBean.getPage_id();
            // 对于不同页面的画笔处理
            if (pageId != this.pageId) {
                // A reply for a page that is no longer current, for example one still in flight
                // during a page switch, is passed to the view for that page. Tags, deletes, the
                // image and paintId are skipped for it.
                view.setPaints(pageId, paintBean.getPaint());
                return;
            }
            
            List<TextTagInfo> items = paintBean.getText();
            // 文本标记，去掉已有的
            if (null != items && !items.isEmpty()) {
                List<TextTagInfo> currentTextTags = textTags.get(this.pageId);
                // The first tags for a page create its list in the map, so later fetches find them
                // and send text_id.
                if (null == currentTextTags) {
                    currentTextTags = new ArrayList<>();
                    textTags.put(this.pageId, currentTextTags);
                }
                // Removes each incoming tag already in the cache, compared with equals, from the
                // reply list; j-- keeps the index on the element that shifts into slot j. Example:
                // cache [A], reply [A, B]: A is removed at j=0, j goes to -1 and then 0, and B is
                // kept. Only the new tags reach the cache and the view.
                for (int j = 0; j < items.size(); j++) {
                    if (currentTextTags.contains(items.get(j))) {
                        items.remove(j);
                        j--;
                    }
                }
                currentTextTags.addAll(items);
                view.addTextTags(items);
            }

            // 获取该页中画笔的信息
            if (paintBean.getPaint().size() > 0) {
                //记录画笔id，之后从这一个画笔id之后的数据请求
                paintId = ((PaintInfo) paintBean.getPaint().get((paintBean.getPaint().size() - 1))).getPaint_id();
                // paintId has just been set to the id of the last paint in this reply, and the
                // next fetchPaints sends it.
                view.setPaintList(paintBean.getPaint());
            }
            //删除画笔
            if (paintBean.getDelete() != null && paintBean.getDelete().size() > 0) {
                // Each delete entry removes the paint with that id, passed as a string.
                for (PaintDeleteInfo item : paintBean.getDelete()) {
                    view.deletePaint(item.getPaint_id() + "");
                }
            }

            //如果第一次获取到图片，取出对应页面的进行加载
            if (paintBean.getImage() != null) {
                //当前页面已经加载了图片切当前图片的id和web给来的一样，所以不需要再次加载
                if (pageImages.get(pageId) != null && pageImages.get(pageId).getImage_id().equals(paintBean.getImage().getImage_id())) {
                    // If the cached image has the same id, the cached URL is applied with
                    // setImage. Otherwise the new image is cached for the page and shown with
                    // showImage and that page's operation.
                    view.setImage(UrlUtils.toFullUrl(pageImages.get(pageId).getImgurl()), currentOperation);
                } else {
                    NewPaintBean newPaintBean = new NewPaintBean(paintBean.getImage().getImage_id(), paintBean.getImage().getImgurl(),
                            paintBean.getImage().getImgsmallurl());
                    // Here the local pageId equals the field, because of the early return above.
                    pageImages.put(pageId, newPaintBean);
                    currentOperation.setOperation(imageOperations.get(this.pageId));
                    view.showImage(UrlUtils.toFullUrl(pageImages.get(pageId).getImgurl()), currentOperation);
                }
            }
        }
    }

    /**
     * 把上传的图片设置为当前页面的图片
     * @param imgId
     * @param paintBean
     * @param path
     */
    private void onNewImageUploaded(String imgId, final NewPaintBean paintBean, String path) {
        LogUtils.errorWithJson("PaintManager", "newImageSuccess", "paintBean:", paintBean);
        LogUtils.errorWithArgs("PaintManager", "newImageSuccess", "imgId:@ ,path:@", imgId, path);
        Map<String, String> options = AppPreferences.getInstance().getLoginParams();
        options.put("drawing_id", drawingId + "");
        options.put("page_id", pageId + "");
        options.put("image_id", imgId);
        // The local file is decoded only to send its height as length and its width. If decoding
        // fails, the exception is printed and the request goes out without the size fields.
        try {
            Uri uri = Uri.fromFile(new File(path));
            Bitmap bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            if (bm != null) {
                options.put("length", "" + bm.getHeight());
                options.put("width", "" + bm.getWidth());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Call<BaseResult> call = ServiceCreator.createAltBaseService(DrawingApi.class).setImagePage(options);

        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    LogUtils.errorTagged("TAG","response"+response);
                    BaseResult result = response.body();
                    LogUtils.errorWithFunction("PaintManager", "newImageSuccess onSuccess", "result == null");
                    if (result.getCode() == 0) {
                        // The image is cached for the page, and the peer is told with status 120,
                        // only after the server returns code 0.
                        sendStatusMessage(120);
                        pageImages.put(pageId, paintBean);
                        currentOperation.setOperation(imageOperations.get(pageId));
                        view.showImage(paintBean.getImgurl(), currentOperation);                        
                    } else {
                        LogUtils.errorWithFunction("PaintManager", "newImageSuccess onSuccess", "result.getError_msg():" + result.getError_msg());
                        MessageUtils.showToast(result.getError_msg());
                    }
                } else {
                    MessageUtils.showToast("设置图片失败");
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                LogUtils.errorWithFunction("PaintManager", "newImageSuccess onFail", "e:");
                MessageUtils.showToast("设置图片失败");
            }
        });
    }

    /**
     * 请求画笔
     */
    public void requestPaintsThrottled() {
        // With a null or empty drawingId nothing is requested.
        if (TextUtils.isEmpty(drawingId)) {
            return;
        } 
        
        long currentTime = System.currentTimeMillis();
        // Example: the last fetch started at 5000 ms. A call at 5400 posts message 19 delayed 600
        // ms, so it lands at 6000 when fetchPaints passes its check; a call at 6200 fetches at
        // once. Several calls inside the window each post a message, and fetchPaints drops the
        // extras.
        if (currentTime - lastFetchTime >= 1000) {
            fetchPaints();
        } else {
            handler.sendEmptyMessageDelayed(19, (lastFetchTime + 1000 - currentTime));
        }
    }

    /**
     * 给辅导老师发送会议号
     * @param conferenceId
     */
    public void sendConferenceId(int conferenceId) {
        // Sent as type 106 through ChatMessageSender to peerId, which is null until start has run.
        CoachMessage message = new CoachMessage();
        message.setIm_type("1");
        message.setType(106);
        message.setFromid(AppPreferences.getInstance().getUserId());
        message.setUserid(peerId);
        message.setDrawing_id(drawingId);
        message.setConference_id(conferenceId);
        ChatMessageSender.send(peerId,message,null);
    }

    /**
     * 给辅导老师发送状态信息
     * @param type
     */
    public void sendStatusMessage(final int type) {
        CoachMessage message = new CoachMessage();
        message.setIm_type("1");
        message.setType(type);
        message.setFromid(AppPreferences.getInstance().getUserId());
        message.setUserid(peerId);
        message.setDrawing_id(drawingId);
        // The text depends on the type: 120 and -4 have fixed strings, and any other type sends
        // the number as text, so 5 becomes "5".
        switch (type) {
            case 120:
                message.setMessage("画笔");
                break;
            case -4:
                message.setMessage("创建辅导记录失败");
                break;
            default:
                message.setMessage("" + type);
                break;
        }

        // The CoachMessage is sent as JSON inside a P2P text message to peerId.
        IMMessage msg = MessageBuilder.createTextMessage(peerId, SessionTypeEnum.P2P, GsonUtils.toJson(message));
        LogUtils.errorToFile("sendMessage： " + GsonUtils.toJson(message));

        // The outcome is only logged; nothing is retried.
        NIMClient.getService(MsgService.class).sendMessage(msg, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                LogUtils.errorToFile("sendMessage type is  " + type);
            }

            @Override
            public void onFailed(int code) {
                LogUtils.errorToFile("sendMessage code is " + code);
            }

            @Override
            public void onException(Throwable exception) {
                LogUtils.errorToFile("sendMessage " + exception.getMessage());
            }
        });

    }

    /**
     * 切换是否允许画
     */
    public void togglePaint() {
        // Flips the flag and passes the new value to the view.
        paintEnabled = !paintEnabled;
        view.setDrawEnabled(paintEnabled);
    }


    /**
     * 上传图片
     * @param imgId
     * @param path
     */

    public void uploadImage(final String imgId, final String path) {
        // This is the first of two steps: createImage registers imgId, and on code 0
        // onNewImageUploaded makes it the current page's image. path is a local file used only for
        // its dimensions.
        LogUtils.errorWithArgs("PaintManager", "uploadImg", "imgId:@ path:@", imgId, path);
        Map<String, String> options = AppPreferences.getInstance().getLoginParams();
        options.put("drawing_id", drawingId + "");
        options.put("image_id", imgId);
        Call<NewPaintBean> call = ServiceCreator.createAltBaseService(DrawingApi.class).createImage(options);

        call.enqueue(new Callback<NewPaintBean>() {
            /**
             * 上传图片被成功响应
             * @param call
             * @param response
             */
            @Override
            public void onResponse(Call<NewPaintBean> call, Response<NewPaintBean> response) {
                LogUtils.errorWithJson("PaintManager", "uploadImg onSuccess", "response:@", response);
                if (response.isSuccessful() && response.body() != null) {
                    // 上传图片成功
                    LogUtils.errorWithFunction("PaintManager", "uploadImg onSuccess", "paintBean == null");
                    NewPaintBean bean = response.body();
                    if (bean.getCode() == 0) {
                        // 再把图片设置为当前页面的图片
                        onNewImageUploaded(imgId, bean, path);
                    } else {
                        LogUtils.errorWithFunction("PaintManager", "uploadImg onSuccess", "paintBean.getError_msg():" + bean.getError_msg());
                        MessageUtils.showToast(bean.getError_msg());
                    }
                } else {
                    MessageUtils.showToast("设置图片失败");
                }
            }
            /**
             * 上传图片失败
             * @param call
             * @param t
             */
            @Override
            public void onFailure(Call<NewPaintBean> call, Throwable t) {
                LogUtils.errorWithFunction("PaintManager", "uploadImg onFail", "e:");
                MessageUtils.showToast("设置图片失败");
            }
        });
    }

    /**
     * 释放定时器和Handler
     */
    public void release() {
        // Cancels the timer and every pending 18, 19 and 20 message; afterwards both fields are
        // null.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    /**
     * The current page's tags, or null when none have arrived for it.
     */
    public List<TextTagInfo> getTextTags() {
        return textTags.get(pageId);
    }

    public String getDrawingId() {
        return drawingId;
    }

    public boolean hasPageImage() {
        return pageImages.get(pageId) != null;
    }


    /**
     * 定时更新进度
     */
    class PaintTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread and only posts code 20, so updateProgress runs on the handler's
         * thread.
         */
        @Override
        public void run() {
            handler.sendEmptyMessage(20);
        }
    }

    /**
     * 开始请求
     */
    public void start(String who) {
        // Only one timer is created: it first fires after 1 s and then every 10 s. A repeated
        // start adds no timer but posts another message 18, and it saves drawingId to preferences.
        this.peerId = who;
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new PaintTimerTask(), 1000, 10000);// 每隔10s
        }
        handler.sendEmptyMessageDelayed(18, 1000);

        AppPreferences.getInstance().setDrawingId(drawingId);
    }


    /**
     * 上传画笔
     * @param paint
     */
    public void uploadPaint(final String paint) {
        // The page is captured at call time so a retry posts to the page the stroke was drawn on.
        final int currentPage = pageId;
        Map<String, String> options = AppPreferences.getInstance().getLoginParams();
        options.put("drawing_id", drawingId + "");
        options.put("paint", paint);
        options.put("page_id", pageId + "");
        options.put("user_id", userId);
        Call<NewPaintInfo> call = ServiceCreator.createAltBaseService(DrawingApi.class).createPaint(options);
        call.enqueue(new Callback<NewPaintInfo>() {
            @Override
            public void onResponse(Call<NewPaintInfo> call, Response<NewPaintInfo> response) {
                // As in the retry path, the peer is told on any HTTP response.
                sendStatusMessage(120);
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getCode() == 0) {
                        NewPaintInfo resultBean = response.body();
                        String jsonPaint = resultBean.getPaint();
                        PathInfo pathInfo = GsonUtils.fromJson(jsonPaint, PathInfo.class);
                        view.setPaintId(pathInfo, resultBean.getPaint_id(), jsonPaint);
                    }
                }
            }

            @Override
            public void onFailure(Call<NewPaintInfo> call, Throwable t) {
                // The first retry starts the count at 0.
                uploadPaintWithRetry(paint, currentPage, 0);
            }
        });
    }
    /**
     * 停止定时器
     */
    public void stopTimer() {
        // Stops only the progress updates; pending handler messages remain queued.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * 处理辅导老师发来的消息
     * @param msg
     */
    public void handleIncomingMessage(IMMessage msg) {
        String content = msg.getContent();
        // The content is read as CoachMessage JSON, and a null result ends handling.
        CoachMessage result = GsonUtils.fromJson(content, CoachMessage.class);

        if (null == result) {// 无法解析的消息
            return;
        }
        LogUtils.errorToFile("收到一对一消息：" + content);
        switch (result.getType()) {
            case 120:// 画笔
                requestPaintsThrottled();
                break;
            case 121:// 获取当前页面信息
                fetchPageInfo();
                break;
            case 4:// 需要删除画笔(翻页，清屏)
                // The cleared page's tags are dropped from the cache whether or not it is current.
                // Another page only has its paints cleared in the view, while the current page is
                // cleared entirely with clearAll.
                textTags.remove(result.getPage());
                if (result.getPage() != pageId) {// 删除的是当前页的笔还是其他页的笔
                    view.clearPagePaints(result.getPage());
                    return;
                }
                view.clearAll();
                break;
            case 50://用户聊天消息
                // Chat fields are copied one by one, and fromid becomes user_id.
                LiveChatInfo info = new LiveChatInfo();
                info.setDrawing_id(result.getDrawing_id());
                info.setMessage(result.getMessage());
                info.setName(result.getName());
                info.setRole(result.getRole());
                info.setUser_id(result.getFromid());
                view.addLiveChat(info);
                break;
            case 1://图片旋转
                // Java's remainder keeps the sign: 450 becomes 90, and -90 stays -90.
                int degree = result.getDegree() % 360;
                int page = result.getPage();
                // Operations are created lazily per page and kept for pages that are not current,
                // so a later page switch applies them.
                CoachImageOperation operation = imageOperations.get(page);
                if (operation == null) {
                    operation = new CoachImageOperation();
                    imageOperations.put(page, operation);
                }
                operation.setDegree(degree);
                if (pageId == page) {
                    currentOperation.setOperation(imageOperations.get(pageId));
                    if (pageImages.get(pageId) != null) {
                        // Redrawn only when the page is current and has a cached image.
                        view.showImage(pageImages.get(pageId).getImgurl(), currentOperation);
                    }
                }
                break;
            case 2://图片缩放
                int page2 = result.getPage();
                // Scale is stored exactly as received.
                double scale = result.getScale();
                CoachImageOperation operation2 = imageOperations.get(page2);
                if (operation2 == null) {
                    operation2 = new CoachImageOperation();
                    imageOperations.put(page2, operation2);
                }
                operation2.setScale(scale);
                if (pageId == page2) {
                    currentOperation.setOperation(imageOperations.get(pageId));
                    if (pageImages.get(pageId) != null) {
                        view.showImage(pageImages.get(pageId).getImgurl(), currentOperation);
                    }
                }
                break;
            case 3://图片移动
                int page3 = result.getPage();
                // The translation is converted with toCanvasX and toCanvasY before it is stored,
                // so the saved values are in canvas coordinates; rotation and scale are stored as
                // received.
                double translateX = view.toCanvasX((float) result.getTranslateX());
                double translateY = view.toCanvasY((float) result.getTranslateY());
                CoachImageOperation operation3 = imageOperations.get(page3);
                if (operation3 == null) {
                    operation3 = new CoachImageOperation();
                    imageOperations.put(page3, operation3);
                }
                operation3.setTranslateX(translateX);
                operation3.setTranslateY(translateY);
                if (pageId == page3) {
                    currentOperation.setOperation(imageOperations.get(pageId));
                    if (pageImages.get(pageId) != null) {
                        view.showImage(pageImages.get(pageId).getImgurl(), currentOperation);
                    }
                }
                break;
        }
    }
}
