/*
 * Fetches the school profile with one JSON POST when the screen opens and shows its photo and
 * text. fetchData sends the query built by doQuery and hands the reply to showData, which reads
 * only the first body entry and fills an image view and a text view.
 */
package cc.leme.jf.mt.client.ui;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolinfoActivity extends LemiActivity {

    private String TAG = "SchoolinfoActivity";
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_schoolinfo);
        setBackEvent();
        options = ImageUtil.initImageOptions(null,0);
        fetchData();
    }

    private void fetchData() {
        this.showProgress(true);
        JSONObject request = this.doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req;
        req = new JsonObjectRequest(Constants.MT_JSON_SERVICE, request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        showProgress(false);
                        showData(response);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the error is logged and progress cleared; the views keep their
                // layout defaults.
                LogUtil.d(TAG, error);
                showProgress(false);
            }
        });
        getApp().addToRequestQueue(req);
    }
    /**
     * Command 25, action 5, scoped by the session's class and school ids.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "25");
        req.put("action", "5");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    /**
     * Requires code "0" and a body with at least one entry; otherwise a dialog reports the failed
     * query and both views are made visible anyway. The photo is shown only when photourl starts
     * with "http:", so a value beginning "https:" is not displayed. The text view is filled and
     * shown only when schooltext is present. Any JSON error is caught and logged.
     */
    protected void showData(JSONObject response) {
        showProgress(false);
        try {

                if ("0".equals(response.getString("code")) && response.has("body")&&
                        response.getJSONArray("body").length()>=1) {
                    JSONArray ja = response.getJSONArray("body");
                    if(ja.getJSONObject(0).has("photourl")) {
                        String url = ja.getJSONObject(0).getString("photourl");
                        if(url!=null&&url.startsWith("http:")) {
                            View v=findViewById(R.id.iv_schoolinfo);
                            showImage(v, R.id.iv_schoolinfo, url, options);
                            v.setVisibility(View.VISIBLE);
                        }
                    }
                    if(ja.getJSONObject(0).has("schooltext")) {
                        setItemText(R.id.tv_schoolinfo, ja.getJSONObject(0).getString("schooltext"));
                        findViewById(R.id.tv_schoolinfo).setVisibility(View.VISIBLE);
                    }
                } else  {
                    showDialogOne(this,"提示信息","信息查询失败");
                    findViewById(R.id.iv_schoolinfo).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_schoolinfo).setVisibility(View.VISIBLE);
                }

        } catch (Exception ex) {
            LogUtil.d("lemi", "order", ex);
        }

    }
}
