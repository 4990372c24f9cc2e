/*
 * Shows a management screen for one published activity: its counters and title, plus actions to
 * share it, export its sign-up sheet, close sign-up, request sponsorship, edit it or start a new
 * one. Activity data enters through newInstance, which copies Intent extras into the arguments
 * Bundle, and onCreate copies that Bundle into string fields that every later action reads.
 * onCreateView binds the views, fills the counters, builds the export popup and the share link, so
 * those must exist before any click reaches onClick. Each server action builds a JsonRequest,
 * posts it through MyRequest and checks isAdded before touching resources in its callbacks, while
 * the file download reports back through handler. The email and sponsorship popups are built only
 * when opened, so their input fields stay null until then.
 */
package com.norneren.more.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.leme.jf.client.model.FileInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.more.activity.ActivityDetailActivity;
import com.norneren.more.activity.PublishDetailActivity;
import com.norneren.more.activity.PublishThemeActivity;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.net.downloader.DownloadService;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：发布管理
 */
public class PublishManageFragment extends Fragment implements View.OnClickListener {
    /**
     * Serves as the log tag and is also passed to MyRequest.requestPost as the request tag for
     * every post this fragment makes.
     */
    private static final String TAG = PublishManageFragment.class.getSimpleName();

    /**
     * The activity fields below are filled in onCreate from the arguments and may be null when the
     * launching Intent lacked the key. reality_num and state are compared with equals by the
     * export and sponsor buttons, so both must be non-null by the time those buttons are tapped.
     */
    private String id;//活动ID
    private String address;//活动地点
    private String name; //活动主题
    private String time;//活动时间
    private String endtime;//活动截止时间
    private String reality_num;//报名人数
    private String content;//活动内容
    private String price;  //报名费用
    private String praisestate;//赞的状态
    private String praisecount;//赞数
    private String state;//活动是否过期标志
    private String actionlogstate;//评论状态
    private String sponsorstate;//赞助状态
    private String logo;//活动logo
    private String applytime;//报名截止时间
    private String replytotal;//评论总数
    private String viewtotal;//浏览总数
    private String sharetotal;//分享总数

    /**
     * Set by downLoadXLS to the activity name plus ".xls". handler reads it to build the success
     * path, so it must be set before EXPORT_SUCC is posted.
     */
    private String fileName; //名片文件名

    /**
     * Animated content of the export popup. It is started on show and cleared on each dismiss.
     */
    private LinearLayout ll_popup;
    /**
     * Content of the email popup. It is replaced each time the send-email button rebuilds that
     * popup.
     */
    private LinearLayout ll_popup2;
    /**
     * Content of the sponsorship popup. It is replaced each time support() rebuilds that popup.
     */
    private LinearLayout ll_popupSupport;

    private TextView tv_publish_signup;//报名人数
    private TextView tv_publish_watch;//浏览次数
    private TextView tv_publish_reply;//评论数
    private TextView tv_publish_share;//分享数
    private TextView tv_publish_praise;//赞数
    private TextView tv_publish_title;//标题

    /**
     * Assigned only when the email popup is built. onClick's send case and hideSoftInputView read
     * it, so it is null before the first "send email" tap.
     */
    private EditText email;//输入邮箱的控件
    /**
     * Assigned only in support(). doSupport and the sponsorship success callback read it, so it
     * must be set before a sponsorship request goes out.
     */
    private EditText mMoney;//赞助金额
    private EditText mContent;//赞助详情
    /**
     * Built in onCreateView from the activity id and the current cid. It is the link handed to
     * onekeyShare.
     */
    private String url;//分享网址

    /**
     * Created once per view in initPopWindow and reused. pop2 and popSupport are created again
     * every time they open.
     */
    private PopupWindow pop = null;
    private PopupWindow pop2 = null;
    private PopupWindow popSupport = null;
    private AlertDialogUtil alertDialogUtil;
    /**
     * Becomes true only when onActivityResult receives an edited theme. isRefreshList exposes it
     * to the host.
     */
    private boolean flag = false;//修改主题、截至时间
    /**
     * Message codes that downLoadXLS's listener posts to handler.
     */
    private final int EXPORT_SUCC = 1;
    private final int EXPORT_FAILED = 2;
    /**
     * Written by create2DCode and read by saveQrCodePicture. If encoding fails, the earlier bitmap
     * is kept, which may still be null.
     */
    private Bitmap mShareCodeBitmap;
    private
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EXPORT_SUCC:
                    // Rebuilds the same path that downLoadXLS saves to, so the toast shows where
                    // the sheet was written.
                    String path = Environment.getExternalStorageDirectory() +
                            "/mixin/Export/" + fileName;
                    LogUtil.d(TAG, path);
                    // A message can arrive after the fragment is detached. getResources would then
                    // throw, so both branches check isAdded first.
                    if (isAdded()) Util.toast(getResources().getString(R.string.ok_export) + path);
                    break;
                case EXPORT_FAILED:
                    if (isAdded()) Util.toast(getResources().getString(R.string.error_save_fail));
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ShareSDK initialization runs before any share dialog can be opened from this screen.
        ShareSDK.initSDK(getActivity());
        // Keys such as city, province, ptid and enter_num are stored by newInstance but not read
        // here. They stay in the arguments, and modify() forwards the whole Bundle.
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getString("id");
            name = bundle.getString("name");
            time = bundle.getString("time");
            endtime = bundle.getString("endtime");
            address = bundle.getString("address");
            reality_num = bundle.getString("reality_num");
            replytotal = bundle.getString("replytotal");
            praisecount = bundle.getString("praisecount");
            sharetotal = bundle.getString("sharetotal");
            viewtotal = bundle.getString("viewtotal");
            content = bundle.getString("content");
            logo = bundle.getString("logo");
            price = bundle.getString("price");
            praisestate = bundle.getString("praisestate");
            state = bundle.getString("state");
            actionlogstate = bundle.getString("actionlogstate");
            sponsorstate = bundle.getString("sponsorstate");
            // The Bundle key "apply_time" fills the field applytime. watch() sends it on under the
            // extra name "applytime".
            applytime = bundle.getString("apply_time");
        }
    }

    /**
     * 由Intent中的活动信息创建Fragment
     *
     * @param argument 活动信息
     */
    public static PublishManageFragment newInstance(Intent argument) {
        // Copies a fixed list of string extras. An extra the Intent lacks is stored as null, and
        // onCreate then reads it back as null.
        Bundle bundle = new Bundle();
        bundle.putString("id", argument.getStringExtra("id"));
        bundle.putString("content", argument.getStringExtra("content"));
        bundle.putString("time", argument.getStringExtra("time"));
        bundle.putString("address", argument.getStringExtra("address"));
        bundle.putString("name", argument.getStringExtra("name"));
        bundle.putString("logo", argument.getStringExtra("logo"));
        bundle.putString("price", argument.getStringExtra("price"));
        bundle.putString("apply_time", argument.getStringExtra("apply_time"));
        bundle.putString("endtime", argument.getStringExtra("endtime"));
        bundle.putString("city", argument.getStringExtra("city"));
        bundle.putString("province", argument.getStringExtra("province"));
        bundle.putString("cityid", argument.getStringExtra("cityid"));
        bundle.putString("provinceid", argument.getStringExtra("provinceid"));
        bundle.putString("ptid", argument.getStringExtra("ptid"));
        bundle.putString("enter_num", argument.getStringExtra("enter_num"));
        bundle.putString("state", argument.getStringExtra("state"));
        bundle.putString("actionlogstate", argument.getStringExtra("actionlogstate"));
        bundle.putString("sponsorstate", argument.getStringExtra("sponsorstate"));
        bundle.putString("reality_num", argument.getStringExtra("reality_num"));
        bundle.putString("replytotal", argument.getStringExtra("replytotal"));
        bundle.putString("praisecount", argument.getStringExtra("praisecount"));
        bundle.putString("viewtotal", argument.getStringExtra("viewtotal"));
        bundle.putString("sharetotal", argument.getStringExtra("sharetotal"));
        bundle.putString("praisestate", argument.getStringExtra("praisestate"));
        // The Bundle is attached through setArguments, so it survives the fragment being recreated
        // and onCreate can read it again.
        PublishManageFragment publishManageFragement = new PublishManageFragment();
        publishManageFragement.setArguments(bundle);
        return publishManageFragement;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ly_more_publish_manager, null);
        // initView must run before showData, because showData writes into the text views that
        // initView looks up.
        initView(view);
        showData();
        // The export popup is built here. The export buttons in onClick assume pop and ll_popup
        // already exist.
        initPopWindow();
        // Computed once at view creation. A null id or cid ends up as the text "null" inside the
        // link.
        url = "http://www.app-host.example/share?id=" + id + "&t=4&s=1&cid=" + LemiApp.getInstance().getCid() + "&ct=a";
        return view;
    }

    /**
     * 注册控件
     *
     * @param view Layout布局
     */
    private void initView(View view) {
        tv_publish_signup = (TextView) view.findViewById(R.id.tv_publish_signup);
        tv_publish_watch = (TextView) view.findViewById(R.id.tv_publish_watch);
        tv_publish_reply = (TextView) view.findViewById(R.id.tv_publish_reply);
        tv_publish_share = (TextView) view.findViewById(R.id.tv_publish_share);
        tv_publish_praise = (TextView) view.findViewById(R.id.tv_publish_praise);
        tv_publish_title = (TextView) view.findViewById(R.id.tv_publish_title);

        // All seven action buttons share onClick, which dispatches on the view id.
        view.findViewById(R.id.tv_more_publish_share).setOnClickListener(this);
        view.findViewById(R.id.tv_more_publish_export).setOnClickListener(this);
        view.findViewById(R.id.tv_more_look).setOnClickListener(this);
        view.findViewById(R.id.tv_more_close_signup).setOnClickListener(this);
        view.findViewById(R.id.tv_more_support).setOnClickListener(this);
        view.findViewById(R.id.tv_modify).setOnClickListener(this);
        view.findViewById(R.id.tv_more_publish_again).setOnClickListener(this);
    }

    /**
     * 初始化导出名片和上传导出名片到邮箱的PopupWindow
     */
    private void initPopWindow() {
        // Focusable and outside-touchable, together with a background drawable, let a tap outside
        // the popup dismiss it. The same setup is repeated for pop2 and popSupport.
        pop = new PopupWindow(getActivity());//获取传递过来的Context
        View view = getActivity().getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        // The buttons come from a generic popup layout and are relabeled. The camera id now means
        // save to phone, and the Photo id means send by email, which is how onClick treats them.
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        bt1.setText(getResources().getString(R.string.txt_publish_save_phone));
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        bt2.setText(getResources().getString(R.string.txt_publish_send_email));
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

        bt1.setOnClickListener(this);
        bt2.setOnClickListener(this);
        bt3.setOnClickListener(this);
    }

    /**
     * 展示活动内容
     */
    private void showData() {
        /**
         * 报名人数、浏览、点赞、分享、评论的数字颜色不一样、使用SpannableString
         */
        tv_publish_signup.setText(span(2, getResources().getString(R.string.txt_publish_signup) + "\n\n" + reality_num));
        // span's pos counts characters from the start of the whole string, not from the number.
        // With a two-character label, "XX 5" places 5 at index 3, and "XX\n\n12" is coloured from
        // index 2, which covers the two line breaks and 12. A praise offset of 2 fits a
        // one-character label. A null count is shown as the text "null".
        tv_publish_watch.setText(span(3, getResources().getString(R.string.txt_publish_read) + " " + viewtotal));
        tv_publish_praise.setText(span(2, getResources().getString(R.string.txt_publish_praise) + " " + praisecount));
        tv_publish_share.setText(span(3, getResources().getString(R.string.home_share_button_text) + " " + sharetotal));
        tv_publish_reply.setText(span(3, getResources().getString(R.string.txt_publish_comment) + " " + replytotal));
        tv_publish_title.setText(name);
    }

    /***
     * 更改TextView部分颜色
     *
     * @param pos  关键字开始的位置
     * @param data 须要更改的内容
     */
    private SpannableString span(int pos, String data) {
        // Colours from pos to the end of the text. For "ab 12", a pos of 3 colours "12". A pos
        // greater than the text length makes setSpan throw IndexOutOfBoundsException.
        SpannableString ss = new SpannableString(data);
        ForegroundColorSpan Span = new ForegroundColorSpan(Color.rgb(255, 84, 84));
        // SPAN_EXCLUSIVE_INCLUSIVE means text appended at the end would also take the colour,
        // while text inserted at pos would not.
        ss.setSpan(Span, pos, data.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return ss;
    }

    /**
     * 下载名片的请求参数
     * 导出名片到邮箱的请求参数
     *
     * @param id    活动ID
     * @param email 邮箱
     */
    private JsonRequest doExport(String id, String email) {
        // Saving to the phone and sending by email use the same command and action values. The
        // only difference is whether the email key is present, and sendEmail's success branch
        // tests the same null.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");
        req.put("action", "12");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        req.put("activityid", id);
        if (email != null) req.put("email", email);
        return req;
    }

    /**
     * 导出活动名片
     *
     * @param view 整个界面的Layout
     */
    private void export(View view) {
        // Opens the same export popup as the export button, but without checking that anyone has
        // signed up.
        ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 查看活动详情
     *
     * @param view Layout布局
     */
    private void watch(View view) {
        // Builds the same detail Intent as the tv_more_look case, with applytime added. The
        // "content" extra carries the activity name, not its content.
        Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("replytotal", replytotal);
        intent.putExtra("praisecount", praisecount);
        intent.putExtra("praisestate", praisestate);
        intent.putExtra("sponsorstate", sponsorstate);
        intent.putExtra("loc", address);
        intent.putExtra("content", name);
        intent.putExtra("time", time);
        intent.putExtra("price", price);
        intent.putExtra("applytime", applytime);
        intent.putExtra("state", state);
        intent.putExtra("actionlogstate", actionlogstate);
        intent.putExtra("me", "me");
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_popupwindows_send:
                String regex = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(email.getText().toString().trim());
                if (matcher.matches()) {
                    // 验证成功
                    sendEmail(id, email.getText().toString().trim());
                    // The popup is dismissed only after valid input, so a rejected address stays
                    // open for the user to correct.
                    pop2.dismiss();
                    ll_popup2.clearAnimation();
                } else {
                    // 验证失败
                    Util.toast(getResources().getString(R.string.error_publish_input_right_email));
                }
                break;
            case R.id.item_popupwindows_cancel2:
                // Uses the email field's window token. This case is reachable only from the email
                // popup, so that field is already set.
                hideSoftInputView();
                pop2.dismiss();
                ll_popup2.clearAnimation();
                break;
            case R.id.item_support_ok:
                // The amount must be at least 1. "" asks for an amount, "0.5" and "0" are rejected
                // as too small, and "3.2" and "12" send the request. ".5" also passes, because its
                // integer part is "" rather than "0". In the branch without a dot, Integer.valueOf
                // throws NumberFormatException on text that is not a whole number within int
                // range.
                String count = mMoney.getText().toString().trim();
                if (Util.isBlank(count)) {
                    Util.toast(getResources().getString(R.string.error_publish_no_money));
                } else if (count.contains(".")) {
                    if (count.substring(0, count.indexOf(".")).equals("0")) {
                        Util.toast(getResources().getString(R.string.error_publish_money_no_enough));
                    } else {
                        doSupportReq();
                    }
                } else if (Integer.valueOf(count) < 1) {
                    Util.toast(getResources().getString(R.string.error_publish_money_no_enough));
                } else {
                    doSupportReq();
                }
                break;
            case R.id.item_support_cancel:
                popSupport.dismiss();
                ll_popupSupport.clearAnimation();
                break;
            // Passing a null email tells sendEmail to download the sheet instead of mailing it.
            case R.id.item_popupwindows_camera:
                sendEmail(id, null);
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            // The email popup and its EditText are rebuilt on every tap, so email always points at
            // the field currently on screen.
            case R.id.item_popupwindows_Photo:
                pop.dismiss();
                ll_popup.clearAnimation();
                pop2 = new PopupWindow(getActivity());//获取传递过来的Context
                // ADJUST_RESIZE keeps the email field above the soft keyboard.
                pop2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                View view2 = getActivity().getLayoutInflater().inflate(R.layout.item_pop_email, null);
                ll_popup2 = (LinearLayout) view2.findViewById(R.id.ll_popup2);

                pop2.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                pop2.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                pop2.setBackgroundDrawable(new BitmapDrawable());
                pop2.setFocusable(true);
                pop2.setOutsideTouchable(true);
                pop2.setContentView(view2);

                email = (EditText) view2.findViewById(R.id.item_popupwindows_email);
                Button send = (Button) view2.findViewById(R.id.item_popupwindows_send);
                Button cancel = (Button) view2.findViewById(R.id.item_popupwindows_cancel2);

                send.setOnClickListener(this);
                cancel.setOnClickListener(this);

                ll_popup2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
                // view is the tapped button. It only provides the window that the popup is shown
                // at the bottom of.
                pop2.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.item_popupwindows_cancel:
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            case R.id.tv_modify://修改
                modify();
                break;
            case R.id.tv_more_publish_share://分享
                // The share text takes the form time@address，name, and onekeyShare uses it as the
                // body.
                String content = time + "@" + address + "，" + name;
                onekeyShare(url, content);
                break;
            case R.id.tv_more_publish_export://导出名片
                // This is a string comparison. Only the exact text "0" blocks the export, and a
                // null reality_num throws here.
                if (reality_num.equals("0")) {
                    Util.toast(getResources().getString(R.string.error_publish_no_signup));
                } else {
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
                    pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.tv_more_look://浏览
                // Repeats watch()'s Intent except for the applytime extra.
                Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("replytotal", replytotal);
                intent.putExtra("praisecount", praisecount);
                intent.putExtra("praisestate", praisestate);
                intent.putExtra("sponsorstate", sponsorstate);
                intent.putExtra("loc", address);
                intent.putExtra("content", name);
                intent.putExtra("time", time);
                intent.putExtra("price", price);
                intent.putExtra("state", state);
                intent.putExtra("actionlogstate", actionlogstate);
                intent.putExtra("me", "me");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_more_support://赞助
                support(view);
                break;
            case R.id.tv_more_publish_again://再发一个
                publishMore(view);
                break;
            case R.id.tv_more_close_signup://关闭报名
                closeSignup();
                break;
        }
    }

    /**
     * 发起赞助的请求参数
     */
    private JsonRequest doSupport() {
        // Reads mMoney and mContent, so it is valid only after support() has built the sponsorship
        // popup. It sends the activity under the key "id", whereas doClose uses "masterid".
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");
        req.put("action", "16");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        req.put("id", id);
        req.put("sponsormoney", mMoney.getText().toString().trim());
        req.put("sponsorexplain", mContent.getText().toString().trim());
        return req;
    }

    /**
     * 请求发起赞助
     */
    private void doSupportReq() {
        // The popup closes before the progress dialog appears, so only the progress dialog stays
        // visible while the request runs.
        popSupport.dismiss();
        ll_popupSupport.clearAnimation();
        Util.showProgress(getActivity(), getResources().getString(R.string.progress_requesting));
        JSONObject request = doSupport().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.app-host.example/jsonclient", request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                Util.hideProgress();
                // hideProgress runs before this check, so the progress dialog is cleared even when
                // the fragment is already detached.
                if (!isAdded()) return;
                try {
                    // getString throws JSONException when "code" is absent. The catch only prints
                    // it, so the user sees no message in that case.
                    JSONObject jo = new JSONObject(response.toString());
                    if ("0".equals(jo.getString("code"))) {
                        // The amount is read again from mMoney, which still holds the closed
                        // popup's field, so the link carries the value that was sent.
                        String shareurl = "http://www.app-host.example/share?id=" + id + "&t=4&amount=" + mMoney.getText().toString().trim() + "&ct=a";
                        String title = LemiApp.getInstance().getMy().getUserName() + "邀您赞助(" + name + ")";
                        OnekeyShare oks = new OnekeyShare();
                        // title标题，在印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间等使用
                        oks.setTitle(title);
                        // text是分享文本，所有平台都需要这个字段
                        oks.setText(mContent.getText().toString().trim());
                        //分享网络图片，新浪微博分享网络图片需要通过审核后申请高级写入接口，否则请注释掉测试新浪微博
                        ArrayList<String> images = setImage(logo);
                        // setImage returns null for a missing or short logo. When it returns
                        // paths, only the first is used as the share image.
                        if (images != null && !images.isEmpty())
                            oks.setImageUrl(images.get(0));
                        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
                        oks.setTitleUrl(shareurl);
                        // url仅在微信（包括好友和朋友圈）中使用
                        oks.setUrl(shareurl);
                        // site是分享此内容的网站名称，仅在QQ空间使用
                        oks.setSite(getResources().getString(R.string.app_name));
                        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
                        oks.setSiteUrl(shareurl);
                        // setSilent, setDialogMode and disableSSOWhenAuthorize configure
                        // OnekeyShare exactly as onekeyShare does, so both share dialogs behave
                        // alike.
                        oks.setSilent(true);
                        oks.setShareFromQQAuthSupport(false);
                        oks.setTheme(OnekeyShareTheme.CLASSIC);
                        oks.setDialogMode();
                        oks.disableSSOWhenAuthorize();
                        // 启动分享界面
                        oks.show(getActivity());
                    } else
                        Util.toast(getResources().getString(R.string.error_save_fail));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network failures always clear the progress dialog. The toast is shown only while
                // the fragment is attached.
                LogUtil.d(TAG, error);
                Util.hideProgress();
                if (isAdded())
                    Util.toast(R.string.error_network_wrong);
            }
        });
    }

    private void downLoadXLS(String url) {
        // The name comes from the activity's name field. Any existing file of that name is deleted
        // first, so the download writes a fresh copy.
        fileName = name + ".xls";
        File fileDir = new File(Environment.getExternalStorageDirectory() + "/mixin/Export");
        if (!fileDir.exists())
            fileDir.mkdirs();
        File file = new File(Environment.getExternalStorageDirectory() + "/mixin/Export/" + fileName);
        if (file.exists())
            file.delete();

        List<FileInfo> fileInfos = new ArrayList<>();
        // The download list holds one entry, named fileName and pointing at the trimmed server
        // URL.
        fileInfos.add(new FileInfo(fileName, url.trim()));

        // The listener never touches views. It only posts EXPORT_SUCC or EXPORT_FAILED to handler,
        // which shows the result on the handler's thread.
        DownloadService downloadService = new DownloadService(fileDir.getAbsolutePath(), fileInfos, new DownloadService.DownloadStateListener() {
            @Override
            public void onDownloadSize(int size, int maxSize) {
            }

            @Override
            public void onFinish() {
                handler.sendEmptyMessage(EXPORT_SUCC);
            }

            @Override
            public void onFailed() {
                LogUtil.d(TAG, "download onFailed()");
                handler.sendEmptyMessage(EXPORT_FAILED);
            }
        });
        // The context is set before startDownload, because the service receives it only through
        // this setter.
        downloadService.setContext(getActivity());
        downloadService.startDownload("");
    }

    /**
     * 发送OR下载名片请求
     *
     * @param id    活动ID
     * @param email 邮箱号
     */
    public void sendEmail(String id, final String email) {
        // Shared by both export choices. A null email downloads the sheet from the returned
        // xlsurl, while a non-null email only confirms with a toast. A non-zero code shows
        // nothing.
        Util.showProgress(getActivity(), getResources().getString(R.string.progress_requesting));
        JSONObject request = doExport(id, email).getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.app-host.example/jsonclient", request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                Util.hideProgress();
                try {
                    JSONObject jo = new JSONObject(response.toString());
                    if ("0".equals(jo.getString("code"))) {
                        if (email == null) {
                            // Without an xlsurl key the request succeeds silently, and no download
                            // starts.
                            if (jo.has("xlsurl"))
                                downLoadXLS(jo.getString("xlsurl"));
                        } else if (isAdded()) {
                            Util.toast(getResources().getString(R.string.ok_export_email) + email);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
                if (isAdded())
                    Util.toast(R.string.error_network_wrong);
            }
        });
    }

    /**
     * 关闭报名提示框
     */
    private void closeSignup() {
        // A new dialog is made on each tap and kept in the field, so that close() and the cancel
        // button can dismiss it.
        alertDialogUtil = new AlertDialogUtil(getActivity());
        alertDialogUtil.setTitle(getResources().getString(R.string.more_publish_close_signup));
        alertDialogUtil.setContent(getResources().getString(R.string.txt_publish_close_signup));
        alertDialogUtil.setConfirmClickListener(getResources().getString(R.string.txt_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        alertDialogUtil.setCancelClickListener(getResources().getString(R.string.txt_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogUtil.dismiss();
            }
        });
        alertDialogUtil.show();
    }

    /**
     * 关闭报名
     */
    public void close() {
        // The dialog is dismissed before the request, and the success callback calls dismiss on
        // the same instance again.
        alertDialogUtil.dismiss();
        Util.showProgress(getActivity(), getResources().getString(R.string.progress_requesting));
        JSONObject request = doClose().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.app-host.example/jsonclient", request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                Util.hideProgress();
                try {
                    JSONObject jo = new JSONObject(response.toString());
                    if ("0".equals(jo.getString("code"))) {
                        // The toast reports the server result, but the local state and the
                        // counters are not updated.
                        if (isAdded()) Util.toast(getResources().getString(R.string.ok_save_success));
                    } else if (isAdded()) {
                        Util.toast(getResources().getString(R.string.error_save_fail));
                    }
                    alertDialogUtil.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
                if (isAdded())
                    Util.toast(R.string.error_network_wrong);
            }
        });
    }

    /**
     * 提前关闭活动
     */
    private JsonRequest doClose() {
        // Refers to the activity as "masterid", unlike the "id" and "activityid" keys used by the
        // other requests.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");
        req.put("action", "14");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        req.put("masterid", id);
        return req;
    }

    /**
     * 活动赞助
     *
     * @param view
     */
    private void support(final View view) {
        // Checks run in order. state "0" stops with the already-closed message, then a past
        // endtime stops with the timeout message, and only then does the popup open.
        // onActivityResult can update endtime, so an edited deadline applies here.
        if (state.equals("0")) {
            Util.toast(getResources().getString(R.string.error_publish_ready_close));
        } else if (Util.isPast(endtime, null)) {
            Util.toast(getResources().getString(R.string.error_publish_timeout));
        } else {
            popSupport = new PopupWindow(getActivity());//获取传递过来的Context
            popSupport.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            View viewSupport = getActivity().getLayoutInflater().inflate(R.layout.item_pop_support, null);
            ll_popupSupport = (LinearLayout) viewSupport.findViewById(R.id.ll_popup_support);

            popSupport.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popSupport.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popSupport.setBackgroundDrawable(new BitmapDrawable());
            popSupport.setFocusable(true);
            popSupport.setOutsideTouchable(true);
            popSupport.setContentView(viewSupport);

            mMoney = (EditText) viewSupport.findViewById(R.id.item_popupwindows_money);
            mContent = (EditText) viewSupport.findViewById(R.id.item_popupwindows_content);
            Button finish = (Button) viewSupport.findViewById(R.id.item_support_ok);
            Button cancel = (Button) viewSupport.findViewById(R.id.item_support_cancel);

            finish.setOnClickListener(this);
            cancel.setOnClickListener(this);

            // Only the description field filters emoji input. The amount field has no filter here.
            mContent.setFilters(new InputFilter[]{new EmojiFilter()});

            ll_popupSupport.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
            // Unlike the export and email popups, this one is centred on screen.
            popSupport.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 创建二维码
     */
    public Bitmap create2DCode(String str) {
        // Encodes str as a 300 by 300 QR matrix and copies it row by row into ARGB pixels. Pixel
        // (x, y) goes to index y*w+x, so with w 300, (5, 2) lands at 605. On WriterException it
        // returns the previous bitmap, which may be null.
        try {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
          /*
            1.str是要生成的二维码文字
            2.BarcodeFormat.QR_CODE:二维码
            3,4.设置二维码的长宽
         */
            BitMatrix bitMatrix = multiFormatWriter.encode(str, BarcodeFormat.QR_CODE, 300, 300);
            int w = bitMatrix.getWidth();//获取生成二维码的宽度
            int h = bitMatrix.getHeight();//获取生成二维码的高度
            int[] pixels = new int[w * h];//定义数组长度为宽高的积，用于记录所有像素点

            //循环像素点
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (bitMatrix.get(x, y)) {//如果有黑块点，记录为黑色
                        pixels[y * w + x] = 0xff000000;
                    } else {//如果没有黑块点，记录为白色
                        pixels[y * w + x] = 0xffffffff;
                    }
                }
            }
            // The bitmap is kept in mShareCodeBitmap as well as returned, so that
            // saveQrCodePicture can write it later.
            mShareCodeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//生成一个Bitmap对象
            mShareCodeBitmap.setPixels(pixels, 0, w, 0, 0, w, h);//将像素点赋值给生成Bitmap图片
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return mShareCodeBitmap;//返回Bitmap对象
    }


    /**
     * 保存QR_Code到本地路径
     */
    private void saveQrCodePicture() {
        // Writes to download/<name>.jpg under external storage. An existing file is deleted, and
        // the FileOutputStream then creates it again.
        File fileDir = new File(Environment.getExternalStorageDirectory() + "/mixin/download");
        if (!fileDir.exists())
            fileDir.mkdirs();
        File file = new File(Environment.getExternalStorageDirectory() + "/mixin/download/" + name + ".jpg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            file.delete();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // When no QR bitmap exists, a toast asks for one and nothing is written. Otherwise it is
        // saved as JPEG at quality 100.
        if (mShareCodeBitmap == null) {
            Util.toast(getActivity().getString(R.string.qr_code_image_be_born));
        } else {
            mShareCodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            try {
                fOut.flush();
                fOut.close();
                Util.toast(getActivity().getString(R.string.qr_code_picture_have_to_download_path) + Environment.getExternalStorageDirectory() + "/mixin/download/" + name + ".jpg");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 再发一个
     *
     * @param view Layout布局
     */
    private void publishMore(final View view) {
        // Starts a new publish flow. The view argument is not used.
        Intent intent = new Intent(getActivity(), PublishThemeActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    /**
     * 修改
     */
    private void modify() {
        // Editing is blocked once anyone has signed up. A reality_num above 0 shows the
        // already-signed-up message, and null or non-numeric text lands in the catch with the
        // save-fail message.
        try {
            if (Integer.parseInt(reality_num) > 0) {
                Util.toast(getResources().getString(R.string.error_publish_ready_signup));
                return;
            }
        } catch (Exception e) {
            Util.toast(getResources().getString(R.string.error_save_fail));
            return;
        }
        Intent intent = new Intent(getActivity(), PublishDetailActivity.class);
        // Forwards every argument, including keys this fragment never reads, plus an "update"
        // marker. The result comes back to onActivityResult under request code 1.
        intent.putExtras(getArguments());
        intent.putExtra("update", "update");
        startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    /**
     * 隐藏输入法
     */
    public void hideSoftInputView() {
        // Uses the email field's window token, so it works only after the email popup has been
        // built.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches resultCode 1, not Activity.RESULT_OK, and needs a "theme" extra. The title view
        // and endtime are updated, but the name field is not, so share text and export file names
        // keep the earlier name.
        if (resultCode == 1) {
            if (data != null) {
                if (data.hasExtra("theme")) {
                    //修改截止时间和主题
                    tv_publish_title.setText(data.getStringExtra("theme"));
                    endtime = data.getStringExtra("endtime");
                    flag = true;
                }
            }
        }
    }

    /**
     * Returns true once an edit has come back, so the host can decide whether to reload its list.
     */
    public boolean isRefreshList() {
        return flag;
    }

    /**
     * 一键分享
     */
    private void onekeyShare(String shareurl, String content) {
        // Shares the given link and text with a fixed image. The callback only logs the result and
        // does not change any counter.
        String title = getResources().getString(R.string.share_publish_title);
        OnekeyShare oks = new OnekeyShare();
        // title标题，在印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间等使用
        oks.setTitle(title);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(content);
        //分享网络图片，新浪微博分享网络图片需要通过审核后申请高级写入接口，否则请注释掉测试新浪微博
        oks.setImageUrl("http://www.app-host.example/pres/activity.png");
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(shareurl);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(shareurl);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(shareurl);
        oks.setSilent(true);
        oks.setShareFromQQAuthSupport(false);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d(TAG, "onError " + i + ":" + platform.toString() + "--" + throwable.toString());
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d(TAG, "onComplete " + i + ":" + platform.toString() + "--" + hashMap.toString());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d(TAG, "onCancel " + i + ":" + platform.toString());
            }
        });
        // 启动分享界面
        oks.show(getActivity());
    }

    /**
     * 设置网络图片的Path
     *
     * @param logo 网址
     */
    private ArrayList<String> setImage(String logo) {
        // Returns null when logo is null or five characters or fewer. Otherwise it splits on ";"
        // and drops the literal entries "null". "a.png;null;b.png" yields [a.png, b.png], while
        // empty pieces such as those in "a;;b" are kept.
        ArrayList<String> imagePathsList = null;
        if (null != logo && logo.length() > 5) {
            imagePathsList = new ArrayList<>();
            String[] imagePathArray = logo.split(";");
            for (String string : imagePathArray) {
                if (!string.equals("null"))
                    imagePathsList.add(string);
            }
        }
        return imagePathsList;
    }
}
