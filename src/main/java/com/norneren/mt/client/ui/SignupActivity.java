/*
 * Signs the user up for an event and sends them on to payment when the event costs money. The
 * caller passes "actiontype", "id" and "price" extras, and the mobile and name fields are
 * prefilled from the app's stored user. A save tap, limited to one per second, checks name, mobile
 * and head count, then posts a cmd "70" request through the app's request queue. doResult reads
 * the response and either shows a success dialog or opens ShopPayActivity. Whatever the payment
 * screen returns, this screen sets result 1 and finishes.
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SignUpActivity - 报名
 */
public class SignupActivity extends LemiActivity {
    private String TAG = "SignupActivity";
    /**
     * Time in milliseconds of the last accepted save tap, used to drop rapid repeat taps.
     */
    long currentTime=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_signup);
        setBackEvent();
        setSaveEvent();
        init();
    }

    private void init() {
        // The name is filled in only when the stored user name is not the literal text "null".
        setEditText(R.id.et_mobile, getApp().getCid());
        if (!getApp().getMy().getUserName().equals("null"))
            setEditText(R.id.et_name, getApp().getMy().getUserName());
    }

    //保存数据
    private void saveData() {
        JSONObject obj = doAdd().getJsonObject();
        LogUtil.d(TAG, obj.toString());
        //1开始保存时，显示正转进度条
        showProgress(true);
        // On network error the progress indicator is hidden and the error is only logged; the user
        // sees no message.
        JsonObjectRequest req = new JsonObjectRequest("https://www.app-server.example/jsonclient", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jo) {
                LogUtil.d(TAG, jo.toString());
                //2请求数据结束时，隐藏正转进度条
                showProgress(false);
                doResult(jo);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //2请求数据结束时，隐藏正转进度条
                showProgress(false);
                LogUtil.d(TAG, volleyError);
            }
        });
        getApp().addToRequestQueue(req);
    }
    //保存的监听事件
    private void setSaveEvent() {
        Button btn_save = (Button) findViewById(R.id.btn_buy);
        //保存信息的监听事件
        btn_save.setOnClickListener(new View.OnClickListener() {
            //默认的点击事件
            @Override
            public void onClick(View view) {
                long itmeTime=System.currentTimeMillis();
                // Example: a tap at 5000 ms is accepted, one at 5800 ms is dropped, and one at
                // 6100 ms is accepted again. currentTime moves only on accepted taps.
                if (itmeTime-currentTime>1000) { //过滤点击连击事件
                    currentTime=itmeTime;
                    // Checks run in order: name, mobile, then head count; the first blank field
                    // shows a tip and no request is sent.
                    if (Util.isBlank(getEditText(R.id.et_name)))
                        showDialogOne(SignupActivity.this, getString(R.string.txt_tip), getString(R.string.please_enter_name));    // 提示
                    else if (Util.isBlank(getEditText(R.id.et_mobile)))
                        showDialogOne(SignupActivity.this, getString(R.string.txt_tip), getString(R.string.please_enter_context));    // 提示
                    else if (Util.isBlank(getEditText(R.id.et_nums)))
                        showDialogOne(SignupActivity.this, getString(R.string.txt_tip), getString(R.string.please_enter_population));    // 提示
                    else{
                        saveData();
                    }
                }
            }
        });
    }
    //添加的信息
    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        // The event type, event id and price come from the launching intent; doResult decides on
        // payment from the price in the response instead.
        req.put("actiontype", getIntent().getStringExtra("actiontype")); //活动
        req.put("actionid", getIntent().getStringExtra("id"));
        req.put("num", getEditText(R.id.et_nums));
        req.put("price", getIntent().getStringExtra("price"));
        req.put("reservemobile", getEditText(R.id.et_mobile));
        req.put("reservename", getEditText(R.id.et_name));
        req.put("usertype", "1");
        return req;
    }
    //添加之后返回的信息
    private void doResult(JSONObject jo) {
        try {

            if ("0".equals(jo.getString("code"))) {
                Intent i = new Intent();
                // Result 1 is set before any dialog or payment screen, so the caller sees a
                // successful sign-up even if payment is never finished.
                setResult(1,i);
                String price = jo.getString("price");
                // The event counts as free when the price is blank, the free label, or "0.00".
                // Otherwise the integer part decides: "0.50" gives "0" and shows success, "12.00"
                // gives "12" and opens payment, and "5" has no dot and also opens payment.
                if (Util.isBlank(price) || price.equals("免费") || price.equals("0.00")){
                    showDialogOneWithClose(this, getString(R.string.txt_tip), getString(R.string.sign_up_successfully));
                }else {
                    if (price.contains(".")){
                        String quzheng= price.substring(0,price.indexOf("."));

                        if (quzheng.equals("0")){
                            showDialogOneWithClose(this, getString(R.string.txt_tip), getString(R.string.sign_up_successfully));
                        }else {
                            jumpToPay(jo);
                        }
                    }else {
                        jumpToPay(jo);

                    }
                }

            } else if ("1038".equals(jo.getString("code"))) {
                showDialogOne(this, getString(R.string.txt_tip), getString(R.string.sign_up_failed_because_full));

            } else if ("1048".equals(jo.getString("code"))) {
                showDialogOne(this, getString(R.string.txt_tip), getString(R.string.have_already_signed_up));
            } else {
                showDialogOne(this, getString(R.string.txt_tip), getString(R.string.sign_up_failed));
            }
        } catch (Exception ex) {
            LogUtil.d("lemi", TAG, ex);
        }
    }

    /**
     * Builds the payment request from the response's title, price and orderid and from the form's
     * name and mobile, and opens it with request code 1. If a key is missing, the payment screen
     * is not opened.
     */
    private void jumpToPay(JSONObject jo) {
        Intent payIntent = new Intent(SignupActivity.this, ShopPayActivity.class);
        try {
            payIntent.putExtra("productname", jo.getString("title"));
            payIntent.putExtra("desc", "参赛者姓名:" + getEditText(R.id.et_name) + "\n电话:" + getEditText(R.id.et_mobile) + "\n报名编号:" + jo.getString("orderid"));
            payIntent.putExtra("amounts", jo.getString("price"));
            payIntent.putExtra("orderid", jo.getString("orderid"));
            payIntent.putExtra(ShopPayActivity.ACTIVITY_PAY, "1");
            startActivityForResult(payIntent, 1);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    //支付界面返回的信息
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(1);
        finish();
    }

}
