/*
 * Lists the sign-ups for a published item from HashMaps and lets the publisher act on each one.
 * convert shows the time, phone, price label and avatar, and wires a row tap that opens or closes
 * a detail panel; the open state lives in the map's "flag" entry. onItemClick routes taps on the
 * avatar, phone, message and refuse views. The avatar opens JoinFriendActivity, phone and message
 * hand off to the dialer and the messaging app, and refuse posts a cancel request and drops the
 * row when the server answers code "0".
 */
package com.norneren.more.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.android.volley.VolleyError;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.activity.JoinFriendActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishSignupAdapter extends CommonAdapter<HashMap<String, String>> {
    public PublishSignupAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(final ViewHolder helper, final HashMap<String, String> item) {
        String date = Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm:ss");
        helper.setText(R.id.tv_publish_signup_time,date+" " + mContext.getString(R.string.sign_up));
        helper.setText(R.id.tv_publish_mobile, item.get("reservemobile"));
        helper.setText(R.id.tv_more_publish_mobile,mContext.getString(R.string.phone_number)+" "+item.get("reservemobile"));
        helper.setViewClickable(R.id.tv_more_phone);
        helper.setViewClickable(R.id.tv_more_message);
        helper.setViewClickable(R.id.tv_more_refuse);
        helper.setViewClickable(R.id.iv_more_publish_signup);

        String price = item.get("price");
        // A blank price, the literal free label or "0.00" counts as free. Any other price goes on
        // to the checks below.
        if (Util.isBlank(price)||price.equals("免费")||price.equals("0.00")){
            helper.setText(R.id.tv_publish_signup_type,mContext.getString(R.string.free_to_sign_up));
        }else{
            if (price.contains(".")){
                // With a decimal point only the integer part decides. "0.50" gives "0" and shows
                // free, while "12.00" gives "12" and shows "12.00" with the currency unit.
                if(price.substring(0, price.indexOf(".")).equals("0")){
                    helper.setText(R.id.tv_publish_signup_type, mContext.getString(R.string.free_to_sign_up));
                }else{
                    helper.setText(R.id.tv_publish_signup_type, item.get("price") + " " + mContext.getString(R.string.yuan));
                    // The pay badge appears only for paid entries whose state is "1".
                    if (item.get("state").equals("1")) {
                        helper.setVisibility(R.id.tv_publish_signup_pay, true);
                    } else {
                        helper.setVisibility(R.id.tv_publish_signup_pay, false);
                    }
                }
            }else{
                // A price without a decimal point, such as "15", is shown as given.
                helper.setText(R.id.tv_publish_signup_type, item.get("price") + " " + mContext.getString(R.string.yuan));
                if (item.get("state").equals("1")) {
                    helper.setVisibility(R.id.tv_publish_signup_pay, true);
                } else {
                    helper.setVisibility(R.id.tv_publish_signup_pay, false);
                }
            }
        }

        // A photo URL of ten characters or fewer falls back to the default photo.
        if(item.get("cphotourl")!=null &&item.get("cphotourl").length()>10){
            helper.setImageByParam(R.id.iv_more_publish_signup, item.get("cphotourl"),2, R.drawable.my_default_photo2);
        }else{
            helper.setImageResource(R.id.iv_more_publish_signup, R.drawable.my_default_photo2);
        }

        // The toggle state is written into the item map, so it travels with the data and survives
        // view recycling. A row without a flag counts as closed, and its first tap opens it.
        helper.getView(R.id.empty_cart_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (item.containsKey("flag")) {
                    if ("1".equals(item.get("flag"))) {
                        helper.getView(R.id.ly_publish_more).setVisibility(View.GONE);
                        item.put("flag","0");
                    } else {
                        helper.getView(R.id.ly_publish_more).setVisibility(View.VISIBLE);
                        item.put("flag","1");
                    }
                } else {
                    item.put("flag","1");
                    helper.getView(R.id.ly_publish_more).setVisibility(View.VISIBLE);
                }
            }
        });
        // The stored flag is applied again on every bind because a recycled view may still show
        // another row's panel state.
        if (item.containsKey("flag")) {
            if ("1".equals(item.get("flag"))) {
                helper.getView(R.id.ly_publish_more).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.ly_publish_more).setVisibility(View.GONE);
            }
        } else {
            helper.getView(R.id.ly_publish_more).setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int rId, HashMap<String, String> data, int position) {
        switch (rId){
            case R.id.iv_more_publish_signup:
                Intent personalDetail = new Intent(mContext, JoinFriendActivity.class);
                personalDetail.putExtra("hide", true);
                personalDetail.putExtra("id",  data.get("userid"));
                // usertype "0" sends type "1" alone. Any other usertype sends type "2" plus the
                // name and the photo URL.
                if (data.get("usertype").equals("0")) {
                    personalDetail.putExtra("type", "1");
                } else {
                    personalDetail.putExtra("type", "2");
                    personalDetail.putExtra("friendName",data.get("name"));
                    personalDetail.putExtra("mPhotourl",data.get("photourl"));

                }
                mContext.startActivity(personalDetail);
                break;
            case R.id.tv_more_phone:
                call(data.get("reservemobile"));
                break;
            case R.id.tv_more_message:
                sendSMS(data.get("reservemobile"),"");
                break;
            case R.id.tv_more_refuse:
                doCancle(data,position);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the request built by doCancel. On code "0" it toasts, removes the row at the given
     * position, refreshes the list and passes that position to mCallBack. Other codes and network
     * errors change nothing.
     */
    private void doCancle(final HashMap<String, String> data, final int position){
        JsonRequest request = doCancel(data);
        JSONObject jsonObject = request.getJsonObject();
        MyRequest.requestPost("http://api.example/jsonclient", jsonObject, "70", new VolleyInterface() {


            @Override
            public void onMySuccess(JSONObject response) {
                try {
                    if ("0".equals(response.getString("code"))) {
                        Util.toast(mContext.getString(R.string.have_to_cancel_registration));
                        // Removal uses the position captured at tap time, so the list must not
                        // shift between the tap and the response.
                        mDatas.remove(position);
                        notifyDataSetChanged();
                        if(mCallBack!=null){
                            mCallBack.refresh(position);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });

    }

    /**
     * The cancel payload holds command "70", action "4", actiontype "0", the cid and the current
     * user's id and name from LemiApp, actionid from getIntentData, and the sign-up row's own id.
     */
    private JsonRequest doCancel(HashMap<String, String> data) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "4");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        req.put("actiontype", "0");
        req.put("reservename",LemiApp.getInstance().getMy().getUserName());
        req.put("actionid", getIntentData());
        req.put("id",data.get("id"));
        return req;
    }
    protected void call(final String phone) {
        // A null number, or one shorter than three characters, is ignored before any dialog
        // appears.
        if (phone == null || phone.length() < 3) {
            return;
        }
        final AlertDialogUtil alertDialogUtil = new AlertDialogUtil(mContext);
        alertDialogUtil.setTitle(R.string.call);
        alertDialogUtil.setContent(mContext.getString(R.string.dial_number) + phone);
        alertDialogUtil.setConfirmClickListener(mContext.getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                // Without the CALL_PHONE permission, confirming only asks for it and places no
                // call, so the user must confirm again after granting it. The request casts
                // mContext, which therefore has to be an Activity.
                if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    List<String> list = new ArrayList<>();
                    list.add(android.Manifest.permission.CALL_PHONE);
                    Util.requestPermissions((Activity) mContext, list);
                } else {
                    mContext.startActivity(intent);
                }
            }
        });
        alertDialogUtil.setCancelClickListener(mContext.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogUtil.cancel();
            }
        });
        alertDialogUtil.show();
    }

    /**
     * The sms_body extra pre-fills the message. onItemClick passes an empty string, so the
     * messaging app opens for the sign-up's number with no text.
     */
    public void sendSMS(String phoneNumber,String message) {
        //调用系统发送短信
        Intent intent = new Intent( Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNumber));
        intent.putExtra("sms_body", message);
        mContext.startActivity(intent);
    }

}
