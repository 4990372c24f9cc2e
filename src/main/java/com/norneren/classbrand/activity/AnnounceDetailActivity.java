/*
 * Shows one announcement passed in through the launching Intent, lists its replies page by page,
 * and lets the user post replies, delete the announcement, open its attached document and change
 * its cycle settings. The header view is filled once from the bean. The reply list below it is
 * filled by Volley POSTs to Constants.MT_JSON_SERVICE, with PageNum tracking which page to ask
 * for. Replies are typed in a CommentReplyProvider bar; after the server accepts one, the list
 * reloads from page 1. Management roles can also toggle the cycle checkbox, pick a cycle time from
 * 20 to 600 and save both with a separate request.
 */
package com.norneren.classbrand.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.PublicWay;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter2;
import com.jf.component.xGridView.XGridView;
import com.norneren.classbrand.adapter.ClassBrandAlbumAuditAdapter;
import com.norneren.classbrand.bean.AnnounceBean;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.more.adapter.AnnounceDetailAdapter;
import com.norneren.more.bean.PublishReplyBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.CommentReplyProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives taps on the header photo grid as the grid adapter's OnItemClickListener. It is the
 * click listener for every other header and toolbar view as well.
 */
public class AnnounceDetailActivity extends LemePLVBaseActivity implements ClassBrandAlbumAuditAdapter.OnItemClickListener {

    /**
     * Serves as the log tag, the Volley request tag and part of the analytics page and event
     * names.
     */
    private static String TAG = AnnounceDetailActivity.class.getSimpleName();
    /**
     * Adapter for the reply rows. It is created as an AnnounceDetailAdapter and cast back to that
     * type to parse responses.
     */
    private CommonAdapter2 commonAdapter;
    /**
     * Read from the "bean" Parcelable extra. initHeadData, doQuery, doAdd and getDeleteParams each
     * check it for null before use.
     */
    private AnnounceBean bean;
    private ImageView back;
    private View detailHeader;
    private TextView tv_teacher_name, tv_announce_file, tv_opertime, tv_watch_count,
            tv_announce_title, tv_announce_content, tv_cycle_time, tv_reply_count;
    private ImageView iv_announce_delete;
    private XGridView gv_photo;
    private ClassBrandAlbumAuditAdapter gridImageAdapter;
    private CheckBox cb_always_play;
    private RelativeLayout rl_select_cycle_time;
    private CommentReplyProvider provider;
    private LinearLayout ll_control, ll_watch_count, show_head_reply_linear;
    /**
     * Starts at 20, the picker's minimum. initHeadData replaces it with the bean's cycleTime when
     * that is numeric, the picker replaces it when the dialog is confirmed, and it is sent as
     * "cycleTime" on save.
     */
    private int currentCycleTime = 20;
    /**
     * Built on first use and then reused, so the picker keeps its state between openings.
     */
    private AlertDialog selectCycleTimeDialog;
    /**
     * Replaced each time the content text is tapped. The copy button dismisses whichever window
     * this field holds at that moment.
     */
    private PopupWindow popupWindow;
    /**
     * One-based reply page. Pull-down and a successful reply reset it to 1, pull-up increments it,
     * and a failed load rolls it back by one, but never below 1.
     */
    private int PageNum = 1;
    private DeleteDialog deleteDialog;
    private DeleteDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sc_announce_detail);
        initActivity();
        initTipDialog();
        initDeleteDialog();
    }

    /**
     * The confirm callback ignores its type argument and always starts the delete request.
     */
    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(AnnounceDetailActivity.this);
        deleteDialog.showOneButtonSetText(getString(R.string.sure), getString(R.string.are_you_sure_del_announce));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int type) {
                submitDeleteQus();
            }
        });
    }

    /**
     * Confirming parses the bean's document string into a Uri and fires ACTION_VIEW, so the system
     * picks an app to open or download it. The bean is read at tap time, not when the dialog is
     * built.
     */
    private void initTipDialog() {
        tipDialog = new DeleteDialog(AnnounceDetailActivity.this);
        tipDialog.showOneButtonSetText(getString(R.string.sure), getString(R.string.are_you_sure_download_file));
        tipDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int type) {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getDocument()));
                startActivity(it);
            }
        });
    }

    @Override
    protected void initData() {
        // Yields null when the extra is missing. Later code that skips its null check depends on
        // this being set.
        bean = getIntent().getParcelableExtra("bean");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        loadingView = findViewById(R.id.ly_loading);
        loadingView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_list_item);
        // Inflated with no parent because it is attached to the ListView as a header just below.
        detailHeader = LayoutInflater.from(AnnounceDetailActivity.this).inflate(R.layout.sc_announce_detailheader, null);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // Starts with null data; the first successful reply response fills it.
        commonAdapter = new AnnounceDetailAdapter(AnnounceDetailActivity.this, null, R.layout.sc_announce_detail_item);
        // Adds the header before setAdapter, because older ListView versions reject headers added
        // after an adapter is set.
        refreshView.getRefreshableView().addHeaderView(detailHeader);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("查看");
        LinearLayout ll_common_reply = (LinearLayout) findViewById(R.id.ll_common_reply);

        // Owns the reply input inside ll_common_reply. It hands back text and an optional uploaded
        // image URL, which are posted as a new reply.
        provider = new CommentReplyProvider(AnnounceDetailActivity.this, ll_common_reply);
        provider.setCallback(new CommentReplyProvider.ReplyProviderCallback() {
            @Override
            public void onSendContentOrImgUrl(String content, String imageUrl) {
                submitReplyData2Server(content, imageUrl);
            }

            @Override
            public void onUploadImgFailed() {

            }
        });
        // Must run before initHeadData, which writes into the views that initHeadView looks up.
        initHeadView();
        initHeadData();
    }

    private void initHeadData() {
        if (bean != null) {
            // A state of "0" hides the file label. Any other value, null included, shows it with
            // the file name, and tapping it opens tipDialog.
            if ("0".equals(bean.getState()))
                tv_announce_file.setVisibility(View.GONE);
            else {
                tv_announce_file.setVisibility(View.VISIBLE);
                tv_announce_file.setText(bean.getFileName());
            }
            // Any cpsstate other than "0" renders the title through Html.fromHtml with a red font
            // prefix placed in front of it.
            if ("0".equals(bean.getCpsstate())) {
                tv_announce_title.setText(bean.getTitle());
            } else {
                String beforeTitle = "<font color=\"#ff5454\">【紧急通知】</font>";
                tv_announce_title.setText(Html.fromHtml(beforeTitle + bean.getTitle()));
            }
            // Only a null content hides the text view; an empty string still shows an empty view.
            if (bean.getContent() != null) {
                tv_announce_content.setVisibility(View.VISIBLE);
                tv_announce_content.setText(bean.getContent());
            } else {
                tv_announce_content.setVisibility(View.GONE);
            }
            String timeStr = Util.strToDate(0, bean.getOpertime(), "yyyy-MM-dd HH:mm:ss");
            // A filter of "1" appends a bracketed note to the formatted time, which is shown after
            // the operator name.
            if ("1".equals(bean.getFilter())) {
                timeStr = timeStr + " （仅在班牌上显示）";
            }
            tv_teacher_name.setText(bean.getOpername() + "  " + timeStr);
            // The picture string is expanded into a URL list with the given size suffix; the grid
            // is shown only if that list is non-empty. The list is computed twice, once for the
            // test and once for display.
            if (!TextUtils.isEmpty(bean.getPicture())
                    && Util.getImageOriginalList(bean.getPicture(), "@900w_506h_0e_100sh.jpg").size() != 0) {
                gv_photo.setVisibility(View.VISIBLE);
                initPhotourlListToView(Util.getImageOriginalList(bean.getPicture(), "@900w_506h_0e_100sh.jpg"));
            }
            ll_control.setVisibility(View.VISIBLE);
            // Only a cycle of "1" checks the box. The enabled state repeats the role check made in
            // initHeadView.
            cb_always_play.setChecked("1".equals(bean.getCycle()) ? true : false);
            if (getApp().isManageRoles()) {
                cb_always_play.setEnabled(true);
            } else {
                cb_always_play.setEnabled(false);
            }
            // isNumberString guards parseInt. When the value is not numeric, the default of 20 and
            // the label set in initHeadView stay.
            if (Util.isNumberString(bean.getCycleTime())) {
                currentCycleTime = Integer.parseInt(bean.getCycleTime());
                tv_cycle_time.setText(bean.getCycleTime());
            }

            // Needs both counts numeric and a total other than "0". For example, received 7 and
            // total 10 shows 7 signed and 3 unsigned, and the label becomes clickable to open
            // ParentReceivedActivity.
            if (Util.isNumberString(bean.getReceivedNum()) && Util.isNumberString(bean.getTotalNum()) && !"0".equals(bean.getTotalNum())) {
                int receivedNum = Integer.parseInt(bean.getReceivedNum());
                int totalNum = Integer.parseInt(bean.getTotalNum());
                tv_opertime.setVisibility(View.VISIBLE);
                tv_opertime.setText("已签收：" + receivedNum + "，未签收：" + (totalNum - receivedNum));
                tv_opertime.setOnClickListener(this);
            } else {
                // INVISIBLE rather than GONE, so the label still takes up its layout space.
                tv_opertime.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Chooses the column count from the URL count: 1–3 URLs give that many columns, 4 gives a 2×2
     * grid, and 5 or more give 3. For example, 12 URLs use 3 columns and show only the first 9.
     */
    private void initPhotourlListToView(List<String> listUrl) {
        if (listUrl.size() <= 3)
            gv_photo.setNumColumns(listUrl.size());
        else if (listUrl.size() == 4)
            gv_photo.setNumColumns(2);
        else
            gv_photo.setNumColumns(3);
        ArrayList<String> list = new ArrayList<>();
        // At most 9 images are handed to the grid adapter.
        if (listUrl.size() >= 9) {
            list.addAll(listUrl.subList(0, 9));
        } else {
            list.addAll(listUrl);
        }
        // The first call creates and wires the adapter; later calls only rebind data, so the click
        // listener is set once.
        if (gridImageAdapter == null) {
            gridImageAdapter = new ClassBrandAlbumAuditAdapter(
                    AnnounceDetailActivity.this, list, false, false);
            gridImageAdapter.setViewHight();
            gv_photo.setAdapter(gridImageAdapter);
            gridImageAdapter.setOnItemClickListener(AnnounceDetailActivity.this);
        } else {
            gridImageAdapter.bindData(list);
        }
    }

    private void initHeadView() {
        // All these views live in the inflated header, so they are looked up on detailHeader and
        // not on the activity.
        tv_teacher_name = (TextView) detailHeader.findViewById(R.id.tv_teacher_name);
        tv_announce_file = (TextView) detailHeader.findViewById(R.id.tv_announce_file);
        tv_opertime = (TextView) detailHeader.findViewById(R.id.tv_opertime);
        tv_announce_title = (TextView) detailHeader.findViewById(R.id.tv_announce_title);
        tv_announce_content = (TextView) detailHeader.findViewById(R.id.tv_announce_content);
        iv_announce_delete = (ImageView) detailHeader.findViewById(R.id.iv_announce_delete);
        gv_photo = (XGridView) detailHeader.findViewById(R.id.gv_photo);
        ll_control = (LinearLayout) detailHeader.findViewById(R.id.ll_control);
        cb_always_play = (CheckBox) detailHeader.findViewById(R.id.cb_always_play);
        tv_cycle_time = (TextView) detailHeader.findViewById(R.id.tv_cycle_time);
        rl_select_cycle_time = (RelativeLayout) detailHeader.findViewById(R.id.rl_select_cycle_time);
        ll_watch_count = (LinearLayout) detailHeader.findViewById(R.id.ll_watch_count);
        show_head_reply_linear = (LinearLayout) detailHeader.findViewById(R.id.ll_show_head_reply);
        tv_watch_count = (TextView) detailHeader.findViewById(R.id.tv_watch_count);
        tv_reply_count = (TextView) detailHeader.findViewById(R.id.tv_reply_count);
        TextView tv_save = (TextView) detailHeader.findViewById(R.id.tv_save);

        // The reply-count row stays hidden until the first successful reply load makes it visible.
        ll_watch_count.setVisibility(View.GONE);
        show_head_reply_linear.setVisibility(View.GONE);
        tv_cycle_time.setText(String.valueOf(currentCycleTime));
        // Only management roles get the cycle picker and Save button wired. Other roles see the
        // controls disabled and Save hidden.
        if (getApp().isManageRoles()) {
            cb_always_play.setEnabled(true);
            rl_select_cycle_time.setOnClickListener(this);
            tv_save.setOnClickListener(this);
        } else {
            cb_always_play.setEnabled(false);
            rl_select_cycle_time.setEnabled(false);
            tv_save.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_announce_content.setOnClickListener(this);
        tv_announce_file.setOnClickListener(this);
        iv_announce_delete.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull-down header with the current date and time before restarting
                // from page 1.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // loadFinish is cleared whenever a request starts. While it is false, a pull-up
                // does not advance PageNum; it sends LOAD_ALL_DATA_SUCCESS to httpHandler instead.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Marks a load as in progress, so pull-up does not request another page until loadFinish
        // is set again.
        loadFinish = false;
        JSONObject requestParams = doQuery().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG,
                new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        ((AnnounceDetailAdapter) commonAdapter).handleHttpResult(
                                response, PageNum, PublishReplyBean.class, httpHandler);

                        // The count shown is the adapter's data count after this response, meaning
                        // the rows loaded so far.
                        int count = commonAdapter.getDataCount();
                        if (show_head_reply_linear.getVisibility() != View.VISIBLE) {
                            show_head_reply_linear.setVisibility(View.VISIBLE);
                        }
                        tv_reply_count.setText(String.valueOf(count));
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        Util.toast("网络连接异常");
                        // Undoes the pull-up increment so the next pull-up asks for the same page
                        // again. For example, a failed page 3 puts PageNum back to 2.
                        if (PageNum > 1) {
                            PageNum--;
                        }
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }

    /**
     * Builds the reply-list query, with cmd 34 and action 1, for the current cid and PageNum.
     * announceid is added only when a bean is present.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "34");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        if (bean != null)
            req.put("announceid", bean.getId());
        req.put("currpage", "" + PageNum);
        return req;
    }

    /**
     * Copies the grid's URLs into an ArrayList for the Intent extra and opens the pager at the
     * tapped position. The toggle, selected and button arguments are not used.
     */
    @Override
    public void onItemClick(ToggleButton view, int position, boolean Selected, Button Show) {
        ArrayList<String> urls = new ArrayList<>();
        urls.addAll(gridImageAdapter.getData());
        Intent intent = new Intent(AnnounceDetailActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                // Slides the screen out left to right on back, the reverse of the animation used
                // when opening ParentReceivedActivity.
                overridePendingTransition(
                        R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.tv_save:
                saveCyCleData2Server();
                break;
            case R.id.tv_opertime:
                // Reachable only when initHeadData found valid signed counts and attached this
                // listener.
                Intent intent = new Intent(AnnounceDetailActivity.this, ParentReceivedActivity.class);
                intent.putExtra("id", bean.getId());
                intent.putExtra("type", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.rl_select_cycle_time:
                showSelectCycleTimeDialog();
                break;
            case R.id.tv_announce_file:
                // Both file and delete taps go through a confirmation dialog, and the real action
                // runs in that dialog's callback.
                tipDialog.showDeleteDialog(0);
                break;
            case R.id.iv_announce_delete:
                deleteDialog.showDeleteDialog(0);
                break;
            case R.id.tv_announce_content:
                // Passes the trimmed displayed text, so the copied text matches what is on screen
                // and not the raw bean content.
                showPopupWindow(view, tv_announce_content.getText().toString().trim());
                break;
        }
    }

    private void showSelectCycleTimeDialog() {
        if (selectCycleTimeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AnnounceDetailActivity.this);
            builder.setTitle(R.string.please_select);
            final NumberPicker numberPicker = new NumberPicker(AnnounceDetailActivity.this);
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Commits the picker value to currentCycleTime and the label. Nothing reaches
                    // the server until Save is tapped.
                    selectCycleTimeDialog.dismiss();
                    currentCycleTime = numberPicker.getValue();
                    tv_cycle_time.setText(String.valueOf(currentCycleTime));
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectCycleTimeDialog.dismiss();
                    // Puts the picker back to the last confirmed value, so the reused dialog
                    // reopens showing it.
                    numberPicker.setValue(currentCycleTime);
                }
            });
            // Limits the choice to 20–600; the initial value comes from currentCycleTime.
            numberPicker.setMinValue(20);
            numberPicker.setMaxValue(600);
            numberPicker.setValue(currentCycleTime);
            // currentCycleTime and the label change only when the dialog is confirmed.
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    LogUtil.i(TAG, "oldVal=" + oldVal + ",newVal=" + newVal);
                }
            });
            builder.setView(numberPicker);
            selectCycleTimeDialog = builder.create();
        }
        selectCycleTimeDialog.show();
    }


    /**
     * Builds a new wrap-content popup under the tapped view, with a single copy action that puts
     * the given text on the clipboard.
     */
    private void showPopupWindow(View v, final String content) {
        View layout = LayoutInflater.from(AnnounceDetailActivity.this).inflate(R.layout.menu_cirle_item_content, null);
        layout.findViewById(R.id.tv_copy_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.copyText2Clipboard(AnnounceDetailActivity.this, content);
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that setOutsideTouchable lets an outside tap dismiss the
        // popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAsDropDown(v);
    }

    /**
     * Posts the new reply. Both outcomes hide the shared progress indicator, and a response goes
     * to doResult, which checks its code.
     */
    private void submitReplyData2Server(String content, String imageUrl) {
        JSONObject request = doAdd(content, imageUrl).getJsonObject();
        LogUtil.d(TAG, "submitReplyData2Server:" + request.toString());

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitReplyData2Server:" + response.toString());
                Util.hideProgress();
                doResult(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
                Util.toast(R.string.error_network_wrong);
            }
        });
    }

    private void doResult(JSONObject response) {
        // Code "0" clears the input bar and reloads from page 1, so the new reply and the updated
        // count appear. Any other code only shows a failure toast.
        if ("0".equals(response.optString("code"))) {
            provider.clearCommentData();
            PageNum = 1;
            requestNetworkData();
        } else {
            Util.toast(R.string.reply_failed);
        }
    }

    /**
     * Builds the add-reply request with cmd 34 and action 2, carrying the current user's id and
     * name. "url" is added only when an image URL was supplied.
     */
    private JsonRequest doAdd(String content, String imageUrl) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "34");
        req.put("action", "2");
        req.put("cid", getApp().getCid());
        if (bean != null)
            req.put("announceid", bean.getId());
        req.put("id", getApp().getMy().getId());
        req.put("content", content);
        req.put("accesstype", "2");
        req.put("opername", getApp().getMy().getUserName());

        if (imageUrl != null) {
            req.put("url", imageUrl);
        }

        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the reply provider, which handles results for the screens it
        // starts.
        provider.onActivityResult(requestCode, resultCode, data);
    }

    private void submitDeleteQus() {
        // Shows a blocking progress indicator; both callbacks hide it.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDeleteParams();
        LogUtil.d(TAG, "submitDeleteQus: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitDeleteQus: response=" + response);
                try {
                    // getString throws when "code" is missing, and the catch treats that as a
                    // failed delete. On "0" the screen returns result 4129 to its caller and
                    // closes.
                    if (response.getString("code").equals("0")) {
                        Util.toast(getString(R.string.ok_save_success));
                        setResult(4129);
                        finish();
                    } else {
                        Util.toast(R.string.del_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(R.string.del_failed);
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
     * Takes classId from the launching Intent and adds sid only when the "isSchool" extra is true.
     * The announcement id is added only when a bean is present.
     */
    private JSONObject getDeleteParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_DEL_CLASS_BRAND_ANNOUNCE);
        req.put("cid", ((LemiApp) getApplicationContext()).getCid());
        req.put("tid", "0");
        req.put("classid", getIntent().getStringExtra("classId"));
        if (getIntent().getBooleanExtra("isSchool", false)) {
            req.put("sid", LemiApp.getInstance().getMy().getSid());
        }
        if (bean != null) {
            req.put("id", bean.getId());
        }
        return req.getJsonObject();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These are static collections shared with the photo utilities, so clearing them here also
        // resets any selection state other screens were holding.
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
    }

    private void saveCyCleData2Server() {
        Util.showProgress(AnnounceDetailActivity.this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveCyCleData2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "saveCyCleData2Server: response=" + response);
                        Util.hideProgress();
                        // A successful save sets result 1 but keeps this screen open, so the
                        // caller sees the change only once the user leaves.
                        if ("0".equals(response.optString("code"))) {
                            Util.toast("设置成功");
                            setResult(1);
                        } else {
                            Util.toast("设置失败");
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        Util.hideProgress();
                        Util.toast(getString(R.string.error_network_wrong));
                    }
                });
    }

    /**
     * Sends the checkbox as cycle "1" or "0" and the last confirmed picker value as cycleTime.
     * Unlike the other builders, it reads bean.getId() without a null check.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "79");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.getId());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("cycle", cb_always_play.isChecked() ? "1" : "0");
        req.put("funType", "1");
        req.put("cycleTime", String.valueOf(currentCycleTime));
        return req;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking: the page starts here and is closed in onPause, and each resume
        // also logs an event under the same key.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(AnnounceDetailActivity.this);
        MobclickAgent.onEvent(AnnounceDetailActivity.this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(AnnounceDetailActivity.this);
    }
}
