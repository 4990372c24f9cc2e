/*
 * Runs the app's main screen: a TabActivity whose four tabs each host their own activity, switched
 * either by the bottom radio group or by an Action_go2_tab broadcast, plus a + button that opens a
 * menu of six publish screens. On creation it starts a one-shot location flow: the first location
 * fix schedules a reverse geocode, and the geocode result is uploaded on a background thread
 * before the location client is stopped. The handler runs these steps on the main thread and, six
 * seconds after creation, turns push on or off from a per-cid preference. onDestroy unregisters
 * the receiver and the location listener and destroys the geocoder.
 */
package cc.leme.jf.mt.client.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.igexin.sdk.PushManager;
import com.norneren.client.util.AppStatusConstant;
import com.norneren.client.util.AppStatusManager;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.HomePublishMenuDialog;
import com.norneren.home.activity.NewHomeActivity3;
import com.norneren.more.activity.MoreActivity;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.service.GeTuiIntentService;
import com.norneren.mt.client.service.GeTuiPushService;
import com.norneren.mt.client.service.LemiService;
import com.norneren.mt.client.ui.ChangPasswordActivity2;
import com.norneren.mt.client.ui.PublishHomeworkActivity;
import com.norneren.school.activity.PublishBanPaiPhotoActivity;
import com.norneren.school.activity.PublishBanPaiVideoActivity;
import com.norneren.school.activity.PublishParentNoticeActivity;
import com.norneren.util.RefreshLocationHandle;
import com.norneren.util.UploadErrorLogUtil;
import com.teltaria.mt.circle.activity.CircleActivity;
import com.teltaria.mt.circle.activity.PublishCircleActivity;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.activity.NewConversationActivity;

public class LeMeClientActivity extends TabActivity implements View.OnClickListener {

    /**
     * Used as the log tag and as this activity's key in the LemiApp history map.
     */
    private final String TAG = LeMeClientActivity.class.getSimpleName();
    /**
     * Broadcast action whose boolean extra "hasNewMessage" shows or hides the iv_message badge.
     */
    public static String Action_new_message = "com.norneren.mt.client.LeMeClientActivity.new_message";
    /**
     * Broadcast action whose "param" extra must equal one of the tab tags; any other value is
     * ignored.
     */
    public static String Action_go2_tab = "com.norneren.mt.client.LeMeClientActivity.go2_tab";

    private RadioGroup main_tab_group;
    private RadioButton main_tab_home;
    private RadioButton main_tab_circle;
    private RadioButton main_tab_message;
    private RadioButton main_tab_more;


    private ImageView iv_message;

    private ImageView main_tab_add;

    /**
     * 底部 + 号弹出窗口
     */
    private HomePublishMenuDialog publishMenuDialog;

    /**
     * 有新消息
     */
    public static boolean hasNewMessage = false;

    /**
     * 定位相关
     */
    LocationClient mLocClient;
    private MyLocationListenner myListener = new MyLocationListenner();
    /**
     * 检索类
     */
    private GeoCoder mSearch = null;
    /**
     * 当前位置
     */
    private BDLocation mMyPosition;
    /**
     * Lets only the first non-null fix store the city and schedule the reverse geocode, once per
     * activity instance.
     */
    private boolean isFirst = true;

    /**
     * 关闭定位
     */
    private final int WHAT_STOP_LOCATION = 20;
    /**
     * 搜索地址
     */
    private final int WHAT_SEARCH_ADDRESS = 30;
    /**
     * 上传定位
     */
    private final int WHAT_UPLOAD_LOCATION = 40;

    /**
     * 设置推送
     **/
    private final int WHAT_STOP_BAIDU_PUSH = 50;
    private final int WHAT_SEND_LOGIN_BAIDU = 60;
    /**
     * Set by the reverse-geocode callback before it sends WHAT_UPLOAD_LOCATION, so the upload step
     * reads the place name found for the current fix.
     */
    private String loc = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStatusManager.getInstance().setAppStatus(AppStatusConstant.STATUS_NORMAL);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        //设置屏幕
        Util.setContextScreenVaules(this);
        // Tabs must exist before setCurrentTabByTag below, and init must find the views before the
        // receiver, which touches them, is registered.
        initTab();
        init();
        setStatus();
        LemiApp.getInstance().getHistory().put(TAG, this);
        tabHost.setCurrentTabByTag(TAB_HOME);
        // Mirrors the selected tab so the checked-change listener can compare against home and
        // skip a redundant switch.
        currentTab = TAB_HOME;
        initLocClient();
        LemiApp.isLogin = true;
        IntentFilter m = new IntentFilter();
        m.addAction(Action_new_message);
        m.addAction(Action_go2_tab);
        // Registered only after init, because onReceive uses iv_message and the radio buttons;
        // onDestroy unregisters it.
        registerReceiver(messageReceiver, m);
        //use for service ,if service was lunched ,do not start again
        startService(new Intent(this, LemiService.class));
        // 注册getui push
        PushManager.getInstance().initialize(this.getApplicationContext(),
                GeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(
                this.getApplicationContext(), GeTuiIntentService.class);

        // Error-log uploading is set up only when LogUtil reports a non-debug build.
        if (!LogUtil.isDebug()) {
            new UploadErrorLogUtil(this).init();
        }
        // setBaiduPush only schedules delayed messages; handleIntent comes last because it may
        // open another activity above the tabs.
        setBaiduPush();
        handleIntent();
    }

    /**
     * Starts the location client with myListener attached and creates the geocoder whose reverse
     * result drives the location upload.
     */
    private void initLocClient() {
        LogUtil.d(TAG, "initLocClient");
        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        LocationManager locationManager = (LocationManager) getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS stays off if the location manager is unavailable or its GPS provider is disabled.
        boolean isOpen = false;
        if (locationManager != null) {
            isOpen = locationManager
                    .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        }
        option.setOpenGps(isOpen); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        // After start, fixes arrive in MyLocationListenner.onReceiveLocation.
        mLocClient.start();

        // 检索类初始化
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                LogUtil.d(TAG, "--" + result.toString());
            }

            @Override
            public void onGetReverseGeoCodeResult(
                    ReverseGeoCodeResult result) {
                LogUtil.d(TAG, "--" + result.toString());
                // Prefers the name of the first point of interest; when the list is null or empty,
                // it falls back to the full address.
                if (result.getPoiList() == null || result.getPoiList().isEmpty()) {
                    loc = result.getAddress();
                } else {
                    loc = result.getPoiList().get(0).name;
                }
                // The upload is handed to the handler, which reads mMyPosition and loc together.
                handler.sendEmptyMessage(WHAT_UPLOAD_LOCATION);
            }
        });

    }

    private void setStatus() {
        getApp().setFirstLoginQuest("1");
    }

    public LemiApp getApp() {
        return (LemiApp) getApplication();
    }

    public void init() {
        main_tab_group = (RadioGroup) findViewById(R.id.main_tab_group);
        main_tab_home = (RadioButton) findViewById(R.id.main_tab_home);
        main_tab_circle = (RadioButton) findViewById(R.id.main_tab_circle);
        main_tab_message = (RadioButton) findViewById(R.id.main_tab_message);
        main_tab_more = (RadioButton) findViewById(R.id.main_tab_more);

        iv_message = (ImageView) findViewById(R.id.iv_message);

        main_tab_add = (ImageView) findViewById(R.id.main_tab_add);

        main_tab_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stays empty for a checked id that matches none of the four buttons.
                String currentTab = "";
                switch (checkedId) {
                    case R.id.main_tab_home:
                        currentTab = TAB_HOME;
                        break;
                    case R.id.main_tab_circle:
                        currentTab = TAB_CIRCLE;
                        break;
                    case R.id.main_tab_message:
                        currentTab = TAB_MESSAGE;
                        break;
                    case R.id.main_tab_more:
                        currentTab = TAB_MORE;
                        break;
                }
                // Switches the TabHost only when the tag changes; setChecked calls from the
                // go2_tab broadcast also end up here.
                if (!currentTab.equals(LeMeClientActivity.this.currentTab)) {
                    LeMeClientActivity.this.currentTab = currentTab;
                    LeMeClientActivity.this.tabHost.setCurrentTabByTag(currentTab);
                }
                // The progress view is hidden on every check change, even when the tab stays the
                // same.
                Util.hideProgressView();
                LogUtil.i(TAG, "currentTab=" + currentTab);
            }
        });
        main_tab_add.setOnClickListener(this);

        initDialog();
    }

    private void initDialog() {
        publishMenuDialog = new HomePublishMenuDialog(this);
        // Height is passed first, then width.
        publishMenuDialog.setScreenHeight(Util.getScreenHeight(this), Util.getScreenWidth(this));
        publishMenuDialog
                .setListenerCallback(new HomePublishMenuDialog.ShowMenuDialogListenerCallback() {
                    @Override
                    public void selectMenuCallback(int type) {
                        LogUtil.i(TAG, "type=" + type);
                        Intent intent;
                        // Types 1 to 6 each open one publish screen with the same right-to-left
                        // transition; any other type does nothing.
                        switch (type) {
                            case 1:
                                intent = new Intent(LeMeClientActivity.this, PublishSchoolNoticeActivity.class);
                                LeMeClientActivity.this.startActivity(intent);
                                LeMeClientActivity.this.overridePendingTransition(R.anim.enter_righttoleft,
                                        R.anim.exit_righttoleft);
                                break;
                            case 2://发布家长通知
                                intent = new Intent(LeMeClientActivity.this, PublishParentNoticeActivity.class);
                                // Marks the parent-notice screen as opened from this school menu.
                                intent.putExtra("isSchool", true);
                                LeMeClientActivity.this.startActivity(intent);
                                LeMeClientActivity.this.overridePendingTransition(R.anim.enter_righttoleft,
                                        R.anim.exit_righttoleft);
                                break;
                            case 3://发布作业
                                intent = new Intent(LeMeClientActivity.this, PublishHomeworkActivity.class);
                                LeMeClientActivity.this.startActivity(intent);
                                LeMeClientActivity.this.overridePendingTransition(R.anim.enter_righttoleft,
                                        R.anim.exit_righttoleft);
                                break;
                            case 4://拍照
                                intent = new Intent(LeMeClientActivity.this, PublishBanPaiPhotoActivity.class);
                                LeMeClientActivity.this.startActivity(intent);
                                LeMeClientActivity.this.overridePendingTransition(R.anim.enter_righttoleft,
                                        R.anim.exit_righttoleft);
                                break;
                            case 5: // 视频
                                intent = new Intent(LeMeClientActivity.this, PublishBanPaiVideoActivity.class);
                                LeMeClientActivity.this.startActivity(intent);
                                LeMeClientActivity.this.overridePendingTransition(R.anim.enter_righttoleft,
                                        R.anim.exit_righttoleft);
                                break;
                            case 6: // 班级圈
                                intent = new Intent(LeMeClientActivity.this, PublishCircleActivity.class);
                                LeMeClientActivity.this.startActivity(intent);
                                LeMeClientActivity.this.overridePendingTransition(R.anim.enter_righttoleft,
                                        R.anim.exit_righttoleft);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private TabHost tabHost;
    private String currentTab = "";
    /**
     * Each tag serves as the TabHost tag, the indicator text and the value accepted in a go2_tab
     * broadcast.
     */
    private final String TAB_CIRCLE = "circle", TAB_HOME = "home", TAB_MESSAGE = "message", TAB_MORE = "more";

    public void initTab() {
        tabHost = getTabHost();
        Intent schoolIntent = new Intent(this, NewHomeActivity3.class);
        // Forwards login extras from this activity's launch intent to the home tab; isAutoLogin
        // defaults to false, and resp is null when absent.
        schoolIntent.putExtra("isAutoLogin", getIntent().getBooleanExtra("isAutoLogin", false));
        schoolIntent.putExtra("resp", getIntent().getStringExtra("resp"));
        tabHost.addTab(tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME).setContent(schoolIntent));
        Intent circleIntent = new Intent(this, CircleActivity.class);
        tabHost.addTab(tabHost.newTabSpec(TAB_CIRCLE).setIndicator(TAB_CIRCLE)
                .setContent(circleIntent));
        Intent messageIntent = new Intent(this, NewConversationActivity.class);
        tabHost.addTab(tabHost.newTabSpec(TAB_MESSAGE).setIndicator(TAB_MESSAGE)
                .setContent(messageIntent));
        Intent moreIntent = new Intent(this, MoreActivity.class);
        tabHost.addTab(tabHost.newTabSpec(TAB_MORE).setIndicator(TAB_MORE)
                .setContent(moreIntent));
    }

    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Action_new_message.equals(intent.getAction())) {
                // hasNewMessage is static, so the last broadcast value stays readable after this
                // receiver runs.
                hasNewMessage = intent.getBooleanExtra(
                        "hasNewMessage", false);
                String msg = "收到广播，隐藏消息小图标~~~  " + hasNewMessage;
                if (hasNewMessage) {
                    msg = "收到广播，显示消息小图标~~~" + hasNewMessage;
                }
                LogUtil.d(TAG, msg);
                iv_message.setVisibility(hasNewMessage ? View.VISIBLE : View.GONE);
            }
            if (Action_go2_tab.equals(intent.getAction())) {
                String param = intent.getStringExtra("param");
                LogUtil.d(TAG, "收到广播,tab跳页：" + param);
                // Checking a button fires onCheckedChanged, which performs the actual tab switch.
                if (TAB_HOME.equals(param)) {
                    main_tab_home.setChecked(true);
                } else if (TAB_CIRCLE.equals(param)) {
                    main_tab_circle.setChecked(true);
                } else if (TAB_MESSAGE.equals(param)) {
                    main_tab_message.setChecked(true);
                } else if (TAB_MORE.equals(param)) {
                    main_tab_more.setChecked(true);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_add:
                // The dialog's type callback, set in initDialog, decides which screen opens.
                publishMenuDialog.showMenuDialog();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void handleIntent() {
        // A "push" bundle means the launch came from a push message; its pushtype, funcid and bid
        // are handed to Util.handlePushInfo.
        Bundle bundle = getIntent().getBundleExtra("push");
        if (bundle != null) {// 获取个推的TranslucentsMessage

            String pushType = bundle.getString("pushtype");
            String funcid = bundle.getString("funcid");
            String bid = bundle.getString("bid");
            Util.handlePushInfo(this, funcid, bid, pushType);
        } else { // 密码保护
            // Without a push bundle, the stored LOGIN_MM is compared with "123456"; the default is
            // the same string, so a missing value also opens the password change screen with a
            // toast.
            String pswd = "123456";
            if (pswd.equals(LemiApp.getInstance().getSharedPreferencesValues("LOGIN_MM", "123456"))) {
                Util.toast("当前密码过于简单，请修改密码");
                startActivity(new Intent(this, ChangPasswordActivity2.class));
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
            }
        }
    }



    /**
     * Created on the main thread during field initialization, so every step below runs on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_STOP_LOCATION:
                    if (mLocClient.isStarted())
                        mLocClient.stop();
                    break;
                case WHAT_SEARCH_ADDRESS:
                    ReverseGeoCodeOption g = new ReverseGeoCodeOption();
                    // mMyPosition is non-null here, because this message is only sent after a
                    // non-null fix.
                    LatLng latLng = new LatLng(mMyPosition.getLatitude(),
                            mMyPosition.getLongitude());
                    g.location(latLng);
                    mSearch.reverseGeoCode(g);
                    break;
                case WHAT_UPLOAD_LOCATION:

                    double lat = mMyPosition.getLatitude();
                    double lng = mMyPosition.getLongitude();
                    // The upload runs on its own thread; the client is then stopped, so no further
                    // fixes arrive.
                    new Thread(new RefreshLocationHandle(lat, lng, loc)).start();
                    if (mLocClient.isStarted())
                        mLocClient.stop();
                    break;
                case WHAT_STOP_BAIDU_PUSH:
                    LogUtil.d(TAG, "停止推送");
                    // Push is turned off only if it is currently on, and the WHAT_SEND_LOGIN_BAIDU
                    // case below turns it on only if it is off.
                    boolean isPush = PushManager.getInstance().isPushTurnedOn(getApplicationContext());
                    if (isPush)
                        PushManager.getInstance().turnOffPush(getApplicationContext());
                    break;
                case WHAT_SEND_LOGIN_BAIDU:
                    LogUtil.d(TAG, "登录推送");
                    boolean isPush1 = PushManager.getInstance().isPushTurnedOn(getApplicationContext());
                    if (!isPush1)
                        PushManager.getInstance().turnOnPush(getApplicationContext());
                    break;
                case 11:

                    if (!LemiApp.isSingleChat) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Receives fixes from mLocClient; only the first fix starts the geocode and upload chain.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            // Every fix overwrites the position, so the geocode run one second later uses the
            // newest fix.
            mMyPosition = location;
            LogUtil.d(TAG, "city=" + location.getCity());
            if (isFirst) {
                isFirst = false;
                if (location.getCity() != null) {
                    // The city is saved under KEY_CITY only when the fix reports one.
                    LemiApp.getInstance().setSharedPreferencesValues("KEY_CITY", location.getCity());
                }
                handler.sendEmptyMessageDelayed(WHAT_SEARCH_ADDRESS, 1000);
            }
        }

    }

    @Override
    public void finish() {
        LogUtil.i(TAG, "finish");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
        // Drops a pending search so it cannot call reverseGeoCode on the geocoder destroyed below.
        handler.removeMessages(WHAT_SEARCH_ADDRESS);
        if (mLocClient != null) {
            // The listener is removed before stopping, so no fix is delivered to this activity
            // after it is destroyed.
            mLocClient.unRegisterLocationListener(myListener);
            if (mLocClient.isStarted())
                mLocClient.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
        super.onDestroy();
    }

    /**
     * Reads the per-user push preference and, six seconds later, switches push off or on to match
     * it.
     */
    public void setBaiduPush() {
        // 判断用户是否已设置过推送设置
        String cid = getApp().getCid();
        // The key appends the cid, for example "BAIDU_PUSH_RUN42" for cid "42", and defaults to
        // "true" when nothing is stored.
        String push = getApp().getSharedPreferencesValues(
                "BAIDU_PUSH_RUN" + cid, "true");
        if (!"true".equals(push)) { // 停止推送
            // Any stored value other than exactly "true" schedules push to be turned off.
            handler.sendEmptyMessageDelayed(WHAT_STOP_BAIDU_PUSH, 6000);
        } else {
            handler.sendEmptyMessageDelayed(WHAT_SEND_LOGIN_BAIDU, 6000);
        }
    }

}
