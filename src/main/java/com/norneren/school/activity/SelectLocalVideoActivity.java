/*
 * Lets the user pick a local video, either from a paged, searchable list that MediaFileDao keeps
 * or through the system file chooser. Either way it returns "path" and "thumbnail" to the caller
 * with result code 1. onStart checks the cached flag "isFirstScanMedia". Until that flag is "1" it
 * opens ScanLocalMediaFileActivity, and onActivityResult sets the flag and reloads the list when
 * that screen returns (request 1). getListData queries one page on a worker thread and adds size,
 * thumbnail path and extension to each entry. It then posts the page to handler, which gives the
 * list and the page number to SelectLocalVideoAdapter. PageNum is shared by refresh, search and
 * reload: all of them reset it to 1 except pull-up, which increments it.
 */
package com.norneren.school.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.photo.util.PhotoFileUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.db.MediaFileBean;
import com.norneren.client.db.MediaFileDao;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.MyFilesUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.school.adapter.SelectLocalVideoAdapter;
import com.norneren.util.ACache;
import com.norneren.util.FileUtil;
import com.norneren.util.VideoThumbnailUtil;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地视频的activity;
 */
public class SelectLocalVideoActivity extends LemePLVBaseActivity {
    private String TAG = SelectLocalVideoActivity.class.getSimpleName();
    private LinearLayout ll_head_search;
    private EditText et_circle_search;
    private TextView btn_search;
    private ImageView iv_search_btn_show;

    /**
     * The page number is 1-based. getListData turns it into a row offset, so page 3 with
     * LIMIT_COUNT 20 skips 40 rows.
     */
    private int PageNum = 1;
    /**
     * Replaced by each page the handler delivers. Pull-up only loads more while the latest page is
     * non-empty.
     */
    private List<MediaFileBean> allList = new ArrayList<>();
    private final int LIMIT_COUNT = 20;
    private final int WHAT_UPDATE_UI = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE_UI:
                    allList = (List<MediaFileBean>) msg.obj;
                    ((SelectLocalVideoAdapter) commonAdapter).bindData(allList, msg.arg1, httpHandler);
                    Util.hideProgress();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_local_video);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.back).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        } else {
            textView.setText("本地视频");
        }
        // Converts 10dp to pixels so the two toolbar icons get the same touch padding.
        int padding = Util.dip2px(this, 10);
        //选择文件
        ImageView iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
        iv_select_time.setPadding(padding, padding, padding, padding);
        iv_select_time.setImageResource(R.drawable.iv_btn_file);
        iv_select_time.setVisibility(View.VISIBLE);
        iv_select_time.setOnClickListener(this);

        //扫描本地文件
        ImageView iv_statistics = (ImageView) findViewById(R.id.iv_statistics);
        iv_statistics.setPadding(padding, padding, padding, padding);
        iv_statistics.setImageResource(R.drawable.iv_btn_scan);
        iv_statistics.setVisibility(View.VISIBLE);
        iv_statistics.setOnClickListener(this);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        commonAdapter = new SelectLocalVideoAdapter(this, null, R.layout.item_select_local_video);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        initTopSearchView();
    }

    private void initTopSearchView() {
        View headSearch = LayoutInflater.from(this).inflate(R.layout.head_top_search, null);
        ll_head_search = (LinearLayout) headSearch.findViewById(R.id.ll_head_search);
        et_circle_search = (EditText) headSearch.findViewById(R.id.et_circle_search);
        btn_search = (TextView) headSearch.findViewById(R.id.btn_search);
        et_circle_search.setFilters(new InputFilter[]{new EmojiFilter()}); //禁止emoji表情
        btn_search.setVisibility(View.VISIBLE);
        btn_search.setOnClickListener(this);
        ll_head_search.setVisibility(View.GONE);
        //隐藏搜索
        headSearch.findViewById(R.id.iv_search_btn_hide).setOnClickListener(this);
        //显示搜索
        iv_search_btn_show = (ImageView) findViewById(R.id.iv_search_btn_show);
        FrameLayout fl_search = (FrameLayout) findViewById(R.id.fl_search);
        fl_search.addView(headSearch);
        fl_search.setVisibility(View.VISIBLE);
        //默认隐藏显示查找按钮
        iv_search_btn_show.setVisibility(View.VISIBLE);
        // These two lines override the earlier GONE: the search bar ends up visible and the show
        // button hidden.
        ll_head_search.setVisibility(View.VISIBLE);
        iv_search_btn_show.setVisibility(View.GONE);

    }

    /**
     * activity从不可见变为可见时调用
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The flag becomes "1" only in onActivityResult for request 1. onStart runs each time the
        // screen becomes visible again, so coming back from any started screen repeats this check
        // or reloads page 1.
        String isFirstScan = ACache.get(FileManagerUtil.getDataCache()).getAsString("isFirstScanMedia");
        if(!"1".equals(isFirstScan)){
            Util.toast("还没扫描过哦，先来扫描一次吧~");
            Intent intent = new Intent(this, ScanLocalMediaFileActivity.class);
            // Passes the video media type. The scan button in onClick starts the same screen
            // without a type.
            intent.putExtra("type", RongIMClient.MediaType.VIDEO.getValue());
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }else {
            PageNum = 1;
            getListData();
        }
    }

    @Override
    protected void setListenerToView() {
        // 显示搜索
        iv_search_btn_show.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                getListData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish comes from the base class. When no further page is allowed, the base
                // httpHandler gets LOAD_ALL_DATA_SUCCESS instead of a new query.
                if (loadFinish && allList.size() > 0) {
                    PageNum++;
                    getListData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list has header rows, so the header count is removed from
                // the position. Taps on a header give a negative index and are ignored.
                position = position-refreshView.getRefreshableView().getHeaderViewsCount();
                if(position >= 0){
                    Intent intent = new Intent();
                    MediaFileBean bean = (MediaFileBean) commonAdapter.getItem(position);
                    intent.putExtra("path", bean.getPath());
                    intent.putExtra("thumbnail", bean.getVideoThumbnail());
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    private void getListData() {
        allList.clear();
        // Copies the page and keyword before the thread starts, so later taps or typing do not
        // change a query that is already running.
        final int pageNum = PageNum;
        final String keyword = et_circle_search.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaFileDao mediaFileDao = new MediaFileDao(SelectLocalVideoActivity.this);
                // Fetches at most LIMIT_COUNT rows after (pageNum - 1) * LIMIT_COUNT rows, for
                // example rows 21 to 40 for page 2.
                List<MediaFileBean> list = mediaFileDao.queryList("", keyword, LIMIT_COUNT, (pageNum - 1) * LIMIT_COUNT);
                mediaFileDao.close();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        File file = new File(list.get(i).getPath());
                        double size = PhotoFileUtils.getFileOrFilesSize(list.get(i).getPath(), 3);
                        // The size is stored as the text of the returned double.
                        list.get(i).setSize(String.valueOf(size));
                        //视频缩略图
                        String videoPaths = VideoThumbnailUtil.getVideoThumbnailPath(list.get(i).getPath());
                        list.get(i).setVideoThumbnail(videoPaths);
                        String fileExtension = FileUtil.getFileExtension2(file);
                        list.get(i).setFileExtension(fileExtension);
                    }
                }
                LogUtil.i(TAG, "allList size "+list.size());
                // Results go back through the handler because the adapter must be updated on the
                // UI thread.
                handler.sendMessage(handler.obtainMessage(WHAT_UPDATE_UI, pageNum, 0, list));
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
            case R.id.iv_statistics:
                startActivityForResult(new Intent(this, ScanLocalMediaFileActivity.class), 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.iv_select_time:
                // Accepts any file type; the video and size checks happen in onActivityResult
                // under request 0x111.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");//设置类型，这里设置为所有类型，获取所有文件，也可以根据后缀名进行过滤
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    // startActivityForResult throws ActivityNotFoundException when no installed
                    // app handles ACTION_GET_CONTENT; that case shows a toast.
                    startActivityForResult(intent, 0x111);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                } catch (ActivityNotFoundException ex) {
                    Util.toast("请安装文件管理器");
                }
                break;
            case R.id.iv_search_btn_show:
                // 显示搜索
                if (ll_head_search.getVisibility() != View.VISIBLE) {
                    ll_head_search.setVisibility(View.VISIBLE);
                }
                iv_search_btn_show.setVisibility(View.GONE);
                break;
            case R.id.btn_search:
                // 搜索
                Util.showProgress(this, null);
                PageNum = 1;
                getListData();
                break;
            case R.id.iv_search_btn_hide:
                if (ll_head_search.getVisibility() != View.GONE) {
                    ll_head_search.setVisibility(View.GONE);
                }
                iv_search_btn_show.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request 1 covers both ways of starting the scan screen. The result code is not
            // checked, so returning from it in any way marks the scan as done and reloads page 1.
            case 1:
                ACache.get(FileManagerUtil.getDataCache()).put("isFirstScanMedia", "1");
                PageNum = 1;
                getListData();
                break;
            case 0x111:
                if(resultCode == RESULT_OK && data != null){
                    Uri uri=data.getData();
                    // The picked content URI is turned into a file path; an empty path stops here
                    // with a toast.
                    String path = MyFilesUtil.getPathByUri4kitkat(this, uri);
                    if(TextUtils.isEmpty(path)){
                        Util.toast("文件无效!");
                        return;
                    }
                    File file = new File(path);
                    // Bytes to megabytes, so 52428800 bytes gives 50.0. File.length is 0 for an
                    // empty or missing file, which the first branch rejects. Only sizes above 0
                    // and up to 200 MB go on to the type check.
                    float fileSize = (file.length()/1024f)/1024f;
                    LogUtil.d(TAG, "文件地址="+file.getName()+"，文件大小="+file.length()/1024f+"KB");
                    LogUtil.d(TAG, path);
                    if(fileSize == 0f){ //文件过小
                        Util.toast("文件大小过小，请重新选择！");
                    }else if(fileSize > 200f){ //文件过大
                        Util.toast("文件大小不能超过200MB，请重新选择！");
                    }else {
                        String type = FileUtil.getFileExtension2(file);
                        // Only the extension is checked, through FileUtil.isVideo; the file
                        // contents are not read.
                        if(!FileUtil.isVideo(type)){ //文件类型错误
                            Util.toast("请选择视频文件！");
                        }else {
                            String videoThumbnailPath = VideoThumbnailUtil.getVideoThumbnailPath(path);
                            Intent data2 = new Intent();
                            data2.putExtra("path", path);
                            data2.putExtra("thumbnail", videoThumbnailPath);
                            // Returns the same extras and result code as a tap on a list row, so
                            // the caller handles both paths the same way.
                            setResult(1, data2);
                            finish();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
