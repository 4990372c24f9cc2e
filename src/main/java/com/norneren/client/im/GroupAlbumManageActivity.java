/*
 * Shows the photos of one group album, passed in the launching Intent as a serializable
 * GroupAlbum, in a pull-to-refresh grid. getDate clears both lists and sends a query through the
 * app's Volley request queue. On reply, showData parses the "body" array into albumPhotos, and
 * showPhoto sorts them by id, rebuilds imagePathsList in the same order and binds a new adapter.
 * The two lists stay index-aligned, so one grid index serves both deletion and the image browser.
 * The pull listeners set refresh flags, and the handler's WHAT_STOP_REFESH message clears them and
 * ends the refresh animation.
 */
package com.norneren.client.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.client.model.GroupAlbum;
import cc.leme.jf.client.model.GroupAlbumPhoto;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.adapter.AlbumPhotoAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.MyBean;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class GroupAlbumManageActivity extends LemiActivity implements AdapterView.OnItemClickListener
{
    private String TAG = GroupAlbumManageActivity.class.getSimpleName();
    private String ctype = "1";
    private int gvPictureSize = 27;
    private int currentPage = 0;

    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2;// 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public static final int PHOTO_UPLOAD = 4;// 相册上传
    public static final String IMAGE_UNSPECIFIED = "image/jpg";

    private ImageView addphoto = null;
    private PullToRefreshGridView photoGridView = null;
    /**
     * Holds one entry per displayed photo, and is kept in the same order as imagePathsList so that
     * an index means the same photo in both.
     */
    private List<GroupAlbumPhoto> albumPhotos = new ArrayList<GroupAlbumPhoto>();
    /**
     * Text of the last query reply; showData parses it again as a JSONObject.
     */
    private String responseString = "";
    private AlbumPhotoAdapter adapter;

    private String captureFilename;
    private String photourl;

    private MyBean my;

    private String mGroupId;
    private String mGroupDesc ;
    private String mGroupName;
    private String mGroupAnn;
    
    private GroupAlbum groupAlbum;
    
    private String uname;
    /**
     * Photo URLs handed to Util.imageBrower together with an index, so it must hold exactly the
     * URLs of albumPhotos in the same order.
     */
    private ArrayList<String> imagePathsList = new ArrayList<String>();
    

    /**
     * Read from the "isGroupMaster" extra and defaults to false when the extra is absent.
     */
    private boolean isGroupMaster=false;
    
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photo);
        photoGridView = (PullToRefreshGridView) findViewById(R.id.album_gv_photo);
        initIndicator();
        initRefreshListener();
        
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                hideSoftInputView();
                // Result code 2 is set before finish so the launching screen receives a result
                // when the user leaves through the back icon.
                setResult(2);
                GroupAlbumManageActivity.this.finish();
                GroupAlbumManageActivity.this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
        setUpdateEvent();
        setPhotoMenuEvent();
        
        isGroupMaster = getIntent().getBooleanExtra("isGroupMaster", false);
        groupAlbum = (GroupAlbum) getIntent().getSerializableExtra("GroupAlbum");
        // Without a GroupAlbum extra no title is set and no query is sent, because doQuery needs
        // the album id.
        if(groupAlbum!=null)
        {
            //set the name of the album
            setItemText(R.id.album_name, getString(R.string.album)+"《"+groupAlbum.getAlbumname()+"》");
            // Drops the image loader's in-memory bitmaps before the first load, so thumbnails are
            // decoded again rather than served from memory.
            ImageLoader.getInstance().clearMemoryCache();
            getDate();
        }
    }

    /*
     * refresh the data of ui    
     */
    private void getDate()
    {
        // With no network the method returns before clearing anything, so the grid keeps whatever
        // it already shows.
        if (!checkNetState())
        {
            return;
        }
        //清空数据集合
        imagePathsList.clear();
        // Both lists are emptied together because showData and showPhoto only append; clearing one
        // without the other would break their index alignment.
        albumPhotos.clear();
        this.showProgress(true);
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest("https://www.server.example/jsonclient", request, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                GroupAlbumManageActivity.this.showProgress(false);
                // The reply is kept as text and reparsed in showData, which also reads the shared
                // albumPhotos list.
                responseString = response.toString();
                showData();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                GroupAlbumManageActivity.this.showProgress(false);
                LogUtil.d(TAG, error);
                // Even on a failed request the stop message is sent, so a running pull-to-refresh
                // animation is closed.
                handler.sendEmptyMessage(WHAT_STOP_REFESH);
            }
        });
        this.getApp().addToRequestQueue(req);
    }
    /**
     * 在ui上显示数据
     */
    private void showData()
    {
        try
        {
            JSONObject jo = new JSONObject(responseString);
            if (jo.has("body"))
            {
                JSONArray ja = jo.getJSONArray("body");
                if (ja.length() > 0)
                {
                    for (int i = 0; i < ja.length(); i++)
                    {
                        JSONObject json = ja.getJSONObject(i);
                        // A null entry or one without "id" returns at once, so later entries are
                        // skipped and showPhoto is not reached for this reply; the finally block
                        // still sends the stop message.
                        if (json == null || !json.has("id"))
                        {
                            return;
                        }
                        GroupAlbumPhoto albumPhoto = new GroupAlbumPhoto();
                        albumPhoto.setId(json.getString("id"));
                        albumPhoto.setPhotourl(json.getString("photourl"));
                        albumPhotos.add(albumPhoto);
                    }

                    // An empty "body" array, or a reply without "body", leaves the current adapter
                    // in place and only ends the refresh.
                    if (albumPhotos.size()>0)
                    {
                        showPhoto();
                    }
                }
            }
        }
        catch (JSONException e)
        {
            LogUtil.d(TAG, e);
        }
        finally
        {
            // Sent whether parsing succeeded, returned early or threw, so the refresh indicator
            // never stays open after a reply.
            handler.sendEmptyMessage(WHAT_STOP_REFESH);
        }
    }
    
    private void initRefreshListener()
    {
        photoGridView.setOnItemClickListener(this);
        photoGridView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Maps the grid position to a list index: when the position exceeds the row id it
                // is taken as shifted by one, e.g. position 3 with id 2 gives index 2; otherwise
                // the position is used as it is.
                int i = position > id ? position - 1 : position;
                showDelPhotoAlertDialog(i);
                return true;
            }
        });
        
        photoGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                //down refresh
                String label = DateUtils.formatDateTime(GroupAlbumManageActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // These flags are read by the handler to decide where to scroll once the reload
                // finishes.
                isFresh = true;
                isDownFresh = true;
                getDate();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                //up refresh
                isFresh = true;
                isUpFresh = true;
                getDate();
            }

        });
    }
    
    /**
     * 设置提示刷新文字
     */
    private void initIndicator()
    {
        /**
         * Header - 下拉
         */
        ILoadingLayout startLabels = photoGridView.getLoadingLayoutProxy(true, false);
        startLabels.setTextTypeface(Typeface.DEFAULT);
        startLabels.setPullLabel(getString(R.string.xlistview_header_hint_normal));
        startLabels.setRefreshingLabel(getString(R.string.refreshing));
        startLabels.setReleaseLabel(getString(R.string.xlistview_header_hint_ready));

        ILoadingLayout endLabels = photoGridView.getLoadingLayoutProxy(false, true);
        endLabels.setTextTypeface(Typeface.DEFAULT);
        endLabels.setPullLabel(getString(R.string.xlistview_header_hint_up));
        endLabels.setRefreshingLabel(getString(R.string.loading));
        endLabels.setReleaseLabel(getString(R.string.xlistview_header_hint_ready));

    }
    private void showPhoto()
    {
        Collections.sort(albumPhotos, new Comparator<GroupAlbumPhoto>()
        {
            @Override
            public int compare(GroupAlbumPhoto object1, GroupAlbumPhoto object2) {
                String photoId1 = object1.getId();
                String photoId2 = object2.getId();
                // Reverses String.compareTo, so ids sort in descending lexicographic order; for
                // example "9" comes before "10" because '9' is greater than '1'.
                return photoId1.compareTo(photoId2) > 0 ? -1 : photoId1.compareTo(photoId2) < 0 ? 1 : 0;
            }

        });
        //收集图片地址
        for (GroupAlbumPhoto albumPhoto : albumPhotos)
        {
            imagePathsList.add(albumPhoto.getPhotourl());
        }
        adapter = new AlbumPhotoAdapter(GroupAlbumManageActivity.this, albumPhotos);
        photoGridView.setAdapter(adapter);
        // showData's finally also sends this message, so it can arrive twice; the second time
        // isFresh is already false and nothing happens.
        handler.sendEmptyMessage(WHAT_STOP_REFESH);
    }
    private final int WHAT_STOP_REFESH = 0;
    /**
     * Created while the activity is constructed, so it handles messages on the main thread and may
     * touch the grid directly.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case WHAT_STOP_REFESH:
                    // Acts only while a pull refresh is running; loads started from onCreate or
                    // onActivityResult leave isFresh false and are ignored here.
                    if (isFresh)
                    {
                        if (isDownFresh)
                        {
                            isDownFresh = false;
                            photoGridView.getRefreshableView().setSelection(0);
                        }
                        if (isUpFresh)
                        {
                            isUpFresh = false;
                            // After a pull-up reload the grid jumps to the last photo in the
                            // freshly loaded list.
                            photoGridView.getRefreshableView().setSelection(albumPhotos.size() - 1);
                        }
                        isFresh = false;
                        photoGridView.onRefreshComplete();
                    }
                    break;
                default:
                    break;
            }
        };
    };
    //弹出删除图片对话框
    protected void showDelPhotoAlertDialog(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(GroupAlbumManageActivity.this);
        builder.setTitle(R.string.photo_options);
        // Item 0 deletes and item 1 opens the browser; both use the already adjusted index passed
        // in as position.
        builder.setItems(new String[] { getString(R.string.delete_album), getString(R.string.view_album) }, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                        delPhoto(position);
                        break;
                    case 1:
                        Util.imageBrower(GroupAlbumManageActivity.this, position, imagePathsList);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.create().show();
    }
    //删除图片
    protected void delPhoto(final int position)
    {
        this.showProgress(true);
        // doDel reads the photo id at this index now, before the request is sent.
        JSONObject request = doDel(position).getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest("https://www.server.example/jsonclient", request, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) 
            {
                LogUtil.d(TAG, response.toString());
                GroupAlbumManageActivity.this.showProgress(false);
                // The same index is passed on, and showDelResult removes the entry at that index
                // from both lists.
                showDelResult(response,position);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                GroupAlbumManageActivity.this.showProgress(false);
                // A failed request only hides the progress indicator; the lists and grid stay
                // unchanged.
                LogUtil.d(TAG, error);
            }
        });
        this.getApp().addToRequestQueue(req);
    }
    /**
     * 处理删除图片结果
     * @param response
     */
    protected void showDelResult(JSONObject response,int position)
    {
        try
        {
            if (response.has("code"))
            {
                // Only code "0" counts as success; a reply without "code" shows no dialog, and a
                // missing code string raises a JSONException that is logged.
                if ("0".equals(response.getString("code")) )
                {
                    albumPhotos.remove(position);
                    // Removing the same index from both lists keeps them aligned before the
                    // adapter is asked to redraw.
                    imagePathsList.remove(position);
                    adapter.notifyDataSetChanged();
                    showDialogOne(this, getString(R.string.txt_tip), getString(R.string.del_successfully));
                }
                else
                {
                    showDialogOne(this, getString(R.string.txt_tip), getString(R.string.del_failed));
                }
            }
        }
        catch (JSONException e)
        {
            LogUtil.d(TAG, e);
        }
    }
    /**
     * Builds the album photo query; every value is sent as a string, with the client id from the
     * app and the album id from groupAlbum.
     */
    private JsonRequest doQuery()
    {
        JsonRequest req = new JsonRequest();
        req.put("cmd","109");
        req.put("action","7");
        req.put("cid", this.getApp().getCid());
        req.put("tid","0");
        req.put("albumid", groupAlbum.getId());
        return req;
    }
    /**
     * 删除图片表单提交参数
     * @param position
     * @return
     */
    private JsonRequest doDel(int position)
    {
        JsonRequest req = new JsonRequest();
        req.put("cmd","109");
        req.put("action","10");
        req.put("cid", this.getApp().getCid());
        req.put("tid","0");
        req.put("id", albumPhotos.get(position).getId());
        req.put("albumid", groupAlbum.getId());
        return req;
    }

    private void setPhotoMenuEvent()
    {
        View.OnClickListener ocl = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //从本地相册选择和上传
                Intent intent = new Intent(GroupAlbumManageActivity.this , GroupAlbumSelectPhotoActivity.class);
                intent.putExtra("albumid", groupAlbum.getId());
                startActivityForResult(intent, PHOTO_UPLOAD);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        };
        ImageView newPhotobtn = (ImageView) findViewById(R.id.album_iv_addphoto);
        newPhotobtn.setOnClickListener(ocl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
            // Any return from the picker reloads the album, whatever the result code or data.
            if (requestCode == PHOTO_UPLOAD)
            {
                //默认刷新界面
                getDate();
            }
    };
    
    private void setUpdateEvent()
    {
        TextView tv_edit = (TextView) findViewById(R.id.album_tv_edit);
        tv_edit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                // A non-null GroupAlbum extra makes GroupAlbumNewActivity open in update mode;
                // startActivity is used, so no result comes back here.
                Intent intent = new Intent(GroupAlbumManageActivity.this, GroupAlbumNewActivity.class);
                intent.putExtra("mGroupId", mGroupId);
                intent.putExtra("GroupAlbum", groupAlbum);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 页面统计
         */
        MobclickAgent.onPageStart(UmengEventKey.group_album_manage);
        MobclickAgent.onResume(this);
        /**
         * 自定义事件
         */
        MobclickAgent.onEvent(this, UmengEventKey.group_album_manage);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        /**
         * 页面统计
         */
        MobclickAgent.onPageEnd(UmengEventKey.group_album_manage);
        MobclickAgent.onPause(this);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same position-to-index mapping as the long-press handler, so a tap and a "view"
        // choice open the same image.
        Util.imageBrower(GroupAlbumManageActivity.this, position > id ? position - 1 : position, imagePathsList);
    }
}
