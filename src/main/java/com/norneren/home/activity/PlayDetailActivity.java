/*
 * Shows one device's playback settings and sends edits to the JSON service: mode, content
 * selection, color theme, volume, and the notice font and background. navigation passes in a
 * DeviceBean and a device type of "0" or "1". initData loads the option lists from
 * DeviceDataProvider and reads the extras, then initView binds the widgets and calls
 * setIntentData, which turns the bean's stored strings into 0-based selection indices and
 * LabelBean isSelect flags. Dialogs and seek bars change those indices, fontSize and the flags,
 * and getParams_2 reads them back into the request built when the save control is pressed,
 * optionally with classes picked in SelClassesActivity2. After a successful save, or when leaving
 * through the confirm dialog, setBeanData copies part of that state back into the bean for the
 * caller.
 */
package com.norneren.home.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.android.volley.VolleyError;
import com.norneren.classbrand.DeviceDataProvider;
import com.norneren.classbrand.bean.DeviceBean;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.adapter.SelectColorAdapter;
import com.norneren.home.bean.LabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesActivity2;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click target is registered with the activity itself as listener, so the base class must
 * implement View.OnClickListener; initData, initView, setListenerToView and requestNetworkData are
 * its hooks.
 */
public class PlayDetailActivity extends LemePLVBaseActivity {

    /**
     * Request code given to startActivityForResult by navigation; this screen reports result code
     * 1 after a successful save and 2 from the leave-confirm dialog.
     */
    private static final int REQUESTCODE = 1;
    private TextView tv_right;
    private TextView tv_common_title;
    private ImageView back;
    private ScrollView scrollview_detail;
    private TextView tv_sound_size;
    private ImageView iv_sound_small;
    private ImageView iv_sound_big;
    private SeekBar seekbar_sound;
    private ImageView iv_device_cover;
    private TextView tv_device_mode;
    private TextView tv_play_content;
    private View ly_select_content;
    private DeleteDialog deleteDialog;
    private DeleteDialog resetDeviceDialog;
    private TextView tv_class_name;
    private TextView tv_deviceid;
    private TextView tv_running_state;
    private TextView tv_update_time;
    private TextView tv_reset_manager;
    private RelativeLayout rl_select_classes;
    private TextView tv_show_classes;
    private RelativeLayout rl_color;
    private TextView tv_color_name;
    private TextView tv_color;
    private CheckBox cb_color;
    private CheckBox cb_cartoon;
    private RelativeLayout ly_cartoon;
    /**
     * Device being edited, from the "bean" extra; it may be null, in which case setIntentData only
     * logs and onClick refuses to save.
     */
    private DeviceBean bean;
    /**
     * Used as log tag, as the request tag given to MyRequest, and as part of the analytics page
     * key.
     */
    private String TAG = PlayDetailActivity.class.getSimpleName();
    /**
     * A value other than "0" or "1", including null from a missing extra, takes the else branch of
     * each "0" test and of each "1" test, so it gets a mix of both layouts.
     */
    private String deviceType = "0";//0:班牌;1:小牌
    private AlertDialog selectColordialog;
    private AlertDialog selectContentdialog;
    private AlertDialog selectModedialog;

    /**
     * Zero-based positions into the mode and color lists for the current deviceType; the bean and
     * the request hold these values plus one.
     */
    private int cutModeSelIndex = 0;
    private int cutColorSelIndex = 0;
    /**
     * Classes returned by SelClassesActivity2; when non-empty, saving asks for confirmation first
     * and sends them as a "body" array.
     */
    private ArrayList<Classes> selClasses = new ArrayList<>();
    private SelectColorAdapter colorAdapter;

    /**
     * Option lists filled from DeviceDataProvider; each color entry's id goes to Color.parseColor,
     * which throws IllegalArgumentException on a string it cannot parse.
     */
    private List<LabelBean> colorBanpaiData = new ArrayList<>();
    private List<LabelBean> colorXiaopaiData= new ArrayList<>();
    private List<LabelBean> colorNoticeBgData = new ArrayList<>();
    private List<LabelBean> colorFontData = new ArrayList<>();

    /**
     * Default positions into colorFontData and colorNoticeBgData, kept until the bean supplies a
     * valid fontColor or colorflag; the lists need at least 10 and 7 entries, or initView throws
     * IndexOutOfBoundsException.
     */
    private int colorFontIndex = 9;
    private int colorNoticeBgIndex = 6;

    private AlertDialog colorFontDialog;
    private AlertDialog colorNoticeBgDialog;

    /**
     * isSelect on each entry is the live content selection: setIntentData and the content dialog
     * write it, and the two join helpers read it.
     */
    private List<LabelBean> contentData = new ArrayList<>();
    private List<LabelBean> modeBanpaiData = new ArrayList<>();
    private List<LabelBean> modeXiaopaiData = new ArrayList<>();

    private SeekBar seekbar_font;
    private TextView tv_font_size;
    private TextView tv_font_gravity;
    private TextView tv_font_color_name;
    private TextView tv_font_color;
    private TextView tv_notice_bg_color;
    private TextView tv_notice_bg_color_name;

    private RelativeLayout rl_led_show;
    private CheckBox cb_led_screen;
    private TextView tv_led_show;
    /**
     * The index into this array is sent as "align" with no offset, and setIntentData reads it back
     * the same way.
     */
    private String[] fontGravityArray = {"居中", "左对齐", "右对齐"};
    private int fontGravityIndex = 0;
    private AlertDialog fontGravityDialog;
    private SelectColorAdapter colorFontAdapter;
    private SelectColorAdapter colorNoticeBgAdapter;

    /**
     * Range of the notice font size: seek bar progress 0 maps to MIN_SIZE and progress 100 maps to
     * MAX_SIZE.
     */
    private final int MIN_SIZE = 40;
    private final int MAX_SIZE = 200;
    /**
     * Current notice font size sent as "sizeflag"; after start-up only the font seek bar listener
     * changes it.
     */
    private int fontSize = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_detail);
        initActivity();
    }

    /**
     * Starts this screen for a result with the device, its list position and the device type as
     * extras, then plays the right-to-left slide.
     */
    public static void navigation(Activity fromActivity, DeviceBean bean, int position, String deviceType) {
        Intent intent = new Intent(fromActivity, PlayDetailActivity.class);
        intent.putExtra("bean", bean);
        intent.putExtra("position", position);
        intent.putExtra("deviceType", deviceType);
        fromActivity.startActivityForResult(intent, REQUESTCODE);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    /**
     * initView and setIntentData index into the lists and read the bean and deviceType filled
     * here, so this must have run before them.
     */
    @Override
    protected void initData() {
        initDeleteDialog();
        initResetDeviceDialog();

        // Each list is replaced by the provider's, so the isSelect flags set later live on these
        // instances, which the dialogs and adapters also hold.
        DeviceDataProvider deviceDataProvider = new DeviceDataProvider();
        modeBanpaiData = deviceDataProvider.getModeBanpaiData();
        modeXiaopaiData = deviceDataProvider.getModeXiaopaiData();
        contentData = deviceDataProvider.getContentData();
        colorBanpaiData = deviceDataProvider.getColorBanpaiData();
        colorXiaopaiData = deviceDataProvider.getColorXiaopaiData();
        colorFontData = deviceDataProvider.getColorNoticeFontData();
        colorNoticeBgData = deviceDataProvider.getColorNoticeBgData();

        // getParcelableExtra returns null when the extra is missing; setIntentData and onClick
        // check bean for null before using it.
        bean = getIntent().getParcelableExtra("bean");
        deviceType = getIntent().getStringExtra("deviceType");

        LogUtil.i(TAG, "deviceType=" + deviceType + ", bean=" + bean);
    }

    /**
     * 离开确认，返回前把当前设置写回结果
     */
    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // Reuses the launching intent as result data, so the caller gets the edited bean
                // back under the same "bean" key it sent.
                Intent intent = getIntent();
                // Copies the widget state into bean before it is returned; bean must be non-null
                // here, or this throws NullPointerException.
                setBeanData();
                intent.putExtra("bean", bean);
                // Result code 2 marks an exit through this dialog, distinct from the 1 set after a
                // successful save.
                PlayDetailActivity.this.setResult(2, intent);
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
    }

    /**
     * Writes selections into bean in the same encoding getParams_2 sends: 1-based color, "1"/"0"
     * flags, and volume as the bar's progress; mode, LED and notice font settings are not copied.
     */
    private void setBeanData() {
        bean.setAutoplay(getSelectAutoContents());
        bean.setAutoplay_id(getSelectAutoContentIds());
        bean.setColor(String.valueOf(cutColorSelIndex + 1));
        bean.setColorStyle(cb_color.isChecked() ? "1" : "0");
        bean.setCartoonMode(cb_cartoon.isChecked() ? "1" : "0");
        bean.setVolume((seekbar_sound.getProgress()) + "");
    }

    /**
     * Joins the labelname of every selected content entry with ";" in contentData order and strips
     * the trailing separator; with no selection the result is "". Example: entries A and C
     * selected give "A;C".
     */
    private String getSelectAutoContents() {
        String autoContents = "";
        for (LabelBean bean : contentData) {
            if (bean.isSelect) {
                autoContents += bean.labelname + ";";
            }
        }
        if (autoContents.endsWith(";")) {
            autoContents = autoContents.substring(0, autoContents.length() - 1);
        }
        return autoContents;
    }

    /**
     * Same join as getSelectAutoContents but over ids; onClick treats an empty result as nothing
     * selected and blocks the save. Example: selected ids 2 and 5 give "2;5".
     */
    private String getSelectAutoContentIds() {
        String autoContents = "";
        for (LabelBean bean : contentData) {
            if (bean.isSelect) {
                autoContents += bean.id + ";";
            }
        }
        if (autoContents.endsWith(";")) {
            autoContents = autoContents.substring(0, autoContents.length() - 1);
        }
        return autoContents;
    }

    /**
     * 恢复设置
     */
    private void initResetDeviceDialog() {
        // Confirming shows a progress dialog, which both request callbacks in saveResetData2Server
        // hide again.
        resetDeviceDialog = new DeleteDialog(this);
        resetDeviceDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.ok_to_reset_device));
        resetDeviceDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                Util.showProgress(PlayDetailActivity.this, getString(R.string.progress_requesting), false);
                saveResetData2Server();
            }
        });
    }

    /**
     * Binds widgets, applies role-based visibility and the notice font defaults, then fills
     * everything from the bean through setIntentData; that call comes last because it overwrites
     * these defaults.
     */
    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        scrollview_detail = (ScrollView) findViewById(R.id.scrollview_detail);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_sound_size = (TextView) findViewById(R.id.tv_sound_size);
        cb_color = (CheckBox) findViewById(R.id.cb_color);
        cb_cartoon = (CheckBox) findViewById(R.id.cb_cartoon);
        ly_cartoon = (RelativeLayout) findViewById(R.id.ly_cartoon);
        ly_select_content = findViewById(R.id.ly_select_content);

        tv_right.setText("保存");
        tv_common_title.setText("播放管理");
        iv_sound_small = (ImageView) findViewById(R.id.iv_sound_small);
        iv_sound_big = (ImageView) findViewById(R.id.iv_sound_big);
        seekbar_sound = (SeekBar) findViewById(R.id.seekbar_sound);

        iv_device_cover = (ImageView) findViewById(R.id.iv_device_cover);
        // Stays hidden until setIntentData finds a screenshot URL.
        iv_device_cover.setVisibility(View.GONE);

        tv_device_mode = (TextView) findViewById(R.id.tv_device_mode);
        tv_play_content = (TextView) findViewById(R.id.tv_play_content);

        tv_deviceid = (TextView) findViewById(R.id.tv_deviceid);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_running_state = (TextView) findViewById(R.id.tv_running_state);
        tv_update_time = (TextView) findViewById(R.id.tv_update_time);
        tv_reset_manager = (TextView) findViewById(R.id.tv_reset_manager);

        rl_select_classes = (RelativeLayout) findViewById(R.id.rl_select_classes);
        tv_show_classes = (TextView) findViewById(R.id.tv_show_classes);
        rl_color = (RelativeLayout) findViewById(R.id.rl_color);
        tv_color_name = (TextView) findViewById(R.id.tv_color_name);
        tv_color = (TextView) findViewById(R.id.tv_color);

        rl_led_show = (RelativeLayout) findViewById(R.id.rl_led_show);
        cb_led_screen = (CheckBox) findViewById(R.id.cb_led_screen);
        tv_led_show = (TextView) findViewById(R.id.tv_led_show);
        // The LED full-screen row stays hidden unless the current mode index is one of those
        // tested in setIntentData and showModeDialog.
        rl_led_show.setVisibility(View.GONE);

        // Save and reset controls appear only for managing roles; other users can still open the
        // dialogs but have no control here to send the changes.
        if (LemiApp.getInstance().isManageRoles()) {
            tv_right.setVisibility(View.VISIBLE);
            tv_reset_manager.setVisibility(View.VISIBLE);
        } else {
            tv_right.setVisibility(View.GONE);
            tv_reset_manager.setVisibility(View.GONE);
        }

        tv_font_color_name = (TextView) findViewById(R.id.tv_font_color_name);
        tv_font_color = (TextView) findViewById(R.id.tv_font_color);
        tv_notice_bg_color = (TextView) findViewById(R.id.tv_notice_bg_color);
        tv_notice_bg_color_name = (TextView) findViewById(R.id.tv_notice_bg_color_name);
        tv_font_gravity = (TextView) findViewById(R.id.tv_font_gravity);
        tv_font_size = (TextView) findViewById(R.id.tv_font_size);
        seekbar_font = (SeekBar) findViewById(R.id.seekbar_font);

        // These three rows are registered here rather than in setListenerToView, so their clicks
        // depend on initView having run.
        findViewById(R.id.rl_select_font_gravity).setOnClickListener(this);
        findViewById(R.id.rl_font_color).setOnClickListener(this);
        findViewById(R.id.rl_notice_bg_color).setOnClickListener(this);
        tv_font_gravity.setText(fontGravityArray[fontGravityIndex]);
        // Shows the default font and background colors; setIntentData replaces them when the bean
        // holds valid values.
        tv_font_color_name.setText(colorFontData.get(colorFontIndex).labelname);
        int font_color = Color.parseColor(colorFontData.get(colorFontIndex).id);
        tv_font_color.setBackgroundColor(font_color);
        tv_notice_bg_color_name.setText(colorNoticeBgData.get(colorNoticeBgIndex).labelname);
        int color = Color.parseColor(colorNoticeBgData.get(colorNoticeBgIndex).id);
        tv_notice_bg_color.setBackgroundColor(color);

        // 字体大小与进度换算：fontSize = progress * 160 / 100 + MIN_SIZE
        int progress = (fontSize - MIN_SIZE) * 100 / 160;
        // Inverse of the mapping, with integer division: the default 50 gives (50-40)*100/160 = 6.
        // A result of 0 or less is not applied.
        if (progress > 0) {
            seekbar_font.setProgress(progress);
        }
        // Attached after the initial setProgress so that call leaves fontSize at 50; a later
        // setProgress in setIntentData that changes the progress does fire this listener.
        seekbar_font.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 gives MIN_SIZE 40 and progress 100 gives 160+40 = 200, MAX_SIZE;
                // integer division floors, so 50 gives 120 and 6 gives 9+40 = 49.
                fontSize = progress * 160 / 100 + MIN_SIZE;
                tv_font_size.setText("通知字体大小：" + fontSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        LinearLayout ll_set_other = (LinearLayout) findViewById(R.id.ll_set_other);
        // The notice font and background settings are hidden for device type "1", yet getParams_2
        // still sends the font fields with their current values.
        if ("1".equals(deviceType)) {
            ll_set_other.setVisibility(View.GONE);
        } else {
            ll_set_other.setVisibility(View.VISIBLE);
        }
        setIntentData();
    }

    /**
     * Turns the bean's stored strings into selection state and view text: content ids become
     * isSelect flags, the 1-based color and model become clamped 0-based indices, and the notice
     * font fields override the defaults only when they parse and are in range. With a null bean it
     * only logs and the defaults remain.
     */
    private void setIntentData() {
        if ("1".equals(deviceType)) {
            ly_cartoon.setVisibility(View.GONE);
        }

        if (bean == null) {
            LogUtil.d(TAG, "bean == null");
        } else {
            // Both fields must be non-empty before any matching; flags are only set here, never
            // cleared, so unmatched entries keep whatever the provider gave them.
            if (!TextUtils.isEmpty(bean.getAutoplay_id())
                    && !TextUtils.isEmpty(bean.getAutoplay())) {
                // Splits the ids on ";", the same way getSelectAutoContentIds joins them; "2;5"
                // marks the entries whose id is "2" or "5", and ids not found in contentData are
                // ignored.
                List<String> contentIdList = new ArrayList<>(Arrays.asList(bean.getAutoplay_id().split(";")));
                for (int i = 0; i < contentData.size(); i++) {
                    String id = contentData.get(i).id;
                    boolean flag = false;
                    for (int m = 0; m < contentIdList.size(); m++) {
                        if (id.equals(contentIdList.get(m))) {
                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        contentData.get(i).isSelect = true;
                    }

                }
            }
            // Stored values are 1-based; Math.max turns "0" or a negative value into index 0.
            // Example: "3" gives index 2.
            if (Util.isNumberString(bean.getColor())) {
                cutColorSelIndex = Math.max(0, Integer.parseInt(bean.getColor()) - 1);
                LogUtil.d(TAG, "cutColorSelIndex = " + cutColorSelIndex);
            }
            if (Util.isNumberString(bean.getModel())) {
                cutModeSelIndex = Math.max(0, Integer.parseInt(bean.getModel()) - 1);
                LogUtil.d(TAG, "cutModeSelIndex = " + cutModeSelIndex);
            }
            // An index past the end of the list for this device type resets to 0, so a color of
            // "20" against a shorter list picks the first entry; the chosen entries are then
            // marked selected for the adapters.
            if ("0".equals(deviceType)) {
                if (cutColorSelIndex > colorBanpaiData.size() - 1)
                    cutColorSelIndex = 0;
                if (cutModeSelIndex > modeBanpaiData.size() - 1) {
                    cutModeSelIndex = 0;
                }
                colorBanpaiData.get(cutColorSelIndex).isSelect = true;
                modeBanpaiData.get(cutModeSelIndex).isSelect = true;
            } else {
                if (cutColorSelIndex > colorXiaopaiData.size() - 1)
                    cutColorSelIndex = 0;
                if (cutModeSelIndex > modeXiaopaiData.size() - 1) {
                    cutModeSelIndex = 0;
                }
                colorXiaopaiData.get(cutColorSelIndex).isSelect = true;
                modeXiaopaiData.get(cutModeSelIndex).isSelect = true;
            }
            // Type "0" shows getCname and other types getSname; a null name is shown as empty
            // text.
            String deviceName;
            if ("0".equals(deviceType)) {
                deviceName = bean.getCname() == null ? "" : bean.getCname();
            } else {
                deviceName = bean.getSname() == null ? "" : bean.getSname();
            }
            tv_class_name.setText(deviceName);

            cb_color.setChecked("1".equals(bean.getColorStyle()));
            cb_cartoon.setChecked("1".equals(bean.getCartoonMode()));
            // Loads a reduced-size version of the screenshot through the shared ImageLoader;
            // tapping the cover opens the list built in onClick in ImagePagerActivity.
            if (!TextUtils.isEmpty(bean.getScreenshot())) {
                iv_device_cover.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(Util.getSmallPath(bean.getScreenshot(), null),
                        iv_device_cover,
                        Util.getListviewDisplayImageOptions());
            } else {
                iv_device_cover.setVisibility(View.GONE);
            }

            // The LED option applies to mode indices 7 and 8 (model "8" or "9") for type "0" and
            // to index 5 (model "6") otherwise. The checkbox is loaded from getLedFull only when
            // its row is shown, while getParams_2 sends its state as "ledFull" every time.
            rl_led_show.setVisibility(View.GONE);
            String modeName;
            if ("0".equals(deviceType)) {
                modeName = modeBanpaiData.get(cutModeSelIndex).labelname;
                tv_led_show.setText("全屏显示");
                if (cutModeSelIndex == 7 || cutModeSelIndex == 8) {
                    rl_led_show.setVisibility(View.VISIBLE);
                    cb_led_screen.setChecked("1".equals(bean.getLedFull()));
                }
            } else {
                modeName = modeXiaopaiData.get(cutModeSelIndex).labelname;
                if (cutModeSelIndex == 5) {
                    rl_led_show.setVisibility(View.VISIBLE);
                    cb_led_screen.setChecked("1".equals(bean.getLedFull()));
                }
            }
            tv_device_mode.setText(modeName);

            // Shows the stored name string as is; confirming the content dialog replaces it with a
            // join of the selected labels.
            tv_play_content.setText(bean.getAutoplay());

            setColorData2View();

            tv_deviceid.setText("设备编号： " + bean.getDeviceid());
            // Status "1" reads as offline; any other value, null included, reads as online.
            if ("1".equals(bean.getStatus())) {
                tv_running_state.setText("运行状态： 离线");
            } else {
                tv_running_state.setText("运行状态： 在线");
            }

            tv_update_time.setText("更新时间： " + Util.strToDate(0, bean.getHeartbeat(), "yyyy-MM-dd HH:mm:ss"));
            tv_sound_size.setText(getString(R.string.sound_size, "" + Util.getMathFloorVolume(bean.getVolume())));
            seekbar_sound.setProgress(Util.getMathFloorVolume(bean.getVolume()));

            // Maps the stored size back onto the bar; when the progress changes, the listener
            // rewrites fontSize with rounding down. Example: "120" gives progress 50 and fontSize
            // 120, "130" gives 56 and fontSize 129, and anything below 42 gives progress 0 or less
            // and is skipped.
            if (Util.isNumberString(bean.getSizeflag())) {
                int sizeflag = Integer.parseInt(bean.getSizeflag());
                int progress = (sizeflag - MIN_SIZE) * 100 / 160;
                if (progress > 0) {
                    seekbar_font.setProgress(progress);
                }
            }

            // fontColor and colorflag are 1-based like color, but out-of-range values are ignored
            // rather than reset: "1" selects index 0, while "0" keeps the default.
            if (Util.isNumberString(bean.getFontColor())) {
                int index = Integer.parseInt(bean.getFontColor()) - 1;
                if (index > -1 && index < colorFontData.size()) {
                    colorFontIndex = index;
                    int color = Color.parseColor(colorFontData.get(index).id);
                    tv_font_color.setBackgroundColor(color);
                    tv_font_color_name.setText(colorFontData.get(index).labelname);
                }

            }
            if (Util.isNumberString(bean.getColorflag())) {
                int index = Integer.parseInt(bean.getColorflag()) - 1;
                if (index > -1 && index < colorNoticeBgData.size()) {
                    colorNoticeBgIndex = index;
                    int color = Color.parseColor(colorNoticeBgData.get(index).id);
                    tv_notice_bg_color.setBackgroundColor(color);
                    tv_notice_bg_color_name.setText(colorNoticeBgData.get(index).labelname);
                }
            }

            // align is 0-based, so "0" selects the first entry of fontGravityArray.
            if (Util.isNumberString(bean.getAlign())) {
                int index = Integer.parseInt(bean.getAlign());
                if (index > -1 && index < fontGravityArray.length) {
                    fontGravityIndex = index;
                    tv_font_gravity.setText(fontGravityArray[fontGravityIndex]);
                }
            }
        }
    }

    /**
     * Reads name and swatch at cutColorSelIndex from the list matching deviceType; the index has
     * to be within that list already, as the clamping in setIntentData and the adapter positions
     * of the color dialog keep it.
     */
    private void setColorData2View() {
        int color;
        String colorName;
        if ("0".equals(deviceType)) {
            color = Color.parseColor(colorBanpaiData.get(cutColorSelIndex).id);
            colorName = colorBanpaiData.get(cutColorSelIndex).labelname;
        } else {
            color = Color.parseColor(colorXiaopaiData.get(cutColorSelIndex).id);
            colorName = colorXiaopaiData.get(cutColorSelIndex).labelname;
        }
        tv_color_name.setText(colorName);
        tv_color.setBackgroundColor(color);
    }


    /**
     * Wires the remaining click targets to onClick and gives the volume bar a live label.
     */
    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        iv_device_cover.setOnClickListener(this);
        ly_select_content.setOnClickListener(this);
        iv_sound_small.setOnClickListener(this);
        iv_sound_big.setOnClickListener(this);
        rl_color.setOnClickListener(this);
        tv_reset_manager.setOnClickListener(this);
        rl_select_classes.setOnClickListener(this);

        findViewById(R.id.rl_style).setOnClickListener(this);
        // Asks the parent not to intercept touches that start in the scroll view, and returns
        // false so the ScrollView still handles the event itself.
        scrollview_detail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        // Only the label changes here; the volume itself is read from the bar's progress when
        // saving.
        seekbar_sound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_sound_size.setText(getString(R.string.sound_size, "" + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Nothing is fetched on entry; all shown values come from the bean passed in.
     */
    @Override
    protected void requestNetworkData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Saving needs at least one content id and a non-null bean; with classes picked,
                // it first asks whether to apply the settings to other devices, otherwise it sends
                // at once.
                String ids = getSelectAutoContentIds();
                if (TextUtils.isEmpty(ids)) {
                    Util.toast("请至少选择一项轮播内容");
                    return;
                }
                if (bean == null) {
                    Util.toast(getString(R.string.error_save_fail));
                    return;
                }
                if (selClasses != null && selClasses.size() > 0) {
                    showIsSureSelClassDialog();
                } else {
                    Util.showProgress(this, getString(R.string.progress_requesting), false);
                    saveData2Server();
                }

                break;
            case R.id.rl_select_classes:
                // Class selection is open only to managing roles; the picked list comes back
                // through onActivityResult under LemiActivity.SELECT_CLASS.
                if (getApp().isManageRoles()) {
                    SelClassesActivity2.go2SelClasses(this, false, true, false, true, selClasses);
                }
                break;
            case R.id.rl_select_font_gravity:
                showSelectFontGravityDialog();
                break;
            case R.id.rl_color:
                showColorDialog();
                break;
            case R.id.rl_font_color:
                showSelectFontColorDialog();
                break;
            case R.id.iv_device_cover:
                Intent imageIntent = new Intent(this, ImagePagerActivity.class);
                // Builds the pager's URL list from the screenshot through
                // Util.getImageOriginalList with the "@70q.jpg" argument; this is reachable only
                // after a screenshot made the cover visible.
                imageIntent.putExtra("image_urls", Util.getImageOriginalList(bean.getScreenshot(), "@70q.jpg"));
                startActivity(imageIntent);
                break;
            case R.id.rl_style:
                showModeDialog();
                break;
            case R.id.ly_select_content:
                showContentDialog();
                break;
            case R.id.rl_notice_bg_color:
                showSelectNoticeBgColorDialog();
                break;
            case R.id.iv_sound_small:
                // setProgress fires the volume listener, so the label follows both buttons.
                seekbar_sound.setProgress(0);
                break;
            case R.id.iv_sound_big:
                seekbar_sound.setProgress(100);
                break;
            case R.id.tv_reset_manager:
                resetDeviceDialog.show();
                break;
            default:

                break;
        }
    }

    /**
     * The dialog and adapter are built once and reused; colorNoticeBgIndex and the adapter's
     * selected row change together, so reopening shows the current choice.
     */
    private void showSelectNoticeBgColorDialog() {
        if (colorNoticeBgDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择通知背景颜色");
            if (colorNoticeBgAdapter == null) {
                colorNoticeBgAdapter = new SelectColorAdapter(this, colorNoticeBgData);
                builder.setAdapter(colorNoticeBgAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping the row that is already chosen changes nothing.
                        if (colorNoticeBgIndex != which) {
                            colorNoticeBgIndex = which;
                            colorNoticeBgAdapter.setSelectItem(which);
                            tv_notice_bg_color_name.setText(colorNoticeBgData.get(which).labelname);
                            int color = Color.parseColor(colorNoticeBgData.get(which).id);
                            tv_notice_bg_color.setBackgroundColor(color);
                        }
                    }
                });
            }
            colorNoticeBgDialog = builder.create();
        }
        colorNoticeBgDialog.show();
    }

    /**
     * Same pattern as the background color dialog, over colorFontData and colorFontIndex.
     */
    private void showSelectFontColorDialog() {
        if (colorFontDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择通知字体颜色");
            if (colorFontAdapter == null) {

                colorFontAdapter = new SelectColorAdapter(this, colorFontData);
                builder.setAdapter(colorFontAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (colorFontIndex != which) {
                            colorFontIndex = which;
                            colorFontAdapter.setSelectItem(which);
                            tv_font_color_name.setText(colorFontData.get(which).labelname);
                            int color = Color.parseColor(colorFontData.get(which).id);
                            tv_font_color.setBackgroundColor(color);
                        }
                    }
                });
            }
            colorFontDialog = builder.create();
        }
        colorFontDialog.show();
    }

    /**
     * Built once and cached, with fontGravityIndex as the initial check; a tap both closes the
     * dialog and applies the pick.
     */
    private void showSelectFontGravityDialog() {
        if (fontGravityDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择通知对齐方式");
            builder.setSingleChoiceItems(fontGravityArray, fontGravityIndex,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // fontGravityDialog is assigned before the first show, so it is set by
                            // the time a click arrives.
                            fontGravityDialog.dismiss();
                            if (fontGravityIndex != which) {
                                fontGravityIndex = which;
                                tv_font_gravity.setText(fontGravityArray[fontGravityIndex]);
                            }
                        }
                    });
            fontGravityDialog = builder.create();
        }
        fontGravityDialog.show();
    }


    /**
     * Built once from contentData's flags at first open. Each toggle is written to contentData at
     * once, so Cancel closes without undoing it, and the confirm button only refreshes the summary
     * text.
     */
    private void showContentDialog() {
        if (selectContentdialog != null && selectContentdialog.isShowing()) {
            selectContentdialog.dismiss();
        }
        if (selectContentdialog == null) {
            boolean[] isChecked = new boolean[contentData.size()];
            String[] options = new String[contentData.size()];
            for (int i = 0; i < contentData.size(); i++) {
                options[i] = contentData.get(i).labelname;
                isChecked[i] = contentData.get(i).isSelect;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("轮播内容选择");

            builder.setMultiChoiceItems(options, isChecked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    contentData.get(which).isSelect = isChecked;
                }
            }).setPositiveButton("确认", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String contents = getSelectAutoContents();
                    tv_play_content.setText(contents);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            selectContentdialog = builder.create();
        }
        selectContentdialog.show();
    }

    /**
     * Unlike the other dialogs, this one is rebuilt on every call, so its checked row matches
     * cutModeSelIndex and it lists the modes for deviceType.
     */
    private void showModeDialog() {
        if (selectModedialog != null && selectModedialog.isShowing()) {
            selectModedialog.dismiss();
        }
        if (selectModedialog == null) {

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("模式选择");

        List<LabelBean> labelBeans;
        if ("0".equals(deviceType)) {
            labelBeans = modeBanpaiData;
        } else {
            labelBeans = modeXiaopaiData;
        }

        String[] options = new String[labelBeans.size()];

        for (int i = 0; i < labelBeans.size(); i++) {
            options[i] = labelBeans.get(i).labelname;
        }
        builder.setSingleChoiceItems(options, cutModeSelIndex,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new pick updates the index, the label, and whether the LED row shows,
                        // using the same index rules as setIntentData; the LED checkbox keeps its
                        // previous state.
                        dialog.dismiss();
                        if (cutModeSelIndex != which) {
                            cutModeSelIndex = which;

                            String modeStr;
                            if ("0".equals(deviceType)) {
                                modeStr = modeBanpaiData.get(which).labelname;
                                if (cutModeSelIndex == 7 || cutModeSelIndex == 8) {
                                    rl_led_show.setVisibility(View.VISIBLE);
                                } else {
                                    rl_led_show.setVisibility(View.GONE);
                                }
                            } else {
                                modeStr = modeXiaopaiData.get(which).labelname;
                                if (cutModeSelIndex == 5) {
                                    rl_led_show.setVisibility(View.VISIBLE);
                                } else {
                                    rl_led_show.setVisibility(View.GONE);
                                }
                            }

                            tv_device_mode.setText(modeStr);
                        }
                    }
                });
        selectModedialog = builder.create();
        selectModedialog.show();
    }

    /**
     * The adapter and dialog are created once over the list matching deviceType, the same list
     * setColorData2View reads, and are reused on every later open.
     */
    private void showColorDialog() {
        if (selectColordialog != null && selectColordialog.isShowing()) {
            selectColordialog.dismiss();
        }
        if (selectColordialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("颜色选择");
            if (colorAdapter == null) {
                if ("0".equals(deviceType)) {
                    colorAdapter = new SelectColorAdapter(this, colorBanpaiData);
                } else {
                    colorAdapter = new SelectColorAdapter(this, colorXiaopaiData);
                }
                builder.setAdapter(colorAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cutColorSelIndex != which) {
                            cutColorSelIndex = which;
                            colorAdapter.setSelectItem(which);
                            setColorData2View();
                        }
                    }
                });
            }
            selectColordialog = builder.create();
        }
        selectColordialog.show();
    }


    /**
     * Extra confirmation before a save that also carries selected classes; a new dialog is built
     * each time, unlike the leave and reset dialogs.
     */
    private void showIsSureSelClassDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), "是否将此配置应用到其他设备？");
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                Util.showProgress(PlayDetailActivity.this, getString(R.string.progress_requesting), false);
                saveData2Server();
            }
        });
        deleteDialog.show();
    }


    /**
     * Posts the settings from getParams_2, plus a "body" array when classes are selected; each
     * entry holds the class id and type "1" if that id equals the current user's sid, else "0". On
     * code "0" it copies state into bean and sets result 1 but keeps the screen open.
     */
    private void saveData2Server() {
        JSONObject jsonObject = getParams_2().getJsonObject();
        String sid = getApp().getMy().getSid();

        try {
            if (selClasses != null && selClasses.size() > 0) {
                JSONArray array = new JSONArray();
                for (Classes item : selClasses) {
                    String id = item.getClassid();
                    JSONObject object = new JSONObject();
                    object.put("id", id);
                    object.put("type", id.equals(sid) ? "1" : "0");
                    array.put(object);
                }
                jsonObject.put("body", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // Hides the progress dialog shown by the caller before anything else, in both
                // callbacks.
                Util.hideProgress();
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                try {
                    // getString throws when "code" is missing, which falls into the catch and
                    // reports failure like any non-"0" code.
                    if ("0".equals(response.getString("code"))) {
                        setBeanData();
                        // Result code 1 carries no intent; a later setResult before finishing,
                        // such as the leave dialog's, replaces it.
                        setResult(1);
                        Util.toast("操作成功，为确保设置生效，请稍后重启设备！");
                    } else {
                        Util.toast(getString(R.string.error_save_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(getString(R.string.error_save_fail));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Sends cmd "90" with ACTION_TWO. model and color go out 1-based (index 2 becomes "3"), align
     * goes 0-based, and autoplay carries ids, not names. It reads bean.getDeviceid, so bean must
     * be non-null, which onClick checks.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "90");
        req.put("action", ActionUtils.ACTION_TWO);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("deviceid", bean.getDeviceid());
        req.put("model", String.valueOf(cutModeSelIndex + 1));
        req.put("autoplay", getSelectAutoContentIds());
        req.put("color", String.valueOf(cutColorSelIndex + 1));
        req.put("colorStyle", cb_color.isChecked() ? "1" : "0");
        req.put("cartoonMode", cb_cartoon.isChecked() ? "1" : "0");
        req.put("volume", (seekbar_sound.getProgress()) + "");

        req.put("ledFull", cb_led_screen.isChecked() ? "1" : "0");

        if (fontSize >= MIN_SIZE) {
            req.put("sizeflag", String.valueOf(fontSize));
        }

        if (colorFontIndex > -1) {
            req.put("fontColor", String.valueOf(colorFontIndex + 1));
        }
        req.put("align", String.valueOf(fontGravityIndex));
        if (colorNoticeBgIndex > -1) {
            req.put("colorflag", String.valueOf(colorNoticeBgIndex + 1));
        }

        return req;
    }

    /**
     * Posts the reset command for this device; only a toast reports the outcome, and the widgets
     * keep their current values.
     */
    private void saveResetData2Server() {
        JSONObject jsonObject = getResetParams().getJsonObject();
        LogUtil.d(TAG, "saveResetData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "saveResetData2Server: response=" + response);
                try {
                    if ("0".equals(response.getString("code"))) {
                        Util.toast(getString(R.string.ok_save_success));
                    } else {
                        Util.toast(getString(R.string.error_save_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(getString(R.string.error_save_fail));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Same cmd, tid, cid and deviceid as the save request, but a different action and no settings.
     */
    private JsonRequest getResetParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "90");
        req.put("action", ActionUtils.ACTION_UPDATE_ORDER_NAME);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("deviceid", bean.getDeviceid());
        return req;
    }

    /**
     * Every finish, the leave dialog's included, plays the left-to-right slide.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * Handles only SELECT_CLASS results that carry data; a missing "selectData" extra sets
     * selClasses to null, which the save check in onClick treats as no classes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null)
            switch (requestCode) {
                case LemiActivity.SELECT_CLASS:
                    selClasses = data.getParcelableArrayListExtra("selectData");
                    if (selClasses != null) {
                        showClassName();
                    }
                    break;
                default:
                    break;
            }
    }

    /**
     * Joins the class names with "," in selection order and removes the trailing comma; an empty
     * list clears the text.
     */
    private void showClassName() {
        String className = "";
        for (Classes classes : selClasses) {
            className += classes.getClassname() + ",";
        }
        if (className.endsWith(",")) {
            className = className.substring(0, className.length() - 1);
        }

        tv_show_classes.setText(className);
    }

    /**
     * Joins the class ids with "," but skips any equal to the current user's sid; ids 7 and 9 with
     * sid 9 give "7".
     */
    private String getClassIds() {
        String classIds = "";
        String sid = LemiApp.getInstance().getMy().getSid();
        for (Classes classes : selClasses) {
            if (!sid.equals(classes.getClassid()))
                classIds += classes.getClassid() + ",";
        }
        if (classIds.endsWith(",")) {
            classIds = classIds.substring(0, classIds.length() - 1);
        }
        return classIds;
    }

    /**
     * Starts page and duration tracking under the key mxVersion + TAG; onPause ends both with the
     * same key, so the two must change together.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
