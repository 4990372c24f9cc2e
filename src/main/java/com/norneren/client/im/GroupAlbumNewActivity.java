/*
 * Creates or edits a group album's name and description. initView reads the extras: a GroupAlbum
 * extra switches to update mode with the fields prefilled; otherwise a new GroupAlbum is bound to
 * the "mGroupId" extra. On save, the inputs are validated and copied into album, then doSave's
 * request is posted through the app's queue. doResult sets result code 1 with the album as an
 * extra on code "0".
 */
package com.norneren.client.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cc.leme.jf.client.model.GroupAlbum;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class GroupAlbumNewActivity extends LemiActivity
{
    private final String TAG = GroupAlbumNewActivity.class.getSimpleName();
    private GroupAlbum album;
    private String mGroupId;
    private EditText ed_name = null;
    private EditText ed_desc = null;
    private LinearLayout llLayout;
    /**
     * Set by initView from whether a GroupAlbum extra was supplied; it also selects the screen
     * title.
     */
    private boolean isUpdate = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_edit);
        // A tap on the background layout hides the soft keyboard.
        llLayout = (LinearLayout) findViewById(R.id.ll);
        llLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                GroupAlbumNewActivity.this.hideSoftInputView();
            }
        });
        setBackEvent();
        setSaveEvent();
        // The save listener reads ed_name, ed_desc and album only when clicked, so wiring it
        // before initView sets them is harmless.
        initView();
    }
    
    private void initView()
    {
        mGroupId = this.getIntent().getStringExtra("mGroupId");
        album = (GroupAlbum) getIntent().getSerializableExtra("GroupAlbum");
        ed_name = (EditText) findViewById(R.id.album_et_name);
        ed_desc = (EditText) findViewById(R.id.album_et_desc);
        // setFilters replaces the whole filter array of each field with the single EmojiFilter.
        ed_name.setFilters(new InputFilter[] { new EmojiFilter() });
        ed_desc.setFilters(new InputFilter[] { new EmojiFilter() });
        if(album !=null)
        {
            isUpdate = true;
            ed_name.setText(album.getAlbumname());
            ed_desc.setText(album.getAlbumdesc());
            setItemText(R.id.album_title, getString(R.string.album_update));
        }
        else
        {
            isUpdate = false;
            // A new album gets only the group id here; name and description are filled in on save.
            album = new GroupAlbum();
            album.setGroupid(mGroupId);
            setItemText(R.id.album_title, getString(R.string.album_new));
        }
    }
    /**
     * 保存相册详情
     */
    private void setSaveEvent()
    {
        Button btn_save = (Button) findViewById(R.id.album_bt_confirm);
        btn_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                hideSoftInputView();
                String name = ed_name.getText().toString();
                String desc = ed_desc.getText().toString();
                // The name is checked first with Util.isText, and the description is checked with
                // Util.containsEmojiOrIsEmpty only if the name passes; the first failing check
                // shows its tip and nothing is sent.
                if (!Util.isText(name))
                {
                    showDialogOne(GroupAlbumNewActivity.this, getString(R.string.txt_tip), getString(R.string.name_contains_illegal_characters_or_empty));
                }
                else if (Util.containsEmojiOrIsEmpty(desc))
                {
                    showDialogOne(GroupAlbumNewActivity.this, getString(R.string.txt_tip), getString(R.string.desc_contains_illegal_characters_or_empty));
                }
                else
                {
                    // Without a network the album object is left unchanged and no request is made.
                    if (!checkNetState())
                    {
                        return;
                    }
                    album.setAlbumname(name);
                    album.setAlbumdesc(desc);
                    showProgress(true);
                    saveData();
                }
            }
        });
    }
    /**
     * 保存相册 返回数据
     * @param jo
     */
    private void doResult(JSONObject jo)
    {
        try
        {
            // getString throws when "code" is missing; the catch below only logs it, so no dialog
            // appears in that case.
            if ("0".equals(jo.getString("code")))
            {
                Intent i = new Intent();
                i.putExtra("album", album);
                // Result code 1 carries the saved album under "album" for a caller that started
                // this screen for a result.
                setResult(1, i);
                showDialogOneWithClose(this, getString(R.string.txt_tip), getString(R.string.save_success));
            }
            else
            {
                LogUtil.d("msg", jo.toString());
                String code = jo.getString("code");
                LogUtil.d("msg", "code:" + code);
                showDialogOne(this, getString(R.string.txt_tip), getString(R.string.save_failed));
            }
        }
        catch (Exception ex)
        {
            LogUtil.d("lemi", "qry call out", ex);
        }
    }

    private void saveData()
    {
        // Progress is shown again here and is hidden by whichever listener fires.
        this.showProgress(true);
        JSONObject request = doSave().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest("https://www.server.example/jsonclient", request, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) 
            {
                LogUtil.d(TAG, response.toString());
                GroupAlbumNewActivity.this.showProgress(false);
                doResult(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                GroupAlbumNewActivity.this.showProgress(false);
                LogUtil.d(TAG, error);
            }
        });
        this.getApp().addToRequestQueue(req);
    }
    /**
     * The request carries only the group id, name and description taken from album, along with the
     * client id and fixed "cmd", "action" and "tid" strings.
     */
    private JsonRequest doSave()
    {
        JsonRequest req = new JsonRequest();
        //新建相册
        req.put("cmd", "109");
        req.put("action", "8");
        
        req.put("tid", "0");
        req.put("cid", this.getApp().getCid());
        req.put("groupid", album.getGroupid());
        req.put("albumname", album.getAlbumname());
        req.put("albumdesc", album.getAlbumdesc());
        return req;
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 页面统计
         */
        MobclickAgent.onPageStart(UmengEventKey.group_album_new);
        MobclickAgent.onResume(this);
        /**
         * 自定义事件
         */
        MobclickAgent.onEvent(this, UmengEventKey.group_album_new);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        /**
         * 页面统计
         */
        MobclickAgent.onPageEnd(UmengEventKey.group_album_new);
        MobclickAgent.onPause(this);
    }
}
