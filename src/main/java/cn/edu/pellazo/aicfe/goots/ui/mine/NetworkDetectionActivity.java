/*
 * Runs a one-shot diagnostic screen. It checks three runtime permissions synchronously, pings
 * three hosts on background threads, then shows an overall verdict. A radar animation loops on one
 * handler while ping results arrive on another, and both are created on the main thread, so
 * results and list updates are handled there. The counter arr_size reaches six once every check is
 * in, which stops the radar and picks the verdict from net_status. net_status and net_level only
 * ever move toward a worse state, so the worst outcome wins regardless of arrival order.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.DetectionAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.Detection;
import cn.edu.pellazo.aicfe.goots.bean.PingNetEntity;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServerConfig;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.PingUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.view.RadarView;

import com.blankj.utilcode.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Name: NetworkDetectionActivity
 * Class Description: 网络检测界面
 * 网络检测界面
 */
public class NetworkDetectionActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private String[] permissionArr, networkArr;
    private List<Detection> permissionList, networkList;
    private RecyclerView rv_permission, rv_network;
    private DetectionAdapter permissionAdapter, networkAdapter;
    private TextView tv_no, tv_net_status;
    private LinearLayout ll_no, ll_ok;
    private RadarView radarView;
    private List<String> hostList;
    /**
     * Receives ping results (what 2222) posted by the worker threads started in pingNet.
     */
    private Handler mHandler;
    /**
     * Drives the radar sweep; msg.what carries the progress value itself rather than a message
     * type.
     */
    private Handler handler;
    private ImageView iv_back;
    private RelativeLayout rl_detection;
    /**
     * Number of finished checks, permissions and pings together; six means all are done.
     */
    private int arr_size = 0;
    /**
     * Overall verdict: 2 means all fine, 1 means a host is unreachable or slow, 0 means a
     * permission is missing. It is changed only through jump, which never raises it.
     */
    private int net_status = 2;
    /**
     * Highest ping status seen so far. It starts at -1, so the first result with status 0 or more
     * updates the label; 2 means unreachable.
     */
    private int net_level = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_detection);
        // initData must run first, because the adapters built in initViews wrap its lists.
        // checkPermissions writes its results before the first layout pass, so those rows show
        // without a notify call.
        initData();
        initViews();
        checkPermissions();
        pingNet();
    }


    /**
     * init data
     */
    @SuppressLint("HandlerLeak")
    private void initData() {
        permissionList = new ArrayList<>();
        networkList = new ArrayList<>();
        hostList = new ArrayList<>();
        //获取hss服务器ip
        String url = ServerConfig.hssApiUrl;
        String hss = url.substring(url.indexOf("//") + 2);
        int inde = hss.indexOf("/");
        String hssApi = hss.substring(0, inde);
        LogUtils.errorToFile("hssApi:" + hssApi);
        //获取中间件ip
        String fepUrl = ServerConfig.oauthUrl;
        String fep = fepUrl.substring(fepUrl.indexOf("//") + 2);
        int ipOrUrl = fep.indexOf("/");
        String fepApi = fep.substring(0, ipOrUrl);
        LogUtils.errorToFile("fepApi:" + fepApi);
        LogUtils.errorToFile("neteaseApi:api.netease.im");
        // The host order here fixes the row order of networkList and the arg1 index each ping
        // reports back with.
        hostList.add(hssApi);
        hostList.add(fepApi);
        hostList.add("api.netease.im");
        permissionArr = getResources().getStringArray(R.array.detection_permission);
        networkArr = NetworkDetectionActivity.this.getResources().getStringArray(R.array.detection_network);


        // checkPermissions writes indexes 0 to 2, so the detection_permission array needs at least
        // three entries.
        for (String aPermissionArr : permissionArr) {
            Detection detection = new Detection();
            detection.setContent(aPermissionArr);
            detection.setResult(getResources().getString(R.string.detection));
            permissionList.add(detection);
        }

        // networkArr pairs with hostList by index, so it may hold at most three entries. Each row
        // starts with the R.string.detection text until its ping returns.
        for (int i = 0; i < networkArr.length; i++) {
            Detection detection = new Detection();
            detection.setIp(hostList.get(i));
            detection.setContent(networkArr[i]);
            detection.setResult(this.getResources().getString(R.string.detection));
            networkList.add(detection);
        }
        // Created on the main thread without a Looper argument, so it handles messages there; ping
        // results from worker threads are therefore applied on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 2222) {  //网速结果回调
                    handleSpeedMessage(msg);
                }
            }
        };

        // Each message sets the radar to msg.what and schedules the next value, forming a loop
        // that runs until checkDetectionOk clears this handler's queue.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                radarView.setProgress(msg.what);
                scheduleProgressTick(msg.what);
            }
        };
    }

    /**
     * Posts the next radar step 50 ms later, wrapping 100 back to 0, so a full sweep is 101 steps,
     * about 5 s.
     */
    private void scheduleProgressTick(int nextProgress) {
        int value = (nextProgress < 100) ? nextProgress + 1 : 0;
        handler.sendEmptyMessageDelayed(value, 50);
    }

    /**
     * init views
     */
    private void initViews() {
        rl_detection = findViewById(R.id.rl_detection);
        // From KitKat on, pads the top by the status bar height, plus fixed side and bottom
        // margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rl_detection.setPadding(DensityUtils.dpToPx(15),
                    ScreenUtils.getStatusBarHeight(this),
                    DensityUtils.dpToPx(15), DensityUtils.dpToPx(20));
        }
        ll_no = findViewById(R.id.ll_no);
        ll_ok = findViewById(R.id.ll_ok);
        tv_no = findViewById(R.id.tv_no);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        radarView = findViewById(R.id.radar_view);
        tv_net_status = findViewById(R.id.tv_net_status);
        rv_permission = findViewById(R.id.rv_permission);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rv_permission.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_permission.setLayoutManager(linearLayoutManager);
        permissionAdapter = new DetectionAdapter(permissionList, NetworkDetectionActivity.this);
        rv_permission.setAdapter(permissionAdapter);
        rv_network = findViewById(R.id.rv_network);
        LinearLayoutManager linearLayoutManager00 = new LinearLayoutManager(rv_network.getContext());
        linearLayoutManager00.setOrientation(LinearLayoutManager.VERTICAL);
        rv_network.setLayoutManager(linearLayoutManager00);
        networkAdapter = new DetectionAdapter(networkList, NetworkDetectionActivity.this);
        rv_network.setAdapter(networkAdapter);
        // Starts the radar loop only after radarView is assigned above; the first posted value is
        // 1.
        scheduleProgressTick(0);
    }

    /**
     * check camera, audio recorder and storage permissions
     */
    private void checkPermissions() {
        // Each case reads one permission, counts it as done and marks its row. A denial calls
        // jump(0), forcing the permission verdict.
        for (int i = 0; i < 3; i++) {

            switch (i) {
                case 0:
                    boolean cameraGranted = com.permissionx.guolindev.PermissionX.isGranted(this,
                            Manifest.permission.CAMERA);
                    arr_size++;
                    if (cameraGranted) {
                        permissionList.get(0).setResult(getResources().getString(R.string.detection_open));
                    } else {
                        permissionList.get(0).setResult(getResources().getString(R.string.detection_close));
                        jump(0);
                    }
                    break;
                case 1:
                    boolean musicGranted = com.permissionx.guolindev.PermissionX.isGranted(this,
                            Manifest.permission.RECORD_AUDIO);
                    arr_size++;
                    if (musicGranted) {
                        permissionList.get(1).setResult(getResources().getString(R.string.detection_open));
                    } else {
                        permissionList.get(1).setResult(getResources().getString(R.string.detection_close));
                        jump(0);
                    }
                    break;
                case 2:
                    boolean storegeGranted = com.permissionx.guolindev.PermissionX.isGranted(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                    arr_size++;
                    if (storegeGranted) {
                        permissionList.get(2).setResult(getResources().getString(R.string.detection_open));
                    } else {
                        permissionList.get(2).setResult(getResources().getString(R.string.detection_close));
                        jump(0);
                    }
                    break;
                default:
                    break;
            }
            // 权限、网络全部检测完成后显示结果
            if (arr_size == (3 + 3)) {
                checkDetectionOk();
            }

        }
    }

    /**
     * Status 0 (permission) always sets net_status to 0. Status 1 (network) moves it to 1 only
     * from 2, so a permission failure is never hidden by a network one; e.g. a ping failing after
     * a denied camera leaves net_status at 0.
     */
    private void jump(int status) {
        if (status == 0) {
            net_status = 0;
        } else if (status == 1) {
            //直接点
            if (net_status == 2) {
                net_status = 1;
            }
        }
    }

    /**
     * ping the network
     */
    private void pingNet() {
        for (int i = 0; i < hostList.size(); i++) {
            final String ip = hostList.get(i).split(":")[0];
            // Captured so the result can name its row in arg1, since the threads finish in any
            // order.
            final int index = i;
            //创建线程实体类
            new Thread(new Runnable() {
                @Override
                public void run() {

                    PingNetEntity pingNetEntity = new PingNetEntity(
                            ip, 3, 5, new StringBuffer());
                    //获取ping接过的实例
                    PingUtils.ping(pingNetEntity);

                    Detection pingEntity = new Detection();
                    pingEntity.setIp(pingNetEntity.getIp());
                    pingEntity.setSpeed(pingNetEntity.getPingTime());
                    pingEntity.setNetStatus(pingNetEntity.getNetStatus());
                    Message message = new Message();
                    message.obj = pingEntity;
                    message.what = 2222;
                    message.arg1 = index;
                    // Hands the result to mHandler so that networkList and the views are touched
                    // only on the main thread.
                    mHandler.sendMessage(message);
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            this.onBackPressed();
        }
    }

    private void checkDetectionOk() {
        // 停止雷达进度循环
        handler.removeCallbacksAndMessages(null);
        radarView.setProgress(0);
        // Verdict 2 shows the success panel. Verdict 1 shows the failure panel on a warning
        // background. Verdict 0 does the same but replaces the text with the missing-permission
        // message.
        if (net_status == 2) {
            radarView.setVisibility(View.GONE);
            ll_ok.setVisibility(View.VISIBLE);
        } else {
            if (net_status == 1) {
                radarView.setVisibility(View.GONE);
                ll_no.setVisibility(View.VISIBLE);
                rl_detection.setBackgroundResource(R.drawable.shape_warning);
            } else {
                radarView.setVisibility(View.GONE);
                ll_no.setVisibility(View.VISIBLE);
                tv_no.setText(R.string.detection_no_permission);
                rl_detection.setBackgroundResource(R.drawable.shape_warning);
            }
        }

    }


    /**
     * 处理ping请求有了返回结果
     *
     * @param msg Message
     */
    private void handleSpeedMessage(Message msg) {
        try {
            Detection pingEntity = (Detection) msg.obj;
            // A null speed means the ping returned no time. The row is marked unreachable and the
            // label escalates to level 2, unavailable.
            if (pingEntity.getSpeed() == null) {
                networkList.get(msg.arg1).setSpeed("0ms");
                networkList.get(msg.arg1).setResult(getResources().getString(R.string.detection_no_net));
                jump(1);
                if(net_level < 2) {
                    net_level =2;
                    tv_net_status.setText("当前网络不可用");
                }
            } else {
                // Non-numeric text throws here and is handled in the catch as unreachable. The row
                // shows Double's text, e.g. 12 becomes "12.0ms".
                double pingTime = Double.parseDouble(pingEntity.getSpeed());
                networkList.get(msg.arg1).setSpeed(pingTime + "ms");
                // A zero time is treated the same as no reply.
                if (pingTime == 0) {
                    networkList.get(msg.arg1).setSpeed("0ms");
                    networkList.get(msg.arg1).setResult(getResources().getString(R.string.detection_no_net));
                    jump(1);
                    //更新网络标签
                    if(net_level < 2) {
                        net_level =2;
                        tv_net_status.setText("当前网络不可用");
                    }
                } else {
                    // Bands are up to 200 ms excellent, up to 500 good, up to 1000 not good, and
                    // above that bad, which also counts as a network problem. E.g. 350 ms lands in
                    // good and leaves net_status unchanged.
                    if (pingTime <= 200) {
                        networkList.get(msg.arg1).setResult(getResources().getString(R.string.detection_excellent));
                    } else if (pingTime <= 500) {
                        networkList.get(msg.arg1).setResult(getResources().getString(R.string.detection_good));
                    } else if (pingTime <= 1000) {
                        networkList.get(msg.arg1).setResult(getResources().getString(R.string.detection_not_good));
                    } else {
                        networkList.get(msg.arg1).setResult(getResources().getString(R.string.detection_bad));
                        jump(1);
                    }
                    // The label changes only when this host's status is worse than any seen so
                    // far, so the worst host decides it. Status 0 is split into Wi-Fi versus
                    // mobile; any higher status gets the web-authentication text.
                    if(net_level <  pingEntity.getNetStatus()){
                        net_level = pingEntity.getNetStatus();
                        //更新网络标签
                        if (net_level == 0) {
                            if(NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_WIFI){
                                tv_net_status.setText("当前WIFI网络可用");
                            }else {
                                tv_net_status.setText("当前移动网络可用");
                            }
                        } else {
                            tv_net_status.setText("需要网页认证的wifi");
                        }
                    }
                }
            }

            networkAdapter.notifyDataSetChanged();
            // Each ping counts once. With the three permissions already counted, the sixth result
            // triggers the verdict.
            arr_size++;
            if (arr_size == 6) {
                checkDetectionOk();
            }


        } catch (Exception e) {
            // Any failure while handling a result, such as a bad speed string, still marks the row
            // unreachable and counts the check, so the verdict is not left waiting.
            e.printStackTrace();
            Detection pingEntity = (Detection) msg.obj;
            networkList.get(msg.arg1).setSpeed("0ms");
            networkList.get(msg.arg1).setResult(getResources().getString(R.string.detection_no_net));
            jump(1);
            if(net_level< 2) {
                net_level =2;
                tv_net_status.setText("当前网络不可用");
            }
            networkAdapter.notifyDataSetChanged();
            arr_size++;
            if (arr_size == 6) {
                checkDetectionOk();
            }
        }
    }


}
