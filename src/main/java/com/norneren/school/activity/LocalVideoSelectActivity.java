/*
 * Lists the device's videos from MediaStore so the user can pick one and return its path and
 * thumbnail path to the caller. onCreate starts SearchLocalVideoTask, which walks the video cursor
 * off the main thread, writes a cached JPEG thumbnail for each non-empty file that lacks one, and
 * collects entries in dataTemp. When the task finishes, onPostExecute posts UPDATE_LISTVIEW_DATA
 * to MyHandler, whose updateListview copies dataTemp into the adapter's data list on the main
 * thread. A tap must then pass a one-second debounce and a 300 MB size limit before the activity
 * finishes with result code 1.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norneren.client.base.LemeBaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.school.adapter.ShowLocalVideoAdapter;
import com.norneren.school.bean.LocalVideoEntity;
import com.teltaria.mxteacher.gardener.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:本地视频选取界面</br>
 */
public class LocalVideoSelectActivity extends LemeBaseActivity {

	private String TAG = LocalVideoSelectActivity.class.getSimpleName();

    public static final int SELECT_VIDEO_SUCCESS = 4102;

    private MyHandler myHandler;

    private Cursor cursor;
    private SearchLocalVideoTask searchTask;
    /**
     * Backing list of the adapter; it is only changed on the main thread, in updateListview.
     */
    private List<LocalVideoEntity> data;

    /**
     * Filled by the background task and merged into data once, after the scan ends.
     */
    private List<LocalVideoEntity> dataTemp;
    private ImageView back;
    private ListView listview;

    /**
     * Row count read once when the cursor is opened; it bounds the scan loop.
     */
    private int videoCount;

    /**
     * Formats sizes with at most two decimals, e.g. 12.3456 becomes 12.35 and 5.0 becomes 5.
     */
    DecimalFormat df = new DecimalFormat("#.##");

	private ShowLocalVideoAdapter adapter;

    private static final int UPDATE_LISTVIEW_DATA = 4103;  //更新列表数据

    /**
     * Hides the progress dialog whatever the result; the adapter is only notified when at least
     * one video was found.
     */
    private void updateListview() {
        hideProgress();
        if(dataTemp.size() > 0){
            data.addAll(dataTemp);
            adapter.notifyDataSetChanged();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_brand_select_local_video);
		initActivity();
        // Created before the task starts, because onPostExecute posts to it.
        myHandler = new MyHandler(this);
        startLoadLocalVideo();
	}

    /**
     * Queries every external video with all columns and the default order, then places the cursor
     * on the first row for the scan loop; it is called from doInBackground, off the main thread.
     */
    private void getVideoCursor(){
        cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                null);
        videoCount = cursor.getCount();
        LogUtil.d(TAG, "totalCount = "+videoCount);
        cursor.moveToFirst();
    }
	
	@Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            default:
                break;
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // The scan reads the cursor on its own thread: it is told to stop, and closes the cursor itself.
        if(searchTask != null){
            searchTask.cancel(false);
        }
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initView() {
		super.initView();
        data = new ArrayList<LocalVideoEntity>();
        dataTemp = new ArrayList<LocalVideoEntity>();
		back = (ImageView) findViewById(R.id.back);
		listview = (ListView)findViewById(R.id.listview);
		adapter = new ShowLocalVideoAdapter(LocalVideoSelectActivity.this,data,R.layout.item_select_local_video);
		listview.setAdapter(adapter);
	}
	
	@Override
	protected void setListenerToView() {
		super.setListenerToView();
		back.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d(TAG, data.get(position).getVideoPath()+",size="+data.get(position).getVideoSize());
                long tempTime = System.currentTimeMillis();
                // Taps less than a second after the last accepted one are ignored: with an
                // accepted tap at 5000 ms, a tap at 5600 is dropped and one at 6100 goes through.
                if(tempTime-currentTime >= 1000) {
                    currentTime = tempTime;
                    LocalVideoEntity localVideoEntity = data.get(position);
                    float videosize = localVideoEntity.getVideoFloadSize();
                    // Size is in megabytes from the scan: 299.9 is accepted, while 300 or more
                    // only shows a toast.
                    if (videosize < 300) {
                        selectVideoSuccess(localVideoEntity.getVideoPath(), localVideoEntity.getVideoThumbnail());
                    } else {
                        Util.toast("不能上传超过300M的文件~");
                    }
                }
			}
		});
	}

    /**
     * Time of the last accepted tap in ms; starting at 0 lets the first tap through.
     */
    long currentTime = 0;

    private void selectVideoSuccess(String video_path,String thumbialPath) {
        Intent intent = new Intent();
        intent.putExtra("path", video_path);
        intent.putExtra("thumbnail",thumbialPath);
        // Result code 1, with extras path and thumbnail, carries the choice back to the caller.
        setResult(1,intent);
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

	@Override
	protected void requestNetworkData() {
		super.requestNetworkData();

	}

    private void startLoadLocalVideo(){
        showProgress(LocalVideoSelectActivity.this,"正在读取本地视频，请稍候~");
        searchTask = new SearchLocalVideoTask();
        searchTask.execute();
    }

    /**
     * Returns one frame from the file, or null when the retriever throws. Release is tried in
     * every case, and its own failures are only logged.
     */
    public Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch(RuntimeException e){
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    class MyHandler extends android.os.Handler {
        /**
         * Held weakly so queued messages don't keep a finished activity in memory.
         */
        WeakReference<LocalVideoSelectActivity> mActivityReference = null;

        public MyHandler(LocalVideoSelectActivity activity) {
            this.mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocalVideoSelectActivity activity = mActivityReference.get();
            switch (msg.what) {
                case UPDATE_LISTVIEW_DATA:
                    activity.updateListview();
                    break;
                default:
                    break;
            }
        }
    }

    private class SearchLocalVideoTask extends AsyncTask<String,Integer,String> {

        @Override
        protected String doInBackground(String... strs) {
            getVideoCursor();
            // Stops early once onDestroy cancels the task; the cursor is still closed after the
            // loop.
            for(int i=0;i<videoCount && !isCancelled();i++){
                String videopath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String type = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                File f = new File(videopath);
                // Bytes to megabytes: 5,242,880 bytes gives 5.0. A missing file reports length 0.
                float videoSize = f.length()/1048576f;
                // The thumbnail name comes from FileManagerUtil for this path, so the same video
                // maps to the same cached JPEG on later scans.
                String thumbialName= FileManagerUtil.getLocalVideoThumbnail(videopath);
                String thumbialPath = FileManagerUtil.getVideoThumbnailPath()+File.separator+thumbialName+".jpg";
                LogUtil.d(TAG,"size="+videoSize+",thumbialPath="+thumbialPath);
                // Zero-length or missing files are left out of the list.
                if(videoSize > 0){
                    File file = new File(thumbialPath);
                    // A thumbnail is only generated when none is on disk yet, and the bitmap is
                    // recycled right after it is saved.
                    if(!file.exists()){
                        Bitmap bitmap = getVideoThumbnail(videopath);
                        if(bitmap != null){
                            FileManagerUtil.saveBitmap(bitmap,file);
                            if(!bitmap.isRecycled()) {
                                bitmap.recycle();   //回收图片所占的内存
                                LogUtil.d(TAG,"释放内存资源了");
                            }
                        }
                    }
                    LocalVideoEntity localVideoEntity = new LocalVideoEntity();
                    localVideoEntity.setVideoName(title);
                    localVideoEntity.setVideoPath(videopath);
                    localVideoEntity.setType("视频类型:" + type);
                    localVideoEntity.setVideoSize("视频大小:"+df.format(videoSize)+"M");
                    localVideoEntity.setVideoFloadSize(videoSize);
                    localVideoEntity.setVideoThumbnail(thumbialPath);
                    // Collected here rather than in data, since the adapter's list must not change
                    // off the main thread.
                    dataTemp.add(localVideoEntity);
                }
                // Advanced for every row, skipped ones included, so each pass of the loop reads a
                // new row.
                cursor.moveToNext();
            }
            // Closed here, once the loop is done or the screen has cancelled the scan.
            cursor.close();
            cursor = null;
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // MyHandler handles this message by calling updateListview.
            myHandler.sendEmptyMessage(UPDATE_LISTVIEW_DATA);
        }
    }
}
