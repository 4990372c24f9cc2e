/*
 * Shows the details of a chat group or a class group. It requests group data from a JSON endpoint
 * through the app's Volley queue, then fills the header fields, a member grid, an album grid and a
 * QR code of the group id from that single response. The "grouptype" extra read in onCreate
 * decides whether this is a class group, which changes the request parameters, hides the owner and
 * invite controls, and leaves out the trailing invite tile in the member list. Edit, invite and
 * album screens are opened for a result: edit results are applied locally, and returning from
 * invite or album fetches the data again. A main-thread Handler hides the progress indicator after
 * each fetch ends.
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.im.GroupAlbumActivity;
import com.norneren.client.im.GroupInfoEditActivity;
import com.norneren.client.im.GroupInviteActivity;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.activity.ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends LemiActivity implements View.OnClickListener {

    private String TAG = GroupInfoActivity.class.getSimpleName();
    /**
     * Raw response text stored by the success callback and parsed again in showData.
     */
    private String mGroupInfo;
    private MemberAdapter adapterMember;
    private String mGroupId;
    private String mGroupName;
    private String mGroupDesc;
    private String mGroupAnn;
    private ImageButton btnEdit = null;
    private TextView tvEditTextView = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Circular display options with the default photo placeholder, used for avatars and for member
     * tiles in circle mode.
     */
    private DisplayImageOptions options;
    /**
     * Plain display options with no displayer and no placeholder, used by the album grid, which
     * turns circle mode off.
     */
    private DisplayImageOptions options1;
    private ImageView myphoto = null;
    private final int MSG_QUERY = 0;
    /**
     * Member rows as string maps. For non-class groups the last entry is an empty map that acts as
     * the invite tile. The list is also sent to the invite screen.
     */
    private ArrayList<HashMap<String, String>> friendList = new ArrayList<HashMap<String, String>>();
    /**
     * Set in showMember from the owner row, and only for non-class groups. It controls the edit
     * buttons and is passed to the album screen.
     */
    private boolean isGroupMaster = false;
    private boolean isClassGroup = false;
    private String myUserid;
    /**
     * Side length in pixels of the square QR bitmap; 300 × 300 needs a pixel array of 90000 ints.
     */
    private final int WIDTH = 300;

    /**
     * 群头像url
     */
    private String photourl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupinfo);

        // Shows the name passed in by the caller straight away, so the header is not blank while
        // loading; showData later replaces it with the server's group name.
        setItemText(R.id.tv_groupname, getIntent().getStringExtra("roomname"));
        findViewById(R.id.btn_invite).setOnClickListener(this);
        findViewById(R.id.groupinfo_album_tv).setOnClickListener(this);
        myphoto = (ImageView) findViewById(R.id.iv_groupphoto);
        btnEdit = (ImageButton) findViewById(R.id.tv_edit_groupinfo);
        tvEditTextView = (TextView) findViewById(R.id.tv_edit_groupinfotext);
        findViewById(R.id.groupinfo_album).setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        tvEditTextView.setOnClickListener(this);

        // 设置返回事件
        setBackEvent();
        myUserid = getApp().getMyUserid();
        //是否是圆角模式
        options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);
        //非圆角模式
        options1 = ImageUtil.initImageOptions(null, 0);

        //如果是班级群 就没有群主，不需要显示以下数据，同时不能邀请好友
        if ("0".equals(getIntent().getStringExtra("grouptype"))) {
            // A grouptype of "0" marks a class group. isClassGroup must be set before fetchData
            // runs, because doQuery and showMember both read it.
            findViewById(R.id.btn_invite).setVisibility(View.INVISIBLE);
            isClassGroup = true;
            btnEdit.setVisibility(View.GONE);
            findViewById(R.id.tv_group_owner_lable).setVisibility(View.GONE);
            findViewById(R.id.tv_groupowner).setVisibility(View.GONE);
            findViewById(R.id.iv_groupowner).setVisibility(View.GONE);
            findViewById(R.id.ll_group_album).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_group_owner_lable).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_groupowner).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_groupowner).setVisibility(View.VISIBLE);
        }

        // The progress indicator shown here is hidden through the handler on every exit path of
        // fetchData: success, error and no network.
        Util.showProgress(this, null);
        ImageLoader.getInstance().clearMemoryCache();
        fetchData();
    }

    /**
     * 从网络加载【群信息】【群成员信息】【群相册】
     */
    private void fetchData() {
        // When the network check fails, nothing is requested and no retry is made; only the
        // progress indicator is dismissed.
        if (checkNetState()) {
            JsonRequest request = doQuery();
            JSONObject postObj = request.getJsonObject();
            LogUtil.d(TAG, postObj.toString());
            JsonObjectRequest req = new JsonObjectRequest("https://www.server.example/jsonclient", postObj, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject result) {
                    // Volley delivers this callback on the main thread, so showData can update
                    // views directly.
                    LogUtil.d(TAG, result.toString());
                    mGroupInfo = result.toString();
                    showData();
                    handler.sendEmptyMessage(WHAT_HIDE_LOADING);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged. mGroupId then stays null, so onClick ignores every
                    // button until a later fetch succeeds.
                    handler.sendEmptyMessage(WHAT_HIDE_LOADING);
                    LogUtil.d(TAG, error);

                }
            });
            getApp().addToRequestQueue(req);
        } else {
            handler.sendEmptyMessage(WHAT_HIDE_LOADING);
        }
    }

    /**
     * Builds the request body with cmd "109". A normal group sends action "1" with the room id as
     * groupid; a class group sends action "13" with the same room id as classid. The cid comes
     * from the application object.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "109");
        if (!isClassGroup) {
            req.put("action", "1");
            req.put("groupid", getIntent().getStringExtra("roomid"));
        } else {
            req.put("action", "13");
            req.put("classid", getIntent().getStringExtra("roomid"));
        }
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        return req;
    }

    private void showData() {
        try {
            JSONObject jo = new JSONObject(mGroupInfo);
            // A response code of "1029" shows a closable "group not found" dialog, and nothing
            // else on the screen is filled.
            if (jo.has("code") && "1029".equals(jo.getString("code"))) {
                showDialogOneWithClose(this, getString(R.string.txt_tip), getString(R.string.group_information_not_found));
            } else {
                if (jo.has("groupdetail")) {
                    JSONArray ja = jo.getJSONArray("groupdetail");
                    if (ja.length() > 0) {
                        // Only the first entry of groupdetail is used; any further entries are
                        // ignored.
                        JSONObject json = ja.getJSONObject(0);

                        // If that first entry has no groupid, the method returns here. Members,
                        // album and QR code are then skipped as well.
                        if (json != null && json.has("groupid")) {
                            mGroupId = json.optString("groupid");
                            mGroupName = json.optString("groupname");
                            mGroupDesc = json.optString("introduction");
                            mGroupAnn = json.optString("announce");
                            photourl = json.optString("photourl");
                        } else {
                            return;
                        }
                        setItemText(R.id.tv_groupid, getString(R.string.group_id_m) + mGroupId);
                        setItemText(R.id.tv_groupname, mGroupName);
                        String time = getJsonStr(json, "opertime", "");
                        // Keeps only the first ten characters of opertime. A value shorter than
                        // ten characters leaves the create-time field unchanged.
                        if (time.length() >= 10) {
                            setItemText(R.id.tv_createtime, getString(R.string.create_time_m) + time.substring(0, 10));
                        }
                        setItemText(R.id.tv_groupdesc, mGroupDesc);
                        setItemText(R.id.tv_groupann, mGroupAnn);
                        // optString returns an empty string for a missing key, so this length
                        // check also covers a missing photo. Values of ten characters or fewer are
                        // treated as no image.
                        if (photourl.length() > 10) {
                            ImageLoader.getInstance().displayImage(photourl, myphoto, options);
                        }

                    }
                }
                //展示成员
                showMember(jo);
                //展示相册
                showAlbum(jo);
                //展示二维码
                showVdcode();
            }
        } catch (JSONException e) {
            LogUtil.d(TAG, e);
        }
    }

    /**
     * 展示二维码
     */
    private void showVdcode() {
        ImageView iv = (ImageView) findViewById(R.id.iv_classbarcode);
        try {
            QRCodeWriter writer = new QRCodeWriter();
            if (mGroupId == null || "".equals(mGroupId) || mGroupId.length() < 1) {
            } else {
                // This first matrix only feeds the log line below. The bitmap is built from the
                // second encode, which adds the UTF-8 character set hint.
                BitMatrix martix = writer.encode(mGroupId, BarcodeFormat.QR_CODE, WIDTH, WIDTH);
                LogUtil.d("msg", "w:" + martix.getWidth() + "h:" + martix.getHeight());

                //二维码的宽
                int QR_WIDTH = WIDTH;
                //二维码的高
                int QR_HEIGHT = WIDTH;

                // 用于设置QR二维码参数
                Hashtable<EncodeHintType, String> qrParam = new Hashtable<EncodeHintType, String>();
                // 设置编码方式
                qrParam.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // 生成QR二维码数据---此处生成的为二维码的数据矩阵，相当于未生成的图片
                BitMatrix bitMatrix = new QRCodeWriter().encode(mGroupId,
                        BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, qrParam);

                // 开始利用二维码数据创建Bitmap图片，分别设为黑（0xff000000）白（0xffffffff）两色
                int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
                // Fills the pixels row by row, at index y × width + x. For example, x = 5 and y =
                // 2 map to 2 × 300 + 5 = 605. Set modules become opaque black and the rest opaque
                // white.
                for (int y = 0; y < QR_HEIGHT; y++) {
                    for (int x = 0; x < QR_WIDTH; x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * QR_WIDTH + x] = 0xff000000;
                        } else {
                            pixels[y * QR_WIDTH + x] = 0xffffffff;
                        }
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
                // The stride equals QR_WIDTH, which matches the row-major layout filled above.
                bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

                iv.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            LogUtil.d("mx", e);
        }
    }

    /**
     * 显示群成员
     *
     * @param jo
     */
    private void showMember(JSONObject jo) {
        try {
            if (jo.has("friends")) {
                JSONArray ja = jo.getJSONArray("friends");

                // friendList is cleared and rebuilt only when the array is non-empty. A missing or
                // empty array keeps the rows from an earlier fetch.
                if (ja.length() > 0) {
                    friendList.clear();
                    boolean hasOwner = false;
                    for (int i = 0; i < ja.length(); i++) {
                        try {
                            JSONObject json = ja.getJSONObject(i);
                            HashMap<String, String> hash = new HashMap<String, String>();
                            String id = json.optString("id");
                            String name = json.optString("name");
                            if (Util.isBlank(name)) {
                                // Fallback name when the server gives none. For an id of 12 or
                                // more characters, characters 1 to 11 are used, so the first
                                // character is dropped and anything after the twelfth is cut.
                                // Shorter ids are used whole.
                                if (id.length() >= 12) {
                                    name = id.substring(1, 12);
                                } else {
                                    name = id;
                                }
                            }
                            hash.put("id", id);
                            hash.put("name", name);
                            hash.put("roles", json.optString("roles"));
                            // A roles value of "2" marks the owner row. If several rows match, the
                            // last one decides the owner name, the owner avatar and isGroupMaster.
                            if ("2".equals(json.optString("roles"))) {
                                String phoneString = json.optString("mobile");
                                String cid = getApp().getCid();
                                String my;
                                // Makes sure the cid has a "t" in it before matching. A cid of
                                // "123" becomes "t123", while a cid already containing "t" is used
                                // as it is. The user counts as owner when the owner's mobile
                                // contains that string and the group is not a class group.
                                if (cid.contains("t"))
                                    my = cid;
                                else
                                    my = "t" + cid;
                                if (phoneString.contains(my) && !isClassGroup)
                                    isGroupMaster = true;
                                else
                                    isGroupMaster = false;
                                setItemText(R.id.tv_groupowner, json.optString("name"));
                                hasOwner = true;

                                if (json.optString("photourl").length() > 10) {
                                    ImageView myphoto = (ImageView) findViewById(R.id.iv_groupowner);
                                    ImageLoader.getInstance().displayImage(json.optString("photourl"), myphoto, options);
                                }
                            }
                            hash.put("type", json.optString("type"));
                            hash.put("mobile", json.optString("mobile"));
                            hash.put("groupid", json.optString("groupid"));
                            hash.put("photourl", json.optString("photourl"));

                            friendList.add(hash);
                        } catch (Exception ex) {
                            // A malformed member entry is skipped and the loop continues with the
                            // next one.
                            LogUtil.d("lemi", "announce", ex);
                        }
                    }
                    // Edit controls follow isGroupMaster. For class groups the flag is always
                    // false, so they stay hidden.
                    if (isGroupMaster) {
                        btnEdit.setVisibility(View.VISIBLE);
                        tvEditTextView.setVisibility(View.VISIBLE);
                    } else {
                        btnEdit.setVisibility(View.GONE);
                        tvEditTextView.setVisibility(View.GONE);
                    }

                    // No row with roles "2" was found, so the owner label shows a "no manager"
                    // text and the owner avatar is hidden.
                    if (!hasOwner) {
                        setItemText(R.id.tv_groupowner, getString(R.string.no_group_manager));
                        findViewById(R.id.iv_groupowner).setVisibility(View.GONE);
                    }
                    if (friendList != null && !friendList.isEmpty()) {
                        if (!isClassGroup) {
                            // Appends the empty invite tile. It has no name and no photourl, so
                            // the adapter hides its label and shows the add icon. initMember's
                            // click handler maps the last position to inviteFriends.
                            HashMap<String, String> hash = new HashMap<String, String>();
                            friendList.add(hash);
                        }
                        initMember();
                        // The displayed count leaves out the invite tile for normal groups. For
                        // example, 5 members plus the tile gives a list size of 6, and the screen
                        // shows 5.
                        setItemText(R.id.tv_membercount, getString(R.string.number_of_people_m) + (friendList.size() - (isClassGroup ? 0 : 1)));
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.d(TAG, ex);
        }
    }

    /**
     * 显示群相册
     *
     * @param jo
     */
    private void showAlbum(JSONObject jo) {
        try {
            if (jo.has("albumphotourl")) {
                // Entries use getString, so an entry missing id or albumphotourl throws and is
                // dropped by the inner catch. Each kept row is tagged isAlbum so the adapter gives
                // it a fixed image height.
                JSONArray ja = jo.getJSONArray("albumphotourl");

                if (ja.length() > 0) {
                    List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < ja.length(); i++) {
                        try {
                            JSONObject json = ja.getJSONObject(i);
                            HashMap<String, String> hash = new HashMap<String, String>();
                            hash.put("id", json.getString("id"));
                            hash.put("photourl", json.getString("albumphotourl"));
                            hash.put("isAlbum", "1");
                            listvalue.add(hash);
                        } catch (Exception ex) {
                            LogUtil.d("lemi", "announce", ex);
                        }
                    }
                    if (listvalue != null && !listvalue.isEmpty()) {
                        initAlbum(listvalue);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.d(TAG, ex);
        }
    }


    /**
     * Builds a separate adapter with circle mode off for the album grid. A click opens the image
     * browser with every album URL, starting at the clicked position.
     */
    private void initAlbum(final List<HashMap<String, String>> listvalue) {
        XGridView gridview = (XGridView) findViewById(R.id.group);
        if(listvalue.size() == 0) {
            gridview.setVisibility(View.GONE);
        } else {
            gridview.setVisibility(View.VISIBLE);
            MemberAdapter adapterMember = new MemberAdapter(listvalue);
            adapterMember.setmCircleMode(false);
            gridview.setAdapter(adapterMember);
            adapterMember.notifyDataSetChanged();

            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int pos = position;
                    if (position > id) {
                        pos = position - 1;
                    }
                    ArrayList<String> urls = new ArrayList<>();
                    // The URL list is gathered at click time from the same listvalue the grid
                    // shows. Rows without a photourl are skipped.
                    for (HashMap<String, String> hashMap : listvalue) {
                        String url = hashMap.get("photourl");
                        if (url != null) {
                            urls.add(url);
                        }
                    }
                    if (urls.size() > 0) {
                        Util.imageBrower(GroupInfoActivity.this, pos, urls);
                    }
                }
            });
        }
    }


    private void initMember() {
        // Replaces the adapterMember field, which the click handler below reads to find the last
        // position and to fetch rows.
        adapterMember = new MemberAdapter(friendList);
        XGridView gridview = (XGridView) findViewById(R.id.gridview);
        gridview.setAdapter(adapterMember);
        adapterMember.notifyDataSetChanged();

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the invite tile only for normal groups; in class groups
                // every position is a real member.
                if (!isClassGroup && position == adapterMember.getCount() - 1) {
                    inviteFriends();
                } else {
                    Object object = adapterMember.getItem(position);

                    if (object == null || !(object instanceof HashMap<?, ?>)) {
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> dataHashMap = (HashMap<String, String>) object;
                    // The member's mobile value is the chat target id. A target containing the
                    // user's own id shows a toast instead of opening a chat with oneself.
                    String friendid = dataHashMap.get("mobile").toString();
                    String friendname = dataHashMap.get("name").toString();
                    if (!friendid.contains(myUserid)) {
                        Intent intent = new Intent(GroupInfoActivity.this, ChatActivity.class);
                        intent.putExtra("targetId", friendid);
                        intent.putExtra("title", friendname);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    } else {
                        Toast.makeText(GroupInfoActivity.this, R.string.unable_chat_with_myself, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }

    /**
     * Passes friendList, including the trailing invite tile, to the invite screen. Request code 2
     * makes onActivityResult fetch the group data again when that screen returns.
     */
    protected void inviteFriends() {

        Intent intent = new Intent(GroupInfoActivity.this, GroupInviteActivity.class);
        intent.putExtra("member", friendList);
        intent.putExtra("mGroupId", mGroupId);
        intent.putExtra("mGroupDesc", mGroupDesc);
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the edit screen. A null result, for example after backing out, changes
        // nothing.
        if (requestCode == 1) {
            if (data == null)
                return;
            mGroupName = data.getStringExtra("mGroupName");
            mGroupDesc = data.getStringExtra("groupdesc");
            mGroupAnn = data.getStringExtra("groupann");
            photourl = data.getStringExtra("photourl");

            setItemText(R.id.tv_groupname, mGroupName);
            setItemText(R.id.tv_groupdesc, mGroupDesc);
            setItemText(R.id.tv_groupann, mGroupAnn);
            if (photourl != null)
                ImageLoader.getInstance().displayImage(photourl, myphoto, options);
            // Passes the edited values on to the screen that opened this one, with result code
            // 250.
            setResult(250, data);
        }
        // Both the invite screen and the album screen use request code 2, so returning from either
        // one reloads everything.
        if (requestCode == 2) {
            fetchData();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until showData has set both the id and the name from a successful
        // response.
        if (mGroupId == null || mGroupName == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_invite:
                inviteFriends();
                break;

            case R.id.tv_edit_groupinfo:
            case R.id.tv_edit_groupinfotext:
                Intent goEdit = new Intent(this, GroupInfoEditActivity.class);
                goEdit.putExtra("isUpdate", true);
                goEdit.putExtra("mGroupId", mGroupId);
                goEdit.putExtra("mGroupName", mGroupName);
                goEdit.putExtra("mGroupDesc", mGroupDesc);
                goEdit.putExtra("mGroupAnn", mGroupAnn);
                goEdit.putExtra("photourl", photourl);
                startActivityForResult(goEdit, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.groupinfo_album_tv:
            case R.id.groupinfo_album:
                Intent goAlbum = new Intent(this, GroupAlbumActivity.class);
                goAlbum.putExtra("isGroupMaster", isGroupMaster);
                goAlbum.putExtra("mGroupId", mGroupId);
                goAlbum.putExtra("mGroupName", mGroupName);
                startActivityForResult(goAlbum, 2);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);

                break;

            default:
                break;
        }
    }

    /**
     * Backs both the member grid and the album grid. It holds the given list by reference, so
     * changes to friendList show up after notifyDataSetChanged.
     */
    class MemberAdapter extends BaseAdapter {
        /**
         * True draws images with the circular options, false with the plain ones. Only the album
         * grid switches it off.
         */
        private boolean mCircleMode = true;
        private LayoutInflater inflater;
        private List<HashMap<String, String>> listvalue;

        public MemberAdapter(List<HashMap<String, String>> listvalue) {
            this.listvalue = listvalue;
        }

        public boolean ismCircleMode() {
            return mCircleMode;
        }

        public void setmCircleMode(boolean mCircleMode) {
            this.mCircleMode = mCircleMode;
        }

        @Override
        public int getCount() {
            return listvalue.size();
        }

        @Override
        public Object getItem(int position) {
            return listvalue.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Expects the list to end with the invite tile. It removes that tile, appends the new
         * rows, then adds a fresh empty tile so the tile stays last.
         */
        public void addAll(List<HashMap<String, String>> listvalue) {
            this.listvalue.remove(getCount() - 1);
            this.listvalue.addAll(listvalue);
            this.listvalue.add(new HashMap<String, String>());
            notifyDataSetChanged();

        }

        public List<HashMap<String, String>> getList() {

            return listvalue;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                // Inflates with the activity's own inflater and stores the child views in a
                // ViewHolder tag, so recycled views skip the findViewById calls.
                convertView = getLayoutInflater().inflate(R.layout.group_member_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_memberphoto);
                holder.name = (TextView) convertView.findViewById(R.id.iv_membername);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                imageLoader.clearMemoryCache();
            }
            String name = listvalue.get(position).get("name");

            if (name == null) {
                holder.name.setVisibility(View.GONE);
            } else if (name != null && name.length() > 10) {
                name = name.substring(0, 10) + "...";
                holder.name.setText(name);
            } else {
                holder.name.setText(name);
            }

            String url = listvalue.get(position).get("photourl");

            if (listvalue.get(position).get("isAlbum") != null) {

                // Sets a fixed image height for album rows from the screen values. For example,
                // with screenWidth 1080 and screenDip 480: 1080 / 4 = 270, 480 / 160 = 3, 3 × 4 ×
                // 5 = 60, so the height is 210. The division is integer division.
                int width = Util.screenWidth / 4 - Util.screenDip / 160 * 4 * 5;
                holder.image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, width));
            }
            // URLs of ten characters or fewer are not loaded.
            if (url != null && url.length() > 10) {
                if (mCircleMode) {
                    ImageLoader.getInstance().displayImage(url, holder.image, options);
                } else {
                    ImageLoader.getInstance().displayImage(url, holder.image, options1);

                }
            }
            // A null photourl identifies the invite tile, which gets the add icon, centered inside
            // its view, and no label.
            if (url == null) {
                holder.name.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.addphoto);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            return convertView;
        }

        private class ViewHolder {
            public ImageView image;
            public TextView name;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts analytics page tracking and logs a visit event. onPause ends the tracking.
        MobclickAgent.onPageStart(UmengEventKey.group_info);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.group_info);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.group_info);
        MobclickAgent.onPause(this);
    }

    /**
     * This compile-time constant can be used as a case label and in fetchData even though it is
     * declared further down.
     */
    private final int WHAT_HIDE_LOADING = 3;
    /**
     * Created while the activity is constructed, so it runs on the main thread's looper and may
     * touch the progress indicator.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

                case WHAT_HIDE_LOADING:
                    Util.hideProgress();
                    break;

                default:
                    break;
            }
        }
    };
}
