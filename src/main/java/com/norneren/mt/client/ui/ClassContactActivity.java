/*
 * Shows the contacts of one class as a list and lets the user dial one. The class comes from one
 * of three places: the app's selected class at start, a tap on a class chip built in
 * showClassToScrollView, or the class picker opened from the header row and returned through
 * onActivityResult. Each path sets classid and then calls fetchData, which sends a cmd 62 query
 * built by doQuery through Volley. doResult parses the reply with parseRows into rows, and
 * initList binds rows to the adapter or shows the empty view. classid, classname, rows and the
 * selected-chip index and view are state shared by all these paths.
 */
package com.norneren.mt.client.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我校园里的 联系人
 *
 */
public class ClassContactActivity extends LemiActivity implements View.OnClickListener {
    private String TAG = ClassContactActivity.class.getSimpleName();
    /**
     * Parsed contacts in the order parseRows sorts them; null until the first reply, and item
     * clicks index straight into it.
     */
    public List<HashMap<String, String>> rows;
    private ListView listView;
    private DisplayImageOptions options;
    private RelativeLayout emptyView;// 没有数据时的view
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private LinearLayout show_class_linear;// 展开班级列表的
    private TextView classname_tv;// 班级名字Tv
    private TextView right_arrow_tv;// 隐藏或者展开的tv
    private boolean showClassInfoCurrentPage = true;// 当前是否在展示班级的班级信息页面

    private String classname;// 当前显示的班级
    private String classid;
    /**
     * True until the chip row is first opened in showClassByClick, so the chips are built only
     * once and later taps only toggle visibility.
     */
    private boolean firstShow = true;// 第一次
    private List<Classes> classList = null;
    private LinearLayout add_class_to_view_lieanr;
    /**
     * Whether the chip row is currently visible; flipped on each tap after the first.
     */
    private boolean openStatus = false;// 默认是合起继


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // classClickListener is created before any chip can be built, and initView runs
        // showFirstClassInfo to set classid before fetchData reads it in doQuery.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts);
        classClickListener = new ClassClickListener();
        initView();
        setItemClickEvent();
        setBackEvent();
        fetchData();
    }

    private void initView() {
        // Circle-cropped photo options with my_default_photo as placeholder, used by the adapter
        // for every contact image.
        options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);
        listView = (ListView) findViewById(R.id.listview);
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
        emptyView = (RelativeLayout) findViewById(R.id.empty_list_item);
        //显示第一班级的基本信息
        showFirstClassInfo();
        show_class_linear.setOnClickListener(this);
    }

    private void showFirstClassInfo() {
        // Starts on the class the app has marked as selected; the list size only decides whether
        // anything is set and whether the over-10 flag is cleared. With a null or empty list
        // classid stays null and doQuery falls back to the user's own classid.
        classList = getApp().getClassesList();
        if (classList != null && classList.size() > 0) {
            //如果联系人选择了班级，直接显示选择的班级，反之还是显示第一个班级
            Classes classes = getApp().getSelClass();
            classname = classes.getClassname();
            classid = classes.getClassid();
            classname_tv.setText(classname);

            //如果用户的班级数大于了10个班级，不在当前页展示班级信息
            if (classList.size() > 10) {
                showClassInfoCurrentPage = false;
            }

        }
    }

    /**
     * First call opens the row and builds the chips; each later call only hides or shows the
     * existing row and swaps the arrow between up and down.
     */
    private void showClassByClick() {
        //第一次点击 显示创建的班级
        if (firstShow) {
            firstShow = false;
            openStatus = true;
            add_class_to_view_lieanr.setVisibility(View.VISIBLE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            showMyClasses();
        } else {
            //隐藏班级
            if (openStatus) {
                openStatus = false;
                add_class_to_view_lieanr.setVisibility(View.GONE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
            } else {
                openStatus = true;
                add_class_to_view_lieanr.setVisibility(View.VISIBLE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            }
        }


    }


    /**
     * Resets the current class to the first entry of classList, which matches the chip that
     * showClassToScrollView marks selected.
     */
    private void showMyClasses() {

        if (classList != null && classList.size() > 0) {
            Classes classes = classList.get(0);
            classname = classes.getClassname();
            classid = classes.getClassid();
            classname_tv.setText(classname);
            showClassToScrollView();
        }
    }

    private void showClassToScrollView() {
        //屏幕平均分3分
        int paddingLR = Util.dip2px(this, 5);
        int paddingTopAndButtom = Util.dip2px(this, 8);
        // Three chips per row, each with left and right margins: with paddingLR at 10 px on a 1080
        // px screen, width is (1080 - 60) / 3 = 340, and 3 × (340 + 20) fills the 1080.
        int classViewWidth = (Util.screenWidth - paddingLR * 6) / 3;
        for (int i = 0; i < classList.size(); i++) {
            Classes classes = classList.get(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = classViewWidth;
            lp.leftMargin = paddingLR;
            lp.rightMargin = paddingLR;
            TextView textview = new TextView(this);
            textview.setPadding(0, paddingTopAndButtom, 0, paddingTopAndButtom);
            LogUtil.i("className=" + classes.getClassname() + ",Classid=" + classes.getClassid());
            // The first chip starts selected and is stored as currentSelectClassTv, so
            // ClassClickListener can restore its normal style when another chip is tapped.
            if (i == 0) {
                currentSelectClassTv = textview;
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));
            } else {
                textview.setBackgroundResource(R.drawable.home_school_class_normal);
                textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
            }
            textview.setGravity(Gravity.CENTER);//在textview居中显示
            textview.setText(classes.getClassname());
            // The tag is the chip's index in classList, which ClassClickListener reads back.
            textview.setTag(i);
            textview.setOnClickListener(classClickListener);
            add_class_to_view_lieanr.addView(textview, lp);
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.class_contact_page);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.class_contact_page);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.class_contact_page);
        MobclickAgent.onPause(this);
    }

    private void fetchData() {
        // Both the success and the error listener hide this progress dialog; on error, rows and
        // the list stay as they were.
        Util.showProgress(this, getString(R.string.progress_requesting));
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        // Posts the JSON body to the shared service URL and is queued on the app's request queue.
        JsonObjectRequest req = new JsonObjectRequest(Constants.MT_JSON_SERVICE, request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG, response.toString());
                        doResult(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
            }
        });
        getApp().addToRequestQueue(req);
    }

    private void setItemClickEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                // pos counts header views while id is the adapter row, so pos greater than id
                // means one header sits above. With one header, tapping the first contact gives
                // pos 1 and id 0, so i is 0.
                int i = pos;
                if (pos > id) {
                    i = pos - 1;//去掉一个headerview
                }
                call(rows.get(i).get("mobile"));
            }
        });
    }

    protected void call(final String phone) {
        // Null numbers and numbers shorter than 3 characters are ignored; this includes the empty
        // string parseRows stores when tmobile is missing.
        if (phone == null || phone.length() < 3) {
            return;
        }

        final AlertDialogUtil alertDialogUtil = new AlertDialogUtil(this);
        alertDialogUtil.setTitle(R.string.call);
        alertDialogUtil.setContent(getString(R.string.dial_number) + phone);

        alertDialogUtil.setConfirmClickListener(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogUtil.dismiss();
                Intent mobileIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));

                // The call is placed only after the user confirms and only if CALL_PHONE is
                // already granted; otherwise confirming just closes the dialog.
                if (ActivityCompat.checkSelfPermission(ClassContactActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    ClassContactActivity.this.startActivity(mobileIntent);
                }
            }
        });

        alertDialogUtil.setCancelClickListener(getString(R.string.cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialogUtil.cancel();
                    }
                });

        alertDialogUtil.show();
    }


    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "62");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        // classid is null only when no class was set at start; the user's own classid is then
        // queried.
        if (classid != null) {
            req.put("classid", classid);
        } else {
            req.put("classid", getApp().getMy().getClassid());
        }
        return req;
    }

    private void doResult(JSONObject jo) {
        try {
            // Only a code of "0" replaces rows. A body with at least one entry is parsed, and a
            // missing or empty body gives an empty list. Any other code keeps the previous rows, a
            // JSON error gives an empty list, and initList runs in every case.
            if ("0".equals(jo.getString("code"))) {
                if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                    JSONArray ja = jo.getJSONArray("body");
                    rows = parseRows(ja);
                } else {
                    rows = parseRows(null);
                }
            }
        } catch (Exception ex) {
            LogUtil.d("lemi", "qry classcontact", ex);
            rows = parseRows(null);
        }
        initList();
    }

    /**
     * Builds one map per contact, with tmobile stored under "mobile". optString turns missing
     * fields into empty strings, so the comparator never sees a null nickname. An entry that fails
     * to read is logged and skipped, and a null array gives an empty list.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject json;
            try {
                json = ja.getJSONObject(i);
                HashMap<String, String> hash = new HashMap<String, String>();
                hash.put("id", json.optString("id"));
                hash.put("nickname", json.optString("nickname"));
                hash.put("mobile", json.optString("tmobile"));
                hash.put("photourl", json.optString("photourl"));
                listvalue.add(hash);
            } catch (Exception ex) {
                LogUtil.d(TAG, ex);
            }

        }
        if (!listvalue.isEmpty()) {
            // Sorts by nickname in descending order because object2 is compared against object1:
            // "Ben" comes before "Anna".
            Collections.sort(listvalue,
                    new Comparator<HashMap<String, String>>() {
                        @Override
                        public int compare(HashMap<String, String> object1,
                                           HashMap<String, String> object2) {
                            return object2.get("nickname").compareTo(
                                    object1.get("nickname"));
                        }
                    });
        }
        return listvalue;
    }

    private void initList() {
        // Also covers the case where doResult got a non-"0" code before any rows existed.
        if (rows == null) {
            rows = parseRows(null);
        }
        LogUtil.d(TAG, "" + rows.size());
        // Only the nickname is mapped through SimpleAdapter's from/to arrays; the adapter's own
        // getView fills the name, its id tag, the mobile and the photo.
        ListAdapter adapter = new BlacknumberListAdapter(this, rows, R.layout.contactsitem, new String[]{"nickname",}, new int[]{R.id.tv_name, });
        listView.setAdapter(adapter);

        if (rows == null || rows.isEmpty()) {
            // An empty list hides the ListView and shows the empty-list message asking the user to
            // choose a class.
            Util.setEmptyListItemVisible(this, getString(R.string.please_choose_class));
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ll_show_class:
                //显示用户所有的班级
                SelClassesByGradeActivity.go2SelectClasses(this, true, false, false, null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Keyed on resultCode. Choosing the class already shown does nothing; otherwise the new
        // classid, name and chip index from the "position" extra are stored and the contacts
        // reloaded.
        switch (resultCode) {
            case SELECT_CLASS:
                if (intent != null) {
                    String id = intent.getStringExtra("classid");
                    if (!TextUtils.equals(classid, id)) { // 如果是同一个班级选择不重新加载
                        classid = id;
                        classname = intent.getStringExtra("classname");
                        currentSelectClassIndex = intent.getIntExtra("position", 0);
                        classname_tv.setText(classname);
                        fetchData();
                    }
                }
                break;
        }
    }


    private final class BlacknumberListAdapter extends SimpleAdapter {
        /**
         * Own reference to the rows so getView can read id, mobile and photourl, which the from/to
         * mapping does not bind.
         */
        private List<? extends Map<String, ?>> data;
        private LayoutInflater inflater;

        public BlacknumberListAdapter(Context context,
                                      List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its views cached in a ViewHolder tag. A recycled row
            // reuses the holder and also clears the image loader's memory cache.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contactsitem, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_friend);
                holder.friendname = (TextView) convertView.findViewById(R.id.tv_name);
                holder.mobile = (TextView) convertView.findViewById(R.id.tv_mobile);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                imageLoader.clearMemoryCache();
            }
            holder.friendname.setText((String) data.get(position).get("nickname"));
            // The contact id is stored as the name view's tag.
            holder.friendname.setTag((String) data.get(position).get("id"));
            holder.mobile.setText((String) data.get(position).get("mobile"));
            String url = (String) data.get(position).get("photourl");
            // Only URLs longer than 10 characters are loaded. For the rest, any pending load on
            // this recycled ImageView is cancelled so it cannot overwrite the default photo set
            // next.
            if (url != null && url.length() > 10) {
                ImageLoader.getInstance().displayImage(
                        url,// 设置要下载的图片URL
                        holder.image,// 设置显示图片的ImageView
                        options);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.image);
                holder.image.setImageResource(R.drawable.my_default_photo);
            }
            return convertView;
        }

        private class ViewHolder {
            public ImageView image;
            public TextView friendname, mobile;
        }
    }


    private ClassClickListener classClickListener;
    /**
     * Starts at 0 to match the first chip, which showClassToScrollView draws as selected; also set
     * from the picker's "position" extra.
     */
    private int currentSelectClassIndex = 0;//当前选定的button 的tag值
    /**
     * Chip currently drawn as selected, so the next tap can restore its normal style.
     */
    private TextView currentSelectClassTv = null;//当前选中的班级

    private class ClassClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();
            TextView textview = (TextView) view;
            // Tapping the chip that is already selected does nothing. Otherwise the tapped class
            // becomes current, the two chips swap styles and fetchData reloads the contacts.
            if (index >= 0 && currentSelectClassIndex != index) {
                currentSelectClassIndex = index;
                Classes classes = classList.get(index);
                classname = classes.getClassname();
                classid = classes.getClassid();
                classname_tv.setText(classname);
                LogUtil.i("classid=" + classid + ",classname_tv=" + classname_tv);
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));
                if (currentSelectClassTv != null) {
                    currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
                    currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
                }

                currentSelectClassTv = textview;
                //重新加载当前班级的数据
                fetchData();
            }
        }
    }
}
