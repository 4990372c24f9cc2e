/*
 * Shows one training listing, fetched by the id in the launch intent, and lets the user praise it
 * once or go to sign-up. onCreate finds the views and reads the optional "data" extra into state.
 * It then sets up the buy button and the praise click, and starts fetchData when the network check
 * passes. fetchData posts the doQuery JSON through Volley, and showData fills the text views, the
 * logo URL list, the praise count and the already-praised flag. addPraise posts doPraise and
 * updates the count only in memory on success. Both back paths return result code 10 with the
 * launch intent.
 */
package cc.leme.jf.mt.client.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SignupActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindEducationDetailActivity extends LemiActivity {
    /**
     * Set true after a successful praise or when the server's praise list contains the current
     * cid; the click handler checks it to block a second praise.
     */
    private boolean isPraise;
    private ImageView mPraiseIcon;
    private TextView mPraiseAdd;
    private RelativeLayout mLayoutPraise;
    /**
     * Raw comma-split praiseusers value; mPraiseList is the same list without "null" entries, and
     * both stay null until a response carrying praiseusers arrives.
     */
    private String[] mPraiseUsers;
    private List<String> mPraiseList;
    private TextView mPraise;
    private ImageView mTitleImageView;
    private DisplayImageOptions options;
    private String TAG = "FindEducationDetailActivity";
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Seeded from praisecount in showData and only incremented locally after a successful praise,
     * so it is never re-read from the server.
     */
    private int mPraiseCount = 0;
    /**
     * Holds the logo URL for the image pager; fetchData clears it before each request, so a
     * refetch does not add the logo twice.
     */
    private ArrayList<String> urlList = new ArrayList<String>();
    /**
     * Replaced wholesale by the "data" extra; only its "state" key is read here.
     */
    private HashMap<String, String> dataHashMap = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traindetail);
        mPraise = (TextView) findViewById(R.id.tv_praise);
        mPraiseIcon = (ImageView) findViewById(R.id.iv_praise);
        mPraiseAdd = (TextView) findViewById(R.id.tv_praiseAnim);
        mTitleImageView = (ImageView) findViewById(R.id.iv_logo);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same result code and intent as the back-key path in onKeyUp.
                setResult(10, getIntent());
                finish();
            }
        });
        mTitleImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The list stays empty until showData adds a non-empty logo URL, so tapping before
                // the data loads does nothing.
                if (urlList.size() > 0) {
                    Intent intent = new Intent(FindEducationDetailActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", urlList);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                }
            }

        });
        options = ImageUtil.initImageOptions(null, 0);
        showLocalData(TAG);
        // Must run before setOrderEvent, because the button label is chosen once from state.
        // Without the extra or its "state" key, state keeps its default 4.
        if (getIntent().hasExtra("data")) {
            dataHashMap = (HashMap<String, String>) getIntent().getSerializableExtra("data");
            if (dataHashMap != null && dataHashMap.containsKey("state")) {
                state = Integer.parseInt(dataHashMap.get("state"));
            }
        }
        setOrderEvent();
        setPraiseEvent();
        // When checkNetState() returns false, no request is sent and the views keep their layout
        // defaults.
        if (checkNetState()) {
            fetchData();
        }


    }

    private void setPraiseEvent() {
        mLayoutPraise = (RelativeLayout) findViewById(R.id.layout_praise);
        mLayoutPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a praise either when the server list already holds this cid or after a
                // local success, even though mPraiseList is not updated then.
                if ((mPraiseList != null && mPraiseList.contains(getApp().getCid())) || isPraise) {
                    Toast.makeText(FindEducationDetailActivity.this, "已经顶过了！", Toast.LENGTH_SHORT).show();
                } else {
                    addPraise();
                }
            }
        });

    }

    /**
     * On success the response body is only logged and the UI is updated locally, for example a
     * count of 5 becomes 6. On error the user only gets a toast and isPraise stays false, so the
     * user can try again.
     */
    private void addPraise() {
        JSONObject request = doPraise().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://service.example/jsonclient", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        mPraiseIcon.setImageResource(R.drawable.praise_icon_h);
                        mPraiseCount++;
                        mPraiseAdd.setVisibility(View.VISIBLE);
                        mPraiseAdd.startAnimation(AnimationUtils.loadAnimation(FindEducationDetailActivity.this, R.anim.praise_txt_add));
                        // Hides the floating add label one second after its animation starts;
                        // Volley delivers onResponse on the main thread, so this Handler posts
                        // there.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mPraiseAdd.setVisibility(View.GONE);
                            }
                        }, 1000);//1秒后自动隐藏
                        isPraise = true;
                        mPraise.setTextColor(Color.rgb(240, 112, 2));
                        setItemText(R.id.tv_praise, String.valueOf(mPraiseCount));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d(TAG, error);
                Toast.makeText(FindEducationDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
            }
        });
        getApp().addToRequestQueue(req);
    }

    private final int STATE_PAYING = 0;
    private final int STATE_PAID = 1;
    private final int STATE_CANCEL = 2;

    /**
     * The default 4 matches none of the constants above, so the button falls to the sign-up label
     * and the click opens SignupActivity.
     */
    private int state = 4;

    /**
     * Paying shows the pay-now label, but its click does nothing because the listener only acts
     * when state is not STATE_PAYING. Paid shows the paid label and disables the button. Any other
     * value shows the sign-up label.
     */
    private void setOrderEvent() {
        final Button save = (Button) findViewById(R.id.btn_buy);
        if (state == STATE_PAYING) {
            save.setText("马上付款");
        } else if (state == STATE_PAID) {
            save.setText("已付款");
            save.setEnabled(false);
        } else {
            save.setText("马上报名");
        }
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (state != STATE_PAYING) {
                    // Passes through the id and price from the launch intent, not the values
                    // parsed in showData, with actiontype fixed at "1".
                    Intent i = new Intent(FindEducationDetailActivity.this, SignupActivity.class);
                    i.putExtra("id", getIntent().getStringExtra("id"));
                    i.putExtra("price", getIntent().getStringExtra("price"));
                    i.putExtra("actiontype", "1");
                    FindEducationDetailActivity.this.startActivity(i);
                    FindEducationDetailActivity.this.overridePendingTransition(
                            R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    /**
     * Both callbacks hide the progress indicator; a failed request is only logged and leaves the
     * views unchanged.
     */
    private void fetchData() {
        showProgress(true);
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        urlList.clear();
        JsonObjectRequest req = new JsonObjectRequest("http://service.example/jsonclient", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        showProgress(false);
                        showData(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                LogUtil.d(TAG, error);
            }
        });
        getApp().addToRequestQueue(req);
    }

    /**
     * Same cmd, tid, cid and id as doPraise, which differs only in its action value and an added
     * opername.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "42");
        req.put("action", "5");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("id", getIntent().getStringExtra("id"));
        return req;
    }

    private JsonRequest doPraise() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "42");
        req.put("action", "6");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("id", getIntent().getStringExtra("id"));
        req.put("opername", getApp().getMy().getUserName());  //顶贴后的账号
        return req;
    }

    /**
     * Keeps only array elements that have a "logo" key. A missing contact or price becomes an
     * empty string, while any other missing key throws, is logged, and skips that row.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = (JSONObject) ja.get(i);
                    if (json.has("logo")) {
                        HashMap<String, String> hash = new HashMap<String, String>();
                        hash.put("id", json.getString("id"));
                        hash.put("logo", json.getString("logo"));
                        hash.put("title", json.getString("title"));
                        hash.put("content", json.getString("content"));
                        hash.put("address", json.getString("address"));
                        if (json.has("contact"))
                            hash.put("contact", json.getString("contact"));
                        else
                            hash.put("contact", "");
                        if (json.has("price"))
                            hash.put("price", json.getString("price"));
                        else
                            hash.put("price", "");
                        hash.put("contactname", json.getString("contactname"));
                        hash.put("remark", json.getString("remark"));
                        hash.put("published", json.getString("published"));
                        hash.put("images", json.getString("images"));
                        hash.put("educationtype", json.getString("educationtype"));
                        hash.put("schoolsystem", json.getString("schoolsystem"));

                        listvalue.add(hash);
                    }
                } catch (Exception ex) {
                    LogUtil.d("lemi", "train", ex);
                }

            }

            if (!listvalue.isEmpty())
                java.util.Collections.sort(listvalue, new java.util.Comparator<HashMap<String, String>>() {
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        // Compares ids as strings, so "10" sorts before "9".
                        return object1.get("id").compareTo(object2.get("id"));
                    }
                });

        }
        return listvalue;
    }

    @Override
    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if ("0".equals(jo.getString("code"))) {
                JSONArray ja = jo.getJSONArray("body");
                if (ja.length() > 0) {
                    JSONObject json = (JSONObject) ja.get(0);
                    Util.setImageViewWight(mTitleImageView, 1, 1.6f);
                    String logoUrl = json.getString("logo");
                    if (logoUrl != null && !logoUrl.isEmpty()) {
                        urlList.add(logoUrl);
                    }
                    showImage(mTitleImageView, logoUrl, options);
                    setItemText(R.id.tv_title, json.getString("title"));
                    setItemText(R.id.tv_viewtotal, "浏览次数：" + json.getString("viewtotal"));
                    setItemText(R.id.tv_people, "" + json.getString("viewtotal"));
                    // Shown when the response has no price key.
                    String price = "免费";
                    if (json.has("price")) {
                        price = json.getString("price");
                    }
                    setItemText(R.id.tv_privce, "培训费用：" + price);
                    setItemText(R.id.tv_time, "培训时间：" + json.getString("published"));
                    setItemText(R.id.tv_address, "培训地址：" + json.getString("address"));
                    setItemText(R.id.tv_type, "培训类别：" + json.getString("educationtype"));
                    setItemText(R.id.tv_content, "培训内容：" + json.getString("content"));
                    setItemText(R.id.tv_schoolsystem, "培训学时：" + json.getString("schoolsystem"));
                    setItemText(R.id.tv_remark, "服务机构：" + json.getString("remark"));
                    setItemText(R.id.tv_praise, json.getString("praisecount") + "");
                    // A non-numeric praisecount throws here; the outer catch swallows it, so the
                    // praise-user parsing below is skipped.
                    mPraiseCount = Integer.valueOf(json.getString("praisecount"));
                    if (json.has("praiseusers")) {
                        String praiseUser = json.getString("praiseusers");
                        if (praiseUser != null) {
                            // For example "12,null,34" splits into three entries and keeps 12 and
                            // 34 in mPraiseList.
                            mPraiseUsers = praiseUser.split(",");
                            mPraiseList = new ArrayList<String>();
                            for (String string : mPraiseUsers) {
                                //剔除之前顶过的无效用户
                                if (!string.equals("null")) {
                                    mPraiseList.add(string);
                                }
                            }
                        }
                    }
                    // Marks the item as praised and highlights it when the current cid is in the
                    // list or a praise already succeeded in this activity.
                    if ((mPraiseList != null && mPraiseList.contains(getApp().getCid())) || isPraise) {
                        mPraise.setTextColor(Color.rgb(240, 112, 2));
                        mPraiseIcon.setImageResource(R.drawable.praise_icon_h);
                        isPraise = true;
                    }
                }
            }


        } catch (Exception ex) {
            LogUtil.d("showData", ex);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the shared ImageLoader only after the activity has begun finishing.
        imageLoader.stop();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up: the method sets result 10, finishes, clears the loader's
        // memory cache and returns true without calling super.onKeyUp.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(10, getIntent());
            finish();
            imageLoader.clearMemoryCache();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
